package com.dorrefen.bk.ui.main.goldshop;

import mvp.BuildingErrorListener;
import mvp.MvpView;

import com.dorrefen.bk.model.server.Product;

import java.util.List;

import app.offers.TrackableOffer;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

import ui.goldpopup.Product2;

/**
 * Screen side of the gold shop, called by the presenter to render sections and track purchases.
 */
interface GoldShopScreen extends MvpView, BuildingErrorListener {

    void trackPurchaseStart();

    void showLoading();

    void trackPurchaseResult(Product2 product, SkuDetails purchaseResult);

    void hideLoading();

    void showPurchaseErrorDialog();

    void showSections(List<Product2> products,
                      List<Product> subscriptions,
                      List<TrackableOffer> offers,
                      Product2 goldProduct);

    void showGenericError();

    void showPurchaseInfoDialog();
}
