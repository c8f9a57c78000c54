/*
 * Turns raw English message texts sent by the server into localized strings for display, and
 * classifies some of those texts. MESSAGE_KEYS maps each known text, by exact case-sensitive
 * match, to a resource key name; toMessageKey falls back to NameFormatter.format for any other
 * text. getLocalizedServerMessage looks that key up through ResourceManager, fills in the player's
 * gold or the selected world's name for a few string ids, and returns the raw text when no string
 * exists. isKnownMessage and isFacebookTokenError test a text without localizing it.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;

import java.util.HashMap;
import java.util.Map;

import formatting.NameFormatter;
import app.support.GameSession;
import app.support.StringIds;

public abstract class ServerMessages {
    public static final String PLAYER_HAS_NOT_ASSOCIATED_WITH_ASKED_ALLIANCE = "Player -> Alliance doesn't match.";

    /**
     * Private, yet still entered in MESSAGE_KEYS, so this text is localized even though no caller
     * outside this class can name the constant; the same holds for the other private texts below.
     */
    private static final String ADJUST_TRAVELING_UNITS_DESTINATION_VACATION_MODE_ACTIVE = "Not allowed - destination's player is in vacation mode";

    public static final String ADJUST_TRAVELING_UNITS_NOT_ENOUGH_UNITS = "Not enough unitDictionary.";

    public static final String PLEASE_ENTER_A_MESSAGE_ERROR = "Please enter a message.";

    public static final String PLEASE_ASSIGN_MORE_TRANSPORT_UNITS_OR_REDUCE_RESOURCE = "Please assign more transport unitDictionary or reduce the amount of resources.";

    public static final String ERROR_NOT_ENOUGH_TRANSPORT_UNITS = "You have not selected enough units for the transport.";

    public static final String BUILDING_UPGRADE_KNOWLEDGE_MISSING = "knowledges is missing.";

    public static final String COULD_NOT_FINISH_BUILDING_UPGRADE = "Could not finish serverUpgrade.";

    public static final String COULD_NOT_SPEEDUP_BUILDING_UPGRADE = "Could not speedup serverUpgrade.";

    public static final String COULD_NOT_UPGRADE_BUILDING = "Could not serverUpgrade building.";

    public static final String THE_BUILDING_UPGRADE_LIST_BOUNDARY_WAS_REACHED = "The building serverUpgrade list boundary was reached.";

    /**
     * This and the next text differ only in the case of "Defending"; because lookup is an exact
     * HashMap match, each spelling needs its own entry, and both map to the same key.
     */
    private static final String NOT_ALLOWED_DEFENDING_UNITS_POSITIONED_AT_THE_DESTINATION_HABITAT1 = "Not allowed - Defending unitDictionary positioned at the destination habitat";

    private static final String NOT_ALLOWED_DEFENDING_UNITS_POSITIONED_AT_THE_DESTINATION_HABITAT2 = "Not allowed - defending unitDictionary positioned at the destination habitat";

    private static final String GOOGLE_TOKEN_CHANGED_PASSWORD = "The Google account has been invalidated because the user has changed the password.";

    private static final String ERROR_COULD_NOT_PARSE_SERVER_OUTPUT = "Gamemodel could not be loaded";

    public static final String FACEBOOK_TOKEN_ERROR = "Error validating access token: user has not authorized application";

    public static final String FACEBOOK_TOKEN_CHANGED_PASSWORD = "The Facebook session has been invalidated because the user has changed the password.";

    public static final String FACEBOOK_TOKEN_LOGGED_OUT = "Error validating access token: The session is invalid because the user logged out.";

    public static final String SERVER_UNDER_MAINTENANCE = "We are currently under maintenance. Please try again later!";

    /**
     * Keyed by the exact server text, valued with a resource key name; filled once in the static
     * block and only read afterwards. FACEBOOK_TOKEN_ERROR and FACEBOOK_TOKEN_LOGGED_OUT have no
     * entry, so they are keyed through NameFormatter like any unknown text.
     */
    private static final Map MESSAGE_KEYS = new HashMap(16);

    static {
        MESSAGE_KEYS.put(BUILDING_UPGRADE_KNOWLEDGE_MISSING,
                         "knowledge_is_missing");
        MESSAGE_KEYS.put(COULD_NOT_FINISH_BUILDING_UPGRADE,
                         "could_not_finish_upgrade");
        MESSAGE_KEYS.put(COULD_NOT_SPEEDUP_BUILDING_UPGRADE,
                         "could_not_speedup_upgrade");
        MESSAGE_KEYS.put(COULD_NOT_UPGRADE_BUILDING,
                         "could_not_upgrade_building");
        MESSAGE_KEYS.put(THE_BUILDING_UPGRADE_LIST_BOUNDARY_WAS_REACHED,
                         "the_building_upgrade_list_boundary_was_reached");
        MESSAGE_KEYS.put(PLAYER_HAS_NOT_ASSOCIATED_WITH_ASKED_ALLIANCE,
                         "player_is_not_a_member_of_this_alliance");
        MESSAGE_KEYS.put(ADJUST_TRAVELING_UNITS_DESTINATION_VACATION_MODE_ACTIVE,
                         "castle_is_protected_by_vacation_protection");
        MESSAGE_KEYS.put(PLEASE_ENTER_A_MESSAGE_ERROR,
                         "please_enter_content");
        MESSAGE_KEYS.put(ADJUST_TRAVELING_UNITS_NOT_ENOUGH_UNITS,
                         "not_enough_units");
        MESSAGE_KEYS.put(PLEASE_ASSIGN_MORE_TRANSPORT_UNITS_OR_REDUCE_RESOURCE,
                         "please_assign_more_transport_units_or_reduce_the_amount_of_resources");
        MESSAGE_KEYS.put(ERROR_NOT_ENOUGH_TRANSPORT_UNITS,
                         "no_untis_were_assigned");
        MESSAGE_KEYS.put(NOT_ALLOWED_DEFENDING_UNITS_POSITIONED_AT_THE_DESTINATION_HABITAT1,
                         "not_allowed_defending_units_positioned_at_the_destination_habitat");
        MESSAGE_KEYS.put(NOT_ALLOWED_DEFENDING_UNITS_POSITIONED_AT_THE_DESTINATION_HABITAT2,
                         "not_allowed_defending_units_positioned_at_the_destination_habitat");
        MESSAGE_KEYS.put(GOOGLE_TOKEN_CHANGED_PASSWORD,
                         "received_incomplete_data_from_the_server_please_login_again");
        MESSAGE_KEYS.put(ERROR_COULD_NOT_PARSE_SERVER_OUTPUT,
                         "could_not_parse_server_output");
        MESSAGE_KEYS.put(FACEBOOK_TOKEN_CHANGED_PASSWORD,
                         "the_session_has_been_invalidated_because_the_user_has_changed_the_password");
        MESSAGE_KEYS.put(SERVER_UNDER_MAINTENANCE,
                         "we_are_currently_under_maintenance_please_try_again_later");
    }

    /**
     * The result comes from three steps: text to key (toMessageKey), key to string id
     * (ResourceManager, 0 meaning none), and id to text (gameSession.getString). For example "Not
     * enough unitDictionary." becomes "not_enough_units", and if that key has a string id, its
     * localized text is returned.
     */
    public static String getLocalizedServerMessage(String errorMessage,
            GameSession gameSession) {
        final String message = errorMessage;

        final String messageKey = toMessageKey(message);
        // A string id of 0 is treated as no string for this key, which sends control to the
        // raw-text branch below.
        int stringId = ResourceManager.getInstance().getStringId(messageKey);
        String errorMessageTxt;
        if (stringId != 0) {
            // The gold message is formatted only while the session is connected, because the
            // player object comes from that session; when disconnected, this id falls through to
            // the later checks.
            if (stringId == StringIds.GOLD_AMOUNT_MESSAGE && gameSession.session.isConnected()) {
                com.dorrefen.bk.model.Player2 player = gameSession.session.getPlayer();
                // The player's gold is passed as both format arguments.
                errorMessageTxt = gameSession.getString(stringId,
                        Integer.valueOf(player.getGold()),
                        Integer.valueOf(player.getGold()));
            } else if (stringId == StringIds.WORLD_NAME_MESSAGE) {
                // This and the next four branches each fill their string with the selected world's
                // name as the only argument.
                errorMessageTxt = gameSession.getString(stringId,
                        gameSession.worlds.getSelectedWorld().name);
            } else if (stringId == StringIds.WORLD_NAME_ALERT) {
                errorMessageTxt = gameSession.getString(stringId,
                        gameSession.worlds.getSelectedWorld().name);
            } else if (stringId == StringIds.WORLD_NAME_NOTICE) {
                errorMessageTxt = gameSession.getString(stringId,
                        gameSession.worlds.getSelectedWorld().name);
            } else if (stringId == StringIds.WORLD_NAME_WARNING) {
                errorMessageTxt = gameSession.getString(stringId,
                        gameSession.worlds.getSelectedWorld().name);
            } else if (stringId == StringIds.WORLD_NAME_HINT) {
                errorMessageTxt = gameSession.getString(stringId,
                        gameSession.worlds.getSelectedWorld().name);
            } else {
                // No message takes a value from the session's connection data here: the model holds
                // no such config message id or value (the server sends none), so it is shown unformatted.
                errorMessageTxt = gameSession.getString(stringId);
            }
        } else {
            // No localized string exists, so the server's own text is returned unchanged and still
            // reaches the user.
            errorMessageTxt = message;
        }
        return errorMessageTxt;
    }

    /**
     * Known texts map to their table key, for example "Could not speedup serverUpgrade." to
     * "could_not_speedup_upgrade"; any other text is converted by NameFormatter.format, so a
     * string named after the text itself can still be found.
     */
    private static String toMessageKey(String message) {
        String messageKey = (String) MESSAGE_KEYS.get(message);
        return messageKey == null ? NameFormatter.format(message) : messageKey;
    }

    /**
     * True when the server text is one of the known server errors that have their own string.
     */
    public static boolean isKnownMessage(String message) {
        // Null is rejected first; otherwise only exact keys of MESSAGE_KEYS count, so
        // FACEBOOK_TOKEN_ERROR and FACEBOOK_TOKEN_LOGGED_OUT return false.
        return message != null && MESSAGE_KEYS.containsKey(message);
    }

    /**
     * compareTo returning 0 means the strings are equal, so this is an exact match against the
     * three Facebook token texts; the null check comes first because compareTo throws
     * NullPointerException on a null argument.
     */
    public static boolean isFacebookTokenError(String errorMessage) {
        return (errorMessage != null) && ((FACEBOOK_TOKEN_ERROR.compareTo(errorMessage) == 0) ||
                (FACEBOOK_TOKEN_CHANGED_PASSWORD.compareTo(errorMessage) == 0) ||
                (FACEBOOK_TOKEN_LOGGED_OUT.compareTo(errorMessage) == 0));
    }
}
