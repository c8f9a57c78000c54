/*
 * Keeps a name-to-value cookie map filled from response header strings and turns it back into one
 * request header string. storeCookies keeps the first name=value pair of each header and copies a
 * loginID cookie into the account's login id. getCookies renders every stored pair into a single
 * header that starts with $Version=0. Both of these methods hold the store's lock while they work.
 */
package com.dorrefen.bk.engine.net;

import android.text.TextUtils;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CookieStore {

    private final Map cookies = new HashMap();

    private final AccountManager account;

    public CookieStore(AccountManager account) {
        this.account = account;
    }

    /**
     * Builds, for example, $Version=0; a="1"; b="" from the pairs a=1 and b with an empty value.
     * An empty or null value gives empty quotes. Pair order follows HashMap iteration, so it is
     * not fixed.
     */
    private String buildCookieHeader(Map cookies) {
        StringBuilder buf = new StringBuilder();
        buf.append("$Version=0");
        // Look up next cookie.
        Iterator i = cookies.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = (String) entry.getKey();
            // Append all the information back
            buf.append("; ");
            // Add the key
            buf.append(key);
            buf.append("=\"");
            String value = (String) entry.getValue();
            // Add the value
            if (!TextUtils.isEmpty(value)) {
                buf.append(value);
            }
            buf.append('"');
        }
        return buf.toString();
    }

    /**
     * Get all cookies from storage and convert them into headers.
     *
     * @return The cookies formatted to HTTP headers
     */
    public synchronized List getCookies() {
        // An empty store yields an empty list, not a header that holds only the version.
        if (!cookies.isEmpty()) {
            ArrayList<String> cookieHeaders = new ArrayList<String>();
            cookieHeaders.add(buildCookieHeader(cookies));
            return cookieHeaders;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Store headers as cookies.
     *
     * @param headers list of headers
     */
    public void storeCookies(List headers) {
        synchronized (this) {
            if (!ArrayUtils.isEmpty(headers)) {

                for (String cookieStr : ((List<String>) headers)) {
                    StringTokenizer st = new StringTokenizer(cookieStr, ";");
                    // Only the first name=value pair of each header is stored.
                    if (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        // For sid=abc; Path=/ the first token sid=abc gives key sid and value abc.
                        // A first token without '=' makes indexOf return -1, and substring then
                        // throws StringIndexOutOfBoundsException.
                        String key = token.substring(0, token.indexOf('='));
                        String value = token.substring(token.indexOf('=') + 1, token.length());
                        // A later header with the same name replaces the earlier value.
                        cookies.put(key, value);
                        // The match ignores case, so LOGINID=x also sets the account's login id to
                        // x.
                        if ("loginID".equalsIgnoreCase(key)) {
                            account.getAccount().setLoginId(value);
                        }
                    }
                }
            }
        }
    }


    /**
     * After this, getCookies returns an empty list until new headers are stored.
     */
    public void clearCookies() {
        cookies.clear();
    }
}
