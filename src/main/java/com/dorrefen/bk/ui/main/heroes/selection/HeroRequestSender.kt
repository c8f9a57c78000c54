/*
 * Sends hero assignment requests to the server and reports the outcome through the caller's
 * callbacks. Each public method builds an action with NetworkApi and passes it to the request
 * handler from the given RxNetHandlerFactory. If that handler is null, no request is sent and
 * neither callback runs. On success, only the caller's Action is invoked and the server response
 * is not passed on. Errors go straight to the caller's error callback.
 */
package com.dorrefen.bk.ui.main.heroes.selection

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi

open class HeroRequestSender : HeroInteractor {

    /**
     * Runs the caller's success action once the mass reassign request succeeds.
     */
    private fun notifyBatchSuccess(
        successAction: Action,
        response: BkServerResponse
    ) {
        successAction.call()
    }

    /**
     * Shared by reassignHero and assignHero, which differ only in the habitat id they pass.
     */
    private fun sendHeroRequest(
        rxNetHandlerFactory: RxNetHandlerFactory,
        heroId: Int,
        habitatId: Int,
        successAction: Action,
        errorAction: ResultCallback<Throwable>
    ) {
        val requestHandler = rxNetHandlerFactory.getRequestHandler()
        if (requestHandler != null) {
            val action = NetworkApi.reassignHero(heroId, habitatId)
            requestHandler.requestWithCallbacks(action, ResultCallback<BkServerResponse> { response ->
                this.notifySingleSuccess(
                    successAction,
                    response
                )
            }, errorAction)
        }
    }

    /**
     * Runs the caller's success action once a single reassign request succeeds.
     */
    private fun notifySingleSuccess(
        successAction: Action,
        response: BkServerResponse
    ) {
        successAction.call()
    }

    override fun reassignHero(
        rxNetHandlerFactory: RxNetHandlerFactory,
        heroId: Int,
        habitatId: Int,
        successAction: Action,
        errorAction: ResultCallback<Throwable>
    ) {
        sendHeroRequest(
            rxNetHandlerFactory,
            heroId,
            habitatId,
            successAction,
            errorAction
        )
    }

    override fun assignHero(
        rxNetHandlerFactory: RxNetHandlerFactory,
        heroId: Int,
        successAction: Action,
        errorAction: ResultCallback<Throwable>
    ) {
        // Sends the same reassign request with -1 in place of a habitat id.
        sendHeroRequest(rxNetHandlerFactory, heroId, -1, successAction, errorAction)
    }

    override fun batchAssignHeroes(
        rxNetHandlerFactory: RxNetHandlerFactory,
        assignment: Map<*, *>,
        successAction: Action,
        errorAction: ResultCallback<Throwable>
    ) {
        val requestHandler = rxNetHandlerFactory.getRequestHandler()
        if (requestHandler != null) {
            val action = NetworkApi.massHeroReassign(assignment)
            requestHandler.requestWithCallbacks(action, ResultCallback<BkServerResponse> { response ->
                this.notifyBatchSuccess(
                    successAction,
                    response
                )
            }, errorAction)
        }
    }

    /**
     * Unlike the other methods, every argument here may be null, and the success callback receives
     * the server response. No error callback is registered.
     */
    override fun finishReassignHero2(
        rxNetHandlerFactory: RxNetHandlerFactory?,
        heroId: Int?,
        targetId: Int,
        successAction: ResultCallback<BkServerResponse>
    ) {
        val requestHandler = rxNetHandlerFactory?.getRequestHandler()
        if (requestHandler != null) {
            val action = NetworkApi.finishReassignHero(
                (heroId ?: -1),
                targetId
            )
            requestHandler.requestWithSuccess(action, successAction)
        }
    }
}
