/*
 * Drives the region overview screen. showRegionDetails builds regions in captured mode through
 * RegionResponseParseHelper and splits them into pending, captured and other by status. It then
 * restores the saved sort direction and calls showSort, which sorts the three lists and calls
 * refreshView. refreshView pushes to the view the date window, the favourites slice, the three
 * search-filtered lists and up to three recently captured regions. showRegionDetails must run
 * first: before it the lists are empty and session and defaultValues are null.
 */
package com.dorrefen.bk.ui.game.alliance.regions

import mvp.MvpView
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel
import regions.RegionViewModel
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class RegionsOverviewPresenter : RegionSortView {
  private var view: RegionListView? = null

  private var session: Session? = null
  private var defaultValues: DefaultValues? = null
  /**
   * Created in showRegionDetails. Until then no favourites are gathered.
   */
  private var regionFetcher: FavoriteRegionsFilter? = null

  /**
   * Loaded once at construction; NAME is used when nothing is stored.
   */
  private var sorting: RegionsList.Sorting = RegionsList.loadSorting() ?: RegionsList.Sorting.NAME

  /**
   * Restored in showRegionDetails, flipped by toggleSortOrder, and applied to each sorter in
   * showSort.
   */
  private val ascending = AtomicBoolean(false)

  /**
   * Both stay -1 until showRegionDetails supplies the level range.
   */
  private var minLevel: Int = -1
  private var maxLevel: Int = -1

  private var searchString = ""

  /**
   * A blank search matches everything. Otherwise a region matches if the search text appears
   * anywhere in its name, ignoring case, so "ore" matches "Oredale"; a null name never matches.
   */
  private val searchPredicate: (RegionViewModel) -> Boolean = {
    searchString.isBlank() || it.regionName?.contains(searchString, ignoreCase = true) ?: false
  }

  private var pendingRegions: RegionsList = RegionsList()
  private var capturedRegions: RegionsList = RegionsList()
  private var otherRegions: RegionsList = RegionsList()
  private var favoriteRegions: RegionsList = RegionsList()

  override fun attachObserver(mvpView: MvpView?) {
    view = mvpView as RegionListView?
  }

  override fun onDestroyView() {
    view = null
  }

  /**
   * Runs only when the feature flag is on. It gathers favourites from the pending, captured and
   * other lists in that order, tags each with its type, and sends them in a single showSlice call.
   */
  private fun addFavoriteModels() {
    if (defaultValues != null && defaultValues!!.featureFavouriteRegions) {
      val regionsList = ArrayList<FavoriteRegionModel>()

      regionFetcher?.filterFavorites(pendingRegions.getItems().filterIsInstance<RegionViewModel>())?.map { FavoriteRegionModel(it, FavoriteRegionModel.Type.PENDING) }?.let {
        regionsList.addAll(it)
      }

      regionFetcher?.filterFavorites(capturedRegions.getItems().filterIsInstance<RegionViewModel>())?.map {
        FavoriteRegionModel(
          it,
          FavoriteRegionModel.Type.CAPTURED,
        )
      }?.let { regionsList.addAll(it) }

      regionFetcher?.filterFavorites(otherRegions.getItems().filterIsInstance<RegionViewModel>())?.map { FavoriteRegionModel(it, FavoriteRegionModel.Type.OTHER) }
        ?.let { regionsList.addAll(it) }

      view?.showSlice(regionsList, minLevel, maxLevel)
    }
  }

  private fun refreshView() {
    // layout mode: 6 with pending regions, 0 with captured ones, 7 otherwise
    val mode = when {
      pendingRegions.isEmpty().not() -> 6
      capturedRegions.isEmpty().not() -> 0
      else -> 7
    }

    view?.run {
      showEmpty()

      if (session != null) {
        val gameSession = session!!
        val windowStartTime = gameSession.getNextCycleCalculationWindowStartTime()
        val windowEndTime = gameSession.getNextCycleCalculationWindowEndTime()
        // The last argument is true when at least one captured region exists.
        setDateRange(windowStartTime, windowEndTime, !capturedRegions.isEmpty())
      }
      addFavoriteModels()

      // Each list is passed as a new RegionsList holding only the RegionViewModel items that match
      // the search; the captured call receives no maxLevel.
      showRegionsSorted(RegionsList(pendingRegions.filter { it is RegionViewModel && searchPredicate(it) }), sorting, mode, minLevel, maxLevel)

      showSortedRegions(RegionsList(capturedRegions.filter { it is RegionViewModel && searchPredicate(it) }), sorting, mode, minLevel)

      // Uses every parsed region, sorted by captured date, drops those without a date and keeps
      // the first three. The search is not applied, and the list is shown only when minLevel
      // equals maxLevel.
      val list = favoriteRegions.sortedCopy(RegionsList.Sorting.CAPTURED_DATE).filter { it.date != null }.take(3)
      if (list.isNotEmpty()) {
        if (minLevel == maxLevel) showSubList(list, minLevel, maxLevel)
      }

      showRegionPage(RegionsList(otherRegions.filter { it is RegionViewModel && searchPredicate(it) }), sorting, mode, minLevel, maxLevel)

      refresh()
    }
  }

  /**
   * Does nothing while no view is attached, so a sort chosen then is neither saved nor applied.
   * favoriteRegions is not re-sorted here.
   */
  override fun showSort(sort: RegionsList.Sorter) {
    sort.setAscending(ascending.get())
    if (view != null) {
      otherRegions = otherRegions.sortedCopy(sort)
      pendingRegions = pendingRegions.sortedCopy(sort)
      capturedRegions = capturedRegions.sortedCopy(sort)
      sorting = sort as RegionsList.Sorting
      RegionsList.Companion.saveSorting(sorting)
      refreshView()
    }
  }

  override fun showFilter(searchString: String) {
    // Lowercasing does not change the result, since matching ignores case anyway.
    this.searchString = searchString.lowercase(Locale.US)
    refreshView()
  }

  override fun toggleSortOrder() {
    // Saves the new direction, then re-sorts with the current sorting.
    val value = !ascending.get()
    ascending.set(value)
    RegionsList.saveSortingOrder(value)
    showSort(sorting)
  }

  override fun showRegionDetails(
    session: Session,
    defaultValues: DefaultValues,
    sharedPreferences: PreferenceStore,
    minLevel: Int,
    maxLevel: Int,
  ) {
    val player = session.player
    val database = session.database
    val regionMapDataManager = session.database.regionMapDataManager
    // Always uses captured mode, so only regions that have info in the Database take part.
    val regionParseHelper = RegionResponseParseHelper(player, database, regionMapDataManager, minLevel, maxLevel, RegionResponseParseHelper.MODE_CAPTURED)
    this.regionFetcher = FavoriteRegionsFilter(session, sharedPreferences)
    this.session = session
    this.defaultValues = defaultValues
    this.minLevel = minLevel
    this.maxLevel = maxLevel
    val pending = RegionsList()
    val captured = RegionsList()
    val other = RegionsList()
    // split the regions by status code: 2 to 6 pending, 0 captured, 1 and 7 other
    for (m in regionParseHelper.regions) {
      // A null status (a region without info) or a value not listed below puts the region in none
      // of the three lists, although it still goes into favoriteRegions.
      val status: Int? = m?.regionInfo?.status
      if (status == 2 || status == 3 || status == 4 || status == 5 || status == 6) {
        pending.addItem(m)
      } else if (status == 0) {
        captured.addItem(m)
      } else if (status == 7 || status == 1) {
        other.addItem(m)
      }
    }
    this.pendingRegions = pending
    this.capturedRegions = captured
    this.otherRegions = other
    // Replaces the existing list, so calling this again drops the earlier
    // regions.
    this.favoriteRegions = RegionsList()
    this.favoriteRegions.addAll(regionParseHelper.regions.getItems())
    // The saved direction must be set before showSort applies it to the sorter.
    ascending.set(RegionsList.loadSortingOrder())
    showSort(sorting)
  }
}
