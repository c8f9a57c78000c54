package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK (its old, pre-appevents event logger). Activation reports nothing to any server. */
public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
