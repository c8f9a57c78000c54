package app.regionmap.render

import android.graphics.Paint
import android.graphics.Rect
import app.habitat.map.HabitatInfo
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.regionmap.RegionMapDataParser

/**
 * The political map's on-screen content for one visible tile rect: the drawn tiles, the hidden
 * tiles (drawn under the overlay) and the region labels.
 */
class RegionMapTiles(val bounds: Rect = Rect()) {
    var tiles: List<Tile> = emptyList()
    var hiddenTiles: List<Tile> = emptyList()
    var visibleTiles: List<TileLabel> = emptyList()

    /**
     * One 64x64 cell block of the map, placed at (tileXInCanvas, tileYInCanvas). The diplomacy
     * matrix holds each cell's border color; it is worked out again while the first visibility
     * flag is not set.
     */
    class Tile(
        val tileXInCanvas: Int,
        val tileYInCanvas: Int,
        val screenItems: List<ScreenItem>,
        val diplomacyMatrix: Array<IntArray>?,
        visibilityFlags: Array<Boolean>
    ) {
        var isShouldCalculateDiplomacyMatrix: Boolean = visibilityFlags.firstOrNull() != true
            private set

        /** The matrix is worked out: later frames only replay it. */
        fun resetShouldCalculateDiplomacyMatrix() {
            isShouldCalculateDiplomacyMatrix = false
        }
    }

    /** A region label at cell (x, y). */
    class TileLabel(val x: Int, val y: Int, val title: String?, val allianceName: String?)

    /** One map cell at (x, y): its tile data, background color and the habitat on it, if any. */
    class ScreenItem(
        val x: Int,
        val y: Int,
        val tile: RegionMapDataParser.Tile?,
        val relationshipColor: Int,
        val habitat: HabitatInfo?
    ) {
        /** The habitat drawn on a cell: its color and alpha, its icon type and its paint. */
        class HabitatInfo(
            val habitatModel: app.habitat.map.HabitatInfo,
            val color: Int,
            val alpha: Int,
            val type: PublicHabitat.Type.PublicType,
            val paint: Paint?
        )
    }
}
