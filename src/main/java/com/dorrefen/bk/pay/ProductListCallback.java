/*
 * Reports the in-app store query result to a PaymentController.PurchaseCallback: a failure becomes
 * onError, and any inventory result, even null, delivers the server's product array as a new list.
 * It stores the controller reference but does not use it.
 */
package com.dorrefen.bk.pay;

import androidx.annotation.Nullable;

import com.dorrefen.bk.model.server.BkServerProductListWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.onepf.oms.appstore.googleUtils.Inventory;

class ProductListCallback implements BillingManager.InventoryCallback {
    final PaymentController paymentController;
    final PaymentController.PurchaseCallback callback;
    final BkServerProductListWrapper response;

    @Override
    public void onFailure() {
        if (callback != null) callback.onError();
    }
    @Override
    public void onInventory(@Nullable Inventory inventory) {
        // The store inventory is ignored; the products come from the server response captured at
        // construction.
        if (callback != null) callback.onProducts(new ArrayList<>(Arrays.asList(response.productArray)));
    }

    ProductListCallback(final PaymentController paymentController, final PaymentController.PurchaseCallback callback, final BkServerProductListWrapper response) {
        this.paymentController = paymentController;
        this.callback = callback;
        this.response = response;
    }
}
