/*
 * Builds a list section with one row that shows the subscriptions title, an optional count
 * subtitle and an icon, and runs the supplied action on tap. Rows sit in a private list indexed by
 * position for binding, item lookup, count and clicks. The selection listener set in init forwards
 * each click to the row at that position.
 */
package com.dorrefen.bk.ui.main.gameoptions

import android.content.Context
import androidx.annotation.StringRes
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

internal class SubscriptionsSection(
    count: Int,
    onClickAction: Action
) : Section() {

    companion object SubscriptionSectionCompanion

    private val rows = ArrayList<SubscriptionSectionRow>()

    init {
        // The count is fixed when the section is built; the row has no way to change it later, so
        // a new count needs a new section.
        rows.add(SubscriptionItemRow(count, onClickAction))
        setSelectionListener { position -> handleClick(this, position) }
    }

    private fun handleClick(section: SubscriptionsSection, position: Int) {
        section.rows[position].onClick()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        rows[position].bindCell(cell, position, context)
    }

    override fun getItem(position: Int) = rows[position].value

    @StringRes
    override fun headerResId() = StringIds.subscriptionsHeader

    override fun itemCount2() = rows.size

    override fun cellClass(position: Int) = MainCell::class.java

    override fun sectionName() = "SubscriptionsSection"


    private interface SubscriptionSectionRow {
        val value: Any
        fun bindCell(cell: ICell, position: Int, context: Context?)
        fun onClick()
    }

    private class SubscriptionItemRow constructor(
        private val count: Int, private val onClickAction: Action
    ) : SubscriptionSectionRow {
        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            // Safe only because cellClass returns MainCell for every position; another cell type
            // would throw ClassCastException.
            val cellItem = cell as MainCell
            cellItem.setImageRes(DrawableIds.subscriptionsIcon)
            cellItem.setTitleRes(context, StringIds.subscriptionsTitle)
            // Only a positive count adds the subtitle: a count of 3 shows the formatted count
            // under the title, while 0 or a negative value shows the title alone.
            if (count > 0)
                cellItem.setSubtitleFormatted(context, StringIds.subscriptionsCountFormat, count)
            cellItem.setContentVisible(false, false)
        }

        /**
         * The item value always includes the count, even when the count is not positive and no
         * subtitle is shown.
         */
        override val value: String
            get() = StringUtils.formatPath2(StringIds.subscriptionsTitle, count)

        override fun onClick() {
            onClickAction.call()
        }
    }
}
