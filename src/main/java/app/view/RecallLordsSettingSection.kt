/*
 * Shows a radio row for the recall-lords mode, which the code writes as 2. When the feature is
 * unavailable it also shows a hint row. Both the section's selection listener and the radio's own
 * callback report 2 to recallHabitatSelectionAction. When allowRecallLordsFeature is false, the
 * radio row is disabled and no row can be selected.
 */
package app.view

import android.content.Context
import app.callback2.ResultCallback
import app.errors.BooleanUtils
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class RecallLordsSettingSection(
    private val allowRecallLordsFeature: Boolean,
    private val recallHabitatSelection:Int,
    private val recallHabitatSelectionAction: ResultCallback<Int?>) : Section() {

    init {
        // The listener is registered at construction, so any row selection made through the base
        // Section reaches notifySelection.
        setSelectionListener { notifySelection(it) }
    }
    private fun notifySelection(which: Int) {
        // Only the radio row at position 0 reports; selecting the hint row at position 1 does
        // nothing.
        if (which == 0) {
            recallHabitatSelectionAction.onResult(2)
        }
    }

    private fun onConfirmed() {
        // Pressing the radio reports the same mode 2 as selecting the row, so both paths give one
        // result.
        recallHabitatSelectionAction.onResult(2)
    }

    override fun bindCell(cell:ICell, itemResId:Int, context: Context?) {
        val mainCell = cell as MainCell
        when (itemResId) {
            0 -> {
                mainCell.setImageRes(DrawableIds.recallLordsIcon)
                mainCell.setTitleRes(context, StringKeys.recallLordsTitle)
                mainCell.setEnabled(allowRecallLordsFeature)
                // Mode 2 checks this radio; modes 0 and 1 belong to the radios of
                // RecallUnitsSettingsSection, so only one radio across both sections is checked.
                val isActivated = recallHabitatSelection == 2
                mainCell.setRadio(isActivated) { onConfirmed() }
            }
            // Without a context the hint row is bound with nothing.
            1 -> if (context != null) {
                mainCell.setSubtitleRes(context, StringKeys.recallLordsDisabledHint)
            }
        }
    }

    override fun getItem(itemResId:Int): Any? {
        return Section.NO_HEADER
    }

    override fun headerResId(): Int {
        return StringKeys.recallLordsHeader
    }

    // The hint row is only shown while the feature is not available.
    override fun itemCount2(): Int {
        // The negated availability flag is converted to a number and added to the one radio row,
        // so position 1 exists only while the feature is off.
        return BooleanUtils.toInt(!allowRecallLordsFeature) + 1
    }

    override fun cellClass(itemResId:Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "RecallLordsSettingSection"
    }

    override fun isItemSelectable(itemResId:Int): Boolean {
        // Every row, the hint row included, is selectable only while the feature is allowed.
        return allowRecallLordsFeature
    }

    companion object {
    }

}
