/*
 * Builds RegionMapTiles snapshots of the visible map area on an io thread and returns the latest
 * one to callers of getRegionBounds. Scroll callbacks and loads record a per-cell state in
 * ScreenTileState: 0 after a reset, 1 when scrolling ends, 2 while scrolling, and 3 once a
 * political model was found. needsRefresh combines these states with the loading flag to decide
 * whether getRegionBounds starts a new load. The caller gets the previous snapshot at once, and
 * the subscriber swaps in the new one when the load finishes. loadScreenTile asks the presenter
 * for a model per grid cell, and collectTiles turns each model cell into a ScreenItem, writing its
 * colour into the model's region grid.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors

import android.graphics.Rect
import androidx.core.content.ContextCompat
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.PublicHabitat
import app.support.GameSession
import app.habitat.map.HabitatColors
import habitat.state.HighlightedHabitats
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.log.Logger
import app.regionmap.render.PoliticalMapModel
import app.regionmap.render.RegionMapTiles
import app.regionmap.view.AllianceLookup
import regionsmap.RegionsMapPresenter
import java.util.concurrent.atomic.AtomicBoolean

class ScreenTileInteractor(
    private val regionsMapPresenter: RegionsMapPresenter,
    private val disposable: CompositeDisposable,
    private val context: GameSession
) : MapScrollListener {

    /**
     * Replaced whole by the load subscriber; onScrollStarted empties its lists in place.
     */
    private var screenTile: RegionMapTiles = RegionMapTiles()

    private val tileState = ScreenTileState()

    /**
     * True from subscription until the result arrives; while set, needsRefresh returns false, so
     * loads never overlap.
     */
    private val loading = AtomicBoolean(false)

    private val allianceLookup: AllianceLookup = AllianceLookup(context)

    private val paintHelper = HabitatColors(context)

    private val highlights = HighlightedHabitats(context.session)

    /**
     * Read once at construction; later changes to the default values are not seen.
     */
    private val paintRegions = GameSession2.getInstance().defaultValues.featureMapPaintingRegions

    private fun collectTiles(
        tiles: MutableList<RegionMapTiles.Tile>,
        labels: MutableList<RegionMapTiles.TileLabel>,
        model: PoliticalMapModel, x: Int, y: Int
    ) {

        // Each model covers a 64x64 block of units, so model (2, 1) starts at (128, 64).
        val baseX = x * 64
        val baseY = y * 64

        val castleIndex = PublicHabitat.Type.PublicType.CASTLE

        val habitatsToHighlight = highlights.highlightedHabitatIds
        val allianceToHighlight = highlights.highlightedAllianceIds

        val targetCellY = regionsMapPresenter.getSelectedY()
        val targetCellX = regionsMapPresenter.getSelectedX()
        val selectedRegionId = regionsMapPresenter.getSelectedRegionId()

        val screenItems = arrayListOf<RegionMapTiles.ScreenItem>()
        val grid = model.getRegionGrid(paintRegions)

        for (rowIndex in model.getBounds().top..model.getBounds().bottom) {
            for (index in model.getBounds().left..model.getBounds().right) {

                val tile = model.getTile(index, rowIndex)

                // Odd rows are shifted one unit right, giving a staggered layout: index=5, row=3
                // gives xi=11, yi=6. Index 33 wraps to xi=2, and xi and yi stay below 64.
                val xi = index % 32 * 2 + (rowIndex and 1)
                val yi = rowIndex % 32 * 2

                val cx = baseX + xi
                val cy = baseY + yi

                // A missing tile is looked up as region -1.
                val regionId = tile?.regionId ?: -1

                val alliance = allianceLookup.findForRegion(regionId)

                // colorRes stays -1 while disconnected, so bg falls back to opaque black and the
                // grid is not painted for label cells.
                var colorRes = -1
                if (context.session.isConnected) {
                    colorRes = HabitatColors.storageColorOf(context.session.player, alliance?.id ?: REGION_UNOWNED_ID)
                }

                val bg = if (colorRes != -1) {
                    ContextCompat.getColor(context, colorRes)
                } else {
                    0xFF000000.toInt()
                }

                val habitat = model.getHabitatAt(index, rowIndex)

                var habitatInfo: RegionMapTiles.ScreenItem.HabitatInfo? = null
                if (context.session.isConnected && habitat != null) {

                    // cellType 1 later drops the habitat alpha to 0x50; every other value keeps it
                    // opaque.
                    val cellType = HabitatColors.compareTile(model, index, rowIndex, selectedRegionId)

                    val colorFor = paintHelper.colorFor(
                        context.session.player,
                        habitatsToHighlight,
                        habitat,
                        allianceToHighlight,
                        targetCellY,
                        targetCellX,
                        cellType
                    )

                    val paint = paintHelper.getPaint(colorFor)

                    // The cell's color changed, so the model has to be redrawn.
                    if (model.getVisibilityFlags().firstOrNull() != true && grid?.get(xi)?.get(yi) != colorFor) {
                        model.refreshData()
                    }

                    // Written after the comparison, so the next pass compares against this colour.
                    grid?.get(xi)?.set(yi, colorFor)

                    val alphaValue = if (cellType == 1) 0x50 else 0xFF

                    habitatInfo = RegionMapTiles.ScreenItem.HabitatInfo(
                        habitat, colorFor, alphaValue,
                        PublicHabitat.Type.PublicType.fromId(habitat.count) ?: castleIndex,
                        paint
                    )
                } else {

                    // Cells without a drawable habitat either get a region label or, when the
                    // first visibility flag is true, have their wall cells marked in the grid.
                    val region = regionsMapPresenter.getCellRange(index, rowIndex)
                    if (region != null) {

                        val title = regionsMapPresenter.regionName(region.regionId)
                        labels.add(RegionMapTiles.TileLabel(cx, cy, title, alliance?.name))

                        if (colorRes != -1) {
                            grid?.get(xi)?.set(yi, bg)
                        }

                    } else if (tile != null) {
                        if ((tile.regionType == 0 || tile.regionWalls != 0) && model.getVisibilityFlags().firstOrNull() == true) {
                            markNeighbors(xi, yi, grid, tile.regionWalls)
                        }
                    }
                }

                // Every cell gets a ScreenItem, whichever branch ran.
                screenItems.add(RegionMapTiles.ScreenItem(cx, cy, tile, bg, habitatInfo))
            }
        }

        // One Tile per model, carrying the grid that was just updated.
        tiles.add(RegionMapTiles.Tile(baseX, baseY, screenItems, grid, model.getVisibilityFlags()))
    }

    private fun loadScreenTile(bounds: Rect): RegionMapTiles {

        val result = RegionMapTiles(Rect(bounds))
        val tiles: MutableList<RegionMapTiles.Tile> = arrayListOf()
        val hiddenTiles: MutableList<RegionMapTiles.Tile> = arrayListOf()
        val labelTiles: MutableList<RegionMapTiles.TileLabel> = arrayListOf()

        // Both ends of the bounds are inclusive, so (0, 0, 1, 1) visits four cells.
        for (y in bounds.top..bounds.bottom) {

            for (x in bounds.left..bounds.right) {

                val map = regionsMapPresenter.politicalTileAt(x, y)
                var canSchedule = false
                if (map == null) {
                    // When no model exists the presenter is asked to select the tile; the result
                    // is only logged.
                    canSchedule = regionsMapPresenter.selectRegionTile(x, y)
                } else {
                    tileState.setTileState(x, y, 3)
                }
                Logger.tag("ScreenTileInteractor").log("Should schedule update %s", canSchedule)
                map?.let { collectTiles(hiddenTiles, labelTiles, it, x, y) }
            }
        }

        result.tiles = tiles
        // The collected model tiles go to hiddenTiles and the labels to visibleTiles.
        result.hiddenTiles = hiddenTiles
        result.visibleTiles = labelTiles

        return result
    }

    override fun onScrollStarted() {
        // Clearing sets screen to null, so the next getRegionBounds sees a changed rect and
        // reloads unless a load is running.
        tileState.clear()
        screenTile.tiles = emptyList()
        screenTile.hiddenTiles = emptyList()
        screenTile.visibleTiles = emptyList()
    }

    override fun onScrollBy(x: Int, y: Int) {
        // Only cells created by the last resetTiles change state. If any cell is in state 2, the
        // canvas is reset.
        tileState.setTileState(x, y, 2)
        if (tileState.hasLoading()) {
            regionsMapPresenter.resetCanvas()
        }
    }

    override fun getRegionBounds(screenRect: Rect): RegionMapTiles {

        if (needsRefresh(screenRect)) {

            Logger.tag("ScreenTileInteractor").log("request screenTile %s", screenRect.toShortString())

            // With the doOnSubscribe placed after subscribeOn, the flag and tile reset run on the
            // calling thread before this method returns. The load itself runs on io.
            val loadObservable = Observable.fromCallable { loadScreenTile(screenRect) }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    loading.set(true)

                    if (screenRect != tileState.screen) {
                        // Resetting puts every cell back to 0, so cells whose model is found get
                        // state 3 again during the load.
                        tileState.resetTiles(screenRect)
                    }
                }

            val subscribe = loadObservable
                .subscribe {
                    loading.set(false)
                    this.screenTile = it
                    Logger.tag("ScreenTileInteractor").log("Loaded for screen %s", it.bounds?.toShortString())
                }

            // Disposing the caller's composite cancels any pending load.
            disposable.add(subscribe)
        }

        // This may still be the empty or older snapshot while a load is in flight.
        return screenTile
    }

    /**
     * With no cell in state 3, isIdle holds and every call reloads. After a load that found
     * models, with no scrolling and the same rect, no reload starts.
     */
    private fun needsRefresh(rect: Rect) = (tileState.isIdle() || tileState.hasLoading() || rect != tileState.screen) && !loading.get()

    override fun onScrollEnded(gridX: Int, gridY: Int) {
        // State 1 is neither 2 nor 3, so it counts toward idle and not toward loading.
        tileState.setTileState(gridX, gridY, 1)
    }

    class ScreenTileState {

        private var tiles = mutableListOf<TileState>()
        var screen: Rect? = null
            private set

        @Synchronized
        fun clear() {
            tiles.clear()
            screen = null
        }

        @Synchronized
        fun isIdle(): Boolean {
            // An empty list counts as idle.
            return tiles.isEmpty() || tiles.none { it.state == 3 }
        }

        @Synchronized
        fun hasLoading(): Boolean {
            return tiles.any { it.state == 2 }
        }

        @Synchronized
        fun resetTiles(screen: Rect) {
            // Copied so that later changes to the caller's Rect do not affect the comparison in
            // needsRefresh.
            this.screen = Rect(screen)

            tiles = mutableListOf()

            // Creates one entry per cell, both ends inclusive: (0, 0, 2, 1) gives 6 entries.
            for (y in screen.top..screen.bottom) {
                for (x in screen.left..screen.right) {
                    tiles.add(TileState(x, y, 0))
                }
            }
        }

        @Synchronized
        fun setTileState(x: Int, y: Int, state: Int) {
            // Linear search; unknown coordinates are ignored.
            tiles.firstOrNull { it.x == x && it.y == y }?.state = state
        }

        class TileState(val x: Int, val y: Int, var state: Int)
    }

    companion object {

        /**
         * Passed as the alliance id when a region has no alliance.
         */
        const val REGION_UNOWNED_ID = -1

        // Writes the marker value into the 2x2 cell block at (x, y); with flag 0x10 also into the cells left of it.
        private fun markNeighbors(x: Int, y: Int, grid: Array<IntArray?>?, flags: Int) {

            grid?.get(x)?.set(y, -33333333)

            // The upper bound is 64 on both axes; (x, y) itself is written unchecked.
            val xp = x + 1

            if (xp < 64) {
                grid?.get(xp)?.set(y, -33333333)
            }

            val yp = y + 1

            if (yp < 64) {
                grid?.get(x)?.set(yp, -33333333)
            }

            if (xp < 64 && yp < 64) {
                grid?.get(xp)?.set(yp, -33333333)
            }

            // Without bit 0x10, only the 2x2 block is marked.
            if ((flags and 0x10) == 0) return

            val xm = x - 1

            // Only the left side needs a lower-bound check, since right and down are checked
            // against 64.
            if (xm >= 0) {
                grid?.get(xm)?.set(y, -33333333)
            }

            if (xm >= 0 && yp < 64) {
                grid?.get(xm)?.set(yp, -33333333)
            }

        }
    }
}
