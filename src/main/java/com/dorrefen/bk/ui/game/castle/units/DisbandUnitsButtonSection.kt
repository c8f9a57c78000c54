/*
 * Builds one list row offering to disband units, with the unit count in the subtitle and an info
 * button. The row counts as enabled only for a positive count, and that one flag both greys the
 * title and blocks the disband action. A zero count therefore gives a row that is visible but
 * inert.
 */
package com.dorrefen.bk.ui.game.castle.units

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class DisbandUnitsButtonSection(private val count: Int, private val disbandAction: Action, private val whatsThisAction: Action) : SimpleSection() {
    private val resourceManager: ResourceManager = ResourceManager.getInstance()
    /**
     * Read once from the session defaults when the section is built, not on each bind.
     */
    private val useThousandSeparator: Boolean = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

    private val enabled: Boolean = count > 0

    init {
        // Taps on a disabled row (count 0 or below) are ignored, so disbandAction never runs for
        // an empty army.
        setSelectionListener {
            if (enabled) {
                disbandAction.call()
            }
        }
    }

    override fun sectionName() = "DisbandUnitsButtonSection"

    override fun item() = count

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell

        mainCell.setImageRes(DrawableIds.disbandUnitsIcon)
        mainCell.setTitleRes(context, StringKeys.disbandUnits, enabled)
        // The same count is used as the section's item and in the subtitle, so both always agree.
        val formattedCount = resourceManager.formatNumberWithOptions(count.toLong(), useThousandSeparator)
        mainCell.setSubtitle(resourceManager.getFormattedStringFromContext(context, StringKeys.disbandUnitsCount, formattedCount))
        mainCell.setDefaultButton(whatsThisAction)
    }

    companion object
}
