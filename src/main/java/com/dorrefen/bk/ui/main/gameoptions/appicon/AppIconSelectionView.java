/*
 * View contract with lifecycle hooks for showing one app icon, receiving the icons manager, and
 * switching a loading state on and off.
 */
package com.dorrefen.bk.ui.main.gameoptions.appicon;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.util.appicons.AppIconsManager;

public interface AppIconSelectionView extends ViewLifecycle {

    void showLoading();

    void hideLoading();

    void setAppIcon(AppIconsManager.AppIcon appIcon);

    void setIconsManager(AppIconsManager managedIconsManager);

}
