/*
 * Shows a single main cell whose subtitle is set from the given string resource id, which also
 * serves as the section's item.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class MultiLineSubtitleSection(
    private val textResId: Int,
) : SimpleSection() {

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        // The context is passed on as is, even when null.
        mainCell.setSubtitleRes(context, textResId)
    }

    override fun cellClassOf() = MainCell::class.java

    override fun item() = textResId

    override fun sectionName() = "MultiLineSubtitleSection"
}
