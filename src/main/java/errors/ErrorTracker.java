package errors;

import io.sentry.Sentry;

/**
 * Puts the game's current state on the error reports: the habitat the player has selected.
 */
public final class ErrorTracker {

    private ErrorTracker() {
    }

    public static void setHabitatId(int habitatId) {
        Sentry.setTag("habitat_id", String.valueOf(habitatId));
    }
}
