/*
 * Sends the upgrade-pieces network action for a selection and cost, then forwards the outcome to
 * the caller's success or failure action.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import android.util.SparseIntArray
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import app.callback2.ResultCallback

class PiecesUpgradeRequester : PiecesUpgradeRequest {
    override fun requestUpgradePieces2(netHandlerFactory: RxNetHandlerFactory?, selectedPieces: SparseIntArray?, upgradeCost: Int, successAction: () -> Unit, failureAction: (Throwable) -> Unit) {
        val handler = netHandlerFactory?.requestHandler
        // If there is no handler or no selection, no request is made and neither action ever runs.
        if (handler != null && selectedPieces != null) {
            val action = NetworkApi.upgradePieces(selectedPieces, upgradeCost)
            handler.requestWithCallbacks(action,
                    ResultCallback<BkServerResponse> { invokeSuccess(successAction, it) },
                    ResultCallback<Throwable> { invokeFailure(failureAction, it) })
        }
    }

    /**
     * The server response is dropped, and the success action is called with no arguments.
     */
    private fun invokeSuccess(successAction: () -> Unit, bkServerResponse: BkServerResponse) {
        successAction()
    }

    private fun invokeFailure(failureAction: (Throwable) -> Unit, e: Throwable) {
        failureAction(e)
    }
}
