package com.dorrefen.bk.ui.main.support;

import app.view.lifecycle.ViewLifecycle;

/**
 * Presenter contract for the support screen.
 */
public interface SupportView extends ViewLifecycle {
    void loadDeviceId(String deviceId);
}
