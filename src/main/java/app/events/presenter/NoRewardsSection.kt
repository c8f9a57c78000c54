/*
 * Shows a fixed two-row section. Row 0 is a MainCell with the supplied multi-line text, and row 1
 * is a ButtonsCell whose button runs allTasksAction. bindCell, getItem and cellClass each branch
 * on position 1, so they must agree on this layout, and every other position is treated as the
 * text row.
 */
package app.events.presenter

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class NoRewardsSection(
    private val titleRes: Int,
    private val noRewardsTextRes: Int,
    private val allTasksAction: Action
) : Section() {

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        if (position == 1) {
            (cell as ButtonsCell).addButton(
                ButtonsCell.ButtonItem(context, StringIds.allTasks).setAction(allTasksAction)
            )
        } else {
            (cell as MainCell).setTitleMultiRes(context, noRewardsTextRes)
        }
    }

    /**
     * The payload is the string id shown at that position.
     */
    override fun getItem(position: Int): Int {
        return if (position == 1) StringIds.allTasks else noRewardsTextRes
    }

    override fun headerResId(): Int = titleRes

    override fun itemCount2(): Int =  2

    override fun cellClass(position: Int): Class<out ICell> {
        return if (position == 1) ButtonsCell::class.java else MainCell::class.java
    }

    override fun sectionName(): String = "NoRewardsSection"
}
