/*
 * An inventory callback that does nothing on failure and ignores any inventory it receives; it
 * stores the controller it is built with but never reads it.
 */
package com.dorrefen.bk.pay;

import androidx.annotation.Nullable;

import org.onepf.oms.appstore.googleUtils.Inventory;

class NoOpProductCallback implements BillingManager.InventoryCallback {
    final PaymentController paymentController;

    NoOpProductCallback(final PaymentController paymentController) {
        this.paymentController = paymentController;
    }

    @Override
    public void onFailure() {

    }
    @Override
    public void onInventory(@Nullable Inventory inventory) {

    }
}
