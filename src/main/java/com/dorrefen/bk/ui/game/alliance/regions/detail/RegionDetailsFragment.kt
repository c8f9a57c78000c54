/*
 * Shows one region's details as a list of sections and turns taps in those sections into screen
 * changes. The fragment is both the presenter's view and a section-selection callback. onLoadData
 * reads the region and alliance ids from its arguments and asks RegionDetailsPresenter to load.
 * The presenter then calls the show methods, most of which append a section to detailItems, and
 * refresh hands the collected list to contentHelper. A DataUpdatedEvent repeats the load; menu
 * items toggle help sections or the sort order, and onSelected sends a chosen sorting back to the
 * presenter.
 */
package com.dorrefen.bk.ui.game.alliance.regions.detail

import com.dorrefen.bk.view.BkValuesView
import app.callback2.Action
import app.callback2.ResultCallback
import android.os.Bundle
import android.view.MenuItem
import app.alliance.detail.ExternalAllianceDetailFragment
import app.model.collections.GameModel
import app.section.Section
import app.section.SelectionCallback
import app.sections3.AllianceSection
import app.sections3.RegionBiggestPlayersSection
import app.sections3.RegionControlsListSection
import app.sections3.RegionDetailsCountrySection
import app.sections3.RegionDetailsHeaderSection
import app.sections3.RegionImprovementOverviewSection
import app.sections3.RegionsInfoTextSection
import app.sections3.RegionsUpdateTimeSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Habitable
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingListFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetailFragment
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment
import settings.AppSettingsOpener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import regions.RegionViewModel
import events.DataUpdatedEvent
import dialog.DialogArgs

class RegionDetailsFragment : BaseMvpFragment<RegionDetailView, RegionDetailListView>(), RegionDetailListView, SelectionCallback {
    /**
     * Sections in display order. Only clear and onDestroyView empty it, so a reload that reaches
     * refresh without clear first would show every earlier section again.
     */
    private val detailItems: MutableList<Section> = ArrayList()

    /**
     * Stays -1 until showTitle stores the loaded region; showRegionAction passes this stored id
     * and name to the building detail screen.
     */
    private var regionId = -1
    /**
     * Read from the arguments in onLoadData and reused by handleSelectedRegion, so a region opened
     * from here keeps the same alliance id.
     */
    private var allianceId = -1

    /**
     * Returned by getTitleFallback until showTitle supplies the real name.
     */
    private var regionName: String = " "


    override fun createPresenter(): RegionDetailView =
        RegionDetailsPresenter(schedulerProvider)

    override fun createView(): RegionDetailListView {
        return this
    }

    override fun clear() {
        detailItems.clear()
    }

    /**
     * Appends, rather than removes, a section with the session's next cycle calculation window
     * start and end; tapping it shows the calculation window help. Nothing is added while the
     * session is disconnected.
     */
    override fun clearItems() {
        if (FragmentUtils.isSessionConnected(session)) {
            session?.also {
                detailItems.add(RegionsUpdateTimeSection(
                    it.session.nextCycleCalculationWindowStartTime,
                    it.session.nextCycleCalculationWindowEndTime,
                    { showCalculationWindow() }
                ))
            }
        }
    }

    /**
     * Both builders only map data to value rows through RegionBuildingDetails with the fragment's
     * context; neither touches detailItems.
     */
    override fun buildCountryList(modifier: IntArray, gameModel: GameModel): List<BkValuesView.ValueItem> {
        return RegionBuildingDetails.getModifierItemsByIds(context, modifier, gameModel, true)
    }

    override fun buildBuildingList(building: RegionBuilding?, gameModel: GameModel): List<BkValuesView.ValueItem> {
        return RegionBuildingDetails.getModifierItems(context, building, gameModel)
    }

    /**
     * Stores both values before refreshTitle so the title and later building screens use the same
     * region.
     */
    override fun showTitle(regionId: Int, regionName: String) {
        this.regionId = regionId
        this.regionName = regionName

        refreshTitle()
    }

    /**
     * The first callback casts the tapped model to Habitable and copies its formatted name; the
     * second forwards a loading flag to the presenter.
     */
    override fun showRegionList(region: RegionViewModel, isHomeArea: Boolean, habitat: HabitatBuilding?) {
        detailItems.add(RegionDetailsHeaderSection(region, isHomeArea, habitat,
            { model -> handleWorldDetails(model as Habitable?) },
            { model -> applyFlag(model) })
        )
    }

    override fun showAlliance(alliance: Alliance) {
        detailItems.add(AllianceSection(alliance, intListener()))
    }

    override fun showCountries(detailHolderList: List<RegionDetailsPresenter.DetailHolder>) {
        detailItems.add(RegionImprovementOverviewSection(detailHolderList, { model -> handleRegionAction(model) }
        ))
    }

    override fun showCountry(country: RegionCountry) {
        detailItems.add(RegionDetailsCountrySection(country) { intId ->
            pushFragment(CountryDetailFragment.newInstance(intId))
        })
    }

    /**
     * Added only when the session is connected and createForRegion returns a section. The
     * callbacks open this region's building list, the alliance building screen, another region's
     * details or a country's details.
     */
    override fun showBuildingSelection(region: RegionViewModel, building: AllianceBuildingUtils.AllianceBuildingData?) {
        if (FragmentUtils.isSessionConnected(session)) {
            session?.also {
                RegionActionsSection.createForRegion(it.session, region,
                    building,
                    buildingAction(region.id, region.regionName),
                    buildingListAction(),
                    { model -> handleSelectedRegion(model as Int?) },
                    { model -> handleSelectedCountry(model as Int?) }
                )?.let { detailItems.add(it) }
            }
        }
    }

    override fun refresh() {
        // Replaces the shown sections with an array copy of detailItems as it is at this call.
        contentHelper.setSections(*detailItems.toTypedArray())
    }

    override fun showRegionPanel(region: RegionViewModel) {
        RegionsInfoTextSection.create(region)?.let { detailItems.add(it) }
    }

    /**
     * The header text is resolved with this fragment's context before the section is built; a null
     * section is skipped.
     */
    override fun showRegionControls(headerLocale: DialogArgs, biggestPlayers: RegionControlsList, selectedSort: Int?) {
        RegionBiggestPlayersSection.create(headerLocale.getText(context), biggestPlayers, selectedSort
        ) { model -> handlePlayerCastle(model) }?.let { detailItems.add(it) }
    }

    /**
     * Passing this as the SelectionCallback routes a sort chosen inside the section to onSelected.
     */
    override fun sortControls(region: RegionViewModel, sorting: RegionControlsList.Sorting, list: RegionControlsList?) {
        RegionControlsListSection.create(region, list, sorting, this) { regionId, playerId ->
            handleCastleUnit(regionId as Int?, playerId as Int?)
        }?.let { detailItems.add(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops sections that hold callbacks into this fragment once its view is gone.
        detailItems.clear()
    }

    override fun subscribesToEvents(): Boolean = true

    /**
     * Every data update reloads the whole screen; the event's contents are not inspected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun onLoadData() {
        // With no arguments or no connected session nothing loads. Both ids read as -1 when their
        // key is absent.
        val arguments = arguments
        if (FragmentUtils.isSessionConnected(session) && arguments != null) {
            // This local shadows the regionId field; the field is set only later, when the
            // presenter calls showTitle.
            val regionId: Int = arguments.getInt("ARG_REGION_ID", -1)
            allianceId = arguments.getInt("ARG_ALLIANCE_ID", -1)

            session?.also {
                presenter?.showRegion(
                    it.session, GameSession2.getInstance(),
                    ResourceManager.getInstance().defaultPreferences,
                    regionId, allianceId,
                    it.session.player.alliance.id
                )
            }
        }
    }

    override fun getLogTag(): String {
        return "RegionDetailsFragment"
    }

    override fun getTabType(): Int {
        return 3
    }

    override fun getTitleFallback(): String = regionName

    override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.toolbar_sort) { item -> handleMenuItem(item) }
    }

    override fun onSelected(id: Int) {
        presenter?.also { it.showControls(RegionControlsList.Sorting.fromMenuResource(id)) }
    }

    /**
     * Returns true only for the help and sort-order items, so any other item is left unhandled.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        var handled = false
        if (item.itemId == MenuIds.menu_i_help) {
            contentHelper.toggleSections()
            handled = true
        } else if (item.itemId == MenuIds.menu_i_sort_order) {
            presenter?.toggleSortOrder()
            handled = true
        }
        return handled
    }

    private fun intListener(): ResultCallback<Int> {
        // The non-null assertion throws if the section reports a null id.
        return ResultCallback<Int> { item -> showPlayerInfo(item!!) }
    }

    /**
     * Needs the session's worlds to format the name; a failed copy shows the open-failed snackbar,
     * and a null item does nothing.
     */
    private fun showWorldDetails(item: Habitable?) {
        session?.worlds?.also {
            if (item != null) {
                AppSettingsOpener.copy(context, item.formatName(it)) { showErrorMessage() }
            }
        }
    }

    private fun showPlayerInfo(item: Int) {
        pushFragment(ExternalAllianceDetailFragment.newInstance(item))
    }

    private fun showErrorMessage() {
        showSnackbarText(getString(StringIds.open_failed))
    }

    private fun showRegionAction(item: Int) {
        pushFragment(RegionBuildingDetailFragment.newInstance(item, regionId, regionName))
    }

    private fun buildingAction(regionId: Int, regionName: String?): Action {
        return Action { showBuildingDetail(regionId, regionName) }
    }

    private fun showBuildingDetail(regionId: Int, regionName: String?) {
        pushFragment(RegionBuildingListFragment.newInstance(regionId, regionName))
    }

    private fun buildingListAction(): Action {
        return Action { showBuildingList() }
    }

    private fun showBuildingList() {
        pushFragment(AllianceBuildingDetailFragment())
    }

    private fun handleSelectedRegion(item: Int?) {
        // Opens a new instance of this same fragment for the chosen region, keeping the current
        // alliance id.
        val regionId = item!!
        pushFragment(newInstance(regionId, allianceId))
    }

    private fun handleSelectedCountry(item: Int?) {
        val countryId = item!!
        pushFragment(CountryDetailFragment.newInstance(countryId))
    }

    private fun handleCastleUnit(regionId: Int?, castleId: Int?) {
        // Either id arriving null throws here before the -1 check below.
        showCastleUnit(regionId!!, castleId!!)
    }

    private fun showCastleUnit(regionId: Int, castleId: Int) {
        // -1 marks a missing id
        if (regionId != -1 && castleId != -1) {
            pushFragment(CastleMapArgsBuilder(1).setAllianceId(castleId).setRegionId(regionId).build())
        }
    }

    private fun handlePlayerCastle(item: Int?) {
        val castleId = item!!
        showPlayerCastle(castleId)
    }

    private fun showPlayerCastle(castleId: Int) {
        // A castle id of -1 leaves the screen unchanged instead of opening a profile.
        if (castleId != -1) {
            pushFragment(PlayerProfileFragment.newInstance(castleId))
        }
    }

    private fun handleWorldDetails(item: Habitable?) {
        showWorldDetails(item)
    }

    private fun applyFlag(item: Boolean?) {
        // Throws on a null flag; otherwise the presenter decides how to show loading.
        presenter?.also { it.setLoading(item!!) }
    }

    private fun handleRegionAction(item: Int?) {
        showRegionAction(item!!)
    }

    private fun showCalculationWindow() {
        // The calculation-window row always shows the same help text, whatever region is shown.
        showInfoMessage(1273)
    }

    companion object {
        @JvmStatic
        fun newInstance(regionId: Int, allianceId: Int): RegionDetailsFragment = RegionDetailsFragment().apply {
            // The keys must match the ones onLoadData reads; for example newInstance(12, 7) loads
            // region 12 for alliance 7.
            arguments = Bundle(2).apply {
                putInt("ARG_REGION_ID", regionId)
                putInt("ARG_ALLIANCE_ID", allianceId)
            }
        }
    }
}
