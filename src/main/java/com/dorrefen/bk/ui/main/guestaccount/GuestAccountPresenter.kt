/*
 * Holds the guest account state for one screen, runs each account request through the service and
 * rebuilds the view from the reply. showWorldAccount must come first because it stores the
 * session, account manager and world. Every request method returns early while the account manager
 * is unset, which also keeps the lateinit mSession from being read before it is assigned. Load,
 * create and remove replies all end in applyAccount, which redraws the sections and sets the
 * session's next update date.
 */
package com.dorrefen.bk.ui.main.guestaccount

import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkServerGuestAccount
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.common.model.BkDeviceDate
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory

class GuestAccountPresenter : GuestAccountView {
    private var view: GuestAccountPresenter2? = null
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var accountManager: AccountManager? = null
    private lateinit var mSession: Session
    private var world: BkServerWorld? = null
    private var service: GuestAccountCallbacks = GuestAccountService()
    /**
     * Lifetime for the next creation request; it starts at 1 and the lifetime section changes it
     * through showError.
     */
    private var lifetime = 1

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun attachObserver(mvpView: MvpView?) {
        attachView(mvpView as GuestAccountPresenter2?)
    }

    fun attachView(view: GuestAccountPresenter2?) {
        this.view = view
    }

    override fun onDestroyView() {
        view = null
    }

    override fun showWorldAccount(
        session: Session,
        world: BkServerWorld?,
        accountManager: AccountManager
    ) {
        this.mSession = session
        this.accountManager = accountManager
        this.world = world

        // Loads the current account as soon as the state is stored.
        hideLoading()
    }

    override fun showAccountError() {
        val accountManager = this.accountManager ?: return
        service.onGuestAccountRemoved(rxNetHandlerFactory, accountManager, world?.id) {
            account -> this.handleRefreshedAccount(account as BkServerGuestAccount?)
        }
    }

    override fun showError(lifetime: Int) {
        this.lifetime = lifetime
    }

    override fun showContent() {
        // With no world or no world name, no confirmation is shown.
        world?.name?.let { view?.onAccountChosen(it, lifetime) }
    }

    override fun showLoading() {
        val accountManager = this.accountManager ?: return
        service.onGuestAccountError(rxNetHandlerFactory, accountManager, lifetime, world?.id)
        { account -> this.handleCreatedAccount(account as BkServerGuestAccount?) }
    }

    override fun hideLoading() {
        val accountManager = this.accountManager ?: return
        service.onGuestAccountSelected(rxNetHandlerFactory, accountManager, world?.id) {
            account -> this.handleLoadedAccount(account as BkServerGuestAccount?)
        }
    }

    private fun applyAccount(account: BkServerGuestAccount?) {
        view?.clear()
        view?.onStart2()
        // A missing account, a missing expiration date or one already past, such as yesterday,
        // counts as no active account: the creation sections are shown and the logout button is
        // hidden. Otherwise the details section is shown and the button is visible.
        if (account?.expirationDate == null || BkDeviceDate.now().after(account.expirationDate)) {
            world?.let { view?.loadWorld(it) }
            view?.selectTab(lifetime)
            view?.onRefresh()
            view?.setBusy(false)
        } else {
            view?.showAccount(account)
            view?.setBusy(true)
        }
        view?.onStop3()

        // This is null when there is no account or no expiration date.
        mSession.setNextUpdateDate(account?.expirationDate)
    }

    private fun handleLoadedAccount(account: BkServerGuestAccount?) {
        applyAccount(account)
    }

    private fun handleCreatedAccount(account: BkServerGuestAccount?) {
        applyAccount(account)
    }

    private fun handleRefreshedAccount(account: BkServerGuestAccount?) {
        applyAccount(account)
    }
}
