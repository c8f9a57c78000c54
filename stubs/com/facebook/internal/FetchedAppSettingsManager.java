package com.facebook.internal;

/** Stand-in for the Facebook SDK: no server is asked for app settings, so there are none. */
public final class FetchedAppSettingsManager {
    private FetchedAppSettingsManager() {
    }

    public static FetchedAppSettings queryAppSettings(String applicationId, boolean forceRequery) {
        return null;
    }
}
