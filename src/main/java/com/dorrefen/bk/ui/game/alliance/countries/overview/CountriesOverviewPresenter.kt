/*
 * Builds a searchable, sortable overview of an alliance's countries and regions and pushes it to a
 * CountryListView. showOverview stores the session-derived settings, loads the saved sort order,
 * splits the database into captured countries, other countries, free regions and region triples,
 * and then renders everything. showFilter, setSorting and reloadOverview change only the search
 * text or sort state and re-render from the lists already held. Every render goes through
 * updateView, which sorts the lists, filters them by the search text and shows each section that
 * has data.
 */
package com.dorrefen.bk.ui.game.alliance.countries.overview

import com.dorrefen.bk.model.CountryCreationUpgrade
import favorites.PreferenceSetStore
import app.errors.CompareUtils
import app.model.collections.GameModel
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.alliance.countries.models.FavoriteCountry
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import java.util.Locale
import mvp.MvpView

class CountriesOverviewPresenter : CountryOverviewPresenterView {
    private var view: CountryListView? = null

    private var capturedCountries: List<RegionCountry> = emptyList()
    /**
     * Number of distinct region infos owned by the selected alliance in state 3, counted without
     * the exclusions applied to regionTriples. It only drives the second flag passed to setFlags.
     */
    private var pendingCount = 0
    private var otherCountries: List<RegionCountry> = emptyList()

    private var regions: List<BkRegion> = emptyList()
    /**
     * Each entry pairs a region with its control item for the selected alliance (null if none) and
     * the name of the alliance owning its region info (null if not found).
     */
    private var regionTriples: List<Triple<BkRegion, BkRegionControlItem?, String?>> = emptyList()

    /**
     * Stays -1 until showOverview sets it.
     */
    private var selectedAllianceId = -1
    private var playerAlliance: OwnAlliance? = null
    private var isLeader = false
    private var sortAscending = true
    private var sorting: RegionCountry.Sorting =
        RegionCountry.Sorting.COUNTRY_ALPHABETICAL
    private var searchText: String = ""

    private var preferences: PreferenceStore? = null
    private var defaultValues: DefaultValues? = null
    private var favoritesProvider: PreferenceSetStore? = null

    /**
     * Matching ignores case, so the lowercasing in showFilter does not affect the result. An empty
     * search matches everything, including null names; any other search rejects null names.
     */
    private val searchPredicate: (String?) -> Boolean = {
        searchText.isEmpty() || (it != null && it.contains(searchText, true))
    }


    /**
     * Captured countries, regions and triples always sort by name in the current direction; only
     * otherCountries uses the user-chosen sorting, whose comparator can depend on the player's
     * alliance.
     */
    private fun sortLists() {

        capturedCountries = capturedCountries.sortedWith { country1: RegionCountry, country2: RegionCountry ->
            CompareUtils.compareStringsDirected(
                country1.name, country2.name, sortAscending
            )
        }.toMutableList()
        regions = regions.sortedWith { region1: BkRegion, region2: BkRegion ->
            CompareUtils.compareStringsDirected(
                region1.getName(), region2.getName(), sortAscending
            )
        }.toMutableList()
        regionTriples = regionTriples.sortedWith { triple1: Triple<BkRegion, BkRegionControlItem?, String?>, triple2: Triple<BkRegion, BkRegionControlItem?, String?> ->
            CompareUtils.compareStringsDirected(
                triple1.first.getName(), triple2.first.getName(), sortAscending
            )
        }.toMutableList()
        otherCountries =
            otherCountries.sortedWith(sorting.comparator(playerAlliance)).toMutableList()
    }

    /**
     * Clears the view first, then shows each section separately, so a section whose backing list
     * is empty is left out. The captured section checks the filtered list, while the region,
     * triple and other-country sections check the unfiltered list and may be given an empty
     * filtered list.
     */
    private fun updateView() {

        val isOwnAlliance = playerAlliance != null && playerAlliance!!.id == selectedAllianceId
        sortLists()


        view?.showEmpty()

        if (isOwnAlliance) {
            // The first flag is true if anything was captured or any free region exists; the
            // second is true when at least one region is in state 3.
            view?.setFlags(
                capturedCountries.isNotEmpty() || regions.isNotEmpty(),
                pendingCount > 0
            )
        }

        val capturedFiltered = capturedCountries.filter { searchPredicate(it.name) }
        val otherFiltered = otherCountries.filter { searchPredicate(it.name) }

        if (capturedFiltered.isNotEmpty()) {
            view?.showCountries(capturedFiltered)
        }

        if (regions.isNotEmpty()) {
            val filteredRegions = regions.filter { searchPredicate(it.getName()) }
            view?.showCountryList(filteredRegions)
        }

        // Favourites are gathered from the already filtered lists, captured ones first and then
        // the others. showRegions is called even when nothing is a favourite.
        if (defaultValues?.featureFavouriteRegions == true) {
            val favoritesWithType = mutableListOf<FavoriteCountry>()
            favoritesProvider?.let { store -> capturedFiltered.filter { store.isFavorite(it.countryNumber) } }?.let { favorites: Iterable<RegionCountry> ->
                favoritesWithType.addAll(favorites.map { FavoriteCountry(it, FavoriteCountry.Type.CAPTURED) })
            }
            favoritesProvider?.let { store -> otherFiltered.filter { store.isFavorite(it.countryNumber) } }?.let { favorites: Iterable<RegionCountry> ->
                favoritesWithType.addAll(favorites.map { FavoriteCountry(it, FavoriteCountry.Type.OTHER) })
            }

            view?.showRegions(favoritesWithType, playerAlliance)
        }

        if (regionTriples.isNotEmpty()) {
            // Only the player's own alliance gets the leader-dependent page; other alliances get
            // the subset view with the player's alliance for comparison.
            if (isOwnAlliance) {
                val filtered = regionTriples.filter { searchPredicate.invoke(it.first.getName()) }
                view?.showPage(filtered, selectedAllianceId, isLeader)
            } else {
                val filtered = regionTriples.filter { searchPredicate.invoke(it.first.getName()) }
                view?.showSubset(filtered, playerAlliance, selectedAllianceId)
            }
        }

        if (otherCountries.isNotEmpty()) {
            view?.showSorted(
                otherFiltered,
                playerAlliance,
                sorting
            )
        }

        // Reached on every call, so progress is hidden even when every section was skipped.
        view?.hideProgress()
    }

    /**
     * Each call flips the direction, so two calls bring back the original order. The new direction
     * is saved under "sorting-order" before the view is redrawn.
     */
    override fun reloadOverview() {
        sortAscending = !sortAscending
        sorting.setSortingAscending(sortAscending)
        preferences?.edit()?.putBoolean("sorting-order", sortAscending)?.apply()
        updateView()
    }

    private fun loadSortingPreferences() {
        sortAscending = preferences?.getBoolean("sorting-order", true) ?: true
        sorting = RegionCountry.Sorting.fromCode(
            preferences?.getInt(
                "sorting-type",
                RegionCountry.Sorting.COUNTRY_ALPHABETICAL.code
            ) ?: RegionCountry.Sorting.COUNTRY_ALPHABETICAL.code
        )
        // The sorting object holds its own direction, and sortLists uses its comparator, so it
        // must be kept in step with sortAscending.
        sorting.setSortingAscending(sortAscending)
    }

    private fun readCountriesData(
        bkSession: Session,
        gameModel: GameModel,
        selectedAllianceId: Int
    ) {


        // The key is true when the country's flags differ from the alliance id: with id 7, a
        // country with flags 7 lands in group false (captured) and one with flags 4 in group true
        // (other).
        val countryGroups = bkSession.database.regionCountries.groupBy { country ->
            country.flags != selectedAllianceId
        }

        val playerAlliance = bkSession.player.alliance

        @Suppress("UnnecessaryVariable") val isOwnAlliance =
            playerAlliance.id == selectedAllianceId


        capturedCountries = countryGroups[false] ?: emptyList()
        otherCountries = countryGroups[true] ?: emptyList()

        // Region ids already covered by the captured countries
        val countryRegionIds = HashSet<Int>()
        for (country in capturedCountries) {
            // Regions already listed through a captured country are excluded from both region
            // lists below.
            countryRegionIds.addAll(country.extraIds.toList())
        }

        // Regions are only filled for the player's own alliance; otherwise they are cleared.
        if (isOwnAlliance) {
            // Keeps regions with a capital owned by the selected alliance, de-duplicated by id,
            // and looks them up in the global game state; ids that are not found are dropped.
            regions = bkSession.database.regionInfos
                .filter { info ->
                    info.capital > 0 && info.ownerAllianceId == selectedAllianceId &&
                            !countryRegionIds.contains(info.id)
                }
                .distinctBy { it.id }
                .mapNotNull { GameSession2.getInstance().gameState.regions.findById(it.id) as BkRegion? }
                .toMutableList()
        } else {
            regions = emptyList()
        }


        val regionList = regions.map { it.id }

        val uniqueRegionInfos = bkSession.database.regionInfos.distinctBy { it.id }

        regionTriples = uniqueRegionInfos
            .asSequence()
            .filter {
                // A triple also skips any region already in regions and any id that appears among
                // the unit ids of a country creation upgrade. The upgrade list is scanned again
                // for each region info.
                it.ownerAllianceId == selectedAllianceId &&
                        it.state == 3 &&
                        !countryRegionIds.contains(it.id) &&
                        !regionList.contains(it.id) &&
                        bkSession.database.allCountryCreationUpgrades
                            .flatMap { cr -> (cr as CountryCreationUpgrade).getUnitIds().toList() }
                            .none { id -> it.id == id }
            }
            .distinctBy { it.id }
            .mapNotNull { gameModel.regions.findById(it.id) as BkRegion? }
            .map { region: BkRegion ->
                val item: BkRegionControlItem? =
                    bkSession.database.regionsControls.firstOrNull { rc ->
                        rc.regionId == region.id && rc.allianceId == selectedAllianceId
                    }

                // The owner is found by matching the region's primaryKey against region info ids;
                // without a match the id is -1, and the name is null if getAlliance finds nothing.
                val allianceId = bkSession.database
                    .regionInfos
                    .firstOrNull { it.id == region.primaryKey }
                    ?.ownerAllianceId ?: -1


                val allianceName: String? = bkSession.database
                    .getAlliance(allianceId)?.name

                return@map Triple(region, item, allianceName)
            }
            .toMutableList()


        // Example: five distinct state-3 infos owned by the alliance, two covered by captured
        // countries, give pendingCount 5 but at most three triples.
        pendingCount = uniqueRegionInfos
            .distinctBy { it.id }
            .filter {
                it.ownerAllianceId == selectedAllianceId &&
                        it.state == 3
            }
            .count()
    }

    override fun showOverview(
        bkSession: Session,
        gameModel: GameModel,
        defaultValues: DefaultValues,
        preferences: PreferenceStore,
        selectedAllianceId: Int
    ) {
        // The field takes alliance2, while readCountriesData compares against alliance.
        isLeader = bkSession.player.isAllianceLeader
        this.preferences = preferences
        playerAlliance = bkSession.player.alliance2
        this.selectedAllianceId = selectedAllianceId

        this.defaultValues = defaultValues
        favoritesProvider = PreferenceSetStore(
            bkSession, preferences, RegionCountry.PREF_KEY_FAVORITE_COUNTRIES
        )

        // Sorting preferences must be loaded before updateView, because sortLists relies on the
        // stored direction and type.
        loadSortingPreferences()
        readCountriesData(bkSession, gameModel, selectedAllianceId)
        updateView()
    }

    override fun showFilter(searchString: String) {
        // Only the text is stored; the cached lists are re-filtered without reading the database
        // again.
        searchText = searchString.lowercase(Locale.US)
        updateView()
    }

    override fun setSorting(sorting: RegionCountry.Sorting) {
        // The chosen type is saved under "sorting-type" and given the current direction, so a
        // direction toggled earlier still applies.
        preferences?.edit()?.putInt("sorting-type", sorting.code)?.apply()
        this.sorting = sorting
        sorting.setSortingAscending(sortAscending)
        updateView()
    }

    override fun attachObserver(view: MvpView) {
        // The cast throws if the view is not a CountryListView.
        setView(view as CountryListView)
    }

    override fun onDestroyView() {
        // Once the view is null, later calls to updateView still sort the lists, but every view
        // call is skipped.
        view = null
    }

    fun setView(view: CountryListView?) {
        this.view = view
    }

    companion object
}
