/*
 * Shows one country's detail screen as a list of sections whose content comes from the presenter.
 * onLoadData reads the country id that newInstance put in the arguments and asks the presenter for
 * details. Each show* callback only appends a section to the shared sections list. Nothing is
 * displayed until hideProgress passes the whole list to contentHelper, and showEmpty clears it, so
 * a refresh needs the order clear, append, then hideProgress. Clicks in the sections, the two FABs
 * and the menu either forward to the presenter or open another fragment.
 */
package com.dorrefen.bk.ui.game.alliance.countries.detail

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import app.alliance.detail.ExternalAllianceDetailFragment
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import app.model.collections.BenefitList
import org.greenrobot.eventbus.Subscribe
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.CountryUpgrade
import com.dorrefen.bk.model.CountryUpgradeList
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Habitable
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.OccupiedRegionsInfo
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.countries.benefit.CountryBenefitDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment
import com.dorrefen.bk.ui.game.alliance.sections.AdjacentCountriesSection
import com.dorrefen.bk.ui.game.alliance.sections.CountryInfoSection
import com.dorrefen.bk.ui.game.alliance.sections.CountryOverviewSection
import com.dorrefen.bk.ui.game.alliance.sections.RunningBenefitsUpgradeSection
import com.dorrefen.bk.ui.game.alliance.sections.RunningCountryUpgradeSection
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.sections3.AllianceSection
import app.sections3.BenefitsUpgradeSection
import app.sections3.CountryAdjacentRegionsListSection
import events.DataUpdatedEvent
import app.log.Logger
import settings.AppSettingsOpener
import org.greenrobot.eventbus.ThreadMode
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.section.Section
import regions.RegionViewModel

class CountryDetailFragment :
    BaseMvpFragment<CountryDetailView, CountryOverviewView>(),
    CountryOverviewView {
    /**
     * Collects sections between showEmpty and hideProgress. Any show* call made without a prior
     * clear adds a second copy of that section.
     */
    private val sections: MutableList<Section> = ArrayList()
    /**
     * Set to 2 when setTitle reports a country name and to 0 otherwise; it is read only through
     * getMode.
     */
    private var mode = 0
    /**
     * Starts as a single space. setTitle keeps the previous value when there is no country name.
     */
    private var subtitle: String? = " "

    /**
     * Delivered on the main thread because of ThreadMode.MAIN. Every DataUpdatedEvent triggers a
     * full reload, whatever data it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun onLoadData() {
        val args = arguments
        // Does nothing when the session is not connected or the arguments are missing, so a
        // fragment not created through newInstance never loads.
        if (FragmentUtils.isSessionConnected(session) && args != null) {
            // Bundle.getInt returns 0 when the key is absent.
            val countryId = args.getInt(ARG_COUNTRY_ID)
            // Reads the nullable session again into a local value so it can be passed as non-null.
            val session = session ?: return
            presenter?.showDetails(
                session.session,
                GameSession2.getInstance(),
                ResourceManager.getInstance().defaultPreferences,
                countryId
            )
        }
    }

    fun getMode(): Int = mode

    fun getToolbarMode(): Int = 3

    override fun getSubtitle(): String? = subtitle

    override fun getLogTag(): String = "CountryDetailFragment"

    override fun createPresenter(): CountryDetailView = CountryDetailPresenter(schedulerProvider)

    override fun subscribesToEvents(): Boolean = true

    override fun onDestroyView() {
        // Empties the collected sections before the view goes away, so a recreated view does not
        // show stale ones.
        showEmpty()
        super.onDestroyView()
    }

    override fun showRegions(
        regions: RegionsList,
        occupiedRegions: List<OccupiedRegionsInfo>,
        selectedRegionId: Int,
        canModify: Boolean,
        useCommonTitle: Boolean,
    ) {
        // Clicking a region opens its details, with the selected region id passed alongside.
        // Choosing a region hands it back to the presenter through showCountryData.
        val section = CountryAdjacentRegionsListSection(
            regions,
            occupiedRegions,
            canModify,
            useCommonTitle,
            selectedRegionId,
            { openRegionDetails(selectedRegionId, it) },
            { presenter?.showCountryData(it) },
        )
        sections.add(section)
    }

    override fun createMenuAction(): MenuConfig? = MenuConfig(
        MenuResources.alliance_countries_detail_menu,
    ) { item -> onMenuItemSelected(item) }

    override fun showCountryDetails(
        player: Player2,
        country: RegionCountry,
        values: MutableList<BkValuesView.ValueItem>,
        creationState: Int,
        maxRegions: Int,
        canRename: Boolean,
        canHandle: Boolean,
    ) {
        // The callbacks run in this order: the primary action calls presenter.showLoading, the
        // flag toggle calls setLoading, a name edit calls showTitle, and a country click goes to
        // showOnMap.
        val section = CountryInfoSection(
            player,
            country,
            values,
            creationState,
            maxRegions,
            canRename,
            canHandle,
            { forwardPrimaryAction() },
            { forwardFlag(it) },
            { forwardName(it) },
            { forwardCountrySelected(it as Habitable?) },
        )
        sections.add(section)
    }

    override fun showIndex(upgrades: CountryUpgradeList, selectedRegionId: Int) {
        // Both callbacks cast their untyped argument. A value that is not a CountryUpgrade or an
        // Int throws ClassCastException.
        val section = RunningCountryUpgradeSection(
            upgrades,
            { forwardCountryUpgrade(it as CountryUpgrade) },
            { forwardUpgradeRegion(selectedRegionId, it as Int) },
        )
        sections.add(section)
    }

    override fun showResult(
        countryBenefitUpgrades: CountryBenefitUpgradeList,
        activeBenefits: BenefitList,
        allianceResourceList: HabitatResourceMap,
        creationState: Int,
        canUpgrade: Boolean,
        showDetails: Boolean,
    ) {
        // A benefit upgrade is forwarded to the presenter. A benefit click opens its detail only
        // when showDetails is true.
        val section = BenefitsUpgradeSection(
            countryBenefitUpgrades,
            activeBenefits,
            canUpgrade,
            allianceResourceList,
            { onBenefitUpgraded(it) },
            { openBenefitIfEnabled(showDetails, creationState, it) },
        )
        sections.add(section)
    }

    override fun showCountryAt(
        countryBenefitUpgrades: CountryBenefitUpgradeList,
        creationState: Int,
        canUpgrade: Boolean,
    ) {
        // create may return null, for example when there is nothing to show, and then no section
        // is added.
        val section = RunningBenefitsUpgradeSection.create(
            countryBenefitUpgrades,
            canUpgrade,
            { forwardBenefitUpgrade(it as CountryBenefitUpgrade) },
            { openBenefitDetail(creationState, it as Benefit) },
        )
        section?.let { sections.add(it) }
    }

    override fun showEmpty() {
        sections.clear()
    }

    override fun hideProgress() {
        // Turns the list into a vararg array. This is the only place the collected sections reach
        // the screen.
        contentHelper.setSections(*sections.toTypedArray())
    }

    /**
     * The message names the region first and the country second. showInput uses the same title and
     * dialog but a different message text.
     */
    override fun showNameDialog(countryName: String, regionName: String, okAction: Action) {
        val message = getString(StringIds.country_rename_dialog_notify_others, regionName, countryName)
        val title = getString(StringIds.country_rename_dialog_message)
        showConfirmDialog(title, message, okAction)
    }

    override fun showInput(countryName: String, addedCountryName: String, okAction: Action) {
        val message = getString(StringIds.country_rename_dialog_suggestion, addedCountryName, countryName)
        val title = getString(StringIds.country_rename_dialog_message)
        showConfirmDialog(title, message, okAction)
    }

    override fun showAlliance(alliance: Alliance) {
        sections.add(AllianceSection(alliance, resultCallback))
    }

    /**
     * The getter builds a new callback on each access. The callback opens the alliance detail for
     * the owner id it receives.
     */
    private val resultCallback: ResultCallback<Int>
        get() = ResultCallback<Int> { ownerId: Int -> openPlayerDetail(ownerId) }

    /**
     * The returned Action opens the deposits screen when a country name exists, and the building
     * detail otherwise.
     */
    override fun createAction(hasCountryName: Boolean): Action {
        return Action { openUpgradeList(hasCountryName) }
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // Adds FAB 0 (clear selection) and FAB 1 (refresh). An exception is logged and swallowed,
        // so the screen still loads even if a FAB cannot be added.
        try {
            contentHelper.addFab(
                FabContent(
                    ID_PRIMARY_FAB,
                    { forwardFirstFabAction() },
                    DrawableIds.world_rallypoint_small,
                    inflater,
                    fabContainer,
                ),
            )

            contentHelper.addFab(
                FabContent(
                    ID_REFRESH_FAB,
                    { forwardSecondFabAction() },
                    DrawableIds.arrow_refresh_small_blue,
                    inflater,
                    fabContainer,
                ),
            )
        } catch (e: java.lang.Exception) {
            Logger.tag("CountryDetailFragment").error(e)
        }
    }

    override fun setBusy(busy: Boolean) {
        // Only the primary FAB's visibility follows busy. The refresh FAB is controlled by
        // setVisible.
        contentHelper.setVisibleAt(ID_PRIMARY_FAB, busy)
    }

    override fun setVisible(visible: Boolean) {
        contentHelper.setVisibleAt(ID_REFRESH_FAB, visible)
    }

    override fun setTitle(subtitle: String?, hasCountryName: Boolean) {
        // Example: setTitle(x, true) gives mode 2 and the approve-advise string as the subtitle;
        // setTitle(x, false) gives mode 0 and leaves the subtitle as it was.
        mode = if (hasCountryName) 2 else 0
        this.subtitle = if (hasCountryName) {
            ResourceManager.getInstance()
                .getStringFromContext(context, StringIds.country_list_popup_confirm_approve_advise)
        } else {
            this.subtitle
        }
        // Called after both fields are updated, so the toolbar reads the new subtitle.
        refreshTitle()
    }

    override fun createView(): CountryOverviewView = this

    override fun showItems(list: List<BkRegion>?, editable: Boolean, selectedRegionId: Int) {
        // The list is copied into a mutable one before it is passed on. The !! throws if the
        // section reports a null region id.
        CountryOverviewSection.create(list?.toMutableList(), editable) { forwardUpgradeRegion(selectedRegionId, it!!) }
            ?.let { sections.add(it) }
    }

    private fun forwardBenefitUpgrade(upgrade: CountryBenefitUpgrade) {
        presenter?.applyUpgrade(upgrade)
    }

    private fun forwardPrimaryAction() {
        presenter?.showLoading()
    }

    private fun forwardFirstFabAction() {
        presenter?.clearSelection()
    }

    private fun forwardSecondFabAction() {
        presenter?.refresh()
    }

    private fun forwardCountrySelected(habitable: Habitable?) {
        showOnMap(habitable)
    }

    private fun forwardFlag(newValue: Boolean) {
        presenter?.setLoading(newValue)
    }

    private fun forwardName(newValue: String) {
        presenter?.showTitle(newValue)
    }

    private fun forwardCountryUpgrade(upgrade: CountryUpgrade) {
        presenter?.showUpgrade(upgrade)
    }

    /**
     * The argument order is swapped. The clicked id becomes the first argument of
     * RegionDetailsFragment.newInstance, and the selected region id becomes the second.
     */
    private fun forwardUpgradeRegion(regionId: Int, regionId1: Int) {
        openRegionDetail(regionId1, regionId)
    }

    private fun onBenefitUpgraded(benefit: Benefit) {
        presenter?.showBenefit(benefit)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Only the snooze item is handled, and it toggles the sections. Any other item returns
        // false so it can be handled elsewhere.
        return if (item.itemId == MenuIds.menu_alliance_countries_detail_snooze) {
            contentHelper.toggleSections()
            true
        } else {
            false
        }
    }

    private fun openUpgradeList(hasCountryName: Boolean) {
        if (hasCountryName) openFragment(AllianceDepositsFragment())
        else openFragment(AllianceBuildingDetailFragment())
    }

    private fun openBenefitIfEnabled(showDetails: Boolean, creationState: Int, benefit: Benefit) {
        // When showDetails is false the click is ignored.
        if (showDetails) openFragment(CountryBenefitDetailFragment.newInstance(benefit, creationState))
    }

    private fun openBenefitDetail(creationState: Int, benefit: Benefit) {
        openFragment(CountryBenefitDetailFragment.newInstance(benefit, creationState))
    }

    private fun openPlayerDetail(ownerId: Int) {
        openFragment(ExternalAllianceDetailFragment.newInstance(ownerId))
    }

    fun openCountry(countryId: Int) {
        // Opens a new instance of this same screen for another country, such as an adjacent one.
        openFragment(newInstance(countryId))
    }

    private fun openRegionDetail(countryId: Int, regionId: Int) {
        openFragment(RegionDetailsFragment.newInstance(countryId, regionId))
    }

    private fun openRegionDetails(customRegionId: Int, it: RegionViewModel) {
        // The view model's id goes first and the selected region id second, matching
        // openRegionDetail's argument order.
        openFragment(RegionDetailsFragment.newInstance(it.id, customRegionId))
    }

    /**
     * Does nothing unless both the worlds and a selection exist. Otherwise it passes the formatted
     * name to AppSettingsOpener.copy, with a lambda that shows the site-missing snackbar.
     */
    private fun showOnMap(selected: Habitable?) {
        val worlds = session?.worlds
        if (worlds != null && selected != null) AppSettingsOpener.copy(context, selected.formatName(worlds)) { showSnackbarText(getString(StringIds.alliance_country_tutorial_site_missing)) }
    }

    private fun showConfirmDialog(title: String, message: String, okAction: Action) {
        val activity = activity
        // No dialog appears while the fragment is detached. Only OK runs okAction; Cancel has no
        // listener attached here.
        if (activity != null) AlertDialogFactory.Builder().setCancelable(true).setTitleText(title).setMessageText(message)
            .setPositiveButton(StringIds.btn_ok) { _: DialogInterface?, _: Int -> okAction.call() }
            .setNeutralButtonResId(StringIds.btn_cancel).create(activity)?.show()
    }

    override fun showList(
        countries: List<RegionCountry>,
        playerAlliance: OwnAlliance,
        editable: Boolean,
        showTitle: Boolean,
    ) {
        // Clicking a country opens this screen again for its countryNumber. The other callback
        // hands the country to the presenter.
        val section = AdjacentCountriesSection(
            countries,
            playerAlliance,
            editable,
            showTitle,
            { openCountry(it.countryNumber) },
            { presenter?.showRegionCountry(it) },
        )
        sections.add(section)
    }

    companion object {
        private const val ARG_COUNTRY_ID = "ARG_COUNTRY_ID"
        /**
         * FAB ids used both when the FABs are added and by setBusy and setVisible.
         */
        private const val ID_PRIMARY_FAB = 0
        private const val ID_REFRESH_FAB = 1

        @JvmStatic
        fun newInstance(countryId: Int): CountryDetailFragment {
            Logger.tag("CountryDetailFragment").debug("countryId: $countryId")
            val fragment = CountryDetailFragment()
            // The Bundle is sized for the single argument it holds.
            val args = Bundle(1)
            args.putInt(ARG_COUNTRY_ID, countryId)
            fragment.arguments = args
            return fragment
        }
    }
}
