/*
 * Builds a list section with a single row that shows the notifications-options entry and runs the
 * supplied action when tapped. Rows are kept in a private list; binding, item lookup, count and
 * clicks each index into it by position, and each row handles its own binding and click. The
 * selection listener registered at construction sends each click to the row at that position.
 */
package com.dorrefen.bk.ui.main.gameoptions

import android.content.Context
import androidx.annotation.StringRes
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

internal class NotificationsSection(
    openNotificationsOptionsAction: Action
) : Section() {

    companion object NotificationsSectionCompanion

    /**
     * Filled once in init; its size is the item count, so every position passed in must be below
     * it.
     */
    private val rows = ArrayList<NotificationsSectionRow>()

    init {
        rows.add(NotificationsItemRow(openNotificationsOptionsAction))
        // The listener gets only the position and looks the row up through handleClick; a position
        // outside the list throws.
        setSelectionListener { position -> handleClick(this, position) }
    }

    private fun handleClick(section: NotificationsSection, position: Int) {
        section.rows[position].onClick()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        this.rows[position].bindCell(cell, position, context)
    }

    override fun getItem(position: Int) = rows[position].value

    @StringRes
    override fun headerResId() = StringIds.notificationsHeader

    override fun itemCount2() = rows.size

    override fun cellClass(position: Int) = MainCell::class.java

    override fun sectionName() = "NotificationsSection"


    private interface NotificationsSectionRow {
        val value: Any
        fun bindCell(cell: ICell, position: Int, context: Context?)
        fun onClick()
    }

    private class NotificationsItemRow constructor(private val openAction: Action) : NotificationsSectionRow {
        /**
         * getItem returns this string id itself, the same id used for the title, not the resolved
         * text.
         */
        override val value: Any
            get() = StringIds.notificationsOptions

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            // The cast depends on cellClass returning MainCell for every position; any other cell
            // type would throw ClassCastException.
            val cellItem = cell as MainCell
            cellItem.setImageRes(DrawableIds.notificationsIcon)
            cellItem.setTitle(ResourceManager.getInstance().getStringFromContext(context, StringIds.notificationsOptions))
            cellItem.setContentVisible(false, false)
        }

        override fun onClick() {
            openAction.call()
        }
    }
}
