package com.dorrefen.bk.ui.main.support;

import mvp.MvpView;

/**
 * Presenter contract for the support screen, with start and stop hooks.
 */
public interface SupportPresenter extends MvpView{
    void onStart();

    void showTitle(String key);

    void onStop2();

    void showError(String key);
}
