/*
 * Shows every upgrade of one country benefit as a list of requirement sections, with this fragment
 * acting as its own MVP view. `onLoadData` reads the benefit and country ids stored by
 * `newInstance` and asks the presenter for the upgrade details. The presenter answers through the
 * view overrides such as `showAllUpgrades`, which rebuilds all sections at once. Each
 * `DataUpdatedEvent` runs the whole load again. Section taps and menu items are forwarded to the
 * presenter and quietly do nothing while it is null.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades

import com.dorrefen.bk.view.BkValuesView
import app.callback2.Action
import android.os.Bundle
import android.view.MenuItem
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.castle.building.allupgrades.RequirementsSection
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import app.model.collections.GameModel
import app.attack.CountryBenefitHelper
import java.util.LinkedList
import org.greenrobot.eventbus.ThreadMode
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds

class AllCountryBenefitUpgradesFragment :
    BaseMvpFragment<AllUpgradesBuildingView, AllUpgradesView>(), AllUpgradesView {
    override fun showAllUpgrades(
        buildingDataContainerList: List<Pair<HabitatBuilding, List<BkValuesView.ValueItem>>>,
        countryBenefits: CountryBenefitUpgradeList?,
        player: Player2
    ) {
        // One section is built per building pair, kept in the order the presenter supplied.
        val sections: MutableList<Section> = LinkedList<Section>()
        val iterator = buildingDataContainerList.iterator()
        while (iterator.hasNext()) {
            // `first` is the building and `second` is the list of value rows shown for it.
            val (first, second) = iterator.next()
            val modelObject: AbstractModelObject? = first.buildingObject
            // The running upgrade is looked up by the model object's id, so it is null when there
            // is no upgrade list or the building has no model object.
            sections.add(
                RequirementsSection.create(
                    player,
                    first,
                    countryBenefits,
                    if ((countryBenefits != null) && (modelObject != null)) countryBenefits.findById(
                        modelObject.id
                    ) as CountryBenefitUpgrade? else null,
                    second,
                    { building ->
                        notifyBuildingSelected(
                            building as AbstractUpgradableBuildingModelObject?
                        )
                    },
                    { upgrade ->
                        notifyUpgradeSelected(
                            upgrade as CountryBenefitUpgrade?
                        )
                    }
                )
            )
        }
        // All sections are replaced in one call, so a reload does not add to the sections already
        // shown.
        contentHelper.setSections(*sections.toTypedArray())
    }

    /**
     * Taps that arrive while no presenter is attached are dropped.
     */
    private fun notifyUpgradeSelected(upgrade: CountryBenefitUpgrade?) {
        if (presenter != null)
            presenter!!.applyUpgrade(upgrade)
    }

    private fun notifyBuildingSelected(upgrade: AbstractUpgradableBuildingModelObject?) {
        if (presenter != null) presenter!!.showBuilding(upgrade)
    }

    protected override fun createView(): AllUpgradesView {
        return this
    }

    protected override fun createPresenter(): AllUpgradesBuildingView {
        return AllCountryBenefitUpgradesPresenter(this.getSchedulerProvider())
    }

    /**
     * Fills in a building-style upgrade description by passing the fragment's context along with
     * the arguments to `CountryBenefitHelper`.
     */
    override fun createBenefitModel(
        benefit: Benefit,
        upgradedBenefit: Benefit?,
        resourceList: HabitatResourceMap,
        gameModel: GameModel,
        currentUpgrades: CountryBenefitUpgradeList
    ): HabitatBuilding? {
        return CountryBenefitHelper.createBuildingUpgradeInfo(
            context, benefit, upgradedBenefit, resourceList,
            gameModel, currentUpgrades
        )
    }

    override fun getTabType(): Int {
        return 3
    }

    protected override fun getTitleResId(): Int {
        return StringIds.pageTitle
    }

    override fun getLogTag(): String {
        return "AllCountryBenefitUpgradesFragment"
    }

    override fun subscribesToEvents(): Boolean = true

    /**
     * With `ThreadMode.MAIN` the reload runs on the UI thread, and every data update reloads all
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    /**
     * The presenter is asked only when the session is connected and arguments exist; otherwise the
     * screen keeps what it has.
     */
    protected override fun onLoadData() {
        val bundle = this.getArguments()
        if (FragmentUtils.isSessionConnected(this.session) && bundle != null) {
            // If a key is missing, `Bundle.getInt` returns 0 rather than failing.
            val benefitId = bundle.getInt("ARG_BENEFIT_ID")
            val countryId: Int = bundle.getInt("ARG_COUNTRY_ID")
            val sessionHolder = this.session
            if (sessionHolder != null) {
                if (presenter != null) presenter!!.showUpgradeDetails(
                    sessionHolder.session, GameSession2.getInstance().getGameState(), benefitId,
                    countryId
                )
            }
        }
    }

    override fun getContentType(): Int {
        return 2
    }

    protected override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.upgradesMenu) { item: MenuItem ->
            this.handleMenuItem(
                item
            )
        }
    }

    /**
     * Returns false for ids it does not handle, so the menu event goes on to other handlers. For a
     * handled id, the result is whether a presenter exists, even though the section toggle has
     * already run.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == MenuIds.toggleItem) {
            this.contentHelper.toggleSections()
        } else if (id == MenuIds.actionItem) {
            if (this.presenter != null) this.presenter!!.toggleSortOrder()
        } else return false
        return (this.presenter != null)
    }

    /**
     * The flag picks the deposits screen (true) or the building detail screen (false).
     */
    private fun openBuildingsFragment(depositsButton: Boolean) {
        if (depositsButton) this.openFragment(AllianceDepositsFragment())
        else this.openFragment(AllianceBuildingDetailFragment())
    }

    /**
     * Wrapping the call in an `Action` delays opening the screen until the caller invokes it.
     */
    override fun createAction(forDeposits: Boolean): Action {
        return Action { openBuildingsFragment(forDeposits) }
    }

    companion object Factory {
        /**
         * @param benefitId id of the benefit to open
         * @param countryId id of the country
         * @return a new instance of [AllCountryBenefitUpgradesFragment]
         */
        fun newInstance(benefitId: Int, countryId: Int): AllCountryBenefitUpgradesFragment {
            val allUpgradesActivity: AllCountryBenefitUpgradesFragment =
                AllCountryBenefitUpgradesFragment()
            // These keys must match the ones `onLoadData` reads, or both ids come back as 0.
            val args: Bundle = Bundle(2)
            args.putInt("ARG_BENEFIT_ID", benefitId)
            args.putInt("ARG_COUNTRY_ID", countryId)
            allUpgradesActivity.setArguments(args)
            return allUpgradesActivity
        }
    }
}
