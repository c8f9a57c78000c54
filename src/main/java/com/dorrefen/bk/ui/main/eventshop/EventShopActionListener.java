/*
 * Callbacks for the event shop purchase flow: request, confirm or cancel an offer. Each callback
 * receives a network handler factory, and results are reported through ResultCallback instances.
 */
package com.dorrefen.bk.ui.main.eventshop;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface EventShopActionListener {

	public void onPurchaseConfirmed(RxNetHandlerFactory handlerFactory,
		final int offerId, ResultCallback onSuccess, ResultCallback onFailure);

	public void onPurchaseCancelled(RxNetHandlerFactory handlerFactory,
		ResultCallback onSuccess);

	public void onPurchaseRequested(RxNetHandlerFactory handlerFactory,
		final int offerId, ResultCallback success);
}
