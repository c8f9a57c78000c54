/*
 * Builds a single row under the troop movements header. Tapping the row runs the click action,
 * while the cell's default button runs the separate explanation action.
 */
package com.dorrefen.bk.ui.game.castle.units

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import app.callback2.Action
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class TroopMovementActionsSection(
        onClickAction: Action,
        private val whatIsThisAction: Action
) : SimpleSection() {

    init {
        // The click action is captured only by this listener, so it is not kept as a field.
        setSelectionListener { onClickAction.call() }
    }

    override fun sectionName() = "TroopMovementActionsSection"

    /**
     * The string key constant doubles as the section's item, since the row has no data of its own.
     */
    override fun item() = StringKeys.troopMovementActions

    override fun headerResId() = StringKeys.troopMovementsHeader

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell

        mainCell.setImageRes(DrawableIds.troopMovementActionsIcon)
        mainCell.setTitleRes(context, StringKeys.troopMovementActions)
        mainCell.setDefaultButton(whatIsThisAction)
    }

    companion object
}
