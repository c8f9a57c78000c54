package com.dorrefen.bk.ui.main.newsletter;

import mvp.MvpView;

/**
 * The newsletter screen's view: shows the page and closes once the close request succeeded.
 */
public interface NewsletterPresenter extends MvpView {
    void onRefresh();

    void updateView(String url, String closeWindowTrigger);
}
