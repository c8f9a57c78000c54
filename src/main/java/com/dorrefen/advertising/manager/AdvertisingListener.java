package com.dorrefen.advertising.manager;

import host.ActivityHost;

/**
 * An advertising manager bound to the running activity.
 */
public interface AdvertisingListener {
    void attach(ActivityHost host);

    void setKeyword(String keyword);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void detach(ActivityHost host);
}
