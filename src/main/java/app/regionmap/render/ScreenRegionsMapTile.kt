/*
 * Holds what the region map renderer draws: a list of tiles, the screen items currently visible
 * and the labels of hidden tiles, each list replaced as a whole. A Tile groups its screen items
 * with an optional diplomacy matrix and a flag saying whether that matrix still needs to be
 * calculated. Equality of tiles and items is based on their content, so two separately built
 * instances with the same data compare equal.
 */
package app.regionmap.render

import android.graphics.Paint
import android.graphics.Rect
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.regionmap.RegionMapDataParser
import java.util.Arrays

/**
 * Container for list of tiles (Regions) to render.
 */
class ScreenRegionsMapTile(val bounds: Rect? = null) {
    internal var tiles = listOf<Tile>()
    internal var visibleTiles = listOf<ScreenItem>()
    internal var hiddenTiles = listOf<TileLabel>()


    /**
     * shouldCalculateDiplomacyMatrix is an array so the flag can change although the property is a
     * val; only its first slot is ever read or written.
     */
    internal class Tile(
            val tileXInCanvas: Int,
            val tileYInCanvas: Int,
            val screenItems: List<ScreenItem>,
            val diplomacyMatrix: Array<IntArray>?,
            val shouldCalculateDiplomacyMatrix: Array<Boolean?>) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Tile

            if (screenItems != other.screenItems) return false
            // Arrays are compared with contentDeepEquals because == on arrays compares references.
            // Canvas position and the flag are left out of equality, matching hashCode below.
            if (diplomacyMatrix != null) {
                if (other.diplomacyMatrix == null) return false
                if (!diplomacyMatrix.contentDeepEquals(other.diplomacyMatrix)) return false
            } else if (other.diplomacyMatrix != null) return false

            return true
        }

        override fun hashCode(): Int {
            var result = screenItems.hashCode()
            result = 31 * result + (diplomacyMatrix?.contentDeepHashCode() ?: 0)
            return result
        }

        fun resetShouldCalculateDiplomacyMatrix() {
            shouldCalculateDiplomacyMatrix[0] = false
        }

        // A null first slot counts as false here, and first() throws NoSuchElementException if the
        // array is empty.
        fun isShouldCalculateDiplomacyMatrix(): Boolean {
            return shouldCalculateDiplomacyMatrix.first() == true
        }

        override fun toString(): String {
            return "Tile(tileXInCanvas=$tileXInCanvas, tileYInCanvas=$tileYInCanvas, " +
                    "screenItems=$screenItems, diplomacyMatrix=${Arrays.toString(diplomacyMatrix)}, " +
                    "shouldCalculateDiplomacyMatrix=${Arrays.toString(shouldCalculateDiplomacyMatrix)})"
        }
    }

    internal class ScreenItem(
            val x: Int,
            val y: Int,
            val tile: RegionMapDataParser.Tile?,
            val relationshipColor: Int,
            val habitat: HabitatInfo?) {

        class HabitatInfo(
                val habitatModel: app.habitat.map.HabitatInfo?,
                val x: Int,
                val y: Int,
                val type: PublicHabitat.Type.PublicType?,
                val paint: Paint?)

        /**
         * All five fields decide equality. HabitatInfo declares no equals, so the habitat fields
         * match only when both are null or both are the same instance.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScreenItem) return false

            if (x != other.x) return false
            if (y != other.y) return false
            if (tile != other.tile) return false
            if (relationshipColor != other.relationshipColor) return false
            if (habitat != other.habitat) return false

            return true
        }

        override fun hashCode(): Int {
            var result = x
            result = 31 * result + y
            result = 31 * result + (tile?.hashCode() ?: 0)
            result = 31 * result + relationshipColor
            result = 31 * result + (habitat?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ScreenItem(x=$x, y=$y, tile=$tile, relationshipColor=$relationshipColor, habitat=$habitat)"
        }

    }

    internal class TileLabel(
            val x: Int,
            val y: Int,
            val name: String,
            val description: String?
    )
}
