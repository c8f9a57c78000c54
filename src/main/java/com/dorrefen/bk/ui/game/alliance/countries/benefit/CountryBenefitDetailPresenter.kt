/*
 * Drives the detail screen of one country benefit: showUpgrade stores the session, game model and
 * player, looks up the country by its number, works out whether it belongs to the player's
 * alliance, finds the benefit and builds the upgrade helper, then calls updateView. updateView
 * resolves the benefit, reloads its upgrades for the country's aliases and loads alliance
 * resources in the background; on the main thread it builds the rows, refreshes the button
 * callback and binds the view. The button bar's two actions start the next level or finish all
 * listed upgrades, and each success runs updateView again. attachObserver and onResult must come
 * before showUpgrade, because the helper takes the view, its castleListener and the factory when
 * it is built, and showUpgrade must run before onDestroyView, applyUpgrade or the button actions,
 * which use the lateinit helper.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit

import mvp.MvpView
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.detail.AllianceShopUpgradeInteractor
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.main.FabStateHolder
import app.errors.SchedulerProvider
import app.attack.CountryBenefitHelper
import app.attack.BattleReportListener
import attack.BattleReportListenerImpl
import app.support.StringIds
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.callback2.Action
import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter of the detail screen of a single country benefit
 */
class CountryBenefitDetailPresenter(private val schedulerProvider: SchedulerProvider) :
    BenefitUpgradeView {

    /**
     * The start action begins the next level of the current benefit; the finish action finishes
     * every listed upgrade through onReload.
     */
    private val buttonBar: FabStateHolder = FabStateHolder(startAction = Action { onUpgradeRequested() }, finishAction = Action { onReload() })
    /**
     * One instance for the presenter's whole life, handed to each helper that showUpgrade builds.
     */
    private val dataLoader: BattleReportListener = BattleReportListenerImpl()

    /**
     * Session giving access to the current [Player] and the game database
     */
    private lateinit var session: Session

    /**
     * Current [GameModel]
     */
    private lateinit var gameModel: GameModel

    /**
     * Current [Player]
     */
    private lateinit var player: Player

    /**
     * Upgrades of the current [benefit]
     */
    private var benefits: CountryBenefitUpgradeList = CountryBenefitUpgradeList(0)

    /**
     * Resources loaded for the current session
     */
    private var habitat: HabitatResourceMap = HabitatResourceMap()

    /**
     * Items built from the loaded resources
     */
    private var benefitItems: HabitatBuilding? = null

    /**
     * Flag indicating if the [regionCountry] belongs to the current [Player]'s alliance
     */
    private var isPlayerCountry: Boolean = false

    /**
     * Flag indicating if the current [benefit] has an effect to show
     */
    private var isBenefitActive: Boolean = false

    /**
     * Runs the upgrade requests
     */
    private lateinit var benefitUpgradeHelper: AllianceShopUpgradeInteractor

    /**
     * Subscriptions of the current view
     */
    private var subscriptions: CompositeDisposable? = null

    /**
     * Factory handed to the upgrade helper
     */
    private var requestRunner: RxNetHandlerFactory? = null

    /**
     * Action handed to the upgrade helper, replaced by the view once the resources are loaded
     */
    private var callback: Action = Action { }

    /**
     * Currently shown [Benefit]
     */
    private var benefit: Benefit? = null

    /**
     * Country the current [benefit] is shown for
     */
    private var regionCountry: RegionCountry? = null

    /**
     * Display interface
     */
    private var view: BenefitListView? = null

    /**
     * Resolves the current benefit and its upgrades, then loads the resources and rebinds the view
     */
    private fun updateView() {
        // The resolved benefit is written back so that buildItems and bindBenefit see it rather
        // than the one found by id.
        val benefit = CountryBenefitHelper.resolveCountryBenefit(session, gameModel, this.benefit, regionCountry)
        this.benefit = benefit

        val countries = regionCountry?.aliases

        // When the country or benefit is missing, the previous upgrade list is kept, which at
        // first is the empty list built with 0.
        if (countries != null && benefit != null) {
            benefits = session.database.getCountryBenefitUpgrades(*countries).filterByBenefit(benefit)
        }

        // Clears the earlier loads first, so only the latest one is held in subscriptions.
        DisposableUtils.clear(subscriptions)

        // Before showUpgrade subscriptions is null, and the safe call then skips its argument, so
        // the load never starts.
        subscriptions?.add(
            AllianceBuildingUtils.getAllianceResourceList(session, gameModel, schedulerProvider)
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    // Stored before buildItems and the button callback, since canUpgradeTreasury
                    // and bindBenefit read this field.
                    this.habitat = it
                    this.benefitItems = buildItems(it)

                    // Without an attached view the old callback stays, which at first does
                    // nothing.
                    view?.let { listView ->
                        callback = listView.createFabAction(
                            AllianceBuildingUtils.canUpgradeTreasury(habitat, session.player),
                        )
                    }
                    bindBenefit(this.benefit)
                }, { throwable ->
                    view?.onError(throwable)
                })
        )
    }

    /**
     * Based on current [benefit], all available [benefits] and the retrieved game's current [habitat]
     * construct the list of upgradeable rows
     */
    private fun buildItems(habitat: HabitatResourceMap): HabitatBuilding? {
        // Local copy so the nullable field can be smart-cast below.
        val regionBenefit = benefit

        // The last upgrade listed for this benefit, or null when there is none.
        val maxUpgrade: CountryBenefitUpgrade? = regionBenefit?.let { benefits.filterByBenefit(it) }?.takeIf {
            it.size() > 0
        }?.last() as CountryBenefitUpgrade?

        val maxLeveledBenefit = if (
            regionBenefit != null &&
            maxUpgrade != null &&
            regionBenefit.primaryKey <= maxUpgrade.getTypeId()
        ) {
            // When the shown level is not above the last listed upgrade, the level after that
            // upgrade's benefit is offered; for example key 3 against type id 4 takes the
            // upgrade's next benefit.
            maxUpgrade.benefit?.nextBenefit
        } else {
            // This null, or a null from the branch above, falls back to the level right after the
            // shown benefit.
            null
        } ?: regionBenefit?.nextBenefit

        val items = when {
            // A full upgrade model only when a next level exists and nothing is listed for this
            // benefit; without a view the rows become null.
            regionBenefit != null && isUpgradeAllowed(regionBenefit) -> view?.createBenefitModel(
                maxLeveledBenefit,
                regionBenefit,
                habitat,
                gameModel,
                benefits,
            )

            else -> HabitatBuilding(view?.getUpgrades(regionBenefit, gameModel))
        }

        return items
    }

    private fun isUpgradeAllowed(regionBenefit: Benefit): Boolean {
        // Both a next level and an empty upgrade list for this benefit are needed.
        return regionBenefit.nextBenefit != null && benefits.filterByBenefit(regionBenefit).size() == 0
    }

    /**
     * Starts the upgrade of the current [benefit]
     */
    private fun onUpgradeRequested() {
        // Does nothing until a benefit has been found.
        benefit?.let(this::startUpgrade)
    }

    private fun onReload() {
        loadUpgrades()
    }

    /**
     * Success action of the helper; reloading the whole screen picks up the changed upgrades and
     * resources.
     */
    private fun onBenefitLoaded(response: BkServerResponse?) {
        updateView()
    }

    /**
     * Bind this upgrade information to relevant views
     */
    private fun bindBenefit(benefit: Benefit?) {
        // With no view attached nothing is shown, not even hideProgress.
        view?.run {
            // The screen is emptied first, so a null benefit leaves only the empty state before
            // progress is hidden.
            showEmpty()
            if (benefit != null) {
                showUpgradeDialog(benefit, benefitItems)
                setTitle(benefit.getName())

                // Set in showUpgrade when the benefit's effect is not -1.
                if (isBenefitActive) {
                    showBenefits(
                        CountryBenefitHelper.getEffectDisplayValues(benefit.effect, gameModel),
                    )
                }

                updateBenefit(
                    benefitItems,
                    benefit,
                    regionCountry?.countryNumber,
                    isPlayerCountry,
                )
                showCountry(
                    benefits,
                    isPlayerCountry,
                    regionCountry?.countryNumber,
                )

                if (isBenefitActive) {
                    removeBenefit(StringIds.benefitActiveNote)
                }

                // The button state gets whether the next level is affordable, whether no upgrade
                // is listed for this benefit, and whether any upgrade is listed at all.
                val isUpgrading = benefits.filterByBenefit(benefit).size() > 0
                setUpgradeButton(
                    buttonBar.createState(
                        benefit.canAfford(benefits, habitat),
                        !isUpgrading,
                        !benefits.isEmpty(),
                    ),
                    isPlayerCountry,
                )
            }
            hideProgress()
        }
    }

    /**
     * Collects the ids of all listed upgrades
     */
    private fun getUpgradeIds(): IntArray = benefits.map {
        // Each orderId is parsed with String.toInt, so a non-numeric id throws
        // NumberFormatException.
        it.orderId
    }.map(String::toInt).toIntArray()


    override fun attachObserver(view: MvpView) {
        // A null view is accepted; a view that is not a BenefitListView throws ClassCastException.
        this.view = view as BenefitListView?
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        // Read only when showUpgrade builds the helper, so a later factory is used from the next
        // showUpgrade on.
        this.requestRunner = rxNetHandlerFactory
    }

    override fun showUpgrade(
        bkSession: Session,
        model: GameModel,
        benefitIndex: Int,
        countryNumber: Int
    ) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one
        // replaces it.
        DisposableUtils.dispose(subscriptions)
        subscriptions = CompositeDisposable()

        this.session = bkSession
        this.gameModel = model
        this.player = bkSession.player

        // First country with a matching number; null when none matches.
        this.regionCountry = bkSession.database.regionCountries.firstOrNull {
            it.countryNumber == countryNumber
        }

        // Compares the player's alliance id with the country's flags; false when no country was
        // found.
        val isPlayerMember = regionCountry?.let { player.getAlliance().getId() == it.flags } == true

        this.isPlayerCountry = player.isInAlliance() && isPlayerMember
        this.benefit = model.benefitList.findById(benefitIndex) as Benefit?
        this.isBenefitActive = benefit != null && benefit?.effect != -1

        // Rebuilt on every showUpgrade, with the country number passed as allianceId.
        this.benefitUpgradeHelper = AllianceShopUpgradeInteractor(
            handlerFactory = requestRunner,
            interactor = dataLoader,
            allianceId = countryNumber,
            castleController = view?.castleListener,
            errorListener = view,
            successAction = { onBenefitLoaded(it as BkServerResponse?) },
        )

        // Starts the first load and bind for the new country and benefit.
        updateView()
    }

    override fun onDestroyView() {
        DisposableUtils.dispose(subscriptions)
        // Needs the helper, so showUpgrade must have run first.
        benefitUpgradeHelper.clear()
        // Results that arrive later find no view and are not shown.
        view = null
    }

    override fun applyUpgrade(countryBenefitUpgrade: CountryBenefitUpgrade) {
        // Passes the current upgrade list, resource amount and button callback as they are at the
        // time of the call.
        benefitUpgradeHelper.upgradeBenefit(
            countryBenefitUpgrade,
            benefits,
            resourceAmount,
            callback,
        )
    }

    /**
     * Passes the ids of all listed upgrades to the upgrade helper
     */
    private fun loadUpgrades() {
        // The ids come from the current list, so this covers only upgrades loaded by the last
        // updateView.
        benefitUpgradeHelper.finishAll(
            benefitUpgradesIds = getUpgradeIds(),
            buildingId = resourceAmount,
            depositAction = callback,
        )
    }

    private fun startUpgrade(benefit: Benefit) {
        // Uses the resources and upgrades from the latest completed load.
        benefitUpgradeHelper.startNextBenefit(
            benefit = benefit,
            countryBenefitUpgrades = benefits,
            resources = habitat,
            buildingId = resourceAmount,
            depositAction = callback,
        )
    }

    /**
     * Amount of resource 7 in the loaded habitat; 0 before any load or when that resource is
     * absent.
     */
    private val resourceAmount: Int
        get() = habitat.getResource(7)?.amount ?: 0
}
