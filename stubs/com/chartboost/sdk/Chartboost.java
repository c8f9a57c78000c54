package com.chartboost.sdk;

import android.app.Activity;

/**
 * Stand-in for the Chartboost ads SDK (ad services are not rebuilt here). The session calls are
 * accepted and no ad or "more apps" page is ever fetched or shown.
 */
public final class Chartboost {
    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheMoreApps(String location) {
    }
}
