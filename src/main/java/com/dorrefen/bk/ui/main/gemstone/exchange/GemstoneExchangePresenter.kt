/*
 * Runs the gemstone exchange screen. initialize stores the session and model, replaces the
 * disposable container, and builds a GemstoneExchangeUtils whose change callback refreshes the
 * view and whose error callback shows the error; it then requests resources.
 * updateSelectedResources writes the selection into the utils, shows the derived amounts and
 * toggles the exchange button. confirmExchange sends the selection through the interactor, using
 * the factory delivered by onResult, and requests resources again on success. onDestroyView drops
 * the view and utils and disposes subscriptions, so initialize must run again before the presenter
 * is used.
 */
package com.dorrefen.bk.ui.main.gemstone.exchange

import android.util.SparseIntArray
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.ui.main.gemstone.GemstoneExchangeUtils
import com.dorrefen.bk.ui.main.gemstone.GemstoneInteractor
import com.dorrefen.bk.ui.main.gemstone.GemstoneInteractorImpl
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.UnitArrayUtils
import app.errors.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import app.model.collections.GameModel
import app.model.collections.GameResourceList
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils

class GemstoneExchangePresenter(
    private val schedulerProvider: SchedulerProvider,
    private val interactor: GemstoneInteractor = GemstoneInteractorImpl()
) : ExchangeContract {
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var disposables = CompositeDisposable()
    private var view: ExchangeView? = null
    private var session: GameSession? = null
    private var gameModel: GameModel? = null
    private var exchangeUtils: GemstoneExchangeUtils? = null

    private fun updateExchangeEnabled() {
        val iUtlils = exchangeUtils ?: return
        val view = view ?: return
        // Exchange is enabled only if at least one selected amount is above zero; an empty
        // selection disables it.
        val selected = ArrayUtils.valuesToArray(iUtlils.selectedResources).any { it > 0 }
        view.setEnabled(selected)
    }

    private fun refreshView() {
        val iUtlils = exchangeUtils ?: return
        with(view) {
            this ?: return@with
            hideLoading()
            showRates(iUtlils.exchangeItems, iUtlils.selectedResources)

            // Without a game model an empty list is shown, so the view still gets a resource call.
            val gameResourceList = gameModel?.resources ?: GameResourceList(0)
            showResources(gameResourceList, iUtlils.selectedResources)

        }

        // Runs even when no view is attached, but returns early in that case.
        updateExchangeEnabled()
    }

    private fun onExchangeChanged() {
        refreshView()
    }

    private fun onExchangeConfirmed(utils: GemstoneExchangeUtils, response: BkServerResponse) {
        utils.requestResources()
    }

    private fun onExchangeError(e: Throwable) {
        view?.showError(e)
    }

    private fun onExchangeLoadError(e: Throwable) {
        view?.showError(e)
    }

    override fun confirmExchange() {
        // Does nothing before initialize or after onDestroyView, because the utils are null then;
        // the factory is passed as is, even if onResult has not supplied it yet.
        exchangeUtils?.let { utils ->
            interactor.exchangeGemstones(
                rxNetHandlerFactory,
                utils.selectedResources,
                { onExchangeConfirmed(utils, it as BkServerResponse) },
                { onExchangeError(it as Throwable) }
            )
        }
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun updateSelectedResources(selectedResources: SparseIntArray) {
        exchangeUtils?.selectedResources = selectedResources
        // Amounts are derived from the new selection and the utils' market rates; if the utils are
        // null, both arguments are null.
        view?.showExchange(UnitArrayUtils.deriveAmountsFromSources(exchangeUtils?.selectedResources, exchangeUtils?.marketRates))
        updateExchangeEnabled()
    }

    override fun initialize(session: GameSession, gameModel: GameModel) {
        this.session = session
        this.gameModel = gameModel
        // The previous container is disposed before it is replaced, so subscriptions from an
        // earlier initialize stop instead of running alongside the new utils.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()
        exchangeUtils = GemstoneExchangeUtils(
            session,
            gameModel,
            disposables,
            schedulerProvider,
            { onExchangeChanged() },
            { onExchangeLoadError(it) }
        )
        exchangeUtils?.requestResources()
    }

    override fun onDestroyView() {
        view = null
        // No new container is created here; the next initialize creates one.
        DisposableUtils.dispose(disposables)
        exchangeUtils = null
    }

    fun setView(view: ExchangeView?) {
        this.view = view
    }

    override fun attachObserver(mvpView: MvpView?) {
        // A non-null observer that is not an ExchangeView makes this cast throw.
        setView(mvpView as ExchangeView?)
    }
}
