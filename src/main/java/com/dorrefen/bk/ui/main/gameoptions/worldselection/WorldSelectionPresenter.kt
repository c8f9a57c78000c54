/*
 * Renders the world list and runs the world-switch login chain. attachWorlds and the sort or
 * filter setters all end in updateView, which emits the selected world first and then the
 * remaining worlds that pass the name filter. selectWorld cancels any earlier chain and starts a
 * new one. It waits for the view's login Completable, then runs a token login, then loads region
 * data on the io scheduler, then refetches the world list and translations. Only after all of that
 * does it tell the view to finish. Failures at each stage go to view.onFailure.
 */
package com.dorrefen.bk.ui.main.gameoptions.worldselection

import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.engine.net.RequestResponse
import com.dorrefen.bk.model.Worlds
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.start.LoginHelper
import app.callback2.ObjectPredicate
import app.errors.SchedulerProvider
import app.translation.DefaultTranslationRequest
import app.translation.TranslationRequest
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import mvp.MvpView
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.Locale

/**
 * Provides world selection and world data management.
 */
class WorldSelectionPresenter(private val schedulerProvider: SchedulerProvider) : WorldSelectionPresenterApi {
    private var view: WorldSelectionView? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var worlds: Worlds? = null
    private var account: AccountManager? = null
    /**
     * A var because selectWorld swaps in a fresh composite after disposing the old one.
     */
    private var disposables = CompositeDisposable()
    private val requestHandler: TranslationRequest = DefaultTranslationRequest()
    /**
     * Held lowercased by setFilterQuery; an empty string means no filtering.
     */
    private var filterQuery = ""
    private val worldFilter = ObjectPredicate<BkServerWorld> { this.matchesFilter(it) }

    private fun updateView() {

        // Actions are batched between clearActions and applyActions, so every render replaces the
        // previous list.
        view?.clearActions()
        if (worlds != null) {
            val selectedWorld = worlds!!.selectedWorld
            val displayWorlds = worlds!!.sortedWorlds as List<BkServerWorld>

            val filteredWorlds = ArrayList<BkServerWorld>()
            for (world in displayWorlds) {
                // The selected world is excluded here and shown separately; with worlds A
                // (selected), B and C and filter "b", only B is listed and addWorld(A, true) is
                // called.
                if (world.id != selectedWorld?.id && worldFilter.matches(world)) {
                    filteredWorlds.add(world)
                }
            }

            if (selectedWorld != null) {
                // The flag tells the view whether an available-worlds list follows.
                view?.addWorld(selectedWorld, !filteredWorlds.isEmpty())
            }
            if (!filteredWorlds.isEmpty()) {
                view?.addAvailableWorlds(filteredWorlds)
            }
        }
        this.view?.applyActions()
    }

    /** Returns true if the world's name contains the filter query, or no query is set.  */
    private fun matchesFilter(world: BkServerWorld): Boolean {
        if (filterQuery != "") {
            // Matching ignores case because both the name and the stored query are lowercased with
            // Locale.US.
            if (!world.name.lowercase(Locale.US).contains(filterQuery)) {
                return false
            }
        }
        return true
    }

    private fun requestWorldList() {

        val request = NetworkApi.login()
        val handler = netHandlerFactory?.requestHandler
        if (handler != null) {
            // The login response is ignored; notifyRefreshed runs only if the view supplies a
            // translation request and the translations callback fires.
            handler.requestWithSuccess(request) { _ ->
                val translationRequest = view?.translationRequest()
                if (translationRequest != null) {
                    requestHandler.fetchTranslations(handler, translationRequest) {
                        notifyRefreshed()
                    }
                }
            }
        }
    }

    private fun notifyRefreshed() {
        view?.finishWithResult()
    }

    private fun requestLogin(regionUrl: String?) {

        // Captures the current composite, which selectWorld may replace later.
        val disposables = disposables
        disposables.add(Completable.create { emitter ->
            val activeSession = view?.getSession()
            // With no region URL or session, the Completable completes at once, so the world list
            // is still refetched.
            if (regionUrl == null || activeSession == null) {
                emitter.onComplete()
                return@create
            }
            val manager = activeSession.database.regionMapDataManager

            val netHandler = netHandlerFactory?.requestHandler
            manager.loadRegionData(regionUrl, netHandler) { emitter.onComplete() }
        }.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(Action { this.requestWorldList() },
                Consumer { view?.onFailure(it) }))
    }

    private fun onLoginComplete(loginWorld: BkServerWorld) {

        // With no account, the chain stops here and nothing is reported to the view.
        if (account == null) {
            return
        }
        val request = NetworkApi.tokenLogin(account!!, loginWorld, LoginHelper.termsAcceptanceDate())
        val netHandler = netHandlerFactory?.requestHandler
        // Success moves on to region loading with the chosen world's region URL.
        netHandler?.requestWithClass(RequestResponse::class.java, request, { requestLogin(loginWorld.regionDataURL) }) { error ->
            view?.onFailure(
                error as Throwable
            )
        }
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun setSorting(menuItemId: Int) {
        worlds?.setSorting(Worlds.Sorting.fromMenuResource(menuItemId))

        updateView()
    }

    override fun setFilterQuery(query: String) {
        filterQuery = query.lowercase(Locale.US)
        updateView()
    }

    override fun selectWorld(world: BkServerWorld) {

        // Disposing first prevents two login chains from running when a world is selected twice
        // quickly.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()

        view?.selectWorld(world)
        view?.loginCompletable()?.let {
            disposables.add(it.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(Action { onLoginComplete(world) },
                    Consumer { view?.onFailure(it) }))
        }
    }

    override fun attachWorlds(worlds: Worlds, account: AccountManager?) {
        this.worlds = worlds
        // Sorting is reset on each attach before the first render.
        this.worlds?.resetSorting()
        this.account = account

        updateView()
    }


    override fun clearSelection() {

        worlds?.toggleSortOrder()

        updateView()
    }

    override fun onDestroyView() {
        view = null
        DisposableUtils.dispose(disposables)
    }

    override fun attachObserver(view: MvpView) {
        this.setView(view as WorldSelectionView)
    }

    fun setView(view: WorldSelectionView) {
        this.view = view
    }
}
