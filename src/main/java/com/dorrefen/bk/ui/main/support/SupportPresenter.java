package com.dorrefen.bk.ui.main.support;

import mvp.MvpView;

/**
 * The support screen's view: the presenter clears the sections, adds the device id and its
 * actions, then shows them.
 */
public interface SupportPresenter extends MvpView {
    void clearSections();

    void showError(String deviceId);

    void addActionsSection(String deviceId);

    void showSections();
}
