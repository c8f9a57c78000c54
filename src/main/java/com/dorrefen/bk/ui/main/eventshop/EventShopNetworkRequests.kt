/*
 * Maps the shop's three request callbacks onto NetworkApi calls sent through the factory's request
 * handler; when that handler is null, nothing is sent and no callback runs.
 */
package com.dorrefen.bk.ui.main.eventshop

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi

class EventShopNetworkRequests: EventShopActionListener {
    override fun onPurchaseCancelled(
            rxNetHandlerFactory: RxNetHandlerFactory,
            responseAction: ResultCallback<Any?>
    ) {
        // Fetches the event shop listing, parsed as BkServerResponse, with no failure callback.
        rxNetHandlerFactory.requestHandler?.requestWithClass(
                BkServerResponse::class.java,
                NetworkApi.eventShopListing(), responseAction,
                null
        )
    }

    override fun onPurchaseRequested(
            rxNetHandlerFactory: RxNetHandlerFactory,
            offerId: Int,
            responseAction: ResultCallback<Any?>
    ) {
        // Buys one offer by its id; errors reach no callback.
        rxNetHandlerFactory.requestHandler?.requestWithCallbacks(
                NetworkApi.purchaseEventShopOffer(offerId),
                responseAction, null
        )
    }

    override fun onPurchaseConfirmed(
            rxNetHandlerFactory: RxNetHandlerFactory,
            offerId: Int,
            responseAction: ResultCallback<Any?>,
            failureAction: ResultCallback<Any?>
    ) {
        // The Int received as offerId is passed to refreshEventShop, and the presenter sends the
        // update cost here. This is the only request that reports failures.
        rxNetHandlerFactory.requestHandler?.requestWithCallbacks(
                NetworkApi.refreshEventShop(offerId),
                responseAction, failureAction
        )
    }
}
