package settings;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.log.Logger;

/**
 * Opens links and the system's settings screens, and reads device facts.
 */
public final class AppSettingsOpener {

    private AppSettingsOpener() {
    }

    /**
     * Opens the link in the app that handles it, such as the browser or the store. Without a
     * context or a link nothing happens.
     */
    public static void open(final Context context, final String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void openUrl(final Context context, final String url) {
        open(context, url);
    }

    public static void openSoundSettings(final Context context) {
        start(context, new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    private static void start(final Context context, final Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.tag("AppSettingsOpener").warn(e, "No app opens " + intent);
        }
    }

    /**
     * @return an id derived from the advertising id, the same for the same id, or a random one
     * when there is none
     */
    public static String generateDeviceId(final String advertisingId) {
        if (TextUtils.isEmpty(advertisingId)) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(advertisingId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * @return the device's memory state, or null without an activity manager
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(final ActivityManager activityManager) {
        if (activityManager == null) {
            return null;
        }
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
