/*
 * Builds a scrolling detail screen for one country benefit in an MVP setup. onLoadData passes the
 * benefit and country ids from the arguments to CountryBenefitDetailPresenter, which then calls
 * the view methods here. Each callback turns its data into a Section and appends it to the shared
 * sections list, and hideProgress hands the whole list to contentHelper in the order it was
 * filled. One floating button, keyed by fabId, is created in onSetupRecyclerView and later shown,
 * hidden or given an action by setUpgradeButton. A DataUpdatedEvent reruns the whole load.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit

import com.dorrefen.bk.view.BkValuesView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import app.callback2.Action
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import app.model.collections.GameModel
import app.attack.CountryBenefitHelper
import app.log.Logger
import app.section.BuildingHeaderSection
import app.section.BuildingUpgradeRequirementSection
import app.section.DescriptionSection
import app.section.Section
import app.sections3.MultiLineSubtitleSection
import app.support.StringIds
import app.mission.ValuesSection
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades.AllCountryBenefitUpgradesFragment
import com.dorrefen.bk.ui.game.alliance.sections.RunningBenefitsUpgradeSection
import com.dorrefen.bk.ui.main.FabStateHolder.FabState
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the details and upgrade requirements of a country benefit, with a FAB for the next step.
 */
class CountryBenefitDetailFragment : BaseMvpFragment<BenefitUpgradeView, BenefitListView>(), BenefitListView {

    /**
     * Holds the sections built between the presenter's callbacks and hideProgress. showEmpty
     * empties it, and onDestroyView calls showEmpty as well.
     */
    private val sections = ArrayList<Section>()

    override fun getSpanCount(): Int {
        return 3
    }

    /**
     * addFab, setVisibleAt and setFab must all use this same id so that they address one button.
     */
    val fabId: Int
        get() = 2

    override fun createPresenter(): BenefitUpgradeView {
        return CountryBenefitDetailPresenter(schedulerProvider)
    }

    override fun createView(): BenefitListView {
        return this
    }

    override fun showEmpty() {
        sections.clear()
    }

    override fun getLogTag(): String {
        return "CountryBenefitDetailFragment"
    }

    /**
     * If a presenter exists, a null upgrade throws at the !! operator. With no presenter the safe
     * call skips the argument entirely, so nothing happens.
     */
    private fun presentUpgrade(upgrade: CountryBenefitUpgrade?) {
        presenter?.applyUpgrade(upgrade!!)
    }

    /**
     * Opens all upgrades of the selected benefit.
     */
    private fun onBenefitSelected(countryId: Int?, benefit: Benefit) {
        showAllUpgrades(benefit.primaryKey, countryId)
    }

    /**
     * Opens all upgrades of the tapped benefit.
     */
    private fun onBenefitTapped(benefit: Benefit, countryId: Int?) {
        showAllUpgrades(benefit.primaryKey, countryId)
    }

    /**
     * Pushes one of the alliance building pages, depending on [displayCountryBenefits].
     */
    private fun openUpgradePage(displayCountryBenefits: Boolean) {
        if (displayCountryBenefits) {
            pushFragment(AllianceDepositsFragment())
        } else {
            pushFragment(AllianceBuildingDetailFragment())
        }
    }

    // A missing country id is passed on as -1.
    private fun showAllUpgrades(benefitId: Int, countryId: Int?) {
        pushFragment(AllCountryBenefitUpgradesFragment.newInstance(benefitId, countryId ?: -1))
    }

    /**
     * ValuesSection.newInstance may return null, and then nothing is added; every ?.let below
     * follows the same rule.
     */
    override fun showBenefits(triggeredEffectValues: List<BkValuesView.ValueItem>) {
        ValuesSection.newInstance(
                triggeredEffectValues,
                StringIds.benefitEffectsTitle
            )?.let { sections.add(it) }
    }

    override fun showCountry(
        countryBenefitUpgrades: CountryBenefitUpgradeList,
        isOwnCountry: Boolean,
        countryId: Int?
    ) {
        // Tapping an upgrade forwards it to the presenter through presentUpgrade. Tapping a
        // benefit opens the list of all its upgrades for this countryId.
        RunningBenefitsUpgradeSection.create(
                countryBenefitUpgrades,
                isOwnCountry,
                { upgrade ->
                    presentUpgrade(upgrade as CountryBenefitUpgrade?)
                }
            ) { benefit ->
                onBenefitSelected(countryId, benefit as Benefit)
            }?.let { sections.add(it) }
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        try {
            // If creating the button throws, the error is only logged, and the screen still loads
            // without a FAB.
            contentHelper.addFab(
                FabContent(
                    fabId,
                    null,
                    0,
                    inflater,
                    fabContainer
                )
            )
        } catch (inflateException: Exception) {
            Logger.tag("CountryBenefitDetailFragment").e(inflateException)
        }
    }

    override fun createBenefitModel(
        benefit: Benefit?,
        currentBenefit: Benefit,
        resourceList: HabitatResourceMap,
        gameModel: GameModel,
        currentUpgrades: CountryBenefitUpgradeList,
    ): HabitatBuilding? {
        return CountryBenefitHelper.createBuildingUpgradeInfo(context, benefit, currentBenefit, resourceList, gameModel, currentUpgrades, true)
    }

    override fun hideProgress() {
        // Rendering happens only here. Sections added after this call stay off screen until the
        // next hideProgress.
        hideLoading()
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun updateBenefit(
        building: HabitatBuilding?,
        benefit: Benefit,
        countryId: Int?,
        currentBenefitsOwned: Boolean
    ) {
        // The hint's callback opens all upgrades of this benefit for the given country.
        BuildingUpgradeRequirementSection.createSectionWithHint(
                building,
                currentBenefitsOwned
            ) { onBenefitTapped(benefit, countryId) }?.let { sections.add(it) }
    }

    override fun showUpgradeDialog(benefit: Benefit, benefitBuilding: HabitatBuilding?) {
        BuildingHeaderSection.create(benefit, benefitBuilding)?.let { sections.add(it) }
    }

    override fun setUpgradeButton(fabState: FabState, fabEnabled: Boolean) {
        // Example: isValid true with fabEnabled false hides the button but still sets its icon,
        // label and action. isValid false hides it and leaves its previous content unchanged.
        val bShow = fabState.isValid
        val action = fabState.action
        contentHelper.setVisibleAt(fabId, bShow && fabEnabled)
        if (bShow && action != null) contentHelper.setFab(
            fabId,
            fabState.iconResId,
            getString(fabState.labelResId),
            action
        )
    }

    override fun getUpgrades(
        benefit: Benefit?,
        gameModel: GameModel
    ): List<*> {
        return CountryBenefitHelper.getModifierDisplayValues(context, benefit, gameModel)
    }

    override fun createFabAction(canUpgrade: Boolean): Action {
        // The action captures canUpgrade. True pushes AllianceDepositsFragment, and false pushes
        // AllianceBuildingDetailFragment.
        return Action { openUpgradePage(canUpgrade) }
    }

    override fun onDestroyView() {
        // Emptying the list before super means a recreated view starts with no sections.
        showEmpty()
        super.onDestroyView()
    }

    override fun removeBenefit(maxBenefits: Int) {
        // The Int is treated as a string resource id and resolved with getString before the
        // description is built.
        DescriptionSection.create(getString(maxBenefits))?.let { sections.add(it) }
    }

    override fun selectCountry(ownerCountryId: Int) {
        // This section is built directly rather than by a factory, so it is always added, with no
        // null check.
        sections.add(MultiLineSubtitleSection(ownerCountryId))
    }

    override fun getTitleResId(): Int {
        return StringIds.countryBenefitDetailTitle
    }

    /** Shows the benefit's name where the screen's title text stands. */
    override fun setTitle(title: String?) {
        contentHelper.setEmptyText(title)
    }

    /**
     * Runs on the main thread, so it can touch the fragment and its section list. Every data
     * update causes a full reload through the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun subscribesToEvents(): Boolean = true

    override fun onLoadData() {
        val arguments = arguments
        // Loading needs both a connected session and arguments. If either is missing, nothing is
        // requested and the screen keeps its current content.
        if (FragmentUtils.isSessionConnected(session) && arguments != null) {
            // Bundle.getInt returns 0 for an absent key, so a missing id reaches the presenter as
            // 0.
            val benefitId = arguments.getInt("ARG_BENEFIT_ID")
            val countryId = arguments.getInt("ARG_COUNTRY_ID")
            // The session is copied into a local so that the null check still holds for the call
            // below.
            val gameSession = session
            if (gameSession != null) {
                presenter?.showUpgrade(
                    gameSession.session,
                    GameSession2.getInstance().gameState,
                    benefitId,
                    countryId
                )
            }
        }
    }

    companion object {

        /**
         * Creates the fragment for the given benefit and country.
         */
        fun newInstance(benefit: Benefit, countryId: Int): CountryBenefitDetailFragment {
            val fragment = CountryBenefitDetailFragment()

            // These keys must match the ones onLoadData reads. The capacity of 2 fits the two
            // entries, and the benefit is stored by its id.
            val arguments = Bundle(2)
            arguments.putInt("ARG_COUNTRY_ID", countryId)
            arguments.putInt("ARG_BENEFIT_ID", benefit.id)
            fragment.arguments = arguments
            return fragment
        }
    }
}
