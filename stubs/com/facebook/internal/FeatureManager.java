package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK: the SDK features switched on from Facebook's server. No server is asked, so every
 * feature is off.
 */
public final class FeatureManager {
    private FeatureManager() {
    }

    public static void checkFeature(Feature feature, Callback callback) {
        callback.onCompleted(isEnabled(feature));
    }

    public static boolean isEnabled(Feature feature) {
        return false;
    }

    public interface Callback {
        void onCompleted(boolean enabled);
    }

    public enum Feature {
        CrashReport, ErrorReport, AnrReport, CrashShield, ThreadCheck
    }
}
