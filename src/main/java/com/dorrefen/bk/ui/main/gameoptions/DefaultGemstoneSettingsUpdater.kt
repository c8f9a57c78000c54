/*
 * Sends the given gemstone pop-up settings to the server through the factory's request handler,
 * passing the outcome to the response or error callback.
 */
package com.dorrefen.bk.ui.main.gameoptions

import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.net.NetworkApi

class DefaultGemstoneSettingsUpdater : GameOptionsBinder {
    override fun bind(
        rxNetHandlerFactory: RxNetHandlerFactory,
        gemstonePopUpSettings: GemstonePopUpSettings,
        responseAction: ResultCallback<Any?>,
        errorAction: ResultCallback<Any?>
    ) {
        // Because of the safe call, nothing is sent and neither callback runs when the factory has
        // no request handler.
        rxNetHandlerFactory.requestHandler?.requestWithCallbacks(
            NetworkApi.updateGemstoneSettings(gemstonePopUpSettings),
            responseAction,
            errorAction
        )
    }
}
