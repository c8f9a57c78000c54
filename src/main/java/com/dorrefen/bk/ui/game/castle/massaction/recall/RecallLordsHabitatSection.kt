/*
 * A habitat section for the recall screen that renders every row as a RecallLordsSection. The base
 * HabitatSection gets the habitats, the selected ids and the check-change callback, plus two new
 * empty SparseArrays. After the base has bound a row, the lord entry at the same position is
 * attached to it, so the lords list is read by the habitat row index.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.content.Context
import android.util.SparseArray
import app.callback2.FormattedText
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.view.BkValuesView
import massaction2.HabitatSection

@Suppress("UNCHECKED_CAST")
class RecallLordsHabitatSection(
    habitats: List<*>,
    private val lords: List<*>,
    selectedHabitatIds: Set<*>,
    habitatCheckChangeAction: FormattedText<OwnedHabitat?, Boolean>,
) : HabitatSection(
    habitats,
    selectedHabitatIds,
    SparseArray<Any>(),
    SparseArray<Any>(),
    habitatCheckChangeAction
) {

    /**
     * Every position uses the same cell class, which bindCell relies on when it casts the cell.
     */
    override fun cellClass(position: Int): Class<*> {
        return RecallLordsSection::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // The base binding runs first; the lord view is added on top of it.
        super.bindCell(cell, position, context)

        val lordsSection = cell as RecallLordsSection
        // With a null context no lord view is added, and lords is not read; otherwise lords needs
        // an entry at every bound position.
        context?.let { ctx ->
            lordsSection.addLordView(ctx, lords[position] as BkValuesView.ValueItem)
        }
    }

    override fun sectionName(): String {
        return "RecallLordsHabitatSection"
    }

    companion object
}
