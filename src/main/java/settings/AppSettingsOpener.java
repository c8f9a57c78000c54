package settings;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.callback2.Action;
import intents.IntentUtils;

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
        IntentUtils.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void openUrl(final Context context, final String url) {
        open(context, url);
    }

    public static void openSoundSettings(final Context context) {
        IntentUtils.start(context, new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    /**
     * Opens the system's notification settings of this app.
     */
    public static void openAppSettings(final Context context) {
        IntentUtils.start(context, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }

    /**
     * Puts the text on the clipboard; runs onFailure when there is no clipboard to put it on.
     */
    public static void copy(final Context context, final String text, final Action onFailure) {
        final ClipboardManager clipboard = context == null ? null
                : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            if (onFailure != null) {
                onFailure.call();
            }
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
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
