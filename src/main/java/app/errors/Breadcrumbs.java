/*
 * Sends diagnostic context to Sentry so that a later crash or error report carries recent app
 * state. Every setter turns its value into a string and routes it through leaveBreadcrumb, which
 * records it both as a key=value breadcrumb and as an extra under the same key. logByLevel maps
 * Android Log priorities onto the log methods, and of these only logError and logException record
 * anything. The screen trail is static state shared by all callers; each step re-joins the queued
 * names and stores the result under ui_flow.
 */
package app.errors;

import android.util.Log;
import androidx.annotation.Nullable;
import app.billing.recovery.BoundedQueue;
import com.dorrefen.common.IDeviceProfile;
import app.log.Logger;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * This class keeps record of interesting app actions that can be used when debugging a crash.
 */
public abstract class Breadcrumbs {

    /**
     * Screen trail shared by every caller of addTrailStep; the queue is created with a bound of 3.
     */
    private static final BoundedQueue trail = new BoundedQueue(3);

    /**
     * Rebuilds the whole joined trail on each step. With A and B queued, the loop gives "A->B->",
     * and cutting the last two characters leaves "A->B".
     */
    private static void addTrailStep(final String screenName) {
        trail.add(screenName);

        final StringBuilder builder = new StringBuilder();
        for (final Object nextName : trail) {
            builder.append(nextName).append("->");
        }
        builder.setLength(builder.length() - 2);
        Breadcrumbs.putString("ui_flow", builder.toString());
    }

    @SuppressWarnings("unused")
    public static void logHabitatSwipe() {
        Breadcrumbs.addTrailStep("Habitat Swipe");
    }

    /**
     * A value goes to the breadcrumb trail as key=value and to the extras under its key, so the
     * report shows the latest value set for that key. Any exception thrown by Sentry is logged as
     * a warning and swallowed, so the setters never throw because of reporting.
     */
    private static void leaveBreadcrumb(final String key, final String value) {
        try {
            Sentry.addBreadcrumb(key + '=' + value);
            Sentry.setExtra(key, value);
        } catch (final Exception e) {
            Logger.tag("BkLog").warn(e, "exception when trying to leave breadcrumb");
        }
    }

    public static void logByLevel(final int priority,
                                  final String tag,
                                  final String msg,
                                  @Nullable final Throwable tr) {
        // Only WARN and ERROR reach Sentry. DEBUG, INFO and any other priority, such as VERBOSE or
        // ASSERT, go to methods that only return 0.
        switch (priority) {
            case Log.DEBUG: {
                logDebug(tag, msg, tr);
                break;
            }
            case Log.INFO: {
                logInfo(tag, msg, tr);
                break;
            }
            case Log.WARN: {
                logException(tag, msg, tr);
                break;
            }
            case Log.ERROR: {
                logError(tag, msg, tr);
                break;
            }
            default: {
                logVerbose(tag, msg, tr);
                break;
            }
        }
    }

    @SuppressWarnings("unused")
    public static void setSoundEffectsEnabled(final boolean areEnabled) {
        putBoolean("sound_effects_enabled", areEnabled);
    }

    public static void setMemoryThresholdMegabytes(final long memoryThresholdMegabytes) {
        putLong("memory_threshold_megabytes", memoryThresholdMegabytes);
    }

    @SuppressWarnings("unused")
    public static void setMemoryDeviceSpec(final IDeviceProfile.MemorySpec memorySpec) {
        putString("memory_device_spec", memorySpec.name());
    }

    @SuppressWarnings("unused")
    public static void setScreenDeviceSpec(final IDeviceProfile.ScreenSpec screenSpec) {
        putString("screen_device_spec", screenSpec.name());
    }

    @SuppressWarnings("unused")
    public static void setMusicEnabled(final boolean areMusicsEnabled) {
        putBoolean("music_enabled", areMusicsEnabled);
    }

    public static void setAllianceMembers(final int numberOfMembers) {
        putInt("alliance_members", numberOfMembers);
    }

    public static void setPlayerId(final int playerId) {
        putInt("player_id", playerId);
    }

    public static void setPlayerNumberOfCastles(final int numberOfCastles) {
        putInt("player_number_of_castles", numberOfCastles);
    }

    public static void setSelectedHabitatId(final int habitatId) {
        putInt("selected_habitat_id", habitatId);
    }

    public static void setServerVersion(final String serverVersionString) {
        putString("server_version", serverVersionString);
    }

    public static void setUserLanguage(final String language) {
        putString("user_language", language);
    }

    public static int logDebug(final String tag, final String message,
                               @Nullable final Throwable throwable) {
        return 0;
    }

    public static int logError(final String tag, final String message,
                               @Nullable final Throwable throwable) {
        // The tag is used as the breadcrumb category. The report then carries the throwable when
        // one is given, or else the message itself at ERROR level.
        Sentry.addBreadcrumb(message, tag);
        if (throwable != null) {
            Sentry.captureException(throwable);
        } else {
            Sentry.captureMessage(message, SentryLevel.ERROR);
        }
        return 0;
    }

    public static int logInfo(final String tag, final String message,
                              @Nullable final Throwable throwable) {
        return 0;
    }

    /**
     * Each put helper stringifies its value with String.valueOf, so false becomes "false" and 42
     * becomes "42", before passing it to leaveBreadcrumb.
     */
    private static void putBoolean(final String key, final boolean value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void putInt(final String key, final int value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void putLong(final String key, final long value) {
        leaveBreadcrumb(key, String.valueOf(value));
    }

    private static void putString(final String key, final String value) {
        leaveBreadcrumb(key, value);
    }

    public static int logVerbose(final String tag, final String message,
                                 @Nullable final Throwable throwable) {
        return 0;
    }

    public static int logException(final String tag, final String message,
                                   @Nullable final Throwable throwable) {
        // Without a throwable nothing is recorded, not even the breadcrumb. With one, the
        // throwable is captured and the scope callback lowers its level to WARNING.
        if (throwable != null) {
            Sentry.addBreadcrumb(message, tag);
            Sentry.captureException(throwable, scope -> scope.setLevel(SentryLevel.WARNING));
        }
        return 0;
    }
}
