/*
 * Holds one 8x8 block of tiles together with the region data covering it, aligned to multiples of
 * 8 so that any tile in the block maps to the same bounds and key. Tiles are stored and read by
 * their offset from the block's top-left corner, while habitats come from the attached region
 * data. The entry expires at its creation time plus its lifetime, and each new region assignment
 * moves that to ten minutes from now.
 */
package regionmap.cache

import android.graphics.Rect
import app.habitat.map.TileData
import app.habitat.map.TileIndexer
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapHabitatCanvas
import com.dorrefen.common.model.BkDeviceDate
import com.dorrefen.regionmap.RegionMapDataParser.Tile
import java.util.concurrent.TimeUnit

/**
 * An 8x8 block of map tiles cached together with the region data that covers it.
 * Setting the region data keeps the entry for another 10 minutes.
 */
class HabitatTileChunk(
    tileX: Int,
    tileY: Int,
    tileQuadrantCalculator: TileIndexer,
    lifetimeSpan: Long
) : MapHabitatCanvas {
    private val quadrantCalculator: TileIndexer

    override fun getKey(): Int = quadrantCalculator.index(bounds.left, bounds.top)

    private val bounds: Rect

    override fun getBounds(): Rect = bounds

    /**
     * Region data covering this block
     */
    private var region: TileData? = null

    /**
     * Time at which this entry expires
     */
    private var expiryTime: Long

    /**
     * Tiles of this block, indexed by x then y
     */
    private val tiles: Array<Array<Tile?>>

    /**
     * Key built from the block's top-left corner
     */
    private val cacheKey: String

    init {
        quadrantCalculator = tileQuadrantCalculator
        expiryTime = BkDeviceDate.now().time + lifetimeSpan
        tiles = Array(8) { arrayOfNulls<Tile>(8) }

        // Rounds down to the block corner: tileX 13 gives 13 - 5 = 8, so the bounds run from 8 to
        // 16, with right and bottom one past the last tile.
        val x = tileX - (tileX % 8)
        val y = tileY - (tileY % 8)

        bounds = Rect(x, y, x + 8, y + 8)
        cacheKey = "" + x + '_' + y
    }

    override fun getSelectionListener(): TileData? = region

    override fun setSelectionListener(r: TileData?) {
        expiryTime = BkDeviceDate.now().time + TimeUnit.MINUTES.toMillis(10)
        region = r
    }

    private var zoom = -1

    override fun getZoom(): Int = zoom

    override fun setZoom(zoom: Int) {
        this.zoom = zoom
    }

    override fun getHabitatAt(x: Int, y: Int): PublicHabitat? {
        val left = bounds.left
        val top = bounds.top
        val tileX = x - left
        val tileY = y - top
        val chunk = selectionListener
        if (chunk != null) {
            val infos = chunk.habitats
            if (infos != null) {
                // Region habitats are indexed by row then column, the reverse of the tiles array.
                val quadrant = infos.get(tileY)
                if (quadrant != null) {
                    return quadrant.get(tileX)
                }
            }
        }
        return null
    }

    override fun getTile(x: Int, y: Int): Tile? {
        val tileX = x - bounds.left
        val tileY = y - bounds.top
        return tiles[tileX][tileY]
    }


    override fun putTile(tileItem: Tile) {
        val tileX = tileItem.x - bounds.left
        val tileY = tileItem.y - bounds.top
        // A tile outside the block gives an offset outside 0..7, and the array access throws.
        tiles[tileX][tileY] = tileItem
    }

    override fun isExpired(now: Long): Boolean {
        // The comparison is strict, so at exactly expiryTime the entry still counts as live.
        return expiryTime < now
    }

}
