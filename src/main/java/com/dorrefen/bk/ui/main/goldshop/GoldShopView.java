/*
 * Presenter-side contract of the gold shop, created by GoldShopFragment.createPresenter as a
 * GoldShopPresenter: setupPayment wires in the session, billing manager, payment controller and
 * player tracking events, and the others reload or refresh products, launch a purchase or run an
 * action.
 */
package com.dorrefen.bk.ui.main.goldshop;

import app.callback2.Action;
import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PaymentController;

import java.util.List;

import com.dorrefen.bk.model.server.Product;

interface GoldShopView extends ViewLifecycle, ActionCallback, ActionCallbackBase {
    void reloadProducts();

    void launchPurchase(Product product, boolean shouldReportPrice);

    void performAction(Action action);

    void refreshShop();

    void setupPayment(Session session, BillingManager billingManager, PaymentController controller, List questList);
}
