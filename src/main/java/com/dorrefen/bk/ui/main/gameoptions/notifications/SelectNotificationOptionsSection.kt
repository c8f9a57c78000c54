/*
 * Builds the select-all row of the notification list. isOn says whether every option is on and
 * chooses the title. isChecked carries the permission state and decides whether the row is enabled
 * and selectable. A tap calls the callback with the opposite of isOn, so when all options are on
 * the row turns them all off, and otherwise turns them all on.
 */
package com.dorrefen.bk.ui.main.gameoptions.notifications

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class SelectNotificationOptionsSection(
    private val isOn: Boolean,
    private val isChecked: Boolean,
    private val changeSelectionAction: (Boolean) -> Unit
) : SimpleSection() {

    init {
        // Registers the tap handler at construction and ignores the tapped position.
        setSelectionListener { _: Int -> toggleSelection() }
    }

    override fun cellClassOf() = MainCell::class.java

    /**
     * Combines the same title choice as bindCell with the permission flag.
     */
    override fun item(): Any {
        val titleRes = if (isOn) StringIds.Invertieren else StringIds.Grundeinstellungen_Push_all
        return StringUtils.getJoinedString(titleRes, isChecked)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) { // Bind data to the cell.
        cell as MainCell
        val stringId = if (isOn) StringIds.Invertieren else StringIds.Grundeinstellungen_Push_all
        cell.setImageRes(DrawableIds.ic_check_box)
        cell.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(context, stringId))
        cell.setEnabled(isChecked)
    }

    override fun sectionName(): String = "SelectNotificationOptionsSection"

    /**
     * Taps only take effect while permission is granted.
     */
    override fun isItemSelectable(position: Int) = isChecked

    private fun toggleSelection(): Unit = changeSelectionAction(isOn.not())
}
