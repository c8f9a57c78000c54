package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory

/**
 * Deposits resources of a habitat into the alliance; successAction runs when the server took them.
 */
interface AllianceDepositsRequester {
    fun requestDeposit(
        rxNetHandlerFactory: RxNetHandlerFactory,
        habitatId: Int,
        resourcesAmount: SparseIntArray,
        successAction: ResultCallback<Any?>
    )
}
