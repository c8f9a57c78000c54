package com.facebook.internal;

/** Stand-in for the Facebook SDK: the app settings the SDK fetches from Facebook's server. None are ever fetched here. */
public class FetchedAppSettings {
    private final String restrictiveDataSetting;

    public FetchedAppSettings(String restrictiveDataSetting) {
        this.restrictiveDataSetting = restrictiveDataSetting;
    }

    public String getRestrictiveDataSetting() {
        return restrictiveDataSetting;
    }
}
