/*
 * Shows three rows: two radio options for recall modes 0 and 1, followed by a hint row. Selecting
 * a row through the base Section and pressing a radio both go through the same selectionListener
 * into notifySelection. notifySelection forwards mode 0 or 1 and ignores the hint row.
 * selectedIndex only decides which radio is drawn checked, so a saved mode of 2 leaves both radios
 * unchecked. Instances are built only through create, because the constructor is private.
 */
package app.view

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class RecallUnitsSettingsSection private constructor(
    private val selectedIndex:Int,
    recallHabitatSelectionAction: ResultCallback<Int?>): Section() {

    /**
     * Keeping a single listener instance lets the radio callbacks reuse the exact path that row
     * selection takes.
     */
    private val selectionListener = Section.OnItemSelectedListener { which: Int -> notifySelection(recallHabitatSelectionAction, which)}

    init {
        setSelectionListener(selectionListener)
    }


    private fun notifySelection(recallHabitatSelectionAction: ResultCallback<Int?>, which: Int) {
        // The row position is reported as the mode itself; position 2, the hint row, and any other
        // value produce no result.
        when (which) {
            0 -> recallHabitatSelectionAction.onResult(0)
            1 -> recallHabitatSelectionAction.onResult(1)
            else -> {
            }
        }
    }

    private fun onFirstOptionClicked() {
    // Pressing the first radio is treated exactly like selecting row 0, so the caller receives
    // mode 0.
    selectionListener.onItemSelected(0)
}

    private fun onSecondOptionClicked() {
        selectionListener.onItemSelected(1)
    }

    override fun bindCell(cell:ICell, itemResId:Int, context: Context?) {
        val mainCell = cell as MainCell
        when (itemResId) {
            0 -> {
                mainCell.setImageRes(DrawableIds.recallAllHabitatsIcon)
                mainCell.setTitleRes(context, StringKeys.recallAllHabitatsTitle)
                // A selectedIndex other than 0 or 1, such as 2 when recall-lords mode was saved,
                // leaves this radio and the next one unchecked.
                val recallAllAvailableHabitatSelected = selectedIndex == 0
                mainCell.setRadio(recallAllAvailableHabitatSelected) { onFirstOptionClicked() }
            }
            1 -> {
                mainCell.setImageRes(DrawableIds.selectHabitatsIcon)
                mainCell.setTitleRes(context, StringKeys.selectHabitatsTitle)
                val selectMultipleAvailableHabitatSelected = selectedIndex == 1
                mainCell.setRadio(selectMultipleAvailableHabitatSelected) { onSecondOptionClicked() }
            }
            2 -> {
                mainCell.setSubtitleRes(context, StringKeys.recallUnitsHint)
                // The hint row gets no radio and no click callback; selecting it reaches
                // notifySelection with 2, which is ignored.
                mainCell.setContentVisible(false, false)
            }
            else -> throw DumbDeveloperException("No item view type for  $itemResId")
        }
    }

    /**
     * Each row's item is the string key of its own text, so items stay distinct even though all
     * three rows use the same cell class.
     */
    override fun getItem(position:Int): Any {
        return when (position) {
            0 -> StringKeys.recallAllHabitatsTitle
            1 -> StringKeys.selectHabitatsTitle
            2 -> StringKeys.recallUnitsHint
            else -> throw DumbDeveloperException("No item view type for $position")
        }
    }

    override fun itemCount2(): Int {
        // Must agree with the positions that bindCell and getItem accept, since any other
        // position throws.
        return 3
    }

    override fun cellClass(itemResId:Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "RecallUnitsSettingsSection"
    }

    companion object {
        /**
         * This factory is the only way to build the section; it passes both arguments unchanged to
         * the private constructor.
         */
        fun create(selectedIndex: Int, recallHabitatSelectionAction: ResultCallback<Int?>): RecallUnitsSettingsSection {
            return RecallUnitsSettingsSection(selectedIndex, recallHabitatSelectionAction)
        }
    }
}
