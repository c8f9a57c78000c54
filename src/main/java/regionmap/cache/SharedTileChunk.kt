/*
 * Fills a cache slot with an empty 8x8 block that holds no tiles or habitats, ignores putTile, and
 * only carries region data, a zoom level and an expiry time. Its key comes from
 * HabitatIndexer.tileKey of the given tile, not from the TileIndexer used by the other entries.
 * TileCache.putTile lets a real entry replace it.
 */
package regionmap.cache

import android.graphics.Rect
import app.habitat.map.HabitatIndexer
import app.habitat.map.TileData
import app.log.Logger
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapHabitatCanvas
import com.dorrefen.common.model.BkDeviceDate
import com.dorrefen.regionmap.RegionMapDataParser.Tile

/**
 * Transient cache entry used to stash a tile placeholder inside the cache.
 */
class SharedTileChunk(tileX: Int, tileY: Int, lifetimeSpan: Long) :
    MapHabitatCanvas {
    private var region: TileData? = null

    /**
     * Time at which this entry expires
     */
    private val expiryTime: Long
    private val key: Int

    override fun getKey(): Int = key

    /**
     * All instances share one all-null array, so every in-range lookup returns null.
     */
    private val tiles = EMPTY_TILES
    private val bounds: Rect

    override fun getBounds(): Rect = bounds

    /**
     * Key built from the block's top-left corner
     */
    private val cacheKey: String

    init {
        expiryTime = BkDeviceDate.now().time + lifetimeSpan

        key = HabitatIndexer.tileKey(tileX, tileY)

        val x = tileX - (tileX % 8)
        val y = tileY - (tileY % 8)

        bounds = Rect(x, y, x + 8, y + 8)
        this.cacheKey = "" + x + '_' + y
    }

    override fun getSelectionListener(): TileData? = region

    /**
     * Unlike HabitatTileChunk, assigning region data does not extend the expiry, which stays fixed
     * from construction.
     */
    override fun setSelectionListener(region: TileData?) {
        this.region = region
    }

    override fun getTile(x: Int, y: Int): Tile? {
        try {
            // Coordinates outside the 8x8 block throw here; the exception is logged and null is
            // returned instead of propagating.
            return tiles[x - bounds.left][y - bounds.top]
        } catch (e: ArrayIndexOutOfBoundsException) {
            Logger.tag("EmptyRegionsMapTile").log(e)
            return null
        }
    }

    override fun getHabitatAt(x: Int, y: Int): PublicHabitat? {
        return null
    }

    private var zoom: Int = 0

    override fun getZoom(): Int = zoom

    override fun setZoom(zoom: Int) {
        this.zoom = zoom
    }

    override fun isExpired(now: Long): Boolean {
        return expiryTime < now
    }


    override fun putTile(tileItem: Tile) {
    }

    /**
     * Shared/const data goes in here
     */
    companion object ChunkDefaults {
        /**
         * The default [Tile] data, as it's empty
         */
        private val EMPTY_TILES: Array<Array<Tile?>> = Array(8) { arrayOfNulls<Tile>(8) }
    }
}
