/*
 * Shows a two-row section for one public habitat: a selectable row with its icon, name and
 * formatted points, followed by a fixed text row. Each row is a CellItem that supplies its own
 * binding, click handling, selectability and item value. The Section overrides just index into the
 * cellItems list built in init. Selecting a row calls that row's onClick, so only the habitat row
 * reaches the optional callback.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero

import app.callback2.ResultCallback
import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList

/**
 * Displays the habitat info without command buttons
 * Selecting the habitat cell notifies the optional callback.
 */
internal class HabitatInfoShortSection(
    private val habitat: PublicHabitat,
    private val onHabitatClick: ResultCallback<PublicHabitat>?
) : Section() {

    private val app = ResourceManager.getInstance()

    /**
     * Insertion order is display order; every override uses the row position directly as an index
     * here.
     */
    private val cellItems = LinkedList<CellItem>()

    init {
        // Rows are filled before the listener is set, and the listener indexes cellItems by
        // position, so only positions 0 and 1 are valid.
        this.populateCells()
        this.setSelectionListener { position: Int ->
            this@HabitatInfoShortSection.cellItems[position].onClick()
        }
    }

    private fun populateCells() {
        this.cellItems.add(HabitatItem())
        this.cellItems.add(FixedTextItem())
    }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        // Only the last row has its content turned off: with two rows, position 0 shows it and
        // position 1 hides it.
        val isLastCell = position >= this.cellItems.size - 1
        (cell as BaseCell).setContentVisible(!isLastCell, true)
        this.cellItems[position].bind(cell, context)
    }

    /**
     * Returns the habitat for row 0 and the text resource id for row 1.
     */
    override fun getItem(position: Int): Any {
        return this.cellItems[position].value
    }

    override fun headerResId(): Int {
        // The header title comes from the resources of the habitat's public type.
        return this.habitat.publicType.res.infoTitleRes()
    }

    override fun itemCount2(): Int {
        return this.cellItems.size
    }

    override fun cellClass(index: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "HabitatInfoShortSection"
    }

    override fun isItemSelectable(index: Int): Boolean {
        return cellItems[index].isSelectable
    }

    /**
     * isSelectable drives isItemSelectable, and value is what getItem returns for the row.
     */
    private abstract class CellItem(val isSelectable: Boolean) {
        abstract fun bind(cell: ICell, context: Context)

        abstract fun onClick()

        abstract val value: Any
    }

    private inner class HabitatItem : CellItem(true) {
        private val habitat: PublicHabitat = this@HabitatInfoShortSection.habitat

        override fun bind(cell: ICell, context: Context) {
            cell as MainCell
            cell.setImageRes(habitat.publicType.res.iconRes())
            cell.setTitle(habitat.getDisplayName())
            // Points are widened to Long and formatted with separators by ResourceManager.
            cell.setSubtitle(app.formatNumberWithSeparator(habitat.getPoints().toLong()))
        }

        override fun onClick() {
            // Without a callback, selecting the habitat row does nothing.
            if (onHabitatClick != null) {
                onHabitatClick.onResult(habitat)
            }
        }

        override val value: PublicHabitat
            get() = habitat
    }

    private class FixedTextItem : CellItem(false) {
        private val textResId = StringIds.v3

        override fun bind(cell: ICell, context: Context) {
            cell as MainCell
            cell.setSubtitleRes(context, StringIds.v3)
        }

        /**
         * The text row is not selectable, so its click handler is empty.
         */
        override fun onClick() {
        }

        override val value: Int
            get() = textResId
    }
}
