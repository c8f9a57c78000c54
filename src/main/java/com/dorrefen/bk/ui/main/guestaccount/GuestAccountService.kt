/*
 * Sends the guest login requests for a world: show, create and remove. Each method takes a request
 * handler from the factory and builds a NetworkApi action from the world id. It sends the request
 * only when both exist, asks for the reply as BkServerGuestAccount and passes it to
 * responseAction. With a null factory or world id nothing is sent and the callback never runs, so
 * the caller's view keeps its current sections.
 */
package com.dorrefen.bk.ui.main.guestaccount

import app.callback2.ResultCallback
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.model.server.BkServerGuestAccount
import com.dorrefen.bk.net.NetworkApi
import app.net.parse.RxNetHandlerFactory

/**
 * A service which handles non-UI interaction with the BKServer.
 */
class GuestAccountService : GuestAccountCallbacks {
    /**
     * Removes the world's guest login; the presenter calls it after the logout confirmation.
     */
    override fun onGuestAccountRemoved(
        rxNetHandlerFactory: RxNetHandlerFactory?,
        accountManager: AccountManager,
        worldId: String?,
        responseAction: ResultCallback<Any?>
    ) {
        val requestHandler = rxNetHandlerFactory?.getRequestHandler()
        val action = worldId?.let {
            NetworkApi.removeGuestLogin(
                it, accountManager)
        }
        if (action != null && requestHandler != null) {
            requestHandler.requestWithClass(
                    BkServerGuestAccount::class.java, action, responseAction, null)
        }
    }

    /**
     * Creates a guest login for the world with the lifetime chosen on screen.
     */
    override fun onGuestAccountError(
        rxNetHandlerFactory: RxNetHandlerFactory?,
        accountManager: AccountManager,
        lifetime: Int,
        worldId: String?,
        responseAction: ResultCallback<Any?>
    ) {
        val requestHandler = rxNetHandlerFactory?.getRequestHandler()
        val action = worldId?.let {
            NetworkApi.createGuestLogin(it, lifetime, accountManager)
        }
        if (action != null && requestHandler != null) {
            requestHandler.requestWithClass(
                    BkServerGuestAccount::class.java, action, responseAction, null)
        }
    }

    /**
     * Fetches the world's current guest login, both for the first load and after each
     * RefreshEvent.
     */
    override fun onGuestAccountSelected(
        rxNetHandlerFactory: RxNetHandlerFactory?,
        accountManager: AccountManager,
        worldId: String?,
        responseAction: ResultCallback<Any?>
    ) {
        val requestHandler = rxNetHandlerFactory?.getRequestHandler()
        val action = worldId?.let {
            // The presenter uses it to load the current account.
            NetworkApi.showGuestLogin(it, accountManager)
        }
        if (action != null && requestHandler != null) {
            requestHandler.requestWithClass(
                    BkServerGuestAccount::class.java, action, responseAction, null)
        }
    }
}
