/*
 * Offers one row for disbanding a building's units, with an icon, a title, and either the
 * formatted unit count or a no-units text. Instances come only through create, which yields null
 * for buildings without unit factories. A tap runs disbandUnitsAction, but the row is selectable
 * only while unitCount is above zero. The default button runs whatsThisAction.
 */
package ui.sections

import android.content.Context

import app.section.SimpleSection
import app.callback2.Action
import app.support.DrawableIds
import app.support.StringIds

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

import game.text.StringUtils

class UnitsDisbandSection private constructor(
    private val unitCount: Int,
    private val disbandUnitsAction: Action,
    private val whatsThisAction: Action
) : SimpleSection() {
    /**
     * Zero and negative counts both mean no units, which turns off selection and switches the
     * subtitle to no_units.
     */
    private val hasUnits: Boolean = unitCount > 0
    private val resourceManager: ResourceManager
    private val thousandSeparator: Boolean

    override fun sectionName(): String =
            "UnitsDisbandSection"

    override fun headerResId(): Int =
            StringIds.units_disband_header

    /**
     * hasUnits is passed along so the item text follows the same units or no-units choice as the
     * title.
     */
    override fun item(): Any = StringUtils.getJoinedString(StringIds.units_disband, hasUnits)

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell: MainCell = cell as MainCell
        mainCell.setImageRes(DrawableIds.unit_disband)
        mainCell.setTitleRes(context, StringIds.units_disband, hasUnits)
        if (hasUnits) {
            // Whether digits are grouped depends on the flag read in init, so the same count can
            // appear with or without a separator.
            val formattedNumber: String = resourceManager.formatNumberWithOptions(
                    unitCount.toLong(), thousandSeparator)
            mainCell.setSubtitleFormatted(
                    context, StringIds.disband_units_count, formattedNumber)
        } else {
            mainCell.setSubtitleRes(context, StringIds.no_units, hasUnits)
        }
        mainCell.setDefaultButton(whatsThisAction)
        mainCell.setContentVisible(false, false)
    }

    override fun isItemSelectable(position: Int): Boolean {
        return hasUnits
    }

    companion object {
        fun create(building: Building, unitCount: Int, disbandUnitsAction: Action,
                   whatsThisAction: Action): UnitsDisbandSection? {
            // Returning null lets the caller drop the section for buildings without unit
            // factories.
            return if (building.hasUnitFactories()) UnitsDisbandSection(unitCount,
                    disbandUnitsAction, whatsThisAction) else null
        }
    }

    init {
        resourceManager = ResourceManager.getInstance()
        val gameSession: GameSession2 = GameSession2.getInstance()
        // Read once at construction; the value is held in a val, so an existing section keeps the
        // flag it started with.
        thousandSeparator = gameSession.getDefaultValues().featureThousandSeparatorDetailViews
        // A tap always calls the disband action. Whether the tap can happen at all depends on
        // isItemSelectable.
        setSelectionListener { disbandUnitsAction.call() }
    }
}
