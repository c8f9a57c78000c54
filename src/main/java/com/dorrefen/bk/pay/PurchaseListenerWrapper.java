/*
 * Wraps a consume listener so that each consumed purchase with known SKU details is first reported
 * as a purchase tracking event and then passed on to the delegate. The price comes from the store
 * manager's price parser and, together with the order id, SKU, original JSON and signature, goes
 * to the session's tracker set. Errors and cancellations go straight to the delegate. In debug
 * mode a toast shows the tracked amount or the parse failure.
 */
package com.dorrefen.bk.pay;

import android.widget.Toast;

import app.support.GameSession;
import app.support.StringKeys;

import app.log.Logger;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import ui.goldpopup.ProductPrice;

import tracking.PurchaseEvent;

public class PurchaseListenerWrapper implements BillingManager.ConsumeListener {
	private final GameSession app;
	private final BillingManager.ConsumeListener delegate;

	PurchaseListenerWrapper(GameSession app, BillingManager.ConsumeListener delegate) {
		this.delegate = delegate;
		this.app = app;
	}

	/**
	 * The parser is looked up from the store manager on every call rather than being cached
	 * here.
	 */
	private ProductPrice parsePurchase(SkuDetails i, Purchase p) throws IPriceParser.PriceParsingException {
		IPriceParser priceParser = app.getStoreManager().getPriceParser();
		return priceParser.parsePrice(i, p);
	}

	/**
	 * A price parsing failure is logged here instead of thrown, so in that case onConsumed still
	 * reaches the delegate.
	 */
	private void trackPurchase(Purchase purchase, SkuDetails inventory) {
		try {
			ProductPrice productPrice = parsePurchase(inventory, purchase);
			// stripTrailingZeros plus toPlainString trims the amount for display, e.g. 4.990 shows
			// as "4.99" and 5.00 as "5".
			if (app.isDebugMode() && productPrice != null) {
				//@formatter:off
				Toast.makeText(
						app,
						"Track "
								+ productPrice.getAmount().stripTrailingZeros()
										.toPlainString() + " "
								+ productPrice.getCurrency() + " ("
								+ inventory.getSku() + ")",
						Toast.LENGTH_LONG).show();
				//@formatter:on
			}
			String eventToken = app.getResources().getString(StringKeys.purchase_event_token);
			// A null price still produces an event, with null revenue and currency, and the
			// purchase token field carries the full original JSON.
			PurchaseEvent.Builder builder = PurchaseEvent.Builder.create().eventToken(eventToken)
					.orderId(purchase.getOrderId()).productId(purchase.getSku())
					.revenue(productPrice != null ? productPrice.getAmount() : null)
					.currency(productPrice != null ? productPrice.getCurrency() : null)
					.purchaseToken(purchase.getOriginalJson()).signature(purchase.getSignature());

			app.getTrackerSet().track(builder.build());
		} catch (IPriceParser.PriceParsingException e) {
			Logger.tag("TrackConsumeCallBack").logException(e);
			if (app.isDebugMode()) {
				Toast.makeText(
						app,
						"Track failed (" + inventory.getSku() + ")"
								+ e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConsumed(Purchase purchase, SkuDetails inventory) {
		// Price parsing needs the SKU details, so without them only the delegate is told.
		if (inventory != null) {
			trackPurchase(purchase, inventory);
		}
		// This runs after tracking, whether or not tracking succeeded.
		delegate.onConsumed(purchase, inventory);
	}

	@Override
	public void onConsumeError(String message) {
		delegate.onConsumeError(message);
	}

	@Override public void onCancelled() {
		delegate.onCancelled();
	}
}
