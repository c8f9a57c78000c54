/*
 * Shows one alliance's regions overview as a stack of sections, with search, sorting and a
 * tap-through to region details. newInstance stores the alliance id in the arguments. onLoadData
 * passes that id to RegionsOverviewPresenter, along with the session, defaults, preferences and
 * the player's own alliance id. Each RegionListView callback appends at most one section to a
 * shared list; showEmpty clears the list and refresh renders it, so sections appear in the order
 * the callbacks arrive. Every region tap opens RegionDetailsFragment with the region's id and a
 * page value.
 */
package com.dorrefen.bk.ui.game.alliance.regions

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.RegionsList.Sorting
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment
import com.dorrefen.common.model.BkDeviceDate
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import app.sections3.CapturedRegionsSection
import app.sections3.FavoriteRegionsSection
import app.sections3.Last3RegionsSection
import app.sections3.OtherRegionsListSection
import app.sections3.PendingRegionsListSection
import app.sections3.RegionsUpdateTimeSection
import org.greenrobot.eventbus.ThreadMode
import regions.RegionViewModel
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel
import app.section.Section
import app.section.SelectionCallback
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds

class RegionsOverviewFragment : BaseMvpFragment<RegionSortView, RegionListView>(),
    RegionListView, SelectionCallback
{
    //region Static
    companion object
    {
        private const val TAG: String = "RegionsOverviewFragment"

        private const val ARG_ALLIANCE_ID = "ARG_ALLIANCE_ID"

        // Factory that stores the alliance id in the arguments, where onLoadData reads it back.
        @JvmStatic
        fun newInstance(allianceId: Int): RegionsOverviewFragment
        {
            val fragment = RegionsOverviewFragment()
            val args = Bundle(1)
            args.putInt(ARG_ALLIANCE_ID, allianceId)
            fragment.arguments = args
            return fragment
        }
    }
    //endregion

    //region Properties
    private val sections = ArrayList<Section>()

    //endregion

    //region Implemented methods


    override fun getLogTag(): String
    {
        return TAG
    }

    override fun getTabType(): Int
    {
        return 3
    }

    override fun getTitleResId(): Int
    {
        return StringIds.regions_overview
    }

    override fun createActions(): Array<MenuConfig>
    {
        // Two menu configurations are returned. The search menu is prepared by setupSearchMenu,
        // and its items go to onDefaultMenuItem. The overview menu's items are handled by
        // onMenuItemSelected.
        return arrayOf(
            MenuConfig(
                MenuResources.menu_search,
                this::onDefaultMenuItem,
                this::setupSearchMenu
            ), MenuConfig(MenuResources.menu_regions_overview, this::onMenuItemSelected)
        )
    }

    override fun onSelected(sortingId: Int)
    {
        // Sections receive this fragment as their SelectionCallback. A chosen sort entry therefore
        // arrives here as a menu resource id and is mapped to a Sorting before the presenter
        // re-sorts.
        presenter?.showSort(Sorting.fromMenuResource(sortingId))
    }

    override fun createPresenter(): RegionSortView
    {
        return RegionsOverviewPresenter()
    }

    override fun createView(): RegionListView
    {
        return this
    }

    override fun showEmpty()
    {
        // Clears only the local list; the screen changes when refresh next runs.
        sections.clear()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        showEmpty()
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") eventDataUpdated: DataUpdatedEvent)
    {
        onLoadData()
    }

    override fun onLoadData()
    {
        val bundle = arguments
        if (FragmentUtils.isSessionConnected(session) && bundle != null)
        {
            // A missing id reads as -1 and is still passed on to the presenter.
            val allianceId = bundle.getInt(ARG_ALLIANCE_ID, -1)
            val activeSession = session
            if (activeSession != null)
            {
                presenter?.showRegionDetails(
                    activeSession.session,
                    GameSession2.getInstance().getDefaultValues(),
                    ResourceManager.getInstance().getDefaultPreferences(),
                    allianceId,
                    activeSession.session.player.getAlliance().getId()
                )
            }
        }
    }

    private fun setupSearchMenu(menu: Menu)
    {
        val item = menu.findItem(MenuIds.action_search)
        val searchView = item?.actionView as SearchView
        // The search item is hidden unless the defaults enable region search.
        item.isVisible = GameSession2.getInstance().getDefaultValues().featureSearchRegionCountry
        searchView.setOnCloseListener(this::onSearchClosed)
        // Both editing and submitting the query route to presenter.showFilter through
        // SearchQueryListener.
        searchView.setOnQueryTextListener(SearchQueryListener(this))
    }

    private fun onSearchClosed(): Boolean
    {
        // Closing passes an empty query to the filter. Returning false keeps SearchView's own
        // close behaviour of clearing the text and collapsing.
        presenter?.showFilter("")
        return false
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean
    {
        val consumed: Boolean
        when (menuItem.itemId)
        {
            MenuIds.action_clear_selection ->
            {
                // Resets the content helper's state; the sections list itself is untouched.
                contentHelper.reset()
                consumed = true
            }
            MenuIds.action_sort ->
            {
                presenter?.toggleSortOrder()
                consumed = true
            }
            else -> consumed = false
        }
        // Unknown ids return false so that other menu handlers can take them.
        return consumed
    }
    //endregion

    //region Public methods
    private fun onDefaultMenuItem(menuItem: MenuItem): Boolean
    {
        // Search menu items are never consumed here.
        return false
    }

    override fun showSortedRegions(
        capturedRegions: RegionsList,
        currentSorting: Sorting,
        sortingMode: Int,
        maxPages: Int
    )
    {
        // create may return null, in which case no section is added. The flag is true only when
        // sortingMode is 0.
        CapturedRegionsSection.create(
                capturedRegions, sortingMode == 0,
                currentSorting, maxPages, this
            ) { region -> onCapturedRegionTapped(
                maxPages,
                region as RegionViewModel
            ) }?.let { sections.add(it) }
    }

    override fun showSlice(regions: List<FavoriteRegionModel>, page: Int, maxPages: Int)
    {
        // Unlike the other lists, the favorites section is added unconditionally.
        sections.add(FavoriteRegionsSection(
            regions, true, maxPages
        ) { region -> onRegionTapped(page, region) })
    }

    override fun showSubList(capturedRegions: List<*>, page: Int, maxPages: Int)
    {
        // create may return null, in which case nothing is appended.
        Last3RegionsSection.create(capturedRegions, maxPages) { region -> onCapturedRegionsTapped(page, region as RegionViewModel) }?.let { sections.add(it) }
    }

    override fun setDateRange(
        nextCycleCalculationWindowStartTime: BkDeviceDate,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        resetTime: Boolean
    )
    {
        // Tapping the update-time section shows an info message.
        sections.add(
            RegionsUpdateTimeSection(
                nextCycleCalculationWindowStartTime,
                nextCycleCalculationWindowEndTime,
                resetTime
            ) { onNextCycleTapped() })
    }

    override fun refresh()
    {
        // While the session is disconnected, the collected sections stay unrendered until a later
        // refresh or until showEmpty clears them.
        if (FragmentUtils.isSessionConnected(session))
            contentHelper.setSections(*sections.toTypedArray())
    }

    override fun showRegionsSorted(pendingRegions: RegionsList, currentSorting: Sorting, sortingMode: Int, page: Int, maxPages: Int)
    {
        // Same pattern as the captured list, with the flag true only when sortingMode is 6.
        PendingRegionsListSection.create(pendingRegions, sortingMode == 6, currentSorting, maxPages, this) { region -> onPendingRegionTapped(page, region as RegionViewModel) }?.let { sections.add(it) }
    }

    override fun showRegionPage(otherRegions: RegionsList, currentSorting: Sorting, sortingMode: Int, page: Int, maxPages: Int)
    {
        // Same pattern again, with the flag true only when sortingMode is 7, plus an extra true
        // argument.
        OtherRegionsListSection.create(
                otherRegions, sortingMode == 7,
                currentSorting, maxPages, this, true
            ) { region -> onOtherRegionTapped(page, region as RegionViewModel) }?.let { sections.add(it) }
    }

    private fun onNextCycleTapped()
    {
        showInfoMessage(1273)
    }
    //endregion

    //region Private methods

    private fun onCapturedRegionsTapped(page: Int, region: RegionViewModel)
    {
        openRegionDetails(region, page)
    }

    private fun onPendingRegionTapped(page: Int, region: RegionViewModel)
    {
        openRegionDetails(region, page)
    }

    private fun onCapturedRegionTapped(page: Int, region: RegionViewModel)
    {
        openRegionDetails(region, page)
    }

    private fun onRegionTapped(page: Int, region: RegionViewModel)
    {
        openRegionDetails(region, page)
    }

    private fun onOtherRegionTapped(page: Int, region: RegionViewModel)
    {
        openRegionDetails(region, page)
    }

    private fun openRegionDetails(region: RegionViewModel, index: Int)
    {
        // Every tap handler ends here. The int passed on becomes the second argument of
        // RegionDetailsFragment.newInstance.
        showFragment(RegionDetailsFragment.newInstance(region.id, index))
    }
    //endregion

    class SearchQueryListener(private val fragment: RegionsOverviewFragment) : SearchView.OnQueryTextListener
    {
        //region Implemented methods
        override fun onQueryTextChange(query: String): Boolean
        {
            // Each keystroke re-filters through the presenter. Returning true marks the change as
            // handled.
            fragment.presenter?.showFilter(query)
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean
        {
            // Submitting applies the same filter. Returning true stops SearchView's default submit
            // action.
            fragment.presenter?.showFilter(query)
            return true
        }
        //endregion
    }
}
