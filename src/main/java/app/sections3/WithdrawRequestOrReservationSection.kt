/*
 * One clickable cell whose title reads as a withdrawal or a reservation, with the habitat's
 * public-type icon. Any tap on the cell calls the given action.
 */
package app.sections3

import app.callback2.Action
import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class WithdrawRequestOrReservationSection(
        habitat: PublicHabitat?,
        isWithdraw: Boolean,
        cellClickAction: Action
) : SimpleSection() {

    private val titleRes: Int = if (isWithdraw) StringIds.au else StringIds.bu
    /**
     * Falls back to DrawableIds.T8 when the habitat, its public type or that type's resource is
     * null.
     */
    private val textRes: Int = habitat?.publicType?.res?.iconRes() ?: DrawableIds.T8

    init {
        setSelectionListener { _ -> cellClickAction.call() }
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val mainCell = iCell as MainCell
        mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context, titleRes))
        mainCell.setImageRes(textRes)
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item(): Any? {
        // The bound item is the chosen title resource id, so the item differs between the withdraw
        // and reservation variants.
        return titleRes
    }

    override fun sectionName(): String {
        return "WithdrawRequestOrReservationSection"
    }
}
