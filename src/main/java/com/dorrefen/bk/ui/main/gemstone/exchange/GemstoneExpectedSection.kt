/*
 * Renders the selected resource amounts as a single ResourceCell: each entry of the sparse
 * id-to-amount array becomes a value view with the icon of the matching resource. updateSelection
 * swaps in a new array and refreshes the section.
 */
package com.dorrefen.bk.ui.main.gemstone.exchange

import android.content.Context
import android.util.SparseIntArray
import ui.cells.ResourceCell
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import app.model.collections.GameResourceList
import app.section.SimpleSection
import app.support.StringIds

internal class GemstoneExpectedSection(
    private val resourcesList: GameResourceList,
    private var resourceList: SparseIntArray) : SimpleSection() {

    fun updateSelection(selectedPieces: SparseIntArray) {
        this.resourceList = selectedPieces
        refresh()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val values = ArrayList<BkValuesView>()
        (0 until resourceList.size()).forEach {
            val resource = resourceList.keyAt(it)
            val amount = resourceList[resource]
            (resourcesList.findById(resource) as GameResource?)?.let { gameResource ->
                context?.let { ctx ->
                    BkValuesView.ValueItem()
                            .setTextRes(amount)
                            .setIcon2(gameResource.iconId)
                            .inflateView(ctx)
                    }?.let { values.add(it) }
            }
        }
        // When no views were built, setValues is not called and the cell is left untouched.
        if (values.isNotEmpty()) {
            (cell as ResourceCell).setValues(*values.toTypedArray())
        }
    }

    /**
     * Returns the current selection array, which updateSelection replaces.
     */
    override fun item(): Any = resourceList

    override fun cellClassOf(): Class<*> = ResourceCell::class.java

    override fun headerResId(): Int = StringIds.gemstoneExpectedHeader

    override fun sectionName(): String {
        return "GemstoneExpectedSection"
    }

    companion object
}
