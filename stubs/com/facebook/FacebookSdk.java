package com.facebook;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK (Facebook sign-in, sharing and analytics are not rebuilt here). The SDK is never
 * initialized: no application id is set and nothing is sent anywhere.
 */
public final class FacebookSdk {
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static String getApplicationId() {
        return null;
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
