/*
 * Shows two rows: the device id, with an icon and a title, in a MainCell, followed by an
 * expandable info text in a LinkTextCell. cellClass and bindCell both switch on position, and the
 * casts in bindCell depend on the class that cellClass returns for the same position. getItem
 * returns the raw device id for row 0 and only the info string id for row 1.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import ui.cells.LinkTextCell
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class SupportIdSection2 (private val deviceId: String) : Section() {

    override fun itemCount2(): Int = 2

    override fun cellClass(position: Int): Class<*>? = when (position) {
        // Every position other than 0 maps to LinkTextCell, matching the second bindCell branch.
        0 -> MainCell::class.java
        else -> LinkTextCell::class.java
    }

    override fun getItem(position: Int): Any = when (position) {
        0 -> deviceId
        else -> StringIds.supportIdInfo
    }

    override fun bindCell(viewHelper: ICell, position: Int, context: Context?) {
        when (position) {
            0 -> {
                val cell = viewHelper as MainCell
                cell.setImageRes(DrawableIds.deviceId)
                cell.setTitleRes(context, StringIds.supportIdTitle)
                cell.setSubtitle(deviceId)
                cell.setContentVisible(true, false)
            }
            1 -> {
                val cell = viewHelper as LinkTextCell
                // The info text is resolved from resources with the given context at bind time,
                // not stored in the section.
                cell.bindExpandable(ResourceManager.getInstance().getStringFromContext(context, StringIds.supportIdInfo), false)
            }
        }
    }

    override fun headerResId(): Int = StringIds.supportIdHeader

    override fun sectionName(): String = "SupportIdSection"

    companion object
}
