/*
 * Drives the detail screen of one alliance building: it loads the building's database row and
 * game-model entry, works out the next level's costs against the alliance's upgrade queue and
 * resources, then fills the attached view section by section and sets its action-button state.
 * Call order matters: attachObserver and onResult must run before showBuildingDialog, which stores
 * the session, model and defaults, builds the upgrade requester and starts both loads. Each reload
 * runs updateBuildingReference, then buildCostContainer, then updateBuildingView, with database
 * reads on the io scheduler and view calls on the ui scheduler. Upgrade, speed-up and finish
 * requests go through AllianceBuildingActions, and any request error is shown and followed by a
 * reload.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import mvp.MvpView
import app.callback2.Action
import app.callback2.ResultCallback

import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.alliance.AllianceReport
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.AllianceBuildingWithResources
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.main.FabStateHolder
import com.dorrefen.bk.ui.main.FabStateHolder.FabState
import com.dorrefen.bk.ui.main.playerbuilding.BuildingLevelStore
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder
import com.dorrefen.common.model.BkDeviceDate

import app.errors.SchedulerProvider

import alliance.report.AllianceReportHelper

import rxutil.DisposableUtils

import app.support.StringIds

import app.model.collections.GameModel

import app.ranking.RankCategoryGateway
import app.ranking.RankCategoryLoader

import io.reactivex.Observable

import app.net.parse.RxNetHandlerFactory

import org.greenrobot.eventbus.EventBus

import events.SoundEvent
import events.TournamentChangedEvent

import io.reactivex.disposables.CompositeDisposable

class AllianceBuildingDetailPresenter(schedulerProvider: SchedulerProvider) : AllianceBuildingUpgradeView {


    /**
     * Null until attachObserver and again after onDestroyView; view calls here use safe calls, so
     * results that arrive after onDestroyView skip the view.
     */
    private var view: CastleRequestService? = null
    /**
     * _gameModel, _session and defaultValues are set only by showBuildingDialog; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var _gameModel: GameModel
    private lateinit var _session: Session
    private lateinit var defaultValues: DefaultValues
    /**
     * Set by onResult; if still null when showBuildingDialog runs, upgradeRequester stays null and
     * upgrade, speed-up and finish calls do nothing.
     */
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    /**
     * Written by updateBuildingReference before building is emitted, which lets buildCostContainer
     * read it with !!.
     */
    private var resources: AllianceBuildingWithResources? = null
    /**
     * Replaced by each showBuildingDialog after the old one is disposed, cleared at the start of
     * each building or cost load, and disposed in onDestroyView.
     */
    private var disposables: CompositeDisposable? = null


    private var building: AllianceBuilding? = null

    /**
     * -1 until showBuildingDialog supplies the id that every reload reads.
     */
    private var buildingId = -1
    /**
     * First filled by setResourceList, then overwritten by each cost result; upgrade checks and
     * requests read whatever it holds at that moment.
     */
    private var resourceList = HabitatResourceMap()


    /**
     * Read once per showBuildingDialog; the donation-goal section appears only when this is
     * non-null and non-empty.
     */
    private var donationGoalIds: IntArray? = null
    private var nextCycleTime: BkDeviceDate? = null


    private val schedulerProvider: SchedulerProvider = schedulerProvider
    private var upgradeRequester: AllianceBuildingActions? = null

    private val reportCache: RankCategoryGateway = RankCategoryLoader()

    /**
     * Refreshed by buildCostContainer; its size offsets the next-level lookup.
     */
    private var upgrades = AllianceBuildingUpgradeList(0)


    /**
     * Reached through errorHandler: the error is shown first, then the building is reloaded so the
     * screen matches the state after the failed request.
     */
    private fun onRequestError(throwable: Throwable) {
        view?.onError(throwable)

        refreshAfterChange()
    }

    private fun setResourceList() {
        disposables?.add(
            AllianceBuildingUtils.getAllianceResourceList(_session, _gameModel, schedulerProvider)
                .observeOn(schedulerProvider.ui())
                .subscribe({ resourceList = it!! }) { throwable -> view?.onError(throwable) }
        )
    }


    /**
     * Passes resourceList and dismissAction as they are at call time; success reloads the
     * building, failure goes to onRequestError.
     */
    private fun startUpgrade(upgrade: AllianceBuilding) {
        upgradeRequester?.startUpgrade(
            view,
            upgrade,
            resourceList,
            dismissAction,
            { this.refreshAfterChange() },
            errorHandler
        )
    }

    /**
     * In RxJava 2 fromCallable treats a null return as an error, so a missing row reaches the
     * subscriber's error callback. If the game model has no building for the row's buildingID, the
     * stream completes without emitting and no view update follows.
     */
    private fun updateBuildingReference(id: Int): Observable<AllianceBuilding> {
        return Observable.fromCallable { fetchBuildingWithResources(id) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.computation())
            .flatMap { src ->
                this@AllianceBuildingDetailPresenter.resources = src
                val newBuilding = _gameModel.allianceBuildings.findById(src.buildingID) as AllianceBuilding?
                if (newBuilding == null) {
                    Observable.empty<AllianceBuilding>()
                } else {
                    building = newBuilding
                    Observable.fromCallable { newBuilding }
                }
            }
    }

    private fun updateBuildingReference() {
        // Cancels every subscription still in the composite, including a pending cost or resource
        // load, before the new building load starts.
        DisposableUtils.clear(disposables)
        disposables?.add(
            updateBuildingReference(buildingId)
                .observeOn(schedulerProvider.ui())
                .subscribe({ this.buildCostContainer(it!!) }
            ) { throwable -> view?.onError(throwable) })
    }


    private fun fetchBuildingWithResources(id: Int): AllianceBuildingWithResources? {
        // The id is passed as a string; the first matching row is returned, or null when none
        // matches.
        return _session.database.getAllianceBuildings(arrayOf(Integer.toString(id))).firstOrNull() as AllianceBuildingWithResources?
    }

    /**
     * Asks the server to finish every queued alliance upgrade at once; does nothing without a view
     * or while the session is disconnected.
     */
    fun finishAllUpgrades() {
        val view = view ?: return

        if (_session.isConnected) {
            // Each upgrade name is parsed as an integer id, so a non-numeric name makes parseInt
            // throw NumberFormatException; c always equals i.
            val ids = _session.getPlayer().getAlliance2().getAllianceBuildingUpgradeNames()
            val intIds = IntArray(ids.size)
            run {
                var i = 0
                var c = 0
                while (i < ids.size) {
                    intIds[c] = Integer.parseInt(ids[i])
                    i++
                    c++
                }
            }
            // The action and ids become one request string, sent first with payment amount -1; the
            // same string is handed to onBatchComplete so it can be resent unchanged.
            val action = "finish"

            // Build request
            val requests = ValueMapBuilder(BuildingLevelStore())
                .setValues(action, intIds, -1)
                .describe()

            upgradeRequester?.sendBatch(
                -1,
                requests!!,
                { response -> this.onBatchComplete(view, requests, response) },
                "batch",
                errorHandler
            )
        }
    }


    /**
     * Must run before showBuildingDialog, which builds the requester from this factory.
     */
    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun showUpgrade(allianceBuildingUpgrade: AllianceBuildingUpgrade) {
        upgradeRequester?.speedUpOrFinish(
            _session,
            view,
            allianceBuildingUpgrade,
            resourceList,
            { refreshAfterChange() },
            dismissAction,
            errorHandler
        )
    }

    fun refreshAfterChange() {
        updateBuildingReference()
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    /**
     * Disposing stops pending loads; later callbacks find a null view.
     */
    override fun onDestroyView() {
        disposables?.let { DisposableUtils.dispose(it) }
        view = null
    }

    override fun showUpgradeInfo(allianceReport: AllianceReport) {
        val view = view ?: return
        // -1 stands for no habitat when the session is disconnected.
        val habitatId =
            if (_session.isConnected) _session.getHabitatList().getId2() else -1
        AllianceReportHelper.handleReport(
            view,
            allianceReport,
            reportCache,
            rxNetHandlerFactory,
            habitatId,
            _session
        ) {}
    }

    /**
     * Resets state for a new building id and starts both loads.
     */
    override fun showBuildingDialog(
        session: Session,
        gameModel: GameModel,
        defValues: DefaultValues,
        buildingId: Int
    ) {
        this._session = session
        this._gameModel = gameModel
        this.defaultValues = defValues
        this.buildingId = buildingId

        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()

        donationGoalIds = session.getPlayer().getAlliance2().getDonationGoals()
        // The requester is built only if onResult has already supplied a factory.
        rxNetHandlerFactory?.let {
            upgradeRequester = AllianceBuildingActions(
                it
            )
        }
        // Read once here and reused by every later refresh of the description, while the end time
        // is read fresh each time.
        nextCycleTime = session.getNextCycleCalculationWindowStartTime()

        // The building load must start before the resource load, because updateBuildingReference
        // clears the composite; the reverse order would cancel the resource load at once.
        updateBuildingReference()

        setResourceList()
    }

    /**
     * No-op until the first building load has set building.
     */
    override fun playUpgradeSound() {
        val b = building ?: return
        EventBus.getDefault().post(
            SoundEvent(
                1,
                null,
                b.typeId
            )
        )
    }

    /**
     * Bound to the button's start action. Starts the next upgrade only when the building reports
     * it can upgrade with the current queue and resources and a next-level building exists;
     * otherwise shows the upgrade_not_possible snackbar.
     */
    private fun upgradeOrShowAlert() {
        // Start next upgrade
        val nextUpgrade = building?.getBuildingForUpgrades(upgrades)
        if (building?.canUpgrade(
                upgrades,
                resourceList
            ) == true && nextUpgrade != null
        ) {
            startUpgrade(nextUpgrade)
        } else {
            view?.showSnackbarResId(StringIds.upgrade_not_possible)
        }
    }

    private val costContainer: FabStateHolder =
        FabStateHolder(startAction = Action { upgradeOrShowAlert() }, finishAction = Action { finishAllUpgrades() })
    /**
     * No-op until buildCostContainer replaces it with the view's reminder callback; callers get
     * whichever Action is current when they read it.
     */
    private var dismissAction: Action = Action { }

    private val errorHandler: ResultCallback<Throwable> = ResultCallback { this.onRequestError(it) }

    private fun updateBuildingView(
        building: AllianceBuilding,
        habitatBuilding: HabitatBuilding,
        fabState: FabState
    ) {
        // Alliance-leader status is passed as webStyle to the action and cost sections.
        val webStyle = _session.getPlayer().isAllianceLeader()

        // Sections are cleared and re-added in this fixed order on every refresh.
        view?.clearSections()

        // Name, Status
        view?.showNameAndStatus(building, habitatBuilding)

        // Image, Level, Level image
        view?.showImageAndLevel(building)

        // Donation goals
        val donationGoals = donationGoalIds
        if (defaultValues.featureDonationGoals && donationGoals != null && donationGoals.isNotEmpty()) {
            view?.showDonationGoals(_gameModel.resources, donationGoals)
        }

        // Description
        view?.showDescription(_session.getPlayer(), _session.getNextCycleCalculationWindowEndTime(), nextCycleTime)

        // Actions
        view?.showActions(building, habitatBuilding, webStyle)

        // Costs
        view?.showCosts(upgrades, webStyle)

        // Donations
        val donations = _session.getPlayer().getAlliance2().getClashes()
        // Shown only when the feature flag is on and the list is non-empty.
        if (defaultValues.featureLast3donations && donations.isNotEmpty()) {
            view?.showDonations(donations)
        }

        view?.showInfoPills()

        // FAB
        view?.setFabState(fabState)
    }

    /**
     * A response carrying requestInformation means the batch needs payment before the server
     * applies it. Without it, the batch was applied and the view is refreshed.
     */
    private fun onBatchComplete(view: CastleRequestService, request: String, response: BkServerResponse) {
        val requestInformation = response.requestInformation
        if (requestInformation != null) {
            val paymentAmount = requestInformation.paymentAmount
            // Sends the request again with the confirmed payment
            val confirmAction = Action {
                upgradeRequester?.sendBatch(
                    paymentAmount,
                    request,
                    { refreshAfterChange() },
                    "batch",
                    errorHandler
                )
            }
            // The available amount is that of resource 7, or 0 when the map has no entry for it.
            val resource = resourceList.getResource(7)
            val available = resource?.amount ?: 0
            view.castleListener.showGoldDepositRequired(available, paymentAmount, request, confirmAction, dismissAction)
        } else {
            refreshAfterChange()
        }
    }

    /**
     * Chooses between a next level with async costs and the last level, whose view is built at
     * once from the current building's cost items with the first two button flags false.
     */
    private fun buildCostContainer(building: AllianceBuilding) {
        upgrades = _session.getPlayer().getAlliance2().getAllianceBuildings()
        // For example, building id 10 with 2 queued upgrades looks up id 13; a null lookup means
        // there is no further level.
        val upgradeId = building.id + upgrades.size() + 1
        val nextUpgradeBuilding = this._gameModel.allianceBuildings.findById(upgradeId) as AllianceBuilding?
        if (nextUpgradeBuilding != null) {
            // Cancels any resource load still running, so the cost result below becomes the only
            // source of resourceList.
            DisposableUtils.clear(disposables)
            disposables?.add(
                AllianceBuildingUtils.getUpgradeCostContainer(
                    _session,
                    nextUpgradeBuilding,
                    building,
                    _gameModel,
                    upgrades,
                    schedulerProvider
                )
                    .observeOn(schedulerProvider.ui())
                    .subscribe(
                        { habitatBuilding ->
                            resourceList =
                                habitatBuilding.habitat ?: HabitatResourceMap(0)
                            habitatBuilding.dependencies = (
                                AllianceBuildingUtils
                                    .getUpgradeCostItems(building, _gameModel, resources!!)
                            )
                            // The dismiss action is rebuilt from whether the treasury can be
                            // upgraded with the new resources.
                            view?.let {
                                dismissAction = it.createReminderCallback(
                                    AllianceBuildingUtils
                                        .canUpgradeTreasury(resourceList, _session.getPlayer())
                                )
                            }

                            // Create new fab state
                            val fabState = costContainer.createState(
                                nextUpgradeBuilding.hasEnoughResources(resourceList),
                                true,
                                _session.getPlayer().getAlliance2().hasAllianceBuilding(building)
                            )
                            updateBuildingView(building, habitatBuilding, fabState)
                        }
                    ) { throwable -> view?.onError(throwable) })
        } else {
            // We are on the last level
            val habitatBuilding =
                HabitatBuilding(
                    AllianceBuildingUtils
                        .getUpgradeCostItems(building, _gameModel, resources!!)
                )

            // Create fab state
            val fabState = costContainer.createState(
                false,
                false,
                _session.getPlayer().getAlliance2().hasAllianceBuilding(building)
            )

            // Update ui
            updateBuildingView(building, habitatBuilding, fabState)
        }
    }

    /**
     * A view that is not a CastleRequestService makes this cast throw ClassCastException.
     */
    override fun attachObserver(view: MvpView) {
        this.view = view as CastleRequestService
    }
}
