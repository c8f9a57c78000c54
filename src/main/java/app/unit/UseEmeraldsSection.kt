/*
 * A single-row section for the emerald option, drawn as a MainCell with a fixed icon and title, a
 * subtitle taken from the DialogArgs, and a checkbox set up from the constructor flags and the
 * optional callback.
 */
package app.unit

import android.content.Context
import app.callback2.ResultCallback
import dialog.DialogArgs
import app.section.Section
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Section to use/not use emeralds (checkbox etc.).
 */
class UseEmeraldsSection(
        private val subtitle: DialogArgs,
        private val showArrow: Boolean,
        private val enabled: Boolean,
        private val action: ResultCallback<Any?>?
) : SimpleSection() {

    override fun item(): Any {
        // The row's item value is Section.NO_HEADER.
        return Section.NO_HEADER
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        val mainCell = cell as MainCell

        mainCell.setImageRes(DrawableIds.emeralds)
        mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context, StringKeys.use_emeralds))
        // The subtitle text is resolved from the DialogArgs with the bind context on every bind.
        mainCell.setSubtitle(subtitle.getText(context))
        // showArrow, enabled and action go straight to the checkbox; action may be null.
        mainCell.setCheckBox(showArrow, enabled, action)
    }

    override fun sectionName(): String {
        return "UseEmeraldsSection"
    }

    companion object
}
