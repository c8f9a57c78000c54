package com.dorrefen.bk.ui.main.newsletter;

import mvp.MvpView;

/**
 * Presenter side of the newsletter screen, with a refresh hook and error display.
 */
public interface NewsletterPresenter extends MvpView {
    void onRefresh();

    void showError(String title, String message);
}
