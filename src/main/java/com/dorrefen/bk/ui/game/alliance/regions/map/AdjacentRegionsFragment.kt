/*
 * Shows the sections for a set of region ids passed in the fragment arguments, built on request of
 * AdjacentRegionsPresenter. After onLoadData hands session data to the presenter, the presenter
 * calls clear, then the show and sort methods below, and finally refresh. Each of those show and
 * sort methods appends one section to the shared sections list, and refresh passes that list to
 * contentHelper in the order it was filled. Menu items and sort choices go back to the presenter,
 * which rebuilds the whole list the same way.
 */
package com.dorrefen.bk.ui.game.alliance.regions.map

import android.os.Bundle
import android.view.MenuItem
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel
import com.dorrefen.bk.ui.game.alliance.sections.AdjacentCountriesSection
import app.sections3.AdjacentRegionsListSection
import app.sections3.FavoriteRegionsSection
import app.sections3.OtherCountriesSection
import app.sections3.OtherRegionsListSection
import app.sections3.PendingRegionsListSection
import app.sections3.RegionsUpdateTimeSection
import regions.RegionViewModel
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.section.Section
import app.section.SelectionCallback

class AdjacentRegionsFragment :
    BaseMvpFragment<RegionsMapView, RegionsMapListView>(), RegionsMapListView, SelectionCallback {

    /**
     * Sections gathered between clear and refresh; their order here is the order shown. Emptied on
     * clear and when the view is destroyed.
     */
    private val sections = ArrayList<Section>()

    override fun getTabType(): Int = 3

    override fun getLogTag(): String =
        "AdjacentRegionsFragment"

    override fun createMenuAction(): MenuConfig? {
        return MenuConfig(
            MenuResources.regionsList,
            { item -> handleMenuItem(item) }
        )
    }

    /**
     * The list action toggles the sections and falls through to the shared return true; the
     * sort-order action returns true itself; any other id returns false, reporting the item as not
     * handled.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        val itemId = item.itemId
        when {
            itemId == MenuIds.listAction -> {
                contentHelper.toggleSections()
            }
            itemId == MenuIds.sortOrder -> {
                presenter?.toggleSortOrder()
                return true
            }
            else -> return false
        }
        return true
    }

    override fun getTitleResId(): Int {
        return StringIds.adjacentRegions
    }


    /**
     * Turns the menu resource id of the chosen sort into a sorting and hands it to the presenter,
     * which re-sorts and rebuilds every section.
     */
    override fun onSelected(sortId: Int) {
        presenter?.setOnRegionSelected(RegionsList.Sorting.fromMenuResource(sortId))
    }

    override fun createPresenter(): RegionsMapView {
        return AdjacentRegionsPresenter()
    }

    override fun createView(): RegionsMapListView {
        return this
    }

    /**
     * Does nothing unless the session is connected and arguments exist. The last argument is the
     * player's alliance id, which the presenter keeps and passes back as the worldId of every
     * section and detail screen.
     */
    override fun onLoadData() {
        val arguments = arguments
        if (FragmentUtils.isSessionConnected(session) && arguments != null) {
            val gameSession2 = session ?: return
            // May be null; the presenter then leaves every region list empty.
            val regionIds = arguments.getIntArray(ARG_REGION_ID_LIST)
            presenter?.showMapRegions(
                GameSession2.getInstance().defaultValues,
                ResourceManager.getInstance().defaultPreferences,
                gameSession2.session,
                regionIds,
                gameSession2.session.player.alliance.id
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sections.clear()
    }

    /*
    ------------------------------------------------------------------------------------------
    RegionsMapListView
    ------------------------------------------------------------------------------------------
    */

    override fun clear() {
        sections.clear()
    }

    override fun clearItems() {
        // Adds rather than removes a section: the update-time section for the next cycle
        // calculation window, and only while the session is connected.
        if (FragmentUtils.isSessionConnected(session)) {
            val gameSession2 = session
            if (gameSession2 != null) {
                val windowStartTime = gameSession2.session.nextCycleCalculationWindowStartTime
                val windowEndTime = gameSession2.session.nextCycleCalculationWindowEndTime
                sections.add(RegionsUpdateTimeSection(windowStartTime, windowEndTime) {
                    showInfoMessage(1273)
                })
            }
        }
    }

    override fun showRegions(regions: List<FavoriteRegionModel>, sorting: Int, worldId: Int) {
        // A tap opens the region detail screen for the tapped favorite, with the same worldId the
        // section received.
        sections.add(FavoriteRegionsSection(regions, true, worldId) {
            openRegionDetails(it, worldId)
        })
    }

    override fun showRegionsCountries(adjacentCountries: List<RegionCountry>, ownAlliance: OwnAlliance?) {
        sections.add(AdjacentCountriesSection(adjacentCountries, ownAlliance) {
            showFragment(CountryDetailFragment.newInstance(it.countryNumber))
        })
    }

    override fun showRegionsAlliance(otherCountries: List<RegionCountry>, ownAlliance: OwnAlliance?) {
        // The third and fourth parameters get null and an empty callback; a tap opens the country
        // detail screen for the value the section reports.
        sections.add(
            OtherCountriesSection(
                otherCountries, ownAlliance,
                null, { }
            ) { showFragment(CountryDetailFragment.newInstance(it)) })
    }

    override fun sortRegions(otherRegions: RegionsList, currentSorting: RegionsList.Sorting, worldId: Int) {
        // Clicks here pass worldId as the second argument to the detail screen, the same as the
        // other region lists and the favorites section.
        OtherRegionsListSection.create(otherRegions, false, currentSorting, worldId, this,
            false) { region -> openRegionDetails(region as RegionViewModel, worldId) }?.let { sections.add(it) }
    }

    override fun sortRegionsByName(pendingRegions: RegionsList, currentSorting: RegionsList.Sorting, worldId: Int) {
        // create can return null, and then no section is added; the adjacent and other region
        // lists behave the same way.
        PendingRegionsListSection.create(pendingRegions, true, currentSorting, worldId, this) { region -> openRegionDetails(region as RegionViewModel, worldId) }?.let { sections.add(it) }
    }

    override fun sortRegionsByOwner(adjacentRegions: RegionsList, currentSorting: RegionsList.Sorting, worldId: Int) {
        AdjacentRegionsListSection.create(adjacentRegions, true, currentSorting, worldId, this) { region -> openRegionDetails(region as RegionViewModel, worldId) }?.let { sections.add(it) }
    }

    private fun openRegionDetails(info: RegionViewModel, worldId: Int) {
        showFragment(RegionDetailsFragment.newInstance(info.id, worldId))
    }

    override fun refresh() {
        // Pushes all gathered sections at once, in the order they were added.
        contentHelper.setSections(*sections.toTypedArray())
    }

    companion object {
        const val ARG_REGION_ID_LIST = "ARG_REGION_ID_LIST"

        /**
         * Stores the ids under ARG_REGION_ID_LIST, where onLoadData reads them back.
         */
        fun newInstance(regionIds: IntArray): AdjacentRegionsFragment {
            val fragment = AdjacentRegionsFragment()
            val args = Bundle(1)
            args.putIntArray(ARG_REGION_ID_LIST, regionIds)
            fragment.arguments = args
            return fragment
        }
    }

}
