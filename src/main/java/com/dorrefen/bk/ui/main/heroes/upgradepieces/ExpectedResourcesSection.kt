/*
 * Shows one cell listing the expected amount for each piece quality, taken from a map of piece id
 * to amount. setSelectedPieces swaps in a new map and calls refresh so the section rebinds.
 * bindCell builds one value view per usable entry and passes them all to the ResourceCell.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import android.content.Context
import android.util.SparseIntArray
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import game.modifiers.LordsQuality
import ui.cells.ResourceCell

class ExpectedResourcesSection(private var resourceList: SparseIntArray) : SimpleSection() {

    fun setSelectedPieces(selectedPieces: SparseIntArray) {
        this.resourceList = selectedPieces
        refresh()
    }

    override fun cellClassOf() = ResourceCell::class.java

    override fun item() = resourceList

    override fun sectionName() = "ExpectedResourcesAmountSection"

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val resources = ArrayList<BkValuesView>()

        // Each key is looked up as a quality priority. Entries with no matching quality are
        // skipped, and so is every entry when context is null, so the cell can show fewer values
        // than the map holds.
        for (i in 0..resourceList.size() - 1) {
            val pieceId = resourceList.keyAt(i)
            val amount = resourceList.get(pieceId)
            val pieceQuality = LordsQuality.findByPriority(pieceId)

            if (pieceQuality != null && context != null) {
                val value = BkValuesView.ValueItem().setName2(context, pieceQuality.nameResId)
                        .setTextRes(amount).setIcon2(pieceQuality.drawable).inflateView(context)

                if (value != null) {
                    resources.add(value)
                }
            }
        }

        // When nothing could be built, the cell keeps whatever values it already had.
        if (resources.isNotEmpty()) {
            (cell as ResourceCell).setValues(*resources.toTypedArray())
        }
    }

    override fun headerResId(): Int = StringIds.expectedResourcesHeader
}
