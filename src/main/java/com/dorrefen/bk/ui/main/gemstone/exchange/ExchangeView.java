/*
 * Exchange screen contract: rates with the current selection, the incoming exchange, resources
 * with the amounts used, loading and error display, and a flag that enables or disables the
 * screen.
 */
package com.dorrefen.bk.ui.main.gemstone.exchange;

import android.util.SparseIntArray;

import app.model.collections.GameResourceList;

import mvp.MvpView;

import java.util.List;

public interface ExchangeView extends MvpView {

    void showRates(List rates, SparseIntArray currentSelection);

    void showExchange(SparseIntArray incoming);

    void showResources(GameResourceList resources, SparseIntArray used);

    void showLoading();

    void hideLoading();

    void showError(Throwable throwable);

    void setEnabled(boolean loading);
}
