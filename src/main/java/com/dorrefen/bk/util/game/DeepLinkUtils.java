package com.dorrefen.bk.util.game;

import android.content.Context;
import android.net.Uri;

import app.support.StringIds;
import game.text.StringUtils;
import app.log.Logger;

import com.dorrefen.bk.ext.ResourceManager;

import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>Deep link information requires several string manipulations.</p>
 * <p>This class is responsible for parse link, to create an {@link Uri} instance or get server id related instances.</p>
 */
public abstract class DeepLinkUtils {

    /**
     * Check if the {@link CharSequence} matches any of the {@link Pattern}s in the specified list.
     *
     * @param s        the sequence to match.
     * @param patterns the list of patterns to use.
     * @return true if any of the {@link Pattern}s matches s.
     */
    private static boolean matchesAny(String s, List<Pattern> patterns) {
        for (Pattern p : patterns) {
            if (p.matcher(s).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a uri from the af_dp value and the invitationId parameter.
     */
    public static Uri parseDeepLink(final String query) {
        if (query == null) {
            return null;
        }
        String afArg = "";
        String bkArg = "";
        final String[] params = query.split("&");
        for (String param : params) {
            String[] paramComponents = param.split("=");
            // Values containing more '=' are cut after the second part.
            if (paramComponents.length > 2 && "af_dp".equals(paramComponents[0])) {
                afArg = paramComponents[1] + "=" + paramComponents[2];
            }

            if (paramComponents.length > 0 && paramComponents[0].equals("invitationId")) {
                bkArg = param;
            }
        }

        // Missing parts leave empty strings, giving for example "&invitationId=5".
        Uri uri = Uri.parse(afArg + "&" + bkArg);
        Logger.tag("DeepLinkUtils").debug("Deep link uri - ", uri);

        return uri;
    }

    public static int getInvitationId(Context context, Uri deepLink) {
        int invitationId = -1;
        if (!isSupportedUri(context, deepLink)) {
            return invitationId;
        }
        // A null query gives a one-element array holding an empty string.
        String[] params = deepLink.getQuery() != null ? deepLink.getQuery().split("&") : new String[]{""};
        if (deepLink.getHost() != null && deepLink.getHost().equals("server")) {
            int i = 0;
            // Matches any parameter containing the text, not only an exact key.
            while ((i < params.length) && (!params[i].contains("invitationId"))) {
                i++;
            }

            //NOT_FOUND_INDEX
            if (i == params.length) {
                i = -1;
            }
            String[] invitationIdParams = new String[1];

            if (i != -1) {
                invitationIdParams = params[i].split("=");
            }
            if (invitationIdParams.length > 1) {
                invitationId = StringUtils.parseIntOr(invitationIdParams[1], -1);
            }

            return invitationId;
        }

        // For non-server hosts the last parameter as a whole must be numeric, else -1.
        return StringUtils.parseIntOr(params[params.length - 1], -1);
    }

    public static int getServerId(final Context applicationContext, Uri deepLink) {
        if (!isSupportedUri(applicationContext, deepLink)) {
            return -1;
        }
        int serverId = -1;

        String[] params = deepLink.getQuery() != null ? deepLink.getQuery().split("&") : new String[]{""};
        if (deepLink.getHost() != null && deepLink.getHost().equals("server")) {
            // On the server host the id is always taken from the first parameter.
            String[] serverParams = params[0].split("=");

            if (serverParams.length > 1) {
                serverId = StringUtils.parseIntOr(serverParams[1], -1);
            }
        } else if (params.length > 0) {
            serverId = StringUtils.parseIntOr(params[params.length - 1], -1);
        }

        return serverId;
    }

    public static boolean isSupportedUri(Context applicationContext, Uri deepLink) {
        if (deepLink == null) {
            return false;
        }

        String link = String.valueOf(deepLink);

        ResourceManager resourceManager = ResourceManager.getInstance();
        boolean res;
        res = matchesAny(link, resourceManager.getLinkPatterns());

        // The shadowed patterns are tried only when the extra host string is non-empty.
        if (!res && !"".equals(applicationContext.getResources().getString(StringIds.deep_link_extra_host))) {
            // try more patterns
            res = matchesAny(link, resourceManager.getShadowedLinkPatterns());
        }

        return res;
    }
}
