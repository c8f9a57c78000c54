/*
 * Shows a country's running benefit upgrades as section rows, one per upgrade. When the last
 * upgrade in the list has a completion date, a trailing row holds that date. Construction goes
 * through create, which returns null for a null or empty list so that the last-element read in the
 * initializer cannot fail. Tapping a running row forwards that upgrade's benefit to
 * cellClickAction through the selection listener, while a row's image button forwards the whole
 * upgrade to upgradeAction. bindCell hides each cell, lets its CellType fill and reveal it, then
 * selects running rows.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import time.DurationFormatter

class RunningBenefitsUpgradeSection private constructor(
    private val upgrades: CountryBenefitUpgradeList,
    private val interactive: Boolean,
    private val upgradeAction: ResultCallback<Any?>,
    cellClickAction: ResultCallback<Any?>
) : Section() {
    /**
     * Declared before init so the value exists when rebuildCells checks it; it needs at least one
     * upgrade in the list.
     */
    private val lastUpgradeDate = upgrades[upgrades.size() - 1].completeDate
    private val cells: MutableList<CellType> = LinkedList()
    private val strings = ResourceManager.getInstance()

    init {
        rebuildCells()
        // Only running rows are selectable, so position always indexes an upgrade here and never
        // the trailing row.
        setSelectionListener { position -> cellClickAction.onResult((upgrades[position] as CountryBenefitUpgrade).benefit) }
    }

    // One row per running upgrade, plus a trailing row with the last completion time.
    private fun rebuildCells() {
        // Starts from empty, so repeated calls yield the same row list: for two upgrades and a
        // date, two running rows followed by one date row.
        cells.clear()
        for (i in 0 until upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
        if (lastUpgradeDate != null) {
            cells.add(CellType.CELL_LAST_UPGRADE_TIME)
        }
    }

    /**
     * The trailing row is bound but never selected; each bind re-enables the content that is
     * hidden here.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).setContentVisible(false, false)
        cells[position].bind(cell, position, context, this, interactive)
        if (cells[position] != CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    /**
     * The date row's item is the date itself; running rows report NO_HEADER.
     */
    override fun getItem(position: Int): Any? {
        return when (cells[position]) {
            CellType.CELL_RUNNING_UPGRADE -> NO_HEADER
            CellType.CELL_LAST_UPGRADE_TIME -> lastUpgradeDate
        }
    }

    override fun headerResId(): Int {
        return StringKeys.running_upgrades
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun cellClass(position: Int): Class<*>? {
        return cells[position].cellClass
    }

    override fun sectionName(): String {
        return "RunningBenefitsUpgradeSection"
    }

    /**
     * With two upgrades and a date row, positions 0 and 1 are selectable and 2 is not.
     */
    override fun isItemSelectable(position: Int): Boolean {
        return position < upgrades.size()
    }

    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            private fun performUpgradeAction(
                section: RunningBenefitsUpgradeSection,
                upgrade: CountryBenefitUpgrade
            ) {
                section.upgradeAction.onResult(upgrade)
            }

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningBenefitsUpgradeSection,
                interactive: Boolean
            ) {
                val mainCell = cell as MainCell
                // Running rows precede the date row, so position maps straight to the upgrade.
                val upgrade =
                    parameters.upgrades[position] as CountryBenefitUpgrade
                val benefit = upgrade.benefit
                if (benefit != null) {
                    // Requires a non-null context whenever the upgrade carries a benefit.
                    mainCell.setTitle(benefit.getName(context!!))
                    mainCell.setImageRes(benefit.resolvedValue)
                }
                // No completion date gives -1, which is handled like a finished timer: completing
                // text and no button.
                val time = if (upgrade.completeDate != null) upgrade.completeDate!!.remainingMillis() else -1L
                if (time <= 0) {
                    mainCell.setSubtitleRes2(context, StringKeys.upgrade_completing)
                } else if (benefit != null) {
                    mainCell.setSubtitle(
                        parameters.strings.getFormattedStringFromContext(
                            context,
                            StringKeys.upgrade_level_time, benefit.level, DurationFormatter.format(time)
                        )
                    )
                }
                // upgradeAction is non-null in this section, so whether a button appears depends
                // only on interactive and the remaining time.
                val hasUpgrade = upgrade.canBeUpgraded(parameters.upgrades) || upgrade.isAccelerated
                if (interactive && time > 0) {
                    val action = if (hasUpgrade) Action { performUpgradeAction(parameters, upgrade) } else null
                    // Upgradable takes priority over accelerated, and neither sets no button.
                    // Because the action is built from the same two checks, any button that is set
                    // gets a callback.
                    if (upgrade.canBeUpgraded(parameters.upgrades)) {
                        mainCell.setImageButton(
                            DrawableIds.button_dialogbutton_plus_normal,
                            parameters.strings.getStringFromContext(context, StringKeys.upgrade),
                            action
                        )
                    } else if (upgrade.isAccelerated) {
                        mainCell.setImageButton(
                            DrawableIds.button_dialogbutton_red_normal,
                            parameters.strings.getStringFromContext(context, StringKeys.accelerated),
                            action
                        )
                    }
                }
                // True for all running rows except the last, e.g. positions 0 and 1 of three.
                mainCell.setContentVisible(true, position < parameters.upgrades.size() - 1)
            }
        },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningBenefitsUpgradeSection,
                interactive: Boolean
            ) {
                val mainCell = cell as MainCell
                // Without a context or date, this row keeps the hidden state set in bindCell.
                if (context != null && parameters.lastUpgradeDate != null) {
                    mainCell.setSubtitleMulti(
                        parameters.strings.getFormattedStringFromContext(
                            context,
                            StringKeys.last_upgrade_time, DateFormatter.format(
                                context,
                                parameters.lastUpgradeDate
                            )
                        )
                    )
                    mainCell.setContentVisible(true, false)
                }
            }
        };

        abstract fun bind(
            cell: ICell,
            position: Int,
            context: Context?,
            parameters: RunningBenefitsUpgradeSection,
            interactive: Boolean
        )

        open val cellClass: Class<*>
            get() = MainCell::class.java
    }

    companion object {
        fun create(
            upgrades: CountryBenefitUpgradeList?,
            interactive: Boolean,
            upgradeAction: ResultCallback<Any?>,
            cellClickAction: ResultCallback<Any?>
        ): Section? {
            // A null result means no section is shown for an empty or missing list.
            return if (upgrades == null || upgrades.isEmpty()) {
                null
            } else RunningBenefitsUpgradeSection(
                upgrades, interactive, upgradeAction, cellClickAction
            )
        }
    }
}
