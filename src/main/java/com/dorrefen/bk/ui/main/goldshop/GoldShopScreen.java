/*
 * Screen-side contract of the gold shop, implemented by GoldShopFragment: it shows products,
 * subscriptions, offers and the reference gold product as sections, shows loading, generic error,
 * purchase error and purchase info dialogs, and records purchase start and result for tracking.
 */
package com.dorrefen.bk.ui.main.goldshop;

import mvp.BuildingErrorListener;
import mvp.MvpView;

import com.dorrefen.bk.model.server.Product;

import java.util.List;

import app.offers.TrackableOffer;

import org.onepf.oms.appstore.googleUtils.SkuDetails;


interface GoldShopScreen extends MvpView, BuildingErrorListener {

    void trackPurchaseStart();

    void showLoading();

    void trackPurchaseResult(Product product, SkuDetails purchaseResult);

    void hideLoading();

    void showPurchaseErrorDialog();

    void showSections(List<Product> products,
                      List<Product> subscriptions,
                      List<TrackableOffer> offers,
                      Product goldProduct);

    void showGenericError();

    void showPurchaseInfoDialog();

    /** Empties the shown product list before the presenter builds it again. */
    void clearProducts();
}
