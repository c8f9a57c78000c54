package habitat.state;

import android.content.Context;

import com.dorrefen.bk.R;
import app.support.PermissionRes;

/**
 * Boolean resource lookups.
 *
 */
public abstract class ResourceFlags {

    /**
     * Read the shared boolean flag.
     *
     * @param context Context to read the resources from.
     * @return Whether the bool flag is configured.
     */
    public static boolean isSharedFlagEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.sharedFlag);
    }


    /**
     * Reads the flag from a different resource table than isSharedFlagEnabled, so the two can
     * differ.
     */
    public static boolean isAppFlagEnabled(final Context context) {
        return context.getResources().getBoolean(PermissionRes.appFlag);
    }
}
