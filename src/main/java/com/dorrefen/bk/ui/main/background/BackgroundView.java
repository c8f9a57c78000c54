/*
 * View contract for toggling a loading indicator around background work.
 */
package com.dorrefen.bk.ui.main.background;

import mvp.MvpView;

public interface BackgroundView extends MvpView {
    void showLoading();

    void hideLoading();
}
