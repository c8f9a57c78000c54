/*
 * Declares what an app-icon picker screen offers its presenter: showing icons together with the
 * current icon, loading and error states, and dismissing or closing.
 */
package com.dorrefen.bk.ui.main.gameoptions.appicon;

import mvp.MvpView;

import com.dorrefen.bk.util.appicons.AppIconsManager;

import java.util.List;

public interface AppIconListView extends MvpView {

    void dismissDialog();

    void showIcons(List<AppIconsManager.AppIcon> appIcons, AppIconsManager.AppIcon currentAppIcon);

    void showLoading();

    void hideLoading();

    void showError();

    void close();

}
