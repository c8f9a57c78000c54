/*
 * Splits the regions around a given set of ids into pending, adjacent and other lists, groups
 * countries by whether they touch an adjacent region, and has RegionsMapListView redraw them as
 * sections. showMapRegions must run first: it sets defaultValues, parses and splits the regions,
 * restores the stored sort direction and calls setOnRegionSelected. setOnRegionSelected sorts and
 * then calls rebuildSections, which clears the view and re-adds every section before refresh. Sort
 * field and direction are saved through RegionsList whenever they change.
 */
package com.dorrefen.bk.ui.game.alliance.regions.map

import regions.RegionViewModel
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.FavoriteRegionsFilter
import com.dorrefen.bk.ui.game.alliance.regions.RegionResponseParseHelper
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel
import java.util.concurrent.atomic.AtomicBoolean
import mvp.MvpView

class AdjacentRegionsPresenter : RegionsMapView {

    /**
     * Set by attachObserver and nulled in onDestroyView; while null, sorting changes are not
     * applied and nothing is drawn.
     */
    private var view: RegionsMapListView? = null

    private var playerAlliance: OwnAlliance? = null
    /**
     * Read by rebuildSections and addFavoriteRegions, so any rebuild before showMapRegions throws.
     */
    private lateinit var defaultValues: DefaultValues
    private var favoriteRegionsStore: FavoriteRegionsFilter? = null
    private var sorting: RegionsList.Sorting = RegionsList.loadSorting() ?: RegionsList.Sorting.NAME

    /**
     * Whether the region lists are sorted in descending order.
     */
    private val sortDescending = AtomicBoolean(false)
    /**
     * Holds regionToCenter, -1 before the first load, and is passed to the view as each section's
     * worldId.
     */
    private var regionId = -1

    /**
     * Countries grouped under the key COUNTRIES_ADJACENT or COUNTRIES_OTHER.
     */
    private var countryGroups: Map<Int, List<RegionCountry>> = emptyMap()
    private var adjacentRegions = RegionsList()
    private var otherRegions = RegionsList()
    private var pendingRegions = RegionsList()

    /**
     * Favorites come from pending regions first, then other regions; adjacent regions are never
     * checked. With no filter, both parts are skipped and an empty list is still shown.
     */
    private fun addFavoriteRegions() {
        if (!defaultValues.featureFavouriteRegions) {
            return
        }

        val favoriteRegions = ArrayList<FavoriteRegionModel>()

        val pendingFav = favoriteRegionsStore
            ?.filterFavorites(pendingRegions.getItems().filterIsInstance<RegionViewModel>())
            ?.map { FavoriteRegionModel(it, FavoriteRegionModel.Type.PENDING) }
        if (pendingFav != null) {
            favoriteRegions.addAll(pendingFav)
        }

        val otherFav = favoriteRegionsStore
            ?.filterFavorites(otherRegions.getItems().filterIsInstance<RegionViewModel>())
            ?.map { FavoriteRegionModel(it, FavoriteRegionModel.Type.OTHER) }
        if (otherFav != null) {
            favoriteRegions.addAll(otherFav)
        }

        view?.showRegions(
            favoriteRegions,
            -1,
            regionId
        )
    }

    /**
     * The fragment shows sections in the order added: update time, pending, adjacent countries,
     * favorites, adjacent regions, other countries, other regions.
     */
    private fun rebuildSections() {
        val view = this.view ?: return
        view.clear()
        view.clearItems()

        // Adjacent Pending Region
        view.sortRegionsByName(pendingRegions, sorting, regionId)

        // Countries "Adjacent"
        if (defaultValues.featureCountry) {
            // A key is absent when no country fell into that group, so an empty list is shown.
            val adjacentCountries = countryGroups[COUNTRIES_ADJACENT] ?: emptyList()
            view.showRegionsCountries(adjacentCountries, playerAlliance)
        }

        // Favourite Regions
        addFavoriteRegions()

        // Adjacent Regions
        view.sortRegionsByOwner(adjacentRegions, sorting, regionId)

        // Countries "Other"
        if (defaultValues.featureCountry) {
            val otherCountries = countryGroups[COUNTRIES_OTHER] ?: emptyList()
            view.showRegionsAlliance(otherCountries, playerAlliance)
        }

        // Other Regions
        view.sortRegions(otherRegions, sorting, regionId)
        view.refresh()
    }

    /**
     * The sorter's direction changes even when no view is attached. Only adjacent and other
     * regions are re-sorted; pending regions keep insertion order. The cast throws for any Sorter
     * that is not a RegionsList.Sorting.
     */
    override fun setOnRegionSelected(sorting: RegionsList.Sorter) {
        sorting.setAscending(!sortDescending.get())
        if (view != null) {
            adjacentRegions = adjacentRegions.sortedCopy(sorting)
            otherRegions = otherRegions.sortedCopy(sorting)
            this.sorting = sorting as RegionsList.Sorting
            RegionsList.saveSorting(this.sorting)
            rebuildSections()
        }
    }

    /** Flips the sort direction, stores it and sorts again. */
    override fun toggleSortOrder() {
        // The store keeps the ascending flag, so going from ascending to descending sets desc true
        // and saves false.
        val desc = !sortDescending.get()
        sortDescending.set(desc)
        RegionsList.saveSortingOrder(!desc)
        setOnRegionSelected(sorting)
    }

    override fun showMapRegions(
        worldDefaultValues: DefaultValues,
        sharedPreferences: PreferenceStore,
        session: Session,
        allianceRegionIds: IntArray?,
        regionToCenter: Int,
    ) {
        this.defaultValues = worldDefaultValues
        favoriteRegionsStore = FavoriteRegionsFilter(session, sharedPreferences)

        if (session.player.isInAlliance) {
            playerAlliance = session.player.alliance2
        }
        this.regionId = regionToCenter

        adjacentRegions.clear()
        otherRegions.clear()
        pendingRegions.clear()

        val parser = RegionResponseParseHelper(
            session.player,
            session.database,
            session.database.regionMapDataManager,
            regionToCenter,
            regionToCenter,
            1,
            0
        )

        // With no id array every list stays empty. Status 2 through 6 wins over membership: status
        // 4 with a listed id is pending, status 1 with a listed id is adjacent, and a region
        // without regionInfo is placed by id alone.
        if (allianceRegionIds != null) {
            for (region in parser.regions) {
                val status = region.regionInfo?.status
                when {
                    status != null && (status in 2..6) -> {
                        pendingRegions.addItem(region)
                    }
                    allianceRegionIds.contains(region.id) -> {
                        adjacentRegions.addItem(region)
                    }
                    else -> {
                        otherRegions.addItem(region)
                    }
                }
            }
        }

        // Build groups of countries: ADJACENT or OTHER, based on if region is adjacent or not.
        val adjacentIds = adjacentRegions.map { it.id }
        val allCountries = session.database.regionCountries
        val groups = mutableMapOf<Int, MutableList<RegionCountry>>()
        for (c in allCountries) {
            // Any adjacent region id in extraIds makes the country adjacent; with no adjacent
            // regions, every country goes to OTHER.
            if (adjacentIds.any { it in c.extraIds }) {
                groups.getOrPut(COUNTRIES_ADJACENT) { mutableListOf() } += c
            } else {
                groups.getOrPut(COUNTRIES_OTHER) { mutableListOf() } += c
            }
        }
        countryGroups = groups

        // The stored value is the ascending flag, hence the negation.
        sortDescending.set(!RegionsList.loadSortingOrder())
        setOnRegionSelected(sorting)
    }

    override fun attachObserver(view: MvpView) {
        // Throws if the observer is not a RegionsMapListView.
        setView(view as RegionsMapListView)
    }

    fun setView(view: RegionsMapListView) {
        this.view = view
    }

    override fun onDestroyView() {
        view = null
    }

    companion object {
        const val COUNTRIES_ADJACENT = 0
        const val COUNTRIES_OTHER = 1
    }
}
