/*
 * Sends the alliance shop's network requests for the shop screen. Each method takes the request
 * handler from the given factory and builds one NetworkApi call. It asks for the reply to be
 * parsed as BkServerAllianceShopResponse and passed to responseAction. If the factory has no
 * request handler, nothing is sent and no callback runs.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerAllianceShopResponse
import com.dorrefen.bk.net.NetworkApi

public class AllianceShopRequests : RegionShopListener {
    /**
     * Sends purchaseAllianceShopOffer for the item id; no failure callback is passed.
     */
    override fun onUseItem(
        rxNetHandlerFactory: RxNetHandlerFactory,
        itemId: Int,
        responseAction: ResultCallback<Any?>,
    ) {
        val handler = rxNetHandlerFactory.requestHandler
        val response = BkServerAllianceShopResponse::class.java
        handler?.requestWithClass(response, NetworkApi.purchaseAllianceShopOffer(itemId), responseAction, null)
    }

    /**
     * Sends refreshAllianceShop with the id, and failures go to failureAction.
     */
    override fun onBuyItem(
        rxNetHandlerFactory: RxNetHandlerFactory,
        id: Int,
        responseAction: ResultCallback<Any?>,
        failureAction: ResultCallback<Any?>,
    ) {
        val handler = rxNetHandlerFactory.requestHandler
        val response = BkServerAllianceShopResponse::class.java
        handler?.requestWithClass(response, NetworkApi.refreshAllianceShop(id), responseAction, failureAction)
    }

    /**
     * Requests the shop listing, again without a failure callback.
     */
    override fun onSellItem(
        rxNetHandlerFactory: RxNetHandlerFactory,
        responseAction: ResultCallback<Any?>,
    ) {
        val handler = rxNetHandlerFactory.requestHandler
        val response = BkServerAllianceShopResponse::class.java
        handler?.requestWithClass(response, NetworkApi.allianceShopListing(), responseAction, null)
    }

    override fun onUpgradeItem(
        rxNetHandlerFactory: RxNetHandlerFactory,
        id: Int,
        responseAction: ResultCallback<Any?>,
        failureAction: ResultCallback<Any?>,
    ) {
        val handler = rxNetHandlerFactory.requestHandler
        val response = BkServerAllianceShopResponse::class.java
        handler?.requestWithClass(response, NetworkApi.expandShopOffer(id), responseAction, failureAction)
    }
}
