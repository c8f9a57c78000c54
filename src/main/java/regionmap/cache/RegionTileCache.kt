/*
 * Attaches newly loaded region data to cache entries already present at each region's top-left
 * corner. Regions with no matching entry are dropped, so no entries are created here.
 */
package regionmap.cache

import app.habitat.map.TileData
import app.habitat.map.TileIndexer
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapHabitatCanvas

/**
 * Cache of [CachedCanvas] for a map tile
 */
class RegionTileCache(tileQuadrantCalculator: TileIndexer, memoryInfo: LongArray) :
    TileCache(tileQuadrantCalculator, memoryInfo) {
    private val quadrantCalculator: TileIndexer

    init {
        quadrantCalculator = tileQuadrantCalculator
    }

    fun updateRegions(tileCollection: Collection<TileData>) {
        for (region in tileCollection) {
            val cell = cache[quadrantCalculator.index(region.bounds.left, region.bounds.top)] as MapHabitatCanvas?
            if (cell == null) {
                continue
            }
            // On a HabitatTileChunk this also extends its expiry to ten minutes from now.
            cell.selectionListener = region
        }
    }
}
