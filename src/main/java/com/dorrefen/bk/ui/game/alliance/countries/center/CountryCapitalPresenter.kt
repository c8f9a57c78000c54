/*
 * Drives a screen for turning an alliance-held region into a country capital or for extending an
 * existing country. It reads region, country and upgrade data from the session, builds option
 * lists and pushes them to a CountryCreationView. Control starts at showCenter, which stores the
 * session, world model and region id, then fetches the alliance resource map asynchronously. Each
 * successful fetch runs refreshView, which either reports the country that already holds the
 * region or rebuilds upgrades, order options and the view. User actions go through CountryRequests
 * and end by reloading resources or refreshing. attachView and onResult supply the view and the
 * net handler factory that these later calls use.
 */
package com.dorrefen.bk.ui.game.alliance.countries.center

import com.dorrefen.bk.model.server.GameOrder
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.CountryCapitalCreationUpgrade
import com.dorrefen.bk.model.CountryCapitalCreationUpgradeList
import com.dorrefen.bk.model.CountryCreationUpgrade
import com.dorrefen.bk.model.CountryCreationUpgradeList
import com.dorrefen.bk.model.OccupiedRegionsInfo
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.RegionResponseParseHelper
import com.dorrefen.bk.view.BkValuesView
import rxutil.DisposableUtils
import org.greenrobot.eventbus.EventBus
import events.TournamentChangedEvent
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import app.attack.AllianceRankComparator
import app.attack.CountryBenefitHelper
import countries.RegionCountryComparator
import regioncontrol.CountryRequests
import regioncontrol.CountryRequestsImpl
import regions.RegionViewModel
import app.errors.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import app.model.collections.GameModel

class CountryCapitalPresenter(private val schedulerProvider: SchedulerProvider) : CountryCenterView {

    private val requestManager: CountryRequests = CountryRequestsImpl()
    /**
     * Alliance id of the player, set in showCenter and -1 until then. It serves as the control
     * owner id, as the flags value of the alliance's countries and as the comparator reference.
     */
    private var countryId: Int = -1
    private var countryUpgrades: CountryCreationUpgradeList = CountryCreationUpgradeList()
    private var capitalOptions: List<BkValuesView.ValueItem> = emptyList()
    private var countryOptions: List<BkValuesView.ValueItem> = emptyList()
    private var capitalUpgrades: CountryCapitalCreationUpgradeList = CountryCapitalCreationUpgradeList()
    private var vipEnabled = false
    private var view: CountryCreationView? = null
    private var disposable = CompositeDisposable()
    private var habitatModel: HabitatResourceMap = HabitatResourceMap()
    private var worldModel: GameModel? = null
    private var bkSession: Session? = null
    private var regionId = -1
    private var canAddRegion = false
    /**
     * Passed as the fallback of the treasury deposit prompt. It is a no-op until the first
     * resource fetch lets the view build it from canUpgradeTreasury.
     */
    private var pendingAction: Action = Action { }
    private var alliance: OwnAlliance? = null
    private var regionInfo: BkRegionInfo? = null
    /**
     * World region paired with this alliance's control item for it, which may be null. It is
     * replaced only when both regionInfo and the world region are found.
     */
    private var selectedRegionPair: Pair<BkRegion, BkRegionControlItem?>? = null
    private var regionsList: RegionsList = RegionsList()
    private var countryList: List<RegionCountry> = emptyList()
    private var netHandlerFactory: RxNetHandlerFactory? = null
    /**
     * Regions held by running upgrades with their completion dates. Entries are tagged 1 when they
     * come from capital creation orders and 2 when they are units of country creation upgrades.
     */
    private var upgradeItems: List<OccupiedRegionsInfo> = emptyList()

    /**
     * Sets regionInfo, which readUpgrades and isCountryRegion depend on, so refreshView runs this
     * method first. It also rebuilds the selected pair, the neighbouring candidate regions, the
     * adjacent countries and, for capital regions, affordability of AddRegion.
     */
    private fun loadRegionData(session: Session, world: GameModel) {

        regionInfo = session.database.regionInfos.firstOrNull { it.id == regionId }
        if (regionInfo != null) {
            val region = world.regions.findById(regionInfo!!.id) as BkRegion?
            if (region != null) {
                val control = session.database.regionsControls.firstOrNull { it.regionId == region.id && it.allianceId == countryId }
                this.selectedRegionPair = Pair(region, control)
            }
        }

        val combinedIds = mutableListOf<Int>()
        // Collects every region id already inside a country whose flags equal the alliance id.
        bkSession?.database?.regionCountries?.filter { it.flags == countryId }?.forEach { combinedIds.addAll(it.extraIds.toList()) }

        // Neighbouring regions that belong to none of these countries and are not taken by a country upgrade
        val adjacentRegions = if (selectedRegionPair != null) {
            // countryUpgrades here is the list left by the previous readUpgrades call, because
            // refreshView reads upgrades after this method. On the first load that list is empty.
            selectedRegionPair!!.first.adjacentRegions?.filterNot { combinedIds.contains(it) }?.filterNot { countryUpgrades.containsWithId(it) }
        } else null

        val parser = RegionResponseParseHelper(session.player, session.database, session.database.regionMapDataManager, countryId, countryId, 1)
        val allRegions = parser.regions
        val regions = mutableListOf<RegionViewModel>()
        // Keeps only parser view models whose id is among the candidate neighbours, so a null
        // adjacentRegions yields an empty list.
        allRegions.forEach {
            if (adjacentRegions != null && adjacentRegions.contains(it.id)) {
                regions.add(it as RegionViewModel)
            }
        }
        regionsList = RegionsList().apply {
            addAll(regions)
        }.sortedCopy(AllianceRankComparator(), countryId)

        // Countries whose number appears in the region's adjacentCountries, ordered by
        // RegionCountryComparator.allianceFirst for countryId.
        countryList = session.database.regionCountries.filter { regionInfo?.adjacentCountries?.contains(it.countryNumber) == true }
                .sortedWith(RegionCountryComparator().allianceFirst(countryId))

        if (isCountryRegion()) {

            // Recomputed only for capital regions; elsewhere it keeps its last value, and
            // updateView reads it only in the capital branch.
            canAddRegion = CountryBenefitHelper.canAffordOrder((world.orders.findByIdentifier("AddRegion") as GameOrder?), habitatModel)
        }
    }

    private fun readUpgrades(session: Session) {

        // Both upgrade lists are looked up from regionInfo's order strings, so a null regionInfo
        // passes null to the database.
        this.capitalUpgrades = session.database.getCountryCapitalCreationUpgrades(regionInfo?.countryCapitalCreationOrder)
        this.countryUpgrades = session.database.getCountryCreationUpgrades(regionInfo?.countryCreationOrder)
        upgradeItems = mutableListOf<OccupiedRegionsInfo>().apply {
            // Each region with a non-empty capital creation order is tagged 1 with the completion
            // date of its first capital upgrade, or null if there is none.
            session.database.regionInfos.filter { it.countryCapitalCreationOrder.length > 0 }.forEach {
                val upgrade = session.database.getCountryCapitalCreationUpgrades(it.countryCapitalCreationOrder).firstOrNull()
                add(OccupiedRegionsInfo(it.id, 1, upgrade?.completeDate))
            }
            // Country creation upgrades whose typeId matches no capital region add one kind-2
            // entry per unit id. For example, an upgrade with units 4 and 9 adds two entries that
            // share its completion date.
            session.database.allCountryCreationUpgrades.filter { u -> session.database.regionInfos.none { it.id == (u as CountryCreationUpgrade).typeId && it.capital > 0 } }.forEach { upgrade ->
                (upgrade as CountryCreationUpgrade).getUnitIds().forEach { id ->
                    add(OccupiedRegionsInfo(id, 2, upgrade.completeDate))
                }
            }
        }
    }

    private fun showError(t: Throwable) {
        view?.onError(t)
    }

    /**
     * The first attempt is sent with payment -1, and the response decides whether a paid retry is
     * offered.
     */
    private fun sendUpgradeAction(id: String, modeAccelerated: Boolean, isCapital: Boolean) {
        val actionType = if (modeAccelerated) {
            "speedup"
        } else {
            "finish"
        }
        sendRequestWithError(-1, actionType, id, ResultCallback { response ->
            handleUpgradeResponse(actionType, isCapital, id, response as BkServerResponse)
        })
    }

    private fun handleUpgradeResponse(actionType: String, isCapital: Boolean, id: String, response: BkServerResponse) {
        val information = response.requestInformation
        // Amount of resource 7 in the loaded habitat model, or 0 when absent; the prompt receives
        // it as the current amount.
        val goldAmount = habitatModel.getResource(7)?.amount ?: 0
        // A non-null requestInformation means the server quoted a payment, so the prompt offers a
        // paid retry with pendingAction as the alternative. A null value means the action went
        // through, and the screen is refreshed.
        if (information != null) {
            val paymentAmount = information.paymentAmount
            val paymentAction = Action { retryWithPayment(paymentAmount, actionType, id) }

            when {

                // Every branch shows the same prompt, so isCapital does not change the outcome.
                // Any action name other than the two built in sendUpgradeAction throws.
                actionType == "speedup" && isCapital -> view?.castleListener?.showTreasuryDepositPrompt(goldAmount, paymentAmount, paymentAction, pendingAction)
                actionType == "finish" && isCapital -> view?.castleListener?.showTreasuryDepositPrompt(goldAmount, paymentAmount, paymentAction, pendingAction)
                actionType == "speedup" -> view?.castleListener?.showTreasuryDepositPrompt(goldAmount, paymentAmount, paymentAction, pendingAction)
                actionType == "finish" -> view?.castleListener?.showTreasuryDepositPrompt(goldAmount, paymentAmount, paymentAction, pendingAction)
                else -> throw DumbDeveloperException("Unexpected upgradeAction = $actionType")
            }
        } else {
            refreshView()
        }
    }

    private fun retryWithPayment(payment: Int, actionType: String, id: String) {
        // Resends the same action with the quoted amount. Success refreshes the screen and posts
        // TournamentChangedEvent.
        sendRequestWithError(payment, actionType, id, ResultCallback { response ->
            onUpgradeSuccess(response as BkServerResponse)
        })
    }

    private fun onUpgradeSuccess(response: BkServerResponse) {
        refreshView()
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    /**
     * Does nothing until showCenter has stored the session and the world model. If the region
     * already belongs to a country, only that country number is shown. Otherwise it reads upgrades
     * and builds options before updateView, because updateView reads what both steps set.
     */
    private fun refreshView() {
        val tempHabitat = bkSession
        val world = worldModel
        if (tempHabitat != null && world != null) {
            loadRegionData(tempHabitat, world)
            val countryCount = findCountryId()
            if (countryCount > -1) {
                view?.showCount(countryCount)
            } else {
                readUpgrades(tempHabitat)
                createOrderLists(world)
                updateView()
            }
        }
    }

    /**
     * Returns early with no view attached. The empty state is shown first and progress is hidden
     * last, while isCountryRegion picks the capital-region or plain-region layout in between.
     */
    private fun updateView() {
        val v = view ?: return
        var showVipScreen = false
        var showAdd = false
        v.showEmptyState()
        if (!isCountryRegion()) {
            // Only when no capital upgrade runs yet and every capital option is enabled
            val showUpgradeAction = capitalUpgrades.isEmpty() && vipEnabled && capitalOptions.all { it.isEnabled }
            if (selectedRegionPair != null) {
                v.showPairList(selectedRegionPair!!, capitalOptions, showUpgradeAction)
            }
        } else {
            if (selectedRegionPair != null) {
                v.showPairs(this.selectedRegionPair!!, countryOptions)
            }
            showVipScreen = vipEnabled
            // Adding a region is offered only when AddRegion is affordable and no country creation
            // upgrade is running.
            showAdd = canAddRegion && countryUpgrades.isEmpty()
        }
        if (isCountryRegion() && selectedRegionPair?.first != null) {
            view?.showList(listOf(selectedRegionPair?.first), true, countryId)
        }
        view?.showCountryItem(capitalUpgrades, true, regionId)
        view?.showDetail(countryUpgrades)
        if (countryList.isNotEmpty()) {
            // Adjacent countries are shown only once the alliance is known.
            alliance?.let { view?.showRegionList(countryList, it) }
        }
        if (!regionsList.isEmpty()) {
            v.showRegions(regionsList, upgradeItems, countryId, showVipScreen, showAdd)
        }

        v.hideProgress()
    }

    /**
     * Clears earlier subscriptions and loads the alliance resource map, observed on the main
     * scheduler. On success it stores the map, rebuilds pendingAction and refreshes; errors go to
     * the view.
     */
    private fun calculateAllianceResourceList() {
        val tempHabitat = bkSession
        val world = worldModel
        if (tempHabitat != null && world != null) {

            DisposableUtils.clear(disposable)
            disposable.add(
                    AllianceBuildingUtils.getAllianceResourceList(tempHabitat, world, schedulerProvider).observeOn(schedulerProvider.mainScheduler).subscribe({ model ->
                        this.habitatModel = model
                        view?.let {
                            this.pendingAction = it.createAction(AllianceBuildingUtils.canUpgradeTreasury(habitatModel, tempHabitat.player))
                        }

                        refreshView()
                    }, { showError(it) }))
        }
    }

    // Number of the country that already contains the region, or -1
    private fun findCountryId(): Int {
        // With a null regionInfo it searches for id -1.
        return bkSession?.database?.regionCountries?.firstOrNull { it.extraIds.contains(regionInfo?.id ?: -1) }?.countryNumber ?: -1
    }

    private fun requestCapitalCreation() {
        // Success reloads resources, so the view is rebuilt only after the resource map has been
        // fetched again.
        requestManager.createCapital(netHandlerFactory, regionId, -1, Action { reloadResources() }, ResultCallback { onLoadError(it as Throwable) })
    }

    private fun reloadResources() {
        calculateAllianceResourceList()
    }

    private fun onLoadError(e: Throwable) {
        view?.onError(e)
    }

    private fun requestRegionAction(unitId: Int) {
        // Falls back to an empty name and to region id -1 when nothing is selected or regionInfo
        // is null.
        val regionName = selectedRegionPair?.first?.getName() ?: ""
        requestManager.addRegion(netHandlerFactory, regionName, regionInfo?.id ?: -1, unitId, Action { onRegionActionDone() }, ResultCallback { onRegionActionError(it as Throwable) })
    }

    private fun onRegionActionDone() {
        val tempHabitat = bkSession
        val world = worldModel
        if (tempHabitat != null && world != null) {
            // calculateAllianceResourceList repeats this null check itself.
            reloadResources()
        }
    }

    private fun onRegionActionError(e: Throwable) {
        view?.onError(e)
    }

    private fun createOrderLists(world: GameModel) {
        // Only the option list for the current region kind is rebuilt. The other list keeps its
        // last value and is not read by updateView in this mode.
        if (!isCountryRegion()) {
            capitalOptions = CountryBenefitHelper.getOrderDisplayValues((world.orders.findByIdentifier("CreateCapital") as GameOrder?), world, habitatModel)
        } else {
            countryOptions = CountryBenefitHelper.getOrderDisplayValues((world.orders.findByIdentifier("CreateCountry") as GameOrder?), world, habitatModel)
        }
    }

    override fun showCapitalCreation(capitalUpgrade: CountryCapitalCreationUpgrade) {
        // Capital and country upgrades are sent the same way; the true flag only reaches
        // handleUpgradeResponse.
        sendUpgradeAction(capitalUpgrade.orderId, capitalUpgrade.isAccelerated, true)
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun showCreation(country: CountryCreationUpgrade) {
        sendUpgradeAction(country.orderId, country.isAccelerated, false)
    }

    /**
     * Entry point for the screen. It takes countryId and alliance from the player's alliance2 and
     * vipEnabled from the premium flag, then starts the resource fetch that ends in refreshView.
     */
    override fun showCenter(bkSession: Session, worldGameModel: GameModel, regionId: Int) {
        this.regionId = regionId
        this.bkSession = bkSession
        this.worldModel = worldGameModel
        this.countryId = bkSession.player.alliance2.id
        this.alliance = bkSession.player.alliance2
        this.vipEnabled = bkSession.isPremium

        DisposableUtils.clear(disposable)
        // Later subscriptions go into a fresh container after the clear.
        disposable = CompositeDisposable()
        calculateAllianceResourceList()
    }

    override fun onDestroyView() {
        // Dropping the view turns view calls from late callbacks into no-ops, since they all use
        // safe calls or return early.
        this.view = null
        DisposableUtils.clear(disposable)
    }

    override fun hideCenter() {
        // The capital creation request runs only if the view invokes the passed action.
        view?.showRegion(selectedRegionPair?.first, Action { requestCapitalCreation() })
    }

    fun attachView(view: CountryCreationView) {
        this.view = view
    }

    override fun attachObserver(view: MvpView) {
        attachView(view as CountryCreationView)
    }

    override fun selectRegion(unitId: Int) {
        // Adding a neighbour is possible only from a capital region. The unit name comes from
        // regionsList and is empty when the id is not listed.
        if (isCountryRegion()) {
            val selectAction = Action { requestRegionAction(unitId) }
            val unitName = regionsList.findById(unitId)?.regionName ?: ""
            view?.showRegionDialog(selectedRegionPair?.first, unitName, selectAction)
        }
    }

    private fun sendRequestWithError(paymentAmount: Int, actionType: String, orderId: String, parentListener: ResultCallback<Any?>) {
        // Every upgrade request targets regionId, with errors routed to showError. paymentAmount
        // is -1 on the first attempt and the quoted amount on a retry.
        requestManager.performUpgradeAction(netHandlerFactory, actionType, paymentAmount, regionId, orderId, parentListener, ResultCallback { showError(it as Throwable) })
    }

    private fun isCountryRegion(): Boolean {
        // A region counts as a country region when its capital value is positive, and is false
        // with no regionInfo.
        return (regionInfo?.capital ?: 0) > 0
    }
}
