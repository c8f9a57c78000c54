/*
 * Turns a push payload, given as a string map, into a Bundle of display texts plus the payload's
 * own fields. buildBundle reads the numeric fields first. It then picks a localized title and
 * message by the "type" value and lets bigMessage fall back to message. Finally it writes every
 * field into the bundle, whatever the type. Type 2 is the only case that reads further keys: a
 * messageType picks one of five texts, and messageType 0 takes title and text straight from the
 * payload. An unknown type or messageType is reported through the logger and still yields a
 * bundle, with null texts.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import game.text.StringUtils;

import app.support.StringIds;

import org.json.JSONArray;
import org.json.JSONException;

import app.log.Logger;

public abstract class NotificationParser {

    /**
     * Uses the Context only to look up strings. A null map returns an empty Bundle with no keys at
     * all, so a reader cannot count on "type" being present.
     */
    public static Bundle buildBundle(Context context, Map<String, String> extraData) {
        Bundle bundle = new Bundle();
        if (extraData == null) {
            return bundle;
        }
        // -1 is passed as the fallback for each of these ids, so a payload without "mapX" ends up
        // with mapX -1 in the bundle.
        int type = StringUtils.parseIntOr(extraData.get("type"), -1);
        final String worldName = extraData.get("worldName");
        int wid = StringUtils.parseIntOr(extraData.get("wid"), -1);
        final String habitatName = extraData.get("habitatName");
        int habitatId = StringUtils.parseIntOr(extraData.get("habitatID"), -1);
        int regionId = StringUtils.parseIntOr(extraData.get("regionID"), -1);
        int mapX = StringUtils.parseIntOr(extraData.get("mapX"), -1);
        int mapY = StringUtils.parseIntOr(extraData.get("mapY"), -1);
        int reservationId = StringUtils.parseIntOr(extraData.get("reservationID"), -1);
        final String regionName = extraData.get("regionName");

        String messageTitle = null;
        String message = null;
        String bigMessage = null;

        // Each case sets the texts for one type. Types with placeholders format the matching
        // payload string, which is null when its key is absent, and String formatting then writes
        // the text "null".
        switch (type) {
            case 2: {
                // Defaults to 0, so a type 2 payload without messageType takes the branch that
                // reads the payload's own text.
                int messageType = StringUtils.parseIntOr(extraData.get("messageType"), 0);
                if (messageType != 0) {
                    // Stays empty when messageArgs is missing, is an empty JSON array or cannot be
                    // parsed, and is then formatted into the text as an empty string.
                    String messageArg = "";
                    if (extraData.containsKey("messageArgs")) {
                        String arguments = extraData.get("messageArgs");
                        if (arguments != null) {
                            // Every single quote is removed before parsing, including any inside
                            // the argument text itself.
                            arguments = arguments.replace("'", "");
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(arguments);
                            if (jsonArray.length() > 0) {
                                // Only the first array element is used; for example ["Keep","x"]
                                // gives messageArg "Keep".
                                messageArg = jsonArray.getString(0);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the text is still built with the
                            // empty argument.
                            Logger.tag("BkPushNotificationParser").error(e, e.getMessage());
                        }
                    }
                    // The title is set before the messageType switch, so an unexpected messageType
                    // keeps this title while message stays null.
                    messageTitle = context.getString(StringIds.notificationType1Title);
                    switch (messageType) {
                        case 1:
                            message = context.getString(StringIds.messageType1Text, messageArg);
                            break;
                        case 2:
                            message = context.getString(StringIds.messageType2Text, messageArg);
                            break;
                        case 3:
                            message = context.getString(StringIds.messageType3Text, messageArg);
                            break;
                        case 4:
                            message = context.getString(StringIds.messageType4Text, messageArg);
                            break;
                        case 5:
                            // messageType 5 formats no argument, even when messageArgs is present.
                            message = context.getString(StringIds.messageType5Text);
                            break;
                        default: {
                            String errorMessage = "Unexpected notificationMessageType" + messageType;
                            Logger.tag("BkPushNotificationParser").report(errorMessage,
                                    new IllegalStateException(errorMessage));
                            break;
                        }
                    }
                } else {
                    // messageType 0 brings its own title and text
                    if (extraData.containsKey("message")) {
                        // Both come from the payload only when "message" is present. messageTitle
                        // can still be null, and without "message" both stay null.
                        messageTitle = extraData.get("messageTitle");
                        message = extraData.get("message");
                    }
                }
                break;
            }
            case 0:
                messageTitle = context.getString(StringIds.notificationType0Title);
                message = context.getString(StringIds.notificationType0Message, worldName, habitatName);
                break;
            case 1:
                messageTitle = context.getString(StringIds.notificationType1Title);
                message = context.getString(StringIds.notificationType1Message, worldName);
                break;
            case 6:
                messageTitle = context.getString(StringIds.notificationType6Title);
                message = context.getString(StringIds.notificationType6Message, habitatName);
                break;
            case 5:
                messageTitle = context.getString(StringIds.notificationType5Title);
                message = context.getString(StringIds.notificationType5Message, habitatName);
                break;
            case 12:
                messageTitle = context.getString(StringIds.notificationType12Title);
                message = context.getString(StringIds.notificationType12Message, worldName);
                break;
            case 3:
                messageTitle = context.getString(StringIds.notificationType3Title);
                message = context.getString(StringIds.notificationType3Message, habitatName);
                bigMessage = context.getString(StringIds.notificationType3BigMessage, habitatName, worldName);
                break;
            case 11:
                messageTitle = context.getString(StringIds.notificationType11Title);
                message = context.getString(StringIds.notificationType11Message, worldName);
                break;
            case 4:
                messageTitle = context.getString(StringIds.notificationType4Title);
                message = context.getString(StringIds.notificationType4Message);
                break;
            case 9:
                messageTitle = context.getString(StringIds.notificationType9Title);
                message = context.getString(StringIds.notificationType9Message);
                break;
            case 10:
                messageTitle = context.getString(StringIds.notificationType10Title);
                message = context.getString(StringIds.notificationType10Message);
                break;
            case 8:
                messageTitle = context.getString(StringIds.notificationType8Title);
                // An empty or absent worldName picks the text that has no world placeholder.
                if (!TextUtils.isEmpty(worldName)) {
                    message = context.getString(StringIds.notificationType8WorldMessage, worldName);
                } else {
                    message = context.getString(StringIds.notificationType8Message);
                }
                // Type 8 is the only type that adds a nested Bundle, which is empty, under the key
                // "bundle".
                bundle.putBundle("bundle", new Bundle());
                break;
            // Types 20 and 21 leave message null and set only bigMessage, which the fallback below
            // keeps as it is.
            case 20:
                messageTitle = context.getString(StringIds.notificationType20Title);
                message = null;
                bigMessage = context.getString(StringIds.notificationType20BigMessage);
                break;
            case 13:
                messageTitle = context.getString(StringIds.notificationType13Title);
                message = context.getString(StringIds.notificationType13Message, regionName);
                break;
            case 14:
                messageTitle = context.getString(StringIds.notificationType14Title);
                message = context.getString(StringIds.notificationType14Message, regionName);
                break;
            case 15:
                messageTitle = context.getString(StringIds.notificationType15Title);
                message = context.getString(StringIds.notificationType15Message, regionName);
                break;
            case 21:
                messageTitle = context.getString(StringIds.notificationType21Title);
                message = null;
                bigMessage = context.getString(StringIds.notificationType21BigMessage);
                break;
            case 19:
                messageTitle = context.getString(StringIds.notificationType19Title);
                message = context.getString(StringIds.worldNotificationMessage, worldName);
                bigMessage = context.getString(StringIds.notificationType19BigMessage);
                break;
            case 18:
                messageTitle = context.getString(StringIds.notificationType18Title);
                message = context.getString(StringIds.worldNotificationMessage, worldName);
                bigMessage = context.getString(StringIds.notificationType18BigMessage);
                break;
            case 17:
                messageTitle = context.getString(StringIds.notificationType17Title);
                message = context.getString(StringIds.worldNotificationMessage, worldName);
                bigMessage = context.getString(StringIds.notificationType17BigMessage);
                break;
            case 16:
                messageTitle = context.getString(StringIds.notificationType16Title);
                message = context.getString(StringIds.worldNotificationMessage, worldName);
                bigMessage = context.getString(StringIds.notificationType16BigMessage);
                break;
            // The unknown type is reported with an exception for its stack trace. The bundle is
            // still filled, with null texts and the raw type value.
            default: {
                String errorMessage = "Unexpected messageType" + type;
                Logger.tag("BkPushNotificationParser").report(errorMessage, new IllegalStateException(errorMessage));
                break;
            }
        }
        // Every type without its own long text reuses message; for example type 0 gets bigMessage
        // equal to message. When both are null, bigMessage stays null.
        if (bigMessage == null) {
            bigMessage = message;
        }
        // These puts run for every type, so each bundle built from a non-null map carries all
        // payload fields, with -1 or null for the ones the payload lacked.
        bundle.putInt("type", type);
        bundle.putString("messageTitle", messageTitle);
        bundle.putString("message", message);
        bundle.putString("bigMessage", bigMessage);

        bundle.putString("worldName", worldName);
        bundle.putInt("wid", wid);
        bundle.putString("habitatName", habitatName);
        bundle.putInt("habitatID", habitatId);

        bundle.putInt("regionID", regionId);
        bundle.putString("regionName", regionName);

        bundle.putInt("mapX", mapX);
        bundle.putInt("mapY", mapY);
        bundle.putInt("reservationID", reservationId);
        return bundle;
    }
}
