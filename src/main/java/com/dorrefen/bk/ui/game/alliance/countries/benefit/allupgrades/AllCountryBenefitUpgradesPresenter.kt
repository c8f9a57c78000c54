/*
 * Loads the alliance's resources, resolves the chosen country benefit and builds a list of that
 * benefit's levels, each paired with its effect display values, for the attached view. A view
 * attaches through attachObserver or setView, and onResult stores the network handler factory.
 * showUpgradeDetails then stores the session, model and country and creates the upgrade
 * interactor. That interactor gets whatever factory onResult has stored by then, or null. Each
 * resource emission rebuilds the list and the treasury action, then calls updateView; an
 * interactor response clears the subscriptions and subscribes again.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades

import app.attack.BattleReportListener
import app.attack.CountryBenefitHelper
import attack.BattleReportListenerImpl
import app.callback2.Action
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.detail.AllianceShopUpgradeInteractor
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.view.BkValuesView
import app.model.collections.GameModel
import java.util.LinkedList
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider

class AllCountryBenefitUpgradesPresenter(
    private val schedulerProvider: SchedulerProvider
) : AllUpgradesBuildingView {

    private var view: AllUpgradesView? = null
    private var subscriptions: io.reactivex.disposables.CompositeDisposable? = null

    private var model: GameModel? = null
    /**
     * Stays -1 until showUpgradeDetails stores the country number used to find the region country.
     */
    private var countryNumber = -1
    private lateinit var session: Session
    private var buildingDataContainer: MutableList<Pair<HabitatBuilding, List<BkValuesView.ValueItem>>>? =
        null
    private var rxNetHandlerFactory: RxNetHandlerFactory? = null
    private var selectedBenefit: Benefit? = null
    private val battleReportListener: BattleReportListener = BattleReportListenerImpl()

    /**
     * Starts as a new map and is replaced on every emission; resourceAmount and the treasury check
     * read the latest one.
     */
    private var resourceMap = HabitatResourceMap()

    private lateinit var countryBenefitUpgrades: CountryBenefitUpgradeList
    private lateinit var benefitUpgradeHelper: AllianceShopUpgradeInteractor

    /**
     * Stays a no-op until the first emission that arrives while a view is attached, so earlier
     * showBuilding or applyUpgrade calls pass the no-op.
     */
    private var action: Action = Action { }

    fun setView(view: AllUpgradesView) {
        this.view = view
    }

    // Reverses the order of the shown upgrades
    override fun toggleSortOrder() {
        // The reversal is in place, so every toggle flips the order again: an odd count of toggles
        // shows levels highest first, an even count lowest first.
        buildingDataContainer?.reverse()
        updateView()
    }

    override fun onDestroyView() {
        // benefitUpgradeHelper is lateinit and only cleared once showUpgradeDetails has set it.
        DisposableUtils.dispose(subscriptions)
        if (::benefitUpgradeHelper.isInitialized) benefitUpgradeHelper.clear()
        view = null
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this.rxNetHandlerFactory = rxNetHandlerFactory
    }

    override fun showUpgradeDetails(
        bkSession: Session,
        model: GameModel,
        benefitIndex: Int,
        countryNumber: Int
    ) {
        this.session = bkSession
        this.model = model
        this.countryNumber = countryNumber
        DisposableUtils.dispose(subscriptions)
        // A new container is needed because the old one was just disposed, and RxJava disposes
        // anything added to a disposed CompositeDisposable at once.
        subscriptions = io.reactivex.disposables.CompositeDisposable()

        this.selectedBenefit = model.benefitList?.findById(benefitIndex) as Benefit?
        this.benefitUpgradeHelper = AllianceShopUpgradeInteractor(
            rxNetHandlerFactory,
            battleReportListener,
            countryNumber,
            view?.castleListener,
            view
        ) { response: Any? ->
            subscriptions?.clear()
            // clear() disposes the running resource subscription but keeps the container usable,
            // so this call replaces the subscription instead of adding a second one.
            prepareBuildCostContainersList()
        }

        // Starts the first load; later loads come only from the interactor callback above.
        prepareBuildCostContainersList()
    }

    private fun prepareBuildCostContainersList() {
        // A fresh list is built on every resource emission and published only once complete, so
        // the view never sees a half-filled one.
        // With no model nothing is subscribed and the view is not updated.
        val model = model ?: return
        subscriptions?.add(
            AllianceBuildingUtils.getAllianceResourceList(session, model, schedulerProvider)
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ resourceList: HabitatResourceMap ->
                    val buildingDataContainer = LinkedList<Pair<HabitatBuilding, List<BkValuesView.ValueItem>>>()
                    resourceMap = resourceList
                    // With no country of that number this is null, so aliases are null and an
                    // empty upgrade list is used.
                    val selectedCountry: RegionCountry? =
                        session.database.regionCountries.firstOrNull { it.countryNumber == countryNumber }
                    val benefit = CountryBenefitHelper.resolveCountryBenefit(
                        session,
                        model,
                        selectedBenefit,
                        selectedCountry
                    )
                    // Storing the resolved benefit means the next emission resolves from it rather
                    // than from the id lookup.
                    selectedBenefit = benefit
                    val aliases = selectedCountry?.aliases
                    // The empty fallback still initializes the lateinit list, so updateView can
                    // show the levels even without upgrades.
                    countryBenefitUpgrades =
                        if (aliases != null && benefit != null) {
                            session.database
                                .getCountryBenefitUpgrades(*aliases)
                                .filterByBenefit(benefit)
                        } else {
                            CountryBenefitUpgradeList()
                        }
                    // Takes every benefit sharing the base identifier and sorts them by ascending
                    // level, e.g. levels 3, 1, 2 become 1, 2, 3, which toggleSortOrder can then
                    // reverse.
                    this.model?.benefitList?.findByName(benefit?.computeBaseIdentifier())?.filterIsInstance<Benefit>()?.let { upgrades ->
                        upgrades.sortedBy { it.level }.forEach { bnfit ->
                            val benefitModel = view?.createBenefitModel(
                                bnfit, benefit, resourceList, model, countryBenefitUpgrades
                            )
                            // Levels are dropped when the view builds no model or the model has no
                            // building object, and also when no view is attached.
                            if (benefitModel?.buildingObject != null) {
                                buildingDataContainer.add(
                                    Pair(
                                        benefitModel,
                                        CountryBenefitHelper.getEffectDisplayValues(bnfit.effect, this.model)
                                    )
                                )
                            }
                        }
                    }
                    this.buildingDataContainer = buildingDataContainer
                    // Without a view, the previous action is kept.
                    view?.let { display ->
                        action = display.createAction(
                            AllianceBuildingUtils.canUpgradeTreasury(
                                resourceMap, session.player
                            )
                        )
                    }
                    updateView()
                }, { e: Throwable? ->
                    if (e != null) {
                        // Failures go to the view when one is attached and are logged with Timber
                        // otherwise; a null throwable is ignored.
                        if (view != null) {
                            view?.onFailure(e)
                        } else {
                            timber.log.Timber.tag("AllCountryBenefitUpgradesPresenter").e(e)
                        }
                    }
                })
        )
    }

    private fun updateView() {
        // Returns until the first emission has set countryBenefitUpgrades, so nothing is shown
        // before data exists.
        if (!::countryBenefitUpgrades.isInitialized) return
        // Passes a copy, so a later in-place reversal in toggleSortOrder cannot change a list the view
        // already holds.
        val list = buildingDataContainer?.toMutableList() ?: emptyList()
        view?.showAllUpgrades(list, countryBenefitUpgrades, session.player)
    }

    override fun showBuilding(benefit: AbstractUpgradableBuildingModelObject) {
        // Needs showUpgradeDetails to have run first; otherwise the lateinit helper throws
        // UninitializedPropertyAccessException.
        benefitUpgradeHelper.startBenefit(benefit, resourceAmount, action)
    }

    override fun applyUpgrade(upgrade: CountryBenefitUpgrade) {
        // Passes the current filtered upgrade list along with the resource amount and the action,
        // so the interactor sees the same data as the view.
        benefitUpgradeHelper.upgradeBenefit(upgrade, countryBenefitUpgrades, resourceAmount, action)
    }

    private val resourceAmount: Int
        get() {
            // Reads resource 7 from the latest map; the amount falls back to 0 when the map has no
            // entry for it.
            val resource = resourceMap.getResource(7)
            if (resource != null) {
                return resource.amount
            }
            return 0
        }

    override fun attachObserver(view: MvpView) {
        // The cast throws ClassCastException for any MvpView that is not an AllUpgradesView.
        setView(view as AllUpgradesView)
    }

    companion object
}
