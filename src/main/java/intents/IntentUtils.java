package intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

/**
 * Starts intents and makes safe copies of intents that come from outside.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Starts the intent's activity; from a context that is no activity it starts in a new task.
     * When no app handles the intent this is logged and nothing else happens.
     */
    public static void start(final Context context, final Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.tag("IntentUtils").warn(e, "No app opens " + intent);
        }
    }

    public static void startActivity(final Context context, final Intent intent) {
        start(context, intent);
    }

    /**
     * @return a copy of the intent; when its extras cannot be read, as with a parcel that another
     * app broke, the copy has none. Null for null.
     */
    public static Intent sanitize(final Intent intent) {
        if (intent == null) {
            return null;
        }
        final Intent copy = new Intent(intent);
        try {
            copy.hasExtra("");
        } catch (RuntimeException e) {
            Logger.tag("IntentUtils").warn(e, "Dropping unreadable extras of " + intent);
            copy.replaceExtras((android.os.Bundle) null);
        }
        return copy;
    }

    public static Intent clean(final Intent intent) {
        return sanitize(intent);
    }
}
