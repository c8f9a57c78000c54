/*
 * Shows an alliance's countries overview as a stack of list sections, built from the arguments set
 * up in newInstance3. onLoadData reads the allianceId and asks the presenter for the overview.
 * Each CountryListView callback appends one section to the shared list. hideProgress hands
 * everything collected so far to contentHelper, and showEmpty clears it. Clicks inside a section
 * attach a child fragment for a country, capital or region, while the search and sort controls
 * feed the presenter's filter and sorting.
 */
package com.dorrefen.bk.ui.game.alliance.countries.overview

import com.dorrefen.bk.ui.game.alliance.countries.models.FavoriteCountry
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.BkRegion
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import app.section.Section
import app.section.SelectionCallback
import app.sections3.AvailableCountriesSection
import app.sections3.CapturedRegionsForCountriesSection
import app.sections3.CountriesCenterSection
import app.sections3.CountriesDescriptionSection
import app.sections3.FavoriteCountriesSection
import app.sections3.ForeignCapturedRegionsSection
import app.sections3.OtherCountriesSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.ui.game.alliance.countries.center.CountryCapitalFragment
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment

class CountriesOverviewFragment : BaseMvpFragment<CountryOverviewPresenterView, CountryListView>(), CountryListView,
    SelectionCallback {

    /**
     * Callbacks add to this list, but the screen only changes in hideProgress, and only showEmpty
     * removes entries. Sections keep piling up until showEmpty runs.
     */
    private val sections = mutableListOf<Section>()

    override fun createPresenter(): CountryOverviewPresenterView {
        return CountriesOverviewPresenter()
    }

    override fun createView(): CountryListView {
        return this
    }

    override fun getLogTag(): String {
        return "CountriesOverviewFragment"
    }

    override fun getTabType(): Int {
        return 3
    }

    // region prepare views
    override fun getTitleResId(): Int {
        return StringIds.countries_overview
    }

    override fun setFlags(showHeader: Boolean, showFooter: Boolean) {
        // The description section's callback goes to reloadData, which shows message 265 rather
        // than calling the presenter.
        sections.add(CountriesDescriptionSection(showHeader, showFooter) {
            reloadData()
        })
    }

    // endregion


    // region page specific info
    override fun showCountries(countries: List<RegionCountry>) {
        sections.add(AvailableCountriesSection(countries) { countryId ->
            attachChild(CountryDetailFragment.newInstance(countryId))
        })
    }

    override fun showSorted(countries: List<RegionCountry>, alliance: OwnAlliance?, currentSorting: RegionCountry.Sorting) {
        // The fragment itself is passed as the SelectionCallback, so sort choices made in this
        // section arrive in onSelected.
        sections.add(OtherCountriesSection(countries, alliance, currentSorting, this) { countryId ->
            attachChild(CountryDetailFragment.newInstance(countryId))
        })
    }

    override fun showEmpty() {
        sections.clear()
    }

    override fun showSubset(regionData: List<Triple<BkRegion, BkRegionControlItem?, String?>>, alliance: OwnAlliance?, foreignAllianceId: Int) {
        // The click lambda captures foreignAllianceId, and each opened region detail gets that
        // alliance id together with the clicked region.
        sections.add((ForeignCapturedRegionsSection(regionData, alliance) { regionId ->
            attachChild(RegionDetailsFragment.newInstance(regionId, foreignAllianceId))
        }))
    }

    override fun hideProgress() {
        // Sections appear in the order they were added, and the list is kept afterwards.
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun showPage(regions: List<Triple<BkRegion, BkRegionControlItem?, String?>>, allianceId: Int, isOwnAlliance: Boolean) {
        // The first lambda opens the capital screen for a region, and the second opens region
        // details tied to allianceId.
        sections.add(CapturedRegionsForCountriesSection(regions, isOwnAlliance, { regionId ->
            attachChild(CountryCapitalFragment.newInstance(regionId))
        }, { regionId ->
            attachChild(RegionDetailsFragment.newInstance(regionId, allianceId))
        }))
    }

    override fun showCountryList(regions: List<BkRegion>) {
        sections.add(CountriesCenterSection(regions) { regionId -> attachChild(CountryCapitalFragment.newInstance(regionId)) })
    }

    override fun showRegions(countries: List<FavoriteCountry>, alliance: OwnAlliance?) {
        sections.add(FavoriteCountriesSection(countries, alliance) { countryId ->
            attachChild(CountryDetailFragment.newInstance(countryId!!))
        })
    }
    // endregion


    // region load data
    override fun onLoadData() {
        val session = session
        // Missing arguments and a missing key both give -1, which the check below treats as "no
        // alliance", so nothing is requested.
        val allianceId = arguments?.getInt("allianceId", -1) ?: -1

        // Checking session for null after isSessionConnected lets Kotlin smart-cast it, so
        // session.session can be read.
        if (FragmentUtils.isSessionConnected(session) && session != null && allianceId != -1) {
            presenter?.apply {
                showOverview(session.session, GameSession2.getInstance().gameState, GameSession2.getInstance().defaultValues, ResourceManager.getInstance().defaultPreferences, allianceId)
            }
        }
    }

    // endregion


    // region actions
    override fun createActions(): Array<MenuConfig?> {
        return arrayOf(
            MenuConfig(MenuResources.menu_searchable, this::onSearchMenuItem, { menu -> setupSearchMenu(menu) }),
            MenuConfig(MenuResources.menu_refresh, this::onMenuItemSelected)
        )
    }

    /**
     * Returning false leaves the search item's selection unhandled here; the search itself is
     * driven by the listeners set in setupSearchMenu.
     */
    private fun onSearchMenuItem(item: MenuItem?): Boolean {
        return false
    }

    private fun setupSearchMenu(menu: Menu) {
        val searchMenuItem = menu.findItem(MenuIds.action_search)
        val searchView = searchMenuItem?.actionView as SearchView

        // we want to make the search menu item visible if search is desired
        searchMenuItem.setVisible(GameSession2.getInstance().defaultValues.featureSearchRegionCountry)

        // Closing the search resets the filter to an empty query. Returning false lets SearchView
        // go on with its default close handling.
        searchView.setOnCloseListener {
            clearSearchQuery()
        }

        searchView.setOnQueryTextListener(SearchQueryListener(this))
    }

    /**
     * Change and submit both send the whole current text to showFilter, so the list is filtered on
     * every keystroke. Returning true marks each event as handled.
     */
    private class SearchQueryListener(
        private val fragment: CountriesOverviewFragment,
    ) : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(query: String): Boolean {
            fragment.presenter?.showFilter(query)
            return true
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            fragment.presenter?.showFilter(query)
            return true
        }
    }

    private fun clearSearchQuery(): Boolean {
        presenter?.showFilter("")
        return false
    }

    /**
     * orderIndex is turned into a Sorting through fromMenuResource before it reaches the
     * presenter.
     */
    override fun onSelected(orderIndex: Int) {
        presenter?.setSorting(
            RegionCountry.Sorting.fromMenuResource(orderIndex)
        )
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MenuIds.action_scroll_top -> contentHelper.scrollToTop()
            MenuIds.action_reload -> presenter?.reloadOverview()
            else -> return false
        }

        // Scrolling to the top runs even without a presenter, but the result is true only when a
        // presenter exists. For example, action_scroll_top with a null presenter still scrolls yet
        // returns false.
        return presenter != null
    }

    private fun reloadData() {
        this.showErrorMessage(265)
    }
    // endregion


    companion object {
        @JvmStatic
        fun newInstance3(
            allianceId: Int,
        ): CountriesOverviewFragment {
            val fragment = CountriesOverviewFragment()
            // The capacity of 1 fits the single allianceId entry, which onLoadData reads back with
            // a default of -1.
            val args = Bundle(1)
            args.putInt("allianceId", allianceId)
            fragment.arguments = args
            return fragment
        }
    }

}
