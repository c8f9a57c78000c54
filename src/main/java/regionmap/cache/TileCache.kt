/*
 * Adds placement rules on top of the app.habitat.map.TileCache base: an entry is stored only when
 * its key is empty or holds a SharedTileChunk, and the put override routes every generic insert
 * through that check. putTiles groups incoming tiles into HabitatTileChunk blocks with a
 * ten-minute lifetime, and applyZoom pushes a zoom level onto the entries covering a screen area.
 */
package regionmap.cache

import android.graphics.Rect
import app.habitat.map.Expirable
import app.habitat.map.TileIndexer
import canvascache.CachedCanvas
import com.dorrefen.regionmap.RegionMapDataParser.Tile
import java.util.concurrent.TimeUnit

/**
 * Cache of [CachedCanvas] for a map tile
 */
abstract class TileCache(tileQuadrantCalculator: TileIndexer, memoryInfo: LongArray) :
    app.habitat.map.TileCache(tileQuadrantCalculator, memoryInfo) {
    private val quadrantCalculator: TileIndexer

    init {
        quadrantCalculator = tileQuadrantCalculator
    }

    /**
     * Stores [data] only when its key is free or held by a [SharedTileChunk] placeholder
     */
    open fun putTile(data: CachedCanvas?) {
        val old = cache[data?.key]
        if (old == null || old is SharedTileChunk) {
            super.put(data)
        }
    }

    open fun putTiles(mapTiles: List<Tile>) {
        for (tile in mapTiles) {
            // A missing entry is created and stored before the tile is added, and an existing one
            // is reused, so later tiles of the same block land in it.
            var values = getTile(tile.x, tile.y) as CachedCanvas?
            if (values == null) {
                values = HabitatTileChunk(tile.x, tile.y, quadrantCalculator, EXPIRY_MILLIS)
                putTile(values)
            }
            values!!.putTile(tile)
        }
    }

    fun applyZoom(screenSize: Rect, zoom: Int) {
        // Both ranges are inclusive, so a Rect(0, 0, 2, 1) visits 3 x 2 = 6 coordinates;
        // coordinates that share an index set the same entry again.
        for (y in screenSize.top..screenSize.bottom) {
            for (x in screenSize.left..screenSize.right) {
                val data = cache[quadrantCalculator.index(x, y)] as CachedCanvas?
                data?.zoom = zoom
            }
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        val snap = cache.snapshot()
        for (entry in (snap as Map<*, *>).entries) {
            // Every cached value must be a CachedCanvas, or this cast throws.
            sb.append((entry.value as CachedCanvas).bounds.toString()).append('\n')
        }
        return sb.toString()
    }

    override fun put(value: Expirable?) {
        putTile(value as CachedCanvas?)
    }

    companion object CacheDefaults {
        /**
         * The duration to store each tile
         */
        private val EXPIRY_MILLIS = TimeUnit.MINUTES.toMillis(10)
    }
}
