/*
 * Shows a single row with the forbidden icon and a message. The message is messageResId formatted
 * with the short form of allowParticipateDate. The section has no header, and create() only calls
 * the constructor.
 */
package app.section

import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import app.support.DrawableIds

/**
 * Shows an icon and a label with the date from which participation is allowed again.
 */
class ForbidParticipateSection(private val messageResId: Int, private val allowParticipateDate: BkDeviceDate) : SimpleSection() {


    override fun bindCell(cell: ICell, row: Int, context: Context?) {
        val cell = cell as MainCell
        cell.setImageRes(DrawableIds.forbiddenIcon)
        // The message resource gets exactly one format argument, the short date text.
        cell.setTitleMulti(
                ResourceManager.getInstance().getFormattedStringFromContext(context,
                        messageResId, allowParticipateDate.formatShort()),
                null)

        // Marks row 0 as selected on every bind of the cell.
        selectItem(0)
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item() = NO_HEADER

    override fun sectionName(): String {
        return "ForbidParticipateInSection"
    }

    companion object {

        fun create(messageResId: Int, allowParticipateDate: BkDeviceDate): ForbidParticipateSection {
            return ForbidParticipateSection(messageResId, allowParticipateDate)
        }
    }
}
