/*
 * Drives the alliance deposit screen: attachSession stores the session and game model, makes a
 * fresh disposable container and loads data, and updateView sums the ruby of the player's
 * buildings, joins it with the player's gold and the alliance resources, and shows them on the UI
 * scheduler. Selections from the view wait in pendingResources until depositResources sends them
 * through the handler given by onResult; success plays a sound, reloads and posts a tournament
 * event. attachSession and onResult must run before depositResources, as the fields they set are
 * lateinit and throw if read first.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.errors.SchedulerProvider
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.Resource
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.util.collections.ArrayUtils
import rxutil.DisposableUtils
import org.greenrobot.eventbus.EventBus
import events.TournamentChangedEvent
import io.reactivex.Maybe
import io.reactivex.Single
import com.dorrefen.bk.model.server.PlayerBuilding
import io.reactivex.disposables.CompositeDisposable

class AllianceDepositsPresenter(
    private val schedulerProvider: SchedulerProvider
) : AllianceDepositsPresenterContract {

    private var view: AllianceDepositsView? = null
    private lateinit var _gameModel: GameModel
    private lateinit var _session: Session
    /**
     * Null until attachSession runs; each load from updateView is added here, so clearing it
     * cancels them.
     */
    private var disposable: CompositeDisposable? = null
    private lateinit var _rxNetHandlerFactory: RxNetHandlerFactory

    /**
     * Amount per resource id chosen in the view; replaced by selectResources and emptied once a
     * deposit is requested.
     */
    private var pendingResources: SparseIntArray = SparseIntArray()

    private val responseHandler: AllianceDepositsRequester = DepositResourcesRequest()

    /**
     * The database load runs on the io scheduler and the sum on computation; in RxJava an empty
     * Maybe makes flatMapSingle fail with NoSuchElementException, which reaches view.onError.
     */
    private fun calculateRubyAmount(session: Session): Single<Int> {
        return session.database
            .loadPlayerBuildings(*session.player.playerBuildingArray).let { it as Maybe<List<PlayerBuilding>> }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.computation())
            .flatMapSingle(RubyAmountCalculator)
    }

    /**
     * Reloads with the stored session so the screen reflects the deposit; the event lets other
     * subscribers refresh too.
     */
    private fun onDepositResponse(response: BkServerResponse) {
        SoundManager.playSuccess()
        updateView(_session)
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    /**
     * Earlier requests are cleared before new ones are added; if no session was attached yet,
     * disposable is null and nothing is loaded.
     */
    override fun updateView(session: Session) {
        DisposableUtils.clear(disposable)
        disposable?.apply {
            add(
                calculateRubyAmount(session)
                    .flatMapObservable { rubyAmount ->
                        AllianceBuildingUtils.getAllianceResourceList(_session, _gameModel, schedulerProvider)
                            .observeOn(schedulerProvider.computation())
                            .map(UpdateViewResourceMapper(rubyAmount, session))
                    }
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { depositInfo ->

                            val resourceList = HabitatResourceMap()
                            val allianceResourceList = depositInfo.allianceResourceList
                            // Each resource type the alliance holds is paired with the habitat
                            // list's own amount of that type.
                            for (i in 0 until allianceResourceList.size()) {
                                val resourceType = allianceResourceList.getKeyAt(i)
                                val habitatResource =
                                    session.habitatList.resources.getResource(resourceType)
                                resourceList.setResource(resourceType, habitatResource)
                            }

                            // Insert gold and ruby from player
                            resourceList.setResource(7, depositInfo.goldResource)
                            // Ids 7 and 8 match the ids UpdateViewResourceMapper gives the gold
                            // and ruby resources.
                            resourceList.setResource(8, depositInfo.rubyResource)


                            view?.showDeposits(
                                session.habitatList,
                                resourceList,
                                depositInfo.allianceResourceList,
                                AllianceBuildingUtils.getRemainingDeposit(session.player),
                                session.player.allianceMedalData
                            )
                        },
                        { e -> view?.onError(e) })
            )
        }
    }

    override fun depositResources() {
        responseHandler.requestDeposit(
            this._rxNetHandlerFactory,
            this._session.habitatList.id2,
            pendingResources
        )
        { onDepositResponse(it as BkServerResponse) }
        // The selection is emptied once the request is issued; the refresh on success comes
        // through onDepositResponse.
        pendingResources.clear()
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this._rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun selectResources(usedResources: SparseIntArray) {
        val newUsedResources = ArrayUtils.copyOrNull(usedResources)!!
        // The view is told only when the contents differ, so repeating the same selection causes
        // no redraw.
        if (!ArrayUtils.sameContents(this.pendingResources, newUsedResources)) {
            this.pendingResources = newUsedResources
            this.view?.showUsedResources(newUsedResources)
        }
    }

    override fun attachSession(session: Session, gameModel: GameModel) {
        this._session = session
        this._gameModel = gameModel
        // Loads tied to an earlier session are cleared before a new container replaces them.
        DisposableUtils.clear(this.disposable)
        this.disposable = CompositeDisposable()
        updateView(session)
    }

    override fun onDestroyView() {
        DisposableUtils.clear(this.disposable)
        // With the view null, callbacks still in flight skip their view calls, since each goes
        // through view?.
        this.view = null
    }

    override fun attachObserver(view: MvpView?) {
        // A null view or one that is not an AllianceDepositsView makes the cast throw.
        setView(view as AllianceDepositsView)
    }

    fun setView(view: AllianceDepositsView) {
        this.view = view
    }

    /**
     * Output of UpdateViewResourceMapper: gold and ruby as resources plus the alliance's resource
     * map.
     */
    data class DepositInfo(
        val rubyResource: Resource,
        val goldResource: Resource,
        val allianceResourceList: HabitatResourceMap
    )
}
