/*
 * Builds a friend-invite link for a world and invitation and hands it to a ResultCallback. It also
 * lists the sharing providers, each carrying its icon, title, package name and link key. The link
 * is the provider's entry in the session's inviteFriendLinks, with a URL-encoded app-scheme
 * address carrying world id and invitation id appended.
 */
package com.dorrefen.bk.util.game;

import android.util.SparseArray;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.callback2.ResultCallback;
import app.friendlink.FriendLinkRequester;
import app.log.Logger;
import app.net.parse.RxNetHandlerFactory;
import app.support.DrawableIds;
import app.support.StringIds;
import game.text.StringUtils;

public abstract class InviteUtils {

    public static void shareInviteLink(
            int worldId,
            String invitationId,
            FriendLinkRequester friendLinkRequester,
            RxNetHandlerFactory netHandlerFactory,
            AuthNetworkClient authNetworkClient,
            Provider provider,
            ResultCallback callback
    ) {
        String invokeUrl;
        try {
            // The whole scheme address is encoded, so its separators stay inside one parameter
            // value; the appended "&invoke_url%3D" already carries its "=" in encoded form.
            String schemeEncoded = URLEncoder.encode(ResourceManager.getInstance().getString(app.support.StringIds.appUrlScheme) + "://server?id=" + worldId + "&invitationId=" + invitationId, "UTF-8");
            invokeUrl = schemeEncoded;
        } catch (UnsupportedEncodingException e) {
            Logger.forTag("InviteUtils").error(e, "Can't create friends invite link");
            // On encoding failure the link is still built, with an empty invoke URL.
            invokeUrl = "";
        }
        // getInviteLink runs before any request, so a missing key throws here and nothing is
        // requested.
        String inviteUrl = getInviteLink(provider.defaultValuesKeyForLink) + "&invoke_url%3D" + invokeUrl;
        friendLinkRequester.requestFriendLink(
                netHandlerFactory,
                authNetworkClient,
                callback,
                error -> deliverLink(callback, inviteUrl, (Throwable) error));
    }

    private static void deliverLink(ResultCallback callback, String link, Throwable error) {
        callback.onResult(link);
    }

    /**
     * Looks the key up case-insensitively; a blank or missing entry throws IllegalStateException.
     */
    private static String getInviteLink(String key) {

        String inviteLink = (String) ArrayUtils.getIgnoreCase(GameSession2.getInstance().getDefaultValues().inviteFriendLinks, key);

        if (StringUtils.isBlank(inviteLink)) {
            throw new IllegalStateException("Link for this key is not found");
        }

        return inviteLink;
    }

    public enum Provider {

        WHATS_APP(0, DrawableIds.whatsAppIcon, StringIds.whatsAppTitle, "com.whatsapp", "whatsapp"),
        FB_MESSENGER(1, DrawableIds.messengerIcon, StringIds.messengerTitle, "com.facebook.orca", "messenger"),
        FACEBOOK(2, DrawableIds.facebookIcon, StringIds.facebookTitle, "com.facebook.katana", "facebook"),
        /**
         * MORE has no package name.
         */
        MORE(3, DrawableIds.moreIcon, StringIds.moreTitle, null, "other");

        private static final SparseArray byPosition = new SparseArray();

        static {
            // Fills byPosition once at class initialization, keyed by position.
            for (Provider type : values()) {
                byPosition.put(type.position, type);
            }
        }

        public final int position;
        public final int icon;
        public final int title;
        public final String packageName;
        public final String defaultValuesKeyForLink;

        Provider(int position, int icon, int title, String packageName, String defaultValuesKeyForLink) {

            this.position = position;
            this.icon = icon;
            this.title = title;
            this.packageName = packageName;
            this.defaultValuesKeyForLink = defaultValuesKeyForLink;
        }

        public static int count() {
            return byPosition.size();
        }

        /**
         * valueAt takes an index into the keys in ascending order; positions 0 to 3 are
         * contiguous, so index and position match.
         */
        public static Provider fromPosition(int position) {
            return (Provider) byPosition.valueAt(position);
        }
    }
}
