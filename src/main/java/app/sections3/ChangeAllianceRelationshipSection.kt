/*
 * Presents the diplomacy levels from DiplomacyUtils as a radio list, one row per level, and
 * reports a newly chosen level through the callback. currentDiplomacy holds the chosen level,
 * while selectedItem, that level's row index, is learned only during binding. Tapping a row
 * compares its position against that learned index, so selection relies on the selected row having
 * been bound.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.callback2.ResultCallback
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils

class ChangeAllianceRelationshipSection(
    private var currentDiplomacy: Int,
    private val diplomacyChangeAction: ResultCallback<Any?>,
) : Section() {

    private val availableDiplomacies = DiplomacyUtils.diplomacyLevels
    /**
     * Starts at 0 and changes only in bindCell, when the bound row's level equals
     * currentDiplomacy.
     */
    private var selectedItem = 0

    init {
        setSelectionListener { position ->
            selectDiplomacy(position)
        }
    }

    private fun selectDiplomacy(position: Int) {
        val lastSelected = selectedItem
        // Tapping the row already recorded as selected does nothing. Otherwise both the old and
        // new rows are notified so they rebind and the radio moves, and the callback receives the
        // level, not the position.
        if (lastSelected != position) {
            currentDiplomacy = availableDiplomacies[position]
            notifyItemClicked(lastSelected)
            notifyItemClicked(position)
            diplomacyChangeAction.onResult(currentDiplomacy)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        val diplomacy = availableDiplomacies[position]
        val selected = currentDiplomacy == diplomacy
        if (selected) {
            selectedItem = position
        }
        mainCell.setImageRes(DiplomacyUtils.getDiplomacyTitleRes(diplomacy))
        mainCell.setTitleRes(context, DiplomacyUtils.getDiplomacyColorRes(diplomacy))
        // A tap on the radio goes through the same path as selecting the row.
        mainCell.setRadio(selected) { selectDiplomacy(position) }
        mainCell.setContentVisible(position != itemCount() - 1, true)
    }

    override fun getItem(position: Int) = availableDiplomacies[position]

    override fun itemCount2() = availableDiplomacies.size

    override fun cellClass(position: Int) = MainCell::class.java

    override fun sectionName() = "ChangeAllianceRelationshipSection"
}
