/*
 * Builds one or two alliance medal cells: a medal count row always, and a medals shop row only
 * when the session's featureAllianceShop value is on. The list of CellType entries is filled once
 * in init and sets the row count, the item values and the binding order. Each enum constant binds
 * its own MainCell from the section's fields. A tap looks up the Action for the tapped cell's type
 * in actionsMap. createSection returns the section only when both the region and treasury medals
 * features are enabled.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import java.util.LinkedList

/**
 * Alliance medals section.
 */
class AllianceMedalsSection(
    private val medalCount: Int,
    actionsMap: Map<CellType, Action>,
    private val whatIsMedals: Action,
    private val whatIsMedalsShop: Action
) : Section() {
    /**
     * Read once at construction, so a later change to the default values does not add or remove
     * the shop row.
     */
    private val shopEnabled: Boolean = GameSession2.getInstance().defaultValues.featureAllianceShop
    private val formatter: ResourceManager = ResourceManager.getInstance()
    private val cells: LinkedList<CellType> = LinkedList()

    init {
        // Cells must be filled before any bind or tap reads them by position.
        buildCellTypes()
        setSelectionListener { position -> onCellClicked(actionsMap, position) }
    }

    private fun onCellClicked(actionsMap: Map<CellType, Action>, position: Int) {
        // Each tap throws unless actionsMap has exactly one entry per shown row; for example, with
        // the shop off there is one row, so a map holding both types (size 2) throws.
        if (itemCount2() != actionsMap.size) {
            throw DumbDeveloperException("Map actions size should be the same as size of Cell Type enum!")
        }
        // If the tapped type has no entry, the lookup gives null and the tap does nothing.
        val action = actionsMap[cells[position]]
        action?.call()
    }

    override fun getItem(position: Int): Any {
        return when (cells[position]) {
            // The medal row joins the raw count with its string key, while the shop row returns
            // the bare key.
            CellType.MEDALS -> StringUtils.getJoinedString(medalCount, StringKeys.medals)
            CellType.MEDALS_SHOP -> StringKeys.medals_shop
        }
    }

    override fun sectionName(): String {
        return "AllianceMedalsSection"
    }

    override fun headerResId(): Int {
        return StringKeys.alliance_medals
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // The section passes itself so the enum constant can read its private fields.
        cells[position].bind(cell, context, this)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    private fun buildCellTypes() {
        cells.clear()
        cells.add(CellType.MEDALS)
        if (shopEnabled) {
            cells.add(CellType.MEDALS_SHOP)
        }
    }

    /**
     * Specific cell types and their binds.
     */
    enum class CellType {
        MEDALS {
            override fun bind(cell: ICell, context: Context?, parameters: AllianceMedalsSection) {
                val mainCell = cell as MainCell
                mainCell.setTitleRes(context, StringKeys.medals)
                mainCell.setSubtitle(parameters.formatter.formatNumberWithSeparator(parameters.medalCount.toLong()))
                mainCell.setImageRes(DrawableIds.icon_medals)
                mainCell.setDefaultButton(parameters.whatIsMedals)
                // Passes shopEnabled for both visibility flags, so the content shown on the medal
                // row follows whether the shop row exists.
                mainCell.setContentVisible(parameters.shopEnabled, parameters.shopEnabled)
            }
        },
        MEDALS_SHOP {
            override fun bind(cell: ICell, context: Context?, parameters: AllianceMedalsSection) {
                val mainCell = cell as MainCell
                mainCell.setTitleRes(context, StringKeys.medals_shop)
                mainCell.setImageRes(DrawableIds.icon_medals_shop)
                mainCell.setDefaultButton(parameters.whatIsMedalsShop)
                // Both visibility flags are false for the shop row.
                mainCell.setContentVisible(false, false)
            }
        };

        abstract fun bind(cell: ICell, context: Context?, parameters: AllianceMedalsSection)
    }

    companion object {
        fun createSection(
            medalCount: Int,
            actionsMap: Map<CellType, Action>,
            whatIsMedals: Action,
            whatIsMedalsShop: Action
        ): AllianceMedalsSection? {
            // Callers receive null when either feature is off and must handle having no section.
            return if (GameSession2.getInstance().defaultValues.featureRegion &&
                GameSession2.getInstance().defaultValues.featureTreasuryMedals
            ) {
                AllianceMedalsSection(medalCount, actionsMap, whatIsMedals, whatIsMedalsShop)
            } else null
        }
    }
}
