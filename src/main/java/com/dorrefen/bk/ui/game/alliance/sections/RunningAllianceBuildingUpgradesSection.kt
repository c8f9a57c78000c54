/*
 * Lists an alliance's running building upgrades as section rows. There is one row per upgrade,
 * optionally followed by a row with the completion date of the list's last entry. The companion
 * factory is the only way to build it, and it returns null for a null or empty list, which the
 * lastUpgradeDate initializer relies on. Field initializers run before init, so the date is
 * already known when rebuildCells decides on the trailing row. For each position, bindCell hides
 * the cell, lets the CellType enum fill it and selects running rows; tapping a row's button hands
 * the upgrade to upgradeAction.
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
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import time.DurationFormatter

class RunningAllianceBuildingUpgradesSection private constructor(
    private val upgrades: AllianceBuildingUpgradeList,
    private val interactive: Boolean,
    private val upgradeAction: ResultCallback<AllianceBuildingUpgrade>?
) : Section() {
    /**
     * Reads the last element, so an empty list would throw here; create prevents that. This must
     * stay above the init block because rebuildCells reads it.
     */
    private val lastUpgradeDate = upgrades[upgrades.size() - 1].completeDate
    private val cells: MutableList<CellType> = LinkedList()
    private val strings = ResourceManager.getInstance()

    init {
        rebuildCells()
    }

    // One row per running upgrade, plus a trailing row with the last completion time.
    private fun rebuildCells() {
        // Clearing first lets the method run again without duplicating rows; with three upgrades
        // and a date, the list ends as three running rows and one trailing row.
        cells.clear()
        for (i in 0 until upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
        if (lastUpgradeDate != null) {
            cells.add(CellType.CELL_LAST_UPGRADE_TIME)
        }
    }

    /**
     * Content is hidden before binding and each bind turns it back on itself, so a trailing row
     * bound without a context or date stays hidden. Only running rows are passed to selectItem.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).setContentVisible(false, false)
        cells[position].bind(cell, position, context, this, interactive)
        if (cells[position] != CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    /**
     * Running rows have no item and report NO_HEADER; the trailing row exposes the completion date
     * itself.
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
        return "RunningAllianceBuildingUpgradesSection"
    }

    /**
     * Positions past the upgrades are the trailing row, so with three upgrades positions 0 to 2
     * are selectable and 3 is not.
     */
    override fun isItemSelectable(position: Int): Boolean {
        return position < upgrades.size()
    }

    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            private fun performUpgradeAction(
                section: RunningAllianceBuildingUpgradesSection,
                upgrade: AllianceBuildingUpgrade
            ) {
                // The non-null assertion holds on this path because the button action that calls
                // it is only built when upgradeAction is set.
                section.upgradeAction!!.onResult(upgrade)
            }

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningAllianceBuildingUpgradesSection,
                interactive: Boolean
            ) {
                // Running rows come first, so the row position indexes the upgrade list directly.
                val upgrade = parameters.upgrades[position] as AllianceBuildingUpgrade
                val building = upgrade.building
                val mainCell = cell as MainCell
                if (building != null) {
                    // context must be non-null whenever the upgrade has a building, or this
                    // throws.
                    mainCell.setTitle(building.getName(context!!))
                    mainCell.setImageRes(building.resolvedValue)
                }
                // A missing completion date becomes -1, so it is handled like an expired timer:
                // the row shows the completing text and gets no button.
                val time = if (upgrade.completeDate != null) upgrade.completeDate!!.remainingMillis() else -1L
                if (time <= 0) {
                    mainCell.setSubtitleRes2(context, StringKeys.upgrade_completing)
                } else if (building != null) {
                    mainCell.setSubtitle(
                        parameters.strings.getFormattedStringFromContext(
                            context,
                            StringKeys.upgrade_level_time,
                            building.level,
                            DurationFormatter.format(time)
                        )
                    )
                }
                // Inside the button branch below, upgradeAction is non-null, so any button that is
                // set gets a non-null action.
                val hasUpgrade =
                    parameters.upgradeAction != null && (upgrade.canBeUpgraded(parameters.upgrades) || upgrade.isAccelerated)
                if (parameters.upgradeAction != null && interactive && time > 0) {
                    val action = if (hasUpgrade) Action { performUpgradeAction(parameters, upgrade) } else null
                    // Being upgradable wins over being accelerated; a row that is neither gets no
                    // button from this bind.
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
                // The second flag is true for every running row but the last; with three upgrades,
                // positions 0 and 1 pass true and 2 passes false.
                mainCell.setContentVisible(true, position < parameters.upgrades.size() - 1)
            }
        },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningAllianceBuildingUpgradesSection,
                interactive: Boolean
            ) {
                val mainCell = cell as MainCell
                // With a null context or date, the row is left in the hidden state set by
                // bindCell.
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
            parameters: RunningAllianceBuildingUpgradesSection,
            interactive: Boolean
        )

        /**
         * Every row type uses MainCell, which matches the casts in both bind methods.
         */
        open val cellClass: Class<*>
            get() = MainCell::class.java
    }

    companion object {
        fun create(
            upgrades: AllianceBuildingUpgradeList?,
            interactive: Boolean,
            upgradeAction: ResultCallback<AllianceBuildingUpgrade>
        ): RunningAllianceBuildingUpgradesSection? {
            // Returning null instead of a section keeps an empty list away from the constructor,
            // whose lastUpgradeDate initializer reads the final element.
            return if (upgrades == null || upgrades.isEmpty()) {
                null
            } else RunningAllianceBuildingUpgradesSection(
                upgrades, interactive, upgradeAction
            )
        }
    }
}
