package server;

import com.dd.plist.NSDictionary;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for the player's
 * own messages and profile (part jobsI). The session's default values switch on the player's profile
 * description (edited through {@code ProfileAction/editPlayerDescription}, StandInProfile), favourite
 * discussions ({@code DiscussionAction/markFavorite|removeFavorite}, StandInDiscussions) and favourite notes
 * (the notepad's, kept on the device).
 */
final class StandInJobsI {

    private StandInJobsI() {
    }

    /** The profile description, favourite discussion and favourite note features in the session's default values. */
    static void addDefaults(NSDictionary defaults) {
        defaults.put("featurePlayerDescription", true);
        defaults.put("featureFavouriteMessages", true);
        defaults.put("featureFavouriteNotes", true);
    }
}
