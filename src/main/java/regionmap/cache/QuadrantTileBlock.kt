package regionmap.cache

import android.graphics.Rect
import app.habitat.map.HabitatInfo
import app.habitat.map.TileIndexer
import app.regionmap.render.PoliticalMapModel
import com.dorrefen.regionmap.RegionMapDataParser.Tile

/**
 * A 32x32 block of map tiles cached together with the habitats and the region grid of its quadrant
 */
class QuadrantTileBlock(
    private val tileX: Int,
    private val tileY: Int,
    private val quadrantCalculator: TileIndexer
) : PoliticalMapModel {
    /**
     * Habitats in this quadrant
     */
    private var entries: Array<HabitatInfo>? = null

    private var gridData: Array<IntArray?>? = null
    private val tiles: Array<Array<Tile?>>
    /**
     * A single-element array holding true means the block still needs redrawing.
     */
    private var dirtyFlags: Array<Boolean?> = arrayOfNulls<Boolean>(1)
    private val bounds: Rect

    override fun getBounds(): Rect = bounds

    override fun getKey(): Int = quadrantCalculator.index(tileX, tileY)

    private var zoom: Int

    override fun getZoom(): Int = zoom

    override fun setZoom(zoom: Int) {
        this.zoom = zoom
    }
    private val cacheKey: String

    init {
        tiles = Array(32) { arrayOfNulls<Tile>(32) }
        zoom = -1
        dirtyFlags[0] = true
        // tileX and tileY count quadrants, so quadrant 2 covers tiles 64 to 95.
        val left = tileX * 32
        val top = tileY * 32
        // The right and bottom edges are inclusive here, unlike the exclusive 8x8 chunk bounds.
        bounds = Rect(left, top, left + 32 - 1, top + 32 - 1)
        cacheKey = "" + left + '_' + top

    }

    /**
     * Creates the 64x64 grid on the first request that allows it
     */
    override fun getRegionGrid(allocate: Boolean): Array<IntArray?>? {
        // Callers passing false get null until some caller allocates, so reads never allocate.
        if (gridData == null && allocate) {
            gridData = Array<IntArray?>(64) { IntArray(64) }
        }
        return gridData
    }

    override fun getTile(x: Int, y: Int): Tile? {
        return tiles[x - bounds.left][y - bounds.top]
    }

    override fun putTile(tileItem: Tile) {
        val tileX = tileItem.x - bounds.left
        val tileY = tileItem.y - bounds.top

        tiles[tileX][tileY] = tileItem
    }

    override fun getVisibilityFlags(): Array<Boolean?> {
        return dirtyFlags
    }

    /**
     * A block keeps no lifetime of its own, so it never expires; the cache evicts it by size.
     */
    override fun isExpired(now: Long): Boolean = false

    override fun refreshData() {
        // The flag is set in the same array, so callers holding the flags array see the reset.
        dirtyFlags[0] = true
    }

    override fun getHabitatAt(x: Int, y: Int): HabitatInfo? {
        if (entries != null) {
            for (entry in entries!!) {
                // Matches habitats by a linear scan comparing x with items and y with color.
                if (entry.level == x && entry.color == y) {
                    return entry
                }
            }
        }
        return null
    }

    override fun setHabitats(habitats: Array<HabitatInfo>?) {
        entries = habitats
    }
}
