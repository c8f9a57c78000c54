/*
 * Finishes a consume after fetchProductDetails resolves the consumed sku. It passes the details
 * and the purchase to the listener, or reports an error that names the sku. In both cases it then
 * clears the manager's consuming flag, so consumeWithPrice accepts the next purchase.
 */
package com.dorrefen.bk.pay;

import java.util.List;

import app.log.Logger;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

class ConsumeAfterPriceCallback implements BillingManager.PriceCallback {

    final BillingManager manager;
    final BillingManager.ConsumeListener listener;
    final Purchase purchase;
    final String sku;

    @Override
    public void onPriceAvailable(SkuDetails skuDetails) {
        listener.onConsumed(purchase, skuDetails);
        // The flag is cleared after the listener runs, so a consume started inside onConsumed is
        // still dropped.
        BillingManager.getConsumingFlag(manager).set(false);
    }

    @Override
    public void onPriceUnavailable(List skuList) {
        String errorMessage = "Failed to get price when consuming product: " + sku;
        Logger.tag("InAppBilling")
                .error(errorMessage);
        listener.onConsumeError(errorMessage);
        BillingManager.getConsumingFlag(manager).set(false);
    }

    ConsumeAfterPriceCallback(BillingManager manager,
                              BillingManager.ConsumeListener listener,
                              Purchase purchase,
                              String sku) {
        this.manager = manager;
        this.listener = listener;
        this.purchase = purchase;
        this.sku = sku;
    }
}
