/*
 * Shows the support id in a single cell with a support icon under its header, and runs clickAction
 * whenever the row is selected. item() combines the header resource with the id through
 * formatPath2.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import app.callback2.Action
import app.support.DrawableIds
import app.support.StringIds

class SupportIdSection(private val supportId: String, clickAction: Action) : SimpleSection() {
    init {
        setSelectionListener { position -> onSupportIdClicked(clickAction, position) }
    }

    override fun cellClassOf(): Class<MainCell> {
        return MainCell::class.java
    }

    override fun item(): String {
        return StringUtils.formatPath2(headerResId(), supportId)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        mainCell.setTitle(supportId)
        mainCell.setImageRes(DrawableIds.SUPPORT)
    }

    override fun sectionName(): String {
        return "SupportIdSection"
    }

    override fun headerResId(): Int {
        return StringIds.SUPPORT_ID_HEADER
    }

    companion object {

        /**
         * The position is ignored, so a selection at any position runs the same action.
         */
        private fun onSupportIdClicked(clickAction: Action, position: Int) {
            clickAction.call()
        }
    }
}
