/*
 * Holds the server's answer listing worlds, together with login switches, feature flags, guest
 * login data and an optional message for the client; parse fills a new instance through GalvoDex
 * with the given extraction context. getWorldsExcluding filters the connected worlds by worldId,
 * so it depends on each world having been finished after extraction. MessageDictionary decides
 * whether its text applies to the running client version.
 */
package com.dorrefen.bk.model.server;

import android.text.TextUtils;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import extraction.ExtractionContext;

import java.util.ArrayList;
import java.util.List;

import galvodex.Extract;
import galvodex.ExtractModel;
import galvodex.GalvoDex;

@ExtractModel
public class BkServerWorldsResponse extends RequestResponse {
    @Extract public BkServerWorld[] loginConnectedWorlds = new BkServerWorld[0];
    @Extract public BkServerWorld[] allAvailableWorlds = new BkServerWorld[0];
    @Extract public String serverVersion;

    @Extract public boolean facebookLoginSwitchOn = false;
    @Extract public boolean googleLoginSwitchOn = false;
    @Extract public boolean appleSignInSwitchOn = false;

    @Extract public String deviceToken = null;
    @Extract public int notificationEnabledBitmap = Integer.MIN_VALUE;

    @Extract public boolean featureHelpshift = true;
	@Extract public MessageDictionary messageDictionary;
	@Extract public boolean featureDirectPlay = false;

    @Extract public boolean featureIconChanger = false;
    @Extract public boolean featureWorldListSorting = false;

    @Extract public boolean isGuestLogin = false;
    @Extract public BkDeviceDate guestLoginExpiration = null;

    @Extract public String eventTheme = null;

    @Extract public boolean showTosPopup = false;

    @Extract public boolean featureAccountDeletion = false;

    public static class MessageDictionary {
        /**
         * Returns the text only when the version check passes and the text is neither null nor
         * empty; otherwise returns null.
         */
        public static String getTextForVersion(int currentVersion, MessageDictionary messageDictionary) {
            if (isClientVersionAllowed(currentVersion, messageDictionary)) {
                if (!TextUtils.isEmpty(messageDictionary.text)) {
                    return messageDictionary.text;
                }
            }
            return null;
        }

        /**
         * A null dictionary gives false; a missing maxClientVersion gives true. A limit of -1 or 0
         * means no limit; otherwise the client is allowed up to and including the limit, e.g.
         * limit 120 allows 120 but not 121.
         */
        protected static boolean isClientVersionAllowed(int currentVersion, MessageDictionary rawMessageDict) {
            boolean versionAllowed = rawMessageDict != null;
            if (rawMessageDict != null && rawMessageDict.maxClientVersion != null) {
                int maxVersion = rawMessageDict.maxClientVersion.android;
                if (maxVersion != -1 && maxVersion != 0 && maxVersion < currentVersion) {
                    versionAllowed = false;
                }
            }
            return versionAllowed;
        }

        public static class MaxClientVersion {
            @Extract public int android = -1;
        }

        @Extract protected String text;
        @Extract public String link;
        @Extract public boolean kill;
        @Extract public MaxClientVersion maxClientVersion;
    }

    /**
     * Returns loginConnectedWorlds itself, not a copy, when there is nothing to exclude. Otherwise
     * the kept worlds come back in their original order in a new array: ids 5, 7, 9 excluding {7}
     * give 5 and 9, and excluding all of them gives a new empty array.
     */
    public BkServerWorld[] getWorldsExcluding(int[] excludeWorldIds) {
        if (ArrayUtils.isEmpty(excludeWorldIds)) {
            return this.loginConnectedWorlds;
        }
        List<BkServerWorld> filteredWorlds = null;

        for (BkServerWorld world : this.loginConnectedWorlds) {
            if (!ArrayUtils.contains(excludeWorldIds, world.worldId)) {
                if (filteredWorlds == null) {
                    filteredWorlds = new ArrayList<BkServerWorld>();
                }
                filteredWorlds.add(world);
            }
        }
        if (filteredWorlds != null) {
            BkServerWorld[] arrayFilteredWorlds = new BkServerWorld[filteredWorlds.size()];
            ArrayUtils.fillArray(filteredWorlds,  arrayFilteredWorlds);
            return arrayFilteredWorlds;
        }
        return new BkServerWorld[0];
    }

    public static BkServerWorldsResponse parse(NSObject object, ExtractionContext extractionContext) {
        return GalvoDex.extractFrom(object).with(extractionContext).into(new BkServerWorldsResponse());
    }
}
