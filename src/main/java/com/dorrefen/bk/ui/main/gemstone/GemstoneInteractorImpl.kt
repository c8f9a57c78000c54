package com.dorrefen.bk.ui.main.gemstone

import android.util.SparseIntArray
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.net.NetworkApi

/**
 * Gemstone server calls through the screen's request handler: the player's data (which holds the
 * gemstone stores) and the gemstone exchange (MarketAction/exchangeGemstones).
 */
class GemstoneInteractorImpl : GemstoneInteractor {

    override fun loadGemstones(netHandler: RxNetHandlerFactory?, callback: ResultCallback<*>?, errorCallback: ResultCallback<*>?) {
        netHandler?.requestHandler?.requestWithCallbacks(NetworkApi.playerData(false), callback, errorCallback)
    }

    override fun exchangeGemstones(netHandler: RxNetHandlerFactory?, gemstones: SparseIntArray?, callback: ResultCallback<*>?, errorCallback: ResultCallback<*>?) {
        netHandler?.requestHandler?.requestWithCallbacks(NetworkApi.exchangeGemstones(gemstones), callback, errorCallback)
    }
}
