/*
 * Builds a list section with one row per running country creation upgrade. Each row shows the
 * region's name and icon, a countdown or a finishing note, and optionally a blocked or accelerate
 * button. The constructor fills the cells list once from upgrades. itemCount2, cellClass and
 * bindCell all index into that list by position, so the list size fixes the row count. Binding is
 * delegated to CellType, which reads the upgrades and strings fields of the section passed to it.
 * A row's button hands its upgrade to upgradeAction; when upgradeAction is null, no button is set
 * at all.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.CountryCreationUpgrade
import com.dorrefen.bk.model.CountryCreationUpgradeList
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import time.DurationFormatter
import java.util.LinkedList

/** Section with main cell to represent a running upgrade. */
class RunningCountryCreationUpgradeSection(
    private val upgrades: CountryCreationUpgradeList,
    private val upgradeAction: ResultCallback<Any?>?,
) : Section() {

    /**
     * Holds one entry per row, filled by rebuildCells; position n of this list corresponds to
     * upgrades[n].
     */
    private val cells = LinkedList<CellType>()

    private val strings = ResourceManager.getInstance()

    /**
     * rebuildCells is private and called only here, so the number of rows is fixed when the
     * section is constructed.
     */
    init {
        rebuildCells()
    }

    private fun rebuildCells() {
        cells.clear()
        // Adds one running-upgrade row per upgrade; an empty list yields zero rows.
        for (i in 0..<upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val baseCell = cell as BaseCell
        // Hides the content first; CellType.bind makes it visible again as its final step.
        baseCell.setContentVisible(false, false)
        cells[position].bind(baseCell, position, context, this)
        // Every bound row is passed to selectItem, since all rows here are upgrade rows.
        selectItem(position)
    }

    override fun getItem(position: Int): Any? {
        // Every position returns NO_HEADER; no upgrade object is exposed through getItem.
        return NO_HEADER
    }

    override fun headerResId(): Int {
        return StringIds.running_upgrades
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun cellClass(position: Int): Class<out BaseCell> {
        return cells[position].viewClass()
    }

    override fun sectionName(): String {
        return "RunningCapitalCreationUpgradeSection"
    }

    override fun isItemSelectable(position: Int): Boolean {
        // Every row is an upgrade row, so this is true for every valid position.
        return position < upgrades.size()
    }

    /** Types of cells. */
    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningCountryCreationUpgradeSection,
            ) {
                val castCell = cell as MainCell
                val upgrade = parameters.upgrades[position] as CountryCreationUpgrade

                val upgradeBuilding = upgrade.getRegion()
                if (upgradeBuilding != null) {
                    // The context must be non-null whenever the upgrade has a region, or the !!
                    // throws.
                    castCell.setTitle(upgradeBuilding.getDisplayName(context!!))
                    castCell.setImageRes(DrawableIds.country_upgrade)
                }

                val upgradeFinishTime: BkDeviceDate? = upgrade.completeDate
                // A missing completeDate becomes -1, so a null date and any value of 0 or below
                // both take the upgrade_finishing branch.
                val remainingSeconds =
                    if (upgradeFinishTime != null) upgradeFinishTime.remainingMillis() else -1L

                if (remainingSeconds <= 0L) {
                    castCell.setSubtitleRes(context, StringIds.upgrade_finishing)
                } else {
                    // Without a region, no remaining-time subtitle is set.
                    if (upgradeBuilding != null) {
                        castCell.setSubtitleMultiText(
                            parameters.strings.getFormattedStringFromContext(
                                context,
                                StringIds.upgrade_remaining_time,
                                DurationFormatter.format(remainingSeconds),
                            ),
                        )
                    }
                }

                // True only when a callback exists and the upgrade is maxed or accelerated.
                val isButtonSet =
                    parameters.upgradeAction != null &&
                            (upgrade.isMaxed() || upgrade.isAccelerated)

                // Inside this block upgradeAction is non-null, so action is non-null exactly when
                // a button is set; maxed takes precedence over accelerated when both hold.
                if (parameters.upgradeAction != null && remainingSeconds > 0L) {
                    val action =
                        if (isButtonSet) Action { runUpgrade(parameters, upgrade) }
                        else null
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

                // The second flag is false only for the last row: with 3 upgrades, positions 0 and
                // 1 pass true and position 2 passes false.
                castCell.setContentVisible(
                    true,
                    position < parameters.upgrades.size() - 1,
                )
            }

            private fun runUpgrade(
                parameters: RunningCountryCreationUpgradeSection,
                upgrade: CountryCreationUpgrade,
            ) {
                // Passes the upgrade object itself, using ?. because upgradeAction is nullable.
                parameters.upgradeAction?.onResult(upgrade)
            }
        };

        /**
         * cellClass returns this, and bind relies on it when casting the cell to MainCell.
         */
        fun viewClass(): Class<out MainCell> {
            return MainCell::class.java
        }

        internal abstract fun bind(
            cell: ICell,
            position: Int,
            context: Context?,
            parameters: RunningCountryCreationUpgradeSection,
        )
    }
}
