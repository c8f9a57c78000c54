/*
 * Keeps 32x32 QuadrantTileBlock entries keyed by the indexer's index of quadrant coordinates, and
 * creates a block the first time a tile batch or habitat list arrives for it. Both update methods
 * are synchronized on the cache, so creating, storing and filling a block happen as one step.
 */
package regionmap.cache

import app.habitat.map.TileChunk
import app.habitat.map.TileIndexer
import app.regionmap.render.PoliticalMapModel
import com.dorrefen.regionmap.RegionMapDataParser.Tile

/**
 * Cache of [QuadrantTileBlock] for a map tile
 */
class BlockTileCache(tileQuadrantCalculator: TileIndexer, memoryInfo: LongArray) :
    TileCache(tileQuadrantCalculator, memoryInfo) {
    private val quadrantCalculator: TileIndexer

    init {
        quadrantCalculator = tileQuadrantCalculator
    }

    @Synchronized
    fun putTiles(mapTiles: List<Tile>, x: Int, y: Int) {
        // x and y name the quadrant, so every tile passed must fall inside that block's 32x32
        // area.
        var values = cache[quadrantCalculator.index(x, y)]
        if (values == null) {
            values = QuadrantTileBlock(x, y, quadrantCalculator)
            putTile(values)
        }
        for (tile in mapTiles) {
            (values as PoliticalMapModel).putTile(tile)
        }
    }

    @Synchronized
    fun updateEntries(tileCollection: Collection<TileChunk>) {
        for (quadrant in tileCollection) {
            var cell = cache[quadrant.key] as PoliticalMapModel?
            if (cell == null) {
                cell = QuadrantTileBlock(quadrant.chunkX, quadrant.chunkY, quadrantCalculator)
                putTile(cell)
            }
            cell!!.setHabitats(quadrant.infos)
        }
    }
}
