/*
 * Shows two fixed rows, copy and mail-to, each with an icon and a title. itemCount2, getItem,
 * bindCell and the selection listener set up in init all take position 0 as copy and 1 as mail, so
 * adding or reordering rows means changing all four together. The two constructor lambdas are used
 * only inside that listener.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class SupportActionsSection(
    copyAction: () -> Unit,
    mailToAction: () -> Unit
) : Section() {

    override fun headerResId(): Int = StringIds.supportActionsHeader

    override fun itemCount2(): Int = 2

    override fun cellClass(position: Int): Class<*>? = MainCell::class.java

    override fun getItem(position: Int): Int = when (position) {
        // Any position other than 0 yields the mail id, although only positions 0 and 1 exist.
        0 -> StringIds.copyAction
        else -> StringIds.mailToAction
    }

    override fun bindCell(viewHelper: ICell, position: Int, context: Context?) {
        val cell = viewHelper as MainCell
        // The first row passes true and the second row passes false, because itemCount2 is 2.
        cell.setContentVisible(position < itemCount2() - 1, true)
        when (position) {
            0 -> {
                cell.setImageRes(DrawableIds.copy)
                cell.setTitleRes(context, StringIds.copyAction)
            }
            1 -> {
                cell.setImageRes(DrawableIds.mail)
                cell.setTitleRes(context, StringIds.mailToAction)
            }
        }
    }

    init {
        setSelectionListener { position ->
            when (position) {
                // Positions outside 0 and 1 do nothing.
                0 -> copyAction()
                1 -> mailToAction()
            }
        }
    }

    override fun sectionName(): String = "SupportActionsSection"

    companion object
}
