/*
 * Builds a list section of two fixed rows: a checkbox row for the queue-only choice and a header
 * row. Each row is a SectionItem that binds its own MainCell, and the section forwards binding and
 * item lookup by row index. Checkbox changes go to the ResultCallback given at construction.
 */
package ui.upgrade

import android.content.Context
import app.support.StringKeys
import app.callback2.ResultCallback
import app.section.Section
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

internal class FreeUpgradeQueueSection(queueOnly: Boolean, freeUpgradesCheckListener: ResultCallback<Boolean>) : Section() {

    private val items = ArrayList<SectionItem>()

    init {
        // Insertion order fixes the row order: row 0 is the checkbox, row 1 the header.
        items.add(FreeUpgradeCheckItem(queueOnly, freeUpgradesCheckListener))
        items.add(QueueHeaderItem())
    }

    private interface SectionItem {
        val item: Any
        fun bindCell(headerCell: ICell, position: Int, context: Context?)
    }

    override fun bindCell(cell: ICell, forRow: Int, context: Context?) {
        items[forRow].bindCell(cell, forRow, context)
        (cell as BaseCell).setContentVisible(forRow < itemCount2() - 1, false)
    }

    override fun cellClass(position: Int): Class<*> {
        // Every row uses MainCell, which the casts in the items' bindCell rely on.
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "FreeUpgradeQueueSection"
    }

    override fun itemCount2(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position].item
    }

    private class QueueHeaderItem : SectionItem {

        override val item: Int
            get() = StringKeys.queueHeaderText

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            (cell as MainCell).setSubtitleRes(context, StringKeys.queueHeaderText, null)
        }
    }

    private class FreeUpgradeCheckItem(private val queueOnly: Boolean, private val listener: ResultCallback<Boolean>) : SectionItem {

        /**
         * Joins the string key with the current flag.
         */
        override val item: Any
            get() = StringUtils.getJoinedString(StringKeys.freeUpgradeQueueOnly, queueOnly)

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            val c = cell as MainCell
            c.setTitleRes(context, StringKeys.freeUpgradeQueueOnly)
            // The checkbox starts from the value given at construction; later changes go only to
            // the listener.
            cell.setCheckBox(queueOnly, listener)
        }
    }

    companion object
}
