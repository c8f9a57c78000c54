package com.dorrefen.bk.ui.main.support;

import app.view.lifecycle.ViewLifecycle;

/**
 * View contract for the support screen.
 */
public interface SupportView extends ViewLifecycle{
    void showMessage(String path);
}
