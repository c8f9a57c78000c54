/*
 * A single resource cell that lists, for each resource in the habitat map, its icon and its amount
 * against its capacity. Every bind rebuilds the value items from the current maps, so a new
 * selection passed to setSelectedResources shows up on the next bind without rebuilding the
 * section. Resource ids that the game resource list cannot resolve are skipped.
 */
package app.sections3

import android.content.Context
import android.util.SparseIntArray
import app.model.collections.GameResourceList
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import game.text.TextFormats
import ui.cells.ResourceCell
import java.util.Locale

internal class BankStorageSection(
        private val gameResourceList: GameResourceList,
        private val resourceList: HabitatResourceMap
) : SimpleSection() {

    /**
     * Value items for the one cell; cleared at the start of each build so repeated binds do not
     * pile up duplicates.
     */
    private val items = ArrayList<BkValuesView.ValueItem>(0)
    /**
     * Per-resource extra amounts keyed by resource id; a missing key reads as 0 from
     * SparseIntArray, so unselected resources add nothing.
     */
    private var selectedResources = SparseIntArray(0)

    fun setSelectedResources(selectedResources: SparseIntArray) {
        this.selectedResources = selectedResources
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val valuesCell = iCell as ResourceCell
        buildCells()
        if (context != null) {
            // Views are inflated only when a context exists; without one the items are still built
            // but the cell is left untouched.
            valuesCell.setValues(*items.map { it.inflateView(context) }.toTypedArray())
        }
    }

    override fun cellClassOf(): Class<*> {
        return ResourceCell::class.java
    }

    override fun item(): Any? {
        return resourceList
    }

    override fun headerResId(): Int {
        return StringIds.B6
    }

    private fun buildCells() {
        items.clear()
        val resourceManager = ResourceManager.getInstance()
        var resource: GameResource?
        for (j in 0..resourceList.size() - 1) {
            val resourceID = resourceList.getKeyAt(j)
            resource = gameResourceList.findById(resourceID) as GameResource?
            if (resource != null) {
                // A null identifier becomes an empty name, giving the drawable lookup key "_icon".
                val resourceTypeName = (resource.identifier ?: "").lowercase(Locale.getDefault())
                val imageRes = resourceManager.getDrawableId("${resourceTypeName}_icon")
                // stored amount plus the amount currently selected for this resource
                val resourceAmount = resourceList.getResourceAt(j).amount + selectedResources.get(resourceID)
                val resourceCapacity: Int = resourceList.getResourceAt(j).capacity
                // The warning color is used once the amount reaches or passes capacity (950 of 950
                // counts as full); the normal one only while strictly below it.
                val belowCapacity = resourceAmount < resourceCapacity
                val valueItem = BkValuesView.ValueItem()
                        .setIcon2(imageRes)
                        .setText2(TextFormats.formatStringPairAlt(resourceManager.formatNumberWithSeparator(resourceAmount.toLong()),
                                resourceManager.formatNumberWithSeparator(resourceCapacity.toLong()))
                        )
                        .setHighlighted(belowCapacity)
                items.add(valueItem)
            }
        }
    }

    override fun sectionName(): String {
        return "BankStorageSection"
    }
}
