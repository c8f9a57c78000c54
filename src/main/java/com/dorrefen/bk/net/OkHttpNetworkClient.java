/*
 * Performs a NetworkAction over OkHttp and returns the whole response body as an in-memory stream.
 * execute parses the action's host URL, and sendRequest builds a GET or POST request from the
 * action's methodType. addHeaders then attaches language, user-agent and caller headers, and the
 * call runs synchronously. HTTP 503 and other unsuccessful status codes are turned into a
 * NetworkClientCommand carrying a maintenance message.
 */
package com.dorrefen.bk.net;

import app.net.parse.HttpConnection;
import app.support.Separator;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.CookieStore;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.NetworkException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class OkHttpNetworkClient implements HttpConnection {

    private final OkHttpClient httpClient;

    OkHttpNetworkClient() {
        // OkHttp fails a call that waits more than 40 s for a read or 15 s to connect, and execute
        // then reports that failure as a NETWORK error.
        this.httpClient = new OkHttpClient.Builder()
                .readTimeout(40000L, TimeUnit.MILLISECONDS)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public CookieStore getCookieStore() {
        // No cookie store is provided, so callers of getCookieStore get null.
        return null;
    }

    @Override
    public InputStream execute(NetworkAction action, Map<String, String> headers) throws NetworkException {
        try {
            // A malformed host URL throws at this point and is reported through the same catch as
            // a transport failure.
            URL url = new URL(action.getHostUrl());
            return sendRequest(url, action, headers);

        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.NETWORK);
        }
    }

    private InputStream sendRequest(URL url, NetworkAction action, Map<String, String> headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder();

        // When methodType is neither 0 nor 1, no URL or method is set, so OkHttp's build() throws
        // and execute wraps that exception as a network error.
        URL finalUrl = null;
        if (action.getMethodType() == 0) {
            // url + encoded params in the query
            finalUrl = new URL(UrlUtils.buildBaseUrl(url) + "?" + UrlUtils.encodeParameters(action.getParameterMap()));
            requestBuilder.get().url(finalUrl);

        } else if (action.getMethodType() == 1) {
            // url + send params as form body
            finalUrl = new URL(UrlUtils.buildBaseUrl(url));
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Each parameter becomes one form field, and FormBody URL-encodes both names and
            // values.
            for (Map.Entry<String, String> param : action.getParameterMap().entrySet()) {
                formBodyBuilder.add(param.getKey(), param.getValue());
            }

            requestBuilder
                    .url(finalUrl)
                    .post(formBodyBuilder.build());
        }

        addHeaders(headers, requestBuilder);

        Request request = requestBuilder.build();

        // The call blocks the calling thread until the response arrives.
        Response httpResponse = httpClient.newCall(request).execute();
        // 503 is checked first so it gets the plain maintenance text. Every other non-2xx code
        // gets the same text followed by the separator and the code; for example, 500 appends
        // "code 500".
        if (httpResponse.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
            // The body will not be read, so the response is closed before throwing to release its
            // connection.
            httpResponse.close();
            throw new NetworkClientCommand(
                    ClientCommand.Builder.builder()
                            .setMessage("We are currently under maintenance. Please try again later!")
                            .setActions(1)
                            .setCancelable(false)
                            .build()
            );
        }
        if (!httpResponse.isSuccessful()) {
            httpResponse.close();
            throw new NetworkClientCommand(
                    ClientCommand.Builder.builder()
                            .setMessage("We are currently under maintenance. Please try again later!" + Separator.SEPARATOR + "code " + httpResponse.code())
                            .setActions(1)
                            .setCancelable(false)
                            .build()
            );
        }

        // bytes() reads the entire body into memory and closes it, so the returned stream does not
        // depend on the connection staying open.
        return new ByteArrayInputStream(httpResponse.body().bytes());
    }

    private void addHeaders(Map<String, String> headers, Request.Builder requestBuilder) {
        // Only the language part of the default locale is sent, lowercased; for example, a US
        // English locale sends "en".
        requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));

        // The user agent comes from the http.agent system property. Caller headers are added
        // afterwards with addHeader, which appends values instead of replacing existing ones.
        String userAgent = System.getProperty("http.agent");
        requestBuilder.addHeader("User-Agent", userAgent);

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
    }
}
