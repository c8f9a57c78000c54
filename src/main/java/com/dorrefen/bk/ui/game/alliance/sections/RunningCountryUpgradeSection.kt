/*
 * Builds a section listing running country upgrades. There is one row per upgrade, with the region
 * name, an icon, a subtitle giving the remaining time and finishing date, and an optional blocked
 * or accelerate button. A trailer row showing when the last upgrade completes follows, but only if
 * the last upgrade in the list has a completeDate, read once at construction. Rows are described
 * by the cells list and bound through CellType, which reads the section's fields. Tapping an
 * upgrade row sends its orderId to cellClickAction, while a row's button sends the whole upgrade
 * to upgradeAction.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.CountryUpgrade
import com.dorrefen.bk.model.CountryUpgradeList
import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import time.DurationFormatter
import java.util.LinkedList

/** Section with main cell to represent all the country upgrades. */
class RunningCountryUpgradeSection(
    private val upgrades: CountryUpgradeList,
    /** Action to trigger when a upgrade is running and possibly accelerated or blocked. */
    private val upgradeAction: ResultCallback<Any?>,
    /**
     * Action performed when a cell is clicked. It will receive the id of the upgrade belonging to
     * the clicked cell.
     */
    cellClickAction: ResultCallback<Any?>,
) : Section() {

    private val cells = LinkedList<CellType>()
    /**
     * Reads the last element, so the list must hold at least one upgrade when the section is
     * created.
     */
    private val lastUpgradeTime: BkDeviceDate? = upgrades[upgrades.size() - 1].completeDate

    private val strings = ResourceManager.getInstance()

    init {
        rebuildCells()

        // The listener receives the tapped position and forwards it with the click action to
        // handleCellClick.
        setSelectionListener { position -> handleCellClick(cellClickAction, this, position) }
    }

    private fun rebuildCells() {
        cells.clear()
        for (i in 0..<upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
        // Example: two upgrades whose last one has a date give rows [upgrade, upgrade, trailer],
        // so itemCount2 returns 3; without a date the trailer is omitted and the count is 2.
        if (lastUpgradeTime != null) {
            cells.add(CellType.CELL_LAST_UPGRADE_TIME)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val baseCell = cell as BaseCell
        baseCell.setContentVisible(false, false)
        cells[position].bind(baseCell, position, context, this)

        // The trailer row is never passed to selectItem; only upgrade rows are.
        if (cells[position] != CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    override fun getItem(position: Int): Any? {
        val model: Any?
        when (cells[position]) {
            // Upgrade rows return NO_HEADER, while the trailer row returns the stored last
            // completion date.
            CellType.CELL_RUNNING_UPGRADE -> model = NO_HEADER
            CellType.CELL_LAST_UPGRADE_TIME -> model = lastUpgradeTime
        }
        return model
    }

    override fun headerResId(): Int {
        return StringIds.running_country_upgrades
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun cellClass(position: Int): Class<out BaseCell> {
        return cells[position].viewClass()
    }

    override fun sectionName(): String {
        return "RunningCountryUpgradeSection"
    }

    override fun isItemSelectable(position: Int): Boolean {
        // Excludes the trailer row, whose position equals upgrades.size() because upgrade rows
        // come first.
        return position < upgrades.size()
    }

    /** Types of cells. */
    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningCountryUpgradeSection,
            ) {
                val castCell = cell as MainCell
                val upgrade: CountryUpgrade = parameters.upgrades[position] as CountryUpgrade

                val upgradeBuilding: AbstractModelObject? = upgrade.getRegion()
                if (upgradeBuilding != null) {
                    castCell.setTitle(upgradeBuilding.getDisplayName(context!!))
                    castCell.setImageRes(DrawableIds.country_upgrade)
                }

                val upgradeFinishTime = upgrade.completeDate
                // A null completeDate becomes -1, sending the row to the upgrade_finishing branch.
                val remainingSeconds =
                    if (upgradeFinishTime != null) upgradeFinishTime.remainingMillis() else -1L

                if (remainingSeconds <= 0L) {
                    castCell.setSubtitleRes(context, StringIds.upgrade_finishing)
                } else if (upgradeBuilding != null && context != null && upgradeFinishTime != null) {
                    val durationString = DurationFormatter.format(remainingSeconds)
                    val dateString = DateFormatter.format(context, upgradeFinishTime)
                    val subtitle =
                        context.getString(StringIds.upgrade_remaining_time_until, durationString, dateString)
                    castCell.setSubtitle(subtitle)
                }

                // upgradeAction is non-null in this class, so only the upgrade's own flags decide.
                val isButtonSet = upgrade.isMaxed() || upgrade.isAccelerated

                if (remainingSeconds > 0L) {
                    // Show the button for a blocked or accelerated upgrade.
                    val action =
                        if (isButtonSet) Action { runUpgrade(parameters, upgrade) }
                        else null
                    // Maxed takes precedence over accelerated; in either branch isButtonSet is
                    // true, so action is non-null.
                    if (upgrade.isMaxed()) {
                        val buttonTitle =
                            parameters.strings.getStringFromContext(context, StringIds.blocked_upgrade_button)
                        castCell.setImageButton(DrawableIds.blocked_upgrade_button, buttonTitle, action)
                    } else if (upgrade.isAccelerated) {
                        val buttonTitle =
                            parameters.strings.getStringFromContext(context, StringIds.accelerate_upgrade_button)
                        castCell.setImageButton(DrawableIds.accelerate_upgrade_button, buttonTitle, action)
                    }
                }

                // The second flag is false only for the last upgrade row: with 2 upgrades,
                // position 0 passes true and position 1 passes false.
                castCell.setContentVisible(
                    true,
                    position < parameters.upgrades.size() - 1,
                )
            }

            private fun runUpgrade(
                parameters: RunningCountryUpgradeSection,
                upgrade: CountryUpgrade,
            ) {
                // Passes the whole upgrade, unlike a row tap, which passes only its orderId.
                parameters.upgradeAction.onResult(upgrade)
            }
        },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningCountryUpgradeSection,
            ) {
                val castCell = cell as MainCell
                // The subtitle is set only when both a context and the stored date are present.
                if (context != null && parameters.lastUpgradeTime != null) {
                    castCell.setSubtitleMulti(
                        ResourceManager.getInstance()
                            .getFormattedStringFromContext(
                                context,
                                StringIds.last_country_upgrade_time,
                                DateFormatter.format(context, parameters.lastUpgradeTime),
                            )
                    )
                }
            }
        };

        fun viewClass(): Class<out MainCell> {
            return MainCell::class.java
        }

        internal abstract fun bind(
            cell: ICell,
            position: Int,
            context: Context?,
            parameters: RunningCountryUpgradeSection,
        )
    }

    companion object {

        private fun handleCellClick(
            cellClickAction: ResultCallback<Any?>,
            section: RunningCountryUpgradeSection,
            position: Int,
        ) {
            // Index is valid only for upgrade rows, which share their positions with upgrades
            // because the trailer comes last.
            cellClickAction.onResult(section.upgrades[position].orderId)
        }
    }
}
