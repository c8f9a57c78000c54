/*
 * Shows one map region in a detail list view: the region is looked up in the session database,
 * kept with its alliance, country, favorite flag and control sorting, and redrawn by
 * refreshDetails. showRegion must run first, because it sets the lateinit session, gameModel and
 * defaultValues that every later call reads. It then either fetches alliance building data on a
 * scheduler (prepareResources) or goes straight to showControls. showControls sorts the region's
 * controls and redraws only while a view is attached. onDestroyView detaches the view and disposes
 * pending subscriptions.
 */
package com.dorrefen.bk.ui.game.alliance.regions.detail

import rxutil.DisposableUtils
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.game.alliance.regions.FavoriteRegionsFilter
import com.dorrefen.bk.ui.game.alliance.regions.RegionResponseParseHelper
import com.dorrefen.bk.view.BkValuesView
import dialog.DialogArgs
import app.model.collections.GameModel
import app.log.Logger
import mvp.MvpView
import regions.RegionViewModel
import app.support.StringIds
import io.reactivex.disposables.CompositeDisposable
import app.errors.SchedulerProvider
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class RegionDetailsPresenter(private val schedulerProvider: SchedulerProvider) : RegionDetailView {
    //region Inner classes
    companion object

    /**
     * One row for showCountries; rows built from the country list carry buildingId -1 because they
     * have no building.
     */
    data class DetailHolder(
        val buildingId: Int,
        val posterResId: Int,
        val title: CharSequence?,
        val subtitle: CharSequence?
    ) {
        /**
         * Used for country rows: buildingId becomes -1 and subtitle null.
         */
        constructor(posterResId: Int, title: CharSequence?) : this(-1, posterResId, title, null)
    }
    //endregion

    //region Properties

    private var view: RegionDetailListView? = null

    private var region: RegionViewModel? = null
    private lateinit var session: Session
    private lateinit var gameModel: GameModel
    private lateinit var defaultValues: DefaultValues
    private var regionCountry: RegionCountry? = null

    private var buildingResources: AllianceBuildingUtils.AllianceBuildingData? = null
    /**
     * Null until showRegion creates it, so a prepareResources call before that adds nothing.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Mirrors the favorite state of the region: it is read from isFavorite in showRegion and
     * overwritten by setLoading.
     */
    private var treasuryVisible = false
    private var treasuryChecker: FavoriteRegionsFilter? = null
    private var regionInfo: Alliance? = null
    private var controlsList: RegionControlsList? = null
    private var sorting: RegionControlsList.Sorting =
        RegionControlsList.loadSorting()
    /**
     * Loaded from the stored order in showRegion and flipped by toggleSortOrder; showControls
     * copies it into each sorter.
     */
    private val ascending = AtomicBoolean(true)

    //endregion

    //region Private methods
    private fun refreshDetails() {
        val items: MutableList<BkValuesView.ValueItem> = LinkedList()
        var detailHolders: MutableList<DetailHolder> = LinkedList()

        // Status 0 or 3 lists neighbour buildings, status 2 with known info lists nothing, and any
        // other case, including null info, lists countries.
        when {
            region?.regionInfo?.status == 0 || region?.regionInfo?.status == 3 -> {
                region?.regionInfo?.neighbours?.forEach { neighbourId ->
                    val neighbour = gameModel.regionBuildings.findById(neighbourId) as RegionBuilding?
                    view?.buildBuildingList(neighbour, gameModel)?.forEach { r ->
                        items.add(r)
                        // A value row is still added when the neighbour id is not found, but no
                        // DetailHolder is made for it.
                        neighbour?.let { building ->
                            detailHolders.add(DetailHolder(building.id, building.resolvedValue, building.getName(), r.text))
                        }
                    }
                }
            }
            region?.regionInfo != null && region?.regionInfo?.status == 2 -> {
                // Do nothing for this case
            }
            else -> {
                region?.regionIds?.let { regionId ->
                    view?.buildCountryList(regionId, gameModel)?.forEach { valueItem ->
                        items.add(valueItem)
                        detailHolders.add(
                            DetailHolder(
                                valueItem.iconRes,
                                valueItem.text
                            )
                        )
                    }
                }
            }
        }

        // With the improvement flag set, the rows are shown through showCountries instead, so the
        // values block gets null.
        val regionValues = if (defaultValues.featureRegionDetailImprovement) null else HabitatBuilding(items)

        // Nothing is drawn while no region is loaded.
        region?.let {
            // The view is cleared first because this method runs again on every sort change;
            // without it, rows would pile up.
            view?.clear()
            view?.clearItems()
            view?.showRegionList(it, treasuryVisible, regionValues)
            regionInfo?.let { alliance ->
                view?.showAlliance(alliance)
            }

            if (defaultValues.featureRegionDetailImprovement) {
                view?.showCountries(detailHolders)
            }

            view?.showRegionPanel(it)
            regionCountry?.let { country ->
                view?.showCountry(country)
            }

            view?.showBuildingSelection(it, buildingResources)
            view?.sortControls(it, sorting, controlsList)

            if (defaultValues.featureRegionBiggestPlayers) {
                // A missing name becomes an empty title argument, not null.
                val regionName = it.regionName.orEmpty()
                val title = DialogArgs(StringIds.biggestPlayersTitle, regionName)
                view?.showRegionControls(title, it.specialControls, it.regionInfo?.points)
            }

            view?.refresh()
        }
    }

    private fun prepareResources() {
        DisposableUtils.clear(disposables)
        // The result is observed on the main scheduler before it touches the view. On success, the
        // data is stored and showControls reruns with the current sorting, so the building
        // selection is drawn with it. On error, a non-null throwable goes to the view and is
        // logged.
        disposables?.add(
            AllianceBuildingUtils.getAllianceBuildingData(
                session, gameModel, schedulerProvider
            )
                .observeOn(schedulerProvider.main())
                .subscribe(
                    { buildingData: AllianceBuildingUtils.AllianceBuildingData ->
                        buildingResources = buildingData
                        showControls(sorting)
                    },
                    { throwable: Throwable? ->
                        throwable?.let { view?.onFailure(it) }
                        Logger.tag("RegionDetailsPresenter").e(throwable)
                    })
        )
    }

    //endregion

    //region RegionDetailView
    override fun setLoading(loading: Boolean) {
        // The loading flag is stored as the favorite state of the current region; -1 is passed
        // when no region is loaded.
        treasuryChecker?.setFavorite(loading, region?.id ?: -1)
        treasuryVisible = loading
    }

    override fun showRegion(
        bkSession: Session,
        worldGameRulesCenter: GameSession2,
        sharedPreferences: PreferenceStore,
        regionId: Int,
        coordsX: Int,
        coordsY: Int
    ) {
        // The old composite is disposed and replaced, so a fetch started for a previous region
        // cannot write into this one.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()

        this.session = bkSession
        gameModel = worldGameRulesCenter.gameState
        defaultValues = worldGameRulesCenter.defaultValues

        // The model is the entry with regionId in the parser's regions, or null if absent; later
        // steps then skip through safe calls.
        region = RegionResponseParseHelper(
            session.player,
            session.database,
            session.database.regionMapDataManager,
            coordsX,
            coordsY,
            2,
            regionId
        ).regions.findById(regionId) as RegionViewModel?

        regionCountry = session.database.regionCountries.find { regionCountry ->
            regionCountry.regionInfos.any { it.id == regionId }
        }

        region?.let {
            view?.showTitle(it.id, it.regionName.orEmpty())
        }

        // The alliance is looked up by the region info's regionId, falling back to -1 when there
        // is no info.
        regionInfo = bkSession.database.getAlliance(region?.regionInfo?.regionId ?: -1)
        ascending.set(RegionControlsList.loadSortingOrder())

        treasuryChecker = FavoriteRegionsFilter(bkSession, sharedPreferences).also {
            treasuryVisible = it.isFavorite(regionId)
        }

        // With the treasury-level feature on, controls are first shown from prepareResources,
        // after the building data arrives.
        if (defaultValues.featureEventBuildingTreasuryLevel) {
            prepareResources()
        } else {
            showControls(sorting)
        }
    }

    /**
     * Flips the order, stores it, and re-sorts with the current sorter.
     */
    override fun toggleSortOrder() {
        ascending.set(!ascending.get())
        RegionControlsList.saveSortingOrder(ascending.get())
        showControls(sorting)
    }

    override fun onDestroyView() {
        view = null
        DisposableUtils.dispose(disposables)
    }

    /**
     * The ascending flag is copied into the sorter before sorting. With no view attached, nothing
     * is sorted, stored or drawn.
     */
    override fun showControls(sorting: RegionControlsList.Sorter) {
        sorting.setAscending(ascending.get())

        if (view != null) {
            controlsList = region?.controls?.sortedCopy(sorting)
            // The argument must be a RegionControlsList.Sorting; the cast throws for any other
            // Sorter.
            this.sorting = sorting as RegionControlsList.Sorting
            RegionControlsList.saveSorting(this.sorting)
            refreshDetails()
        }
    }

    fun setView(view: RegionDetailListView?) {
        this.view = view
    }

    override fun attachObserver(view: MvpView?) {
       // Null passes through, but a view of any other type makes the cast throw.
       setView(view as RegionDetailListView?)
    }
}
