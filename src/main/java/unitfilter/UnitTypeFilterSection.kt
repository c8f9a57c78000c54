/*
 * Defines a three-row list section for the unit type filter: two radio rows for types 0 and 1,
 * then a note row. The selected type is fixed at construction and decides which radio is checked.
 * Tapping either radio goes through the same listener, which passes that row's index to the
 * callback. Instances come only from the factory, since the constructor is private.
 */
package unitfilter

import android.content.Context
import app.section.Section
import app.section.Section.OnItemSelectedListener
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

/**
 * Sections definitions for UnitFilterType window.
 */
class UnitTypeFilterSection private constructor(
    private val selectedType: Int,
    recallUnitTypeSelectionAction: ResultCallback<Int>
) :
    Section() {

    /**
     * Only indexes 0 and 1 reach the callback; the note row at 2 and any other index are ignored.
     */
    private val onSelect: OnItemSelectedListener = OnItemSelectedListener {
        when (it) {
            0 -> recallUnitTypeSelectionAction.onResult(0)
            1 -> recallUnitTypeSelectionAction.onResult(1)
        }
    }

    init {
        setSelectionListener(onSelect)
    }

    override fun bindCell(cell: ICell, position: Int, c: Context?) {
        cell as MainCell
        when (position) {
            0 -> {
                cell.setImageRes(DrawableIds.firstUnitTypeIcon)
                cell.setTitleRes(c, StringIds.firstUnitTypeTitle)
                cell.setRadio(selectedType == 0) { onSelect.onItemSelected(0) }
                cell.setContentVisible(true, true)
            }
            1 -> {
                cell.setImageRes(DrawableIds.secondUnitTypeIcon)
                cell.setTitleRes(c, StringIds.secondUnitTypeTitle)
                cell.setRadio(selectedType == 1) {
                    onSelect.onItemSelected(1)
                }
                cell.setContentVisible(true, true)
            }
            2 -> {
                cell.setSubtitleRes(c, StringIds.unitTypeFilterNote, null)
                cell.setContentVisible(false, false)
            }
            else -> throw DumbDeveloperException("No item view type for  $position")
        }
    }

    /**
     * Each radio row passes its title together with whether it is selected, so the item depends on
     * the current selection.
     */
    override fun getItem(position: Int): Any? {
        return when (position) {
            0 -> StringUtils.getJoinedString(StringIds.firstUnitTypeTitle, selectedType == 0)
            1 -> StringUtils.getJoinedString(StringIds.secondUnitTypeTitle, selectedType == 1)
            2 -> StringIds.unitTypeFilterNote
            else -> DumbDeveloperException("You have to add comparable item for cell position $position")
        }
    }


    /**
     * This count must match the positions handled in bindCell, which throws for any position
     * outside 0 to 2.
     */
    override fun itemCount2() = 3
    override fun sectionName(): String = "UnitsTypeFilterSection"
    /**
     * Every row uses MainCell, and bindCell casts to it without checking.
     */
    override fun cellClass(position: Int): Class<*> = MainCell::class.java


    companion object UnitTypeFilterSectionFactory {
        fun create(selectedType: Int, recallUnitSelectionAction: ResultCallback<Int>): UnitTypeFilterSection {
            return UnitTypeFilterSection(
                selectedType,
                recallUnitSelectionAction
            )
        }
    }
}
