/*
 * Shows one expandable link-text cell holding a string resource, under a header resource given by
 * the caller. The item key joins the header and text ids, so two sections with the same text and
 * different headers count as different items.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import game.text.StringUtils
import ui.cells.LinkTextCell

class MultiLineTextSection(
    private val headerResId: Int,
    private val textResId: Int,
) : SimpleSection() {

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val linkCell = cell as LinkTextCell
        linkCell.bindExpandable(
            ResourceManager.getInstance().getStringFromContext(context, textResId), false
        )
    }

    override fun item() = StringUtils.formatPath2(headerResId, textResId)

    override fun headerResId() = headerResId

    override fun cellClassOf() = LinkTextCell::class.java

    override fun sectionName() = "MultiLineTextSection"

    companion object {
        @JvmStatic
        fun create(
            textResId: Int,
        ): MultiLineTextSection {
            // The factory uses 0 as the header id, which also becomes the first part of the item
            // key.
            return MultiLineTextSection(0, textResId)
        }
    }
}
