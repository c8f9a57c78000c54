/*
 * Presents one country's detail screen: showDetails looks up the country by number in the session
 * database, records ownership and treasury rights, builds the benefit and upgrade interactors,
 * then calls updateData. updateData rebuilds the active benefits and benefit upgrades at once,
 * then subscribes to the alliance resource list; on the main scheduler it stores the resources,
 * rebuilds onRefresh, reads upgrades, recomputes regions and neighbours, and redraws. User actions
 * are forwarded to the interactors with the current resource amount and onRefresh, and their
 * completion callbacks call updateData again. showDetails must run before any redraw, because
 * session, player and gameModel are lateinit.
 */
package com.dorrefen.bk.ui.game.alliance.countries.detail

import app.attack.AllianceRankComparator
import app.attack.CountryBenefitHelper
import attack.BattleReportListenerImpl
import countries.RegionCountryComparator
import countries.RegionInfoComparator
import app.attack.BattleReportListener
import app.errors.SchedulerProvider
import app.model.collections.GameModel
import app.model.collections.BenefitList
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.CountryCreationUpgrade
import com.dorrefen.bk.model.CountryUpgrade
import com.dorrefen.bk.model.CountryUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.OccupiedRegionsInfo
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.GameOrder
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.RegionResponseParseHelper
import regions.RegionViewModel
import app.callback2.Action
import mvp.MvpView
import game.text.StringUtils
import rxutil.DisposableUtils
import favorites.PreferenceSetStore
import org.greenrobot.eventbus.EventBus
import events.TournamentChangedEvent
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds all state for one country screen; each showDetails call replaces the country, handlers and
 * subscription.
 */
class CountryDetailPresenter(schedulerProvider: SchedulerProvider) : CountryDetailView {

    /**
     * Null until showDetails, which replaces it; updateData clears it before each load and
     * onDestroyView disposes it.
     */
    private var subscription: CompositeDisposable? = null

    /**
     * Both flags are recomputed in updateRegions from the current resources, so they stay false
     * until the first resource list arrives.
     */
    private var canAddRegion: Boolean = false

    private var canMergeCountries: Boolean = false

    /**
     * Created in showDetails; before that setLoading only changes isChecked and nothing is stored.
     */
    private var sessionHelper: PreferenceSetStore? = null

    /**
     * Set by showLoading and cleared by showTitle; passed to showCountryDetails on every redraw.
     */
    private var isEditing: Boolean = false

    /**
     * True only when the player can manage the treasury and the country's flags equal the player's
     * alliance id.
     */
    private var canManage: Boolean = false

    private lateinit var gameModel: GameModel

    /**
     * Starts empty, so resourceAmount is 0 and no order counts as affordable until the resource
     * list is loaded.
     */
    private var habitat: HabitatResourceMap = HabitatResourceMap()

    private var netHandlerFactory: RxNetHandlerFactory? = null

    private var view: CountryOverviewView? = null

    private var country: RegionCountry? = null

    private var neighbourRegions: List<BkRegion>? = null

    private var countryId = -1

    private val renameHelper: BattleReportListener = BattleReportListenerImpl()

    /**
     * Emptied and refilled in sorted order on every updateData.
     */
    private val activeBenefits = BenefitList(0)

    private var countriesInRegion: List<RegionCountry> = emptyList()

    /**
     * Replaced after each resource load, and only while a view is attached, so actions started
     * before the first load get an empty action.
     */
    private var onRefresh: Action = Action { }

    /**
     * Recomputed on every read from the current upgrade list, e.g. orderIds 12 and 40 give [12,
     * 40].
     */
    private val benefitIds: IntArray
        get() = countryBenefitUpgrades.map { it.orderId.toInt() }.toIntArray()

    private val upgradeIds: IntArray
        get() = countryUpgrades.map { it.orderId.toInt() }.toIntArray()

    private val schedulerProvider = schedulerProvider

    private var benefitHandler: AllianceShopUpgradeInteractor? = null

    private var countryBenefitUpgrades: CountryBenefitUpgradeList = CountryBenefitUpgradeList(0)

    private lateinit var session: Session

    private lateinit var player: Player2

    /**
     * Taken once in showDetails and used only for the display values; showCountryData and
     * updateRegions look the order up again.
     */
    private var addRegionOrder: GameOrder? = null

    /**
     * Defaults of 3 and 31 apply only until showDetails reads the game's default values.
     */
    private var allianceNameMin: Int = 3

    private var allianceNameMax: Int = 31

    private var isChecked: Boolean = false
    private var regionsList = RegionsList()

    private var upgradeHandler: CountryUpgradeInteractor? = null

    private var items: List<OccupiedRegionsInfo> = emptyList()
    private var countryUpgrades: CountryUpgradeList = CountryUpgradeList(0)
    private var alliance: Alliance? = null

    /**
     * Must arrive before showDetails, because the interactors receive the factory value current at
     * construction; showTitle reads the field at call time instead.
     */
    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    /**
     * Redraws at once, which reads player, so it is only valid after showDetails.
     */
    override fun showLoading() {
        this.isEditing = true
        this.updateView(country)
    }

    override fun showRegionCountry(addedCountry: RegionCountry) {
        upgradeHandler?.addCountry(addedCountry, resourceAmount, onRefresh)
    }

    override fun showCountryData(regionClientModel: RegionViewModel) {
        upgradeHandler?.requestStart(
            regionClientModel,
            habitat,
            (gameModel.orders.findByIdentifier("AddRegion") as GameOrder?),
            resourceAmount,
            onRefresh
        )
    }

    /**
     * Persists the favorite flag under countryId and mirrors it for the next redraw, without
     * redrawing now.
     */
    override fun setLoading(z: Boolean) {
        sessionHelper?.setFavorite(z, countryId)
        isChecked = z
    }

    override fun showBenefit(benefit: Benefit) {
        benefitHandler?.startNextBenefit(benefit, countryBenefitUpgrades, habitat, resourceAmount, onRefresh)
    }

    /**
     * Disposing the subscription stops a pending resource load from reaching the view after it is
     * released.
     */
    override fun onDestroyView() {
        DisposableUtils.dispose(subscription)
        benefitHandler?.clear()
        upgradeHandler?.clear()
        view = null
    }

    override fun applyUpgrade(countryBenefitUpgrade: CountryBenefitUpgrade) {
        benefitHandler?.upgradeBenefit(countryBenefitUpgrade, countryBenefitUpgrades, resourceAmount, onRefresh)
    }

    /**
     * Leaves edit mode whether or not a rename is sent; a blank name or missing country sends
     * nothing and triggers no redraw.
     */
    override fun showTitle(countryName: String) {
        isEditing = false
        val countryNumber = country?.countryNumber
        if (!StringUtils.isBlank(countryName) && countryNumber != null) {
            renameHelper.onRecall(
                netHandlerFactory, countryName, countryNumber
            ) { reloadAfterRename() }
        }
    }

    /**
     * The response is not read; both completion paths reload the data and post
     * TournamentChangedEvent.
     */
    private fun onBenefitsLoaded(response: BkServerResponse?) {
        updateData()
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    private fun onUpgradesLoaded(response: BkServerResponse?) {
        updateData()
        EventBus.getDefault().post(TournamentChangedEvent())
    }

    private fun reloadAfterRename() {
        updateData()
    }

    override fun showUpgrade(countryUpgrade: CountryUpgrade) {
        upgradeHandler?.upgradeCountry(countryUpgrade, resourceAmount, onRefresh)
    }

    override fun showDetails(
        bkSession: Session,
        gameRulesCenter: GameSession2,
        sharedPreferences: PreferenceStore,
        countryNumber: Int
    ) {
        // Kept so favorite changes in setLoading use the same key as isFavorite below.
        this.countryId = countryNumber
        this.player = bkSession.player

        val countryData = bkSession.database.regionCountries
        this.country = getCountryByNumber(countryData, countryNumber)

        var ownsCountry: Boolean = false
        this.country?.let {
            // Ownership compares the player's alliance id with the country's flags; a missing
            // country stays not owned.
            ownsCountry = (this.player.alliance2.id == it.flags)
        }
        this.view?.setTitle(this.country?.name, ownsCountry)
        this.sessionHelper = PreferenceSetStore(bkSession, sharedPreferences, RegionCountry.PREF_KEY_FAVORITE_COUNTRIES)
        // Disposing first keeps a load from an earlier showDetails call from delivering into the
        // new state.
        DisposableUtils.dispose(this.subscription)
        this.subscription = CompositeDisposable()
        this.session = bkSession
        this.gameModel = gameRulesCenter.gameState
        this.allianceNameMin = gameRulesCenter.defaultValues.allianceNameLengthMin
        this.allianceNameMax = gameRulesCenter.defaultValues.allianceNameLengthMax
        this.addRegionOrder = (gameModel.orders.findByIdentifier("AddRegion") as GameOrder?)

        // Depends on ownsCountry, so a manager viewing another alliance's country gets no
        // management controls.
        this.canManage = this.player.canManageTreasury() && ownsCountry
        // -1 is passed when there is no country.
        this.alliance = bkSession.database.getAlliance(this.country?.flags ?: -1)
        // Orders the regions with the capital region first; -1 is used when the country has no
        // region info.
        this.neighbourRegions = this.country?.getRegions(gameModel.regions)
            ?.sortedWith(RegionInfoComparator<BkRegion>().capitalFirst(this.country?.findRegionInfo()?.id ?: -1))
        // The interactors get the factory and view values current now, so a later setView or
        // onResult does not reach them.
        this.benefitHandler =
            AllianceShopUpgradeInteractor(
                netHandlerFactory,
                this.renameHelper,
                countryNumber,
                this.view?.castleListener,
                this.view
            ) { onBenefitsLoaded(it as BkServerResponse?) }
        this.upgradeHandler =
            CountryUpgradeInteractor(
                netHandlerFactory,
                this.renameHelper,
                this.country,
                this.view
            ) { onUpgradesLoaded(it as BkServerResponse?) }
        // Reads the stored favorite state so the first redraw shows the right check mark.
        this.isChecked = sessionHelper?.isFavorite(countryNumber) == true
        this.updateData()
    }

    override fun attachObserver(mvpView: MvpView) {
        setView(mvpView as CountryOverviewView)
    }

    /**
     * Finishes every benefit upgrade in the current list, while refresh below does the same for
     * country upgrades.
     */
    override fun clearSelection() {
        benefitHandler?.finishAll(benefitIds, resourceAmount, onRefresh)
    }

    override fun refresh() {
        upgradeHandler?.finishAll(upgradeIds, resourceAmount, onRefresh)
    }

    /**
     * Candidate regions are those adjacent to the country's regions, minus ids already held by any
     * country with the same flags and ids with a country upgrade. Example: adjacent ids 5, 6 and
     * 7, with 6 held and 7 upgrading, leave only region 5 from the parser's list.
     */
    private fun updateRegions() {
        val country = this.country
        val regionInfos = country?.regionInfos
        val regions = regionInfos?.mapNotNull { gameModel.regions.findById(it.id) as BkRegion? }
        val regionParser = RegionResponseParseHelper(
            session.player,
            session.database,
            session.database.regionMapDataManager,
            country?.flags ?: -1,
            player.id,
            1
        )
        // region ids already held by the countries of this country's alliance
        val regionCount = ArrayList<Int>()
        // With no country the filter matches nothing, so no ids are excluded.
        regionCount.addAll(session.database.regionCountries.filter { country != null && it.flags == country.flags }
            .flatMap { it.extraIds.toList() })
        val filter = regions?.flatMap { it.adjacentRegions.toList() }?.filter {
            !regionCount.contains(it)
        }?.filter { !countryUpgrades.containsLevel(it) }
        val filteredRegions = regionParser.regions.filter {
            // A null filter, when there is no country, keeps no regions at all.
            filter != null && filter.contains(it.id)
        }
        val newRegionsList = RegionsList()
        newRegionsList.addAll(filteredRegions)
        // Falls back to 0 here, while the other lookups fall back to -1.
        regionsList = newRegionsList.sortedCopy(AllianceRankComparator(), country?.flags ?: 0)

        val regionAddOrder = (gameModel.orders.findByIdentifier("AddRegion") as GameOrder?)
        canAddRegion = CountryBenefitHelper.canAffordOrder(regionAddOrder, habitat)

        // Adjacent country numbers may repeat across regions; the contains check below ignores
        // duplicates.
        val neighbours = regionInfos?.map { it.adjacentCountries.toList() }?.flatten()
        val countries = session.database.regionCountries.filter {
            neighbours != null && neighbours.contains(it.countryNumber)
        }
        // The comparator puts countries whose alliance matches the given flags first.
        countriesInRegion =
            countries.sortedWith(RegionCountryComparator().allianceFirst(country?.flags ?: -1))

        val mergeOrder = (gameModel.orders.findByIdentifier("MergeCountries") as GameOrder?)
        canMergeCountries = CountryBenefitHelper.canAffordOrder(mergeOrder, habitat)
    }

    /**
     * Reloads the upgrade list for the country's extra names, then builds the occupied-region
     * entries tagged 1, 2, 3 and 0 from four database sources.
     */
    private fun readUpgrades() {
        country?.extraNames?.let {
            val upgrades =
                session.database.getCountryUpgrades(*it)
            countryUpgrades = upgrades
            upgrades.sort()
        }

        val infoList = ArrayList<OccupiedRegionsInfo>()
        infoList.addAll(
            session.database.regionInfos.filter {
                // Only region infos with a capital creation order produce entries, dated from the
                // first matching creation upgrade or null.
                it.countryCapitalCreationOrder.isNotEmpty()
            }.map { regionInfo ->
                OccupiedRegionsInfo(
                    regionInfo.id,
                    1,
                    session.database.getCountryCapitalCreationUpgrades(regionInfo.countryCapitalCreationOrder)
                        .firstOrNull()?.completeDate
                )
            }
        )
        // Each unit id of a creation upgrade gives its own entry, so one upgrade can add several.
        infoList.addAll(session.database.allCountryCreationUpgrades.map { it as CountryCreationUpgrade }.filter {
            it.getUnitIds().isNotEmpty()
        }.flatMap { upgrade ->
            upgrade.getUnitIds().map { id ->
                OccupiedRegionsInfo(
                    id,
                    2,
                    upgrade.completeDate
                )
            }
        })
        infoList.addAll(session.database.allCountryUpgrades.map { upgrade ->
            OccupiedRegionsInfo(
                (upgrade as CountryUpgrade).getRegionId(),
                3,
                upgrade.completeDate
            )
        })
        // Regions already held by a country are added without a date.
        infoList.addAll(session.database.regionCountries.flatMap {
            it.extraIds.map { id ->
                OccupiedRegionsInfo(
                    id,
                    0,
                    null
                )
            }
        })
        items = infoList
    }

    /**
     * The benefit lists are rebuilt at once; resources, upgrades, regions and the redraw wait for
     * the asynchronous resource list.
     */
    private fun updateData() {
        activeBenefits.clear()
        // Ids without a matching active benefit are dropped; insertSorted keeps the list ordered.
        country?.activeBenefitIds?.let { ids ->
            ids.map { id ->
                session.database.activeCountryBenefits.firstOrNull { it.id == id }
            }.filterNotNull().forEach {
                val benefitOrderId = it.benefit
                activeBenefits.insertSorted(gameModel.benefitList.findById(benefitOrderId) as AbstractUpgradeableModelObject)
            }
        }
        country?.aliases?.let {
            val upgrades = session.database.getCountryBenefitUpgrades(*it)
            countryBenefitUpgrades = upgrades
            upgrades.sort()
        }
        // Clearing drops any earlier pending load, so only the latest result reaches the view.
        DisposableUtils.clear(this.subscription)
        this.subscription?.add(
            AllianceBuildingUtils.getAllianceResourceList(
                session,
                gameModel,
                schedulerProvider
            ).observeOn(schedulerProvider.mainScheduler)
                .subscribe({
                    // The resources must be set first, since the affordability checks in
                    // updateRegions read them.
                    habitat = it
                    view?.let { currentView ->
                        onRefresh = currentView.createAction(
                            AllianceBuildingUtils.canUpgradeTreasury(habitat, session.player)
                        )
                    }
                    // readUpgrades must run before updateRegions, which excludes regions found in
                    // countryUpgrades.
                    readUpgrades()
                    updateRegions()
                    updateView(country)
                }, { view?.onError(it) })
        )
    }

    /**
     * Clears the view and redraws each section; player-only sections need the country's flags to
     * equal the player's alliance id.
     */
    private fun updateView(country: RegionCountry?) {
        val playerAllianceId = player.alliance2.id
        val showPlayerData =
            (country != null && country.flags == playerAllianceId)
        view?.showEmpty()
        country?.let {
            val orderValues = CountryBenefitHelper.getOrderDisplayValues(
                addRegionOrder, gameModel,
                habitat
            )
            view?.showCountryDetails(
                player, it, orderValues,
                allianceNameMin, allianceNameMax, isEditing, isChecked
            )
        }
        alliance?.let { view?.showAlliance(it) }
        country?.let {
            if (showPlayerData) {
                view?.showCountryAt(
                    countryBenefitUpgrades, it.countryNumber,
                    canManage
                )
            }
            // Busy whenever the player can manage and there are benefit upgrades.
            view?.setBusy(canManage && !countryBenefitUpgrades.isEmpty())
            view?.showResult(
                countryBenefitUpgrades, activeBenefits, habitat, it.countryNumber,
                canManage, showPlayerData
            )
        }

        // Neighbour regions are shown for any country, with the ownership flag passed separately.
        view?.showItems(neighbourRegions, country != null && country.flags == playerAllianceId, playerAllianceId)
        val hasUpgrades =
            showPlayerData && !countryUpgrades.isEmpty()
        if (hasUpgrades) {
            view?.showIndex(countryUpgrades, playerAllianceId)
        }
        // Always called, so the upgrade section is hidden when there is nothing to show.
        view?.setVisible(hasUpgrades)

        // The neighbour countries and region lists are shown only when not empty.
        if (!countriesInRegion.isEmpty()) {
            view?.showList(
                countriesInRegion,
                player.alliance2,
                canManage,
                canMergeCountries
            )
        }
        if (!regionsList.isEmpty()) {
            view?.showRegions(regionsList, items, playerAllianceId, canManage, canAddRegion)
        }
        view?.hideProgress()
    }

    /**
     * Returns the first country with the given number, or null when none matches.
     */
    private fun getCountryByNumber(
        regionCountries: Iterable<RegionCountry>,
        countryId: Int
    ): RegionCountry? {
        return regionCountries.find { it.countryNumber == countryId }
    }

    /**
     * Also called from attachObserver, which casts the MvpView to CountryOverviewView.
     */
    fun setView(view: CountryOverviewView) {
        this.view = view
    }

    /**
     * Amount of the habitat resource at key 7, or 0 when it is absent.
     */
    private val resourceAmount: Int
        get() {
            return habitat.getResource(7)?.amount ?: 0
        }
}
