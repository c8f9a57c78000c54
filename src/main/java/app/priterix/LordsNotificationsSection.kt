/*
 * Shows a notifications section with a checkbox row for the hero skill reminder, followed by an
 * explanatory text row only when the reminder is not marked visible. Rows are built once in the
 * constructor, and the section's overrides index into that list by position. Checkbox changes go
 * straight to the listener supplied by the caller.
 */
package app.priterix

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import app.callback2.ResultCallback

internal class LordsNotificationsSection(
    isReminderEnabled: Boolean,
    isReminderVisible: Boolean,
    listener: ResultCallback<Boolean>
) : Section() {

    private val rows: MutableList<NotificationRow> = ArrayList()

    init {
        // The checkbox row is always first; the visibility flag is passed on to it and also
        // decides whether the info row follows.
        rows.add(ReminderCheckItem(isReminderEnabled, isReminderVisible, listener))
        if (!isReminderVisible) {
            rows.add(TextRowItem())
        }
    }

    override fun getItem(position: Int): Any {
        return rows[position].getItem()
    }

    override fun headerResId(): Int {
        return StringIds.lordNotificationsTitle
    }

    override fun itemCount2(): Int {
        return rows.size
    }

    override fun cellClass(viewType: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "LordsNotificationsSection"
    }

    /**
     * Both casts rely on cellClass producing MainCell cells. The content flag is true for every
     * position before the last one counted by itemCount(), so with two rows only the first gets
     * it.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        rows[position].bind(cell, position, context)

        (cell as BaseCell).setContentVisible(position < itemCount() - 1, false)
    }

    private interface NotificationRow {
        fun getItem(): Any

        fun bind(cell: ICell, position: Int, context: Context?)
    }

    private class ReminderCheckItem(
        private val enabled: Boolean,
        private val visible: Boolean,
        private val listener: ResultCallback<Boolean>
    ) : NotificationRow {
        override fun getItem(): Any {
            return StringUtils.formatPath2(StringIds.heroSkillReminder, enabled)
        }

        override fun bind(cell: ICell, position: Int, context: Context?) {
            val mainCell = cell as MainCell
            mainCell.setTitleRes(context, StringIds.heroSkillReminder, visible)
            mainCell.setCheckBox(enabled, visible, listener)
        }
    }

    private class TextRowItem : NotificationRow {
        override fun getItem(): Any {
            return StringIds.heroSkillReminderDisabledInfo
        }

        override fun bind(cell: ICell, position: Int, context: Context?) {
            (cell as MainCell).setSubtitleRes(context, StringIds.heroSkillReminderDisabledInfo)
        }
    }

    companion object
}
