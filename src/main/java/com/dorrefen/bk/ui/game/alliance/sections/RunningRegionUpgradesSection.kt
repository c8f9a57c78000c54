/*
 * Builds a list section of a region's running building upgrades, with one row per upgrade and,
 * when the final upgrade has a completion date, one more row showing that date. The constructor
 * takes the date from the last list entry, and init fills cellTypes so that positions map directly
 * onto the upgrade list. The host then asks for itemCount2, cellClass and bindCell per position,
 * and bindCell hands each row to its CellType constant, which reads the section's private fields
 * through the companion accessors. Upgrade buttons pass the RegionBuildingUpgrade to
 * upgradeAction, and tapping a row passes the building's id to the optional selection callback.
 * Instances come from Factory.create, which returns null for a null or empty list.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import app.errors.DateFormatter
import time.DurationFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import java.util.LinkedList

/**
 * The constructor is private so that instances come through create, which guarantees a non-empty
 * list before the index below is computed.
 */
class RunningRegionUpgradesSection private constructor(
    private val upgrades: RegionBuildingUpgradeList,
    private val showActions: Boolean,
    private val upgradeAction: ResultCallback<Any?>,
    selectionCallback: ResultCallback<Any?>?
) : Section() {

    /**
     * Only the last entry counts here; for upgrades [a, b, c] this is c.completeDate. Because
     * create rejects empty lists, size() - 1 is at least 0.
     */
    private val lastUpgradeDate: BkDeviceDate? = upgrades[upgrades.size() - 1].completeDate

    private val cellTypes = LinkedList<CellType>()
    private val formatter = ResourceManager.getInstance()


    override fun headerResId() = StringKeys.running_upgrades

    /**
     * Property initializers run before this block, so lastUpgradeDate is already set when
     * rebuildCells reads it. A selection listener is registered only when a callback was supplied.
     */
    init {
        rebuildCells()
        if (selectionCallback != null) {
            setSelectionListener { index ->
                notifyUpgradeSelected(
                    selectionCallback,
                    this,
                    index
                )
            }
        }

    }

    /**
     * Positions 0 to size-1 are upgrade rows and position size is the date row; for example, 3
     * upgrades plus a known last date give 4 cells, and without a date they give 3.
     */
    private fun rebuildCells() {
        cellTypes.clear()

        var i = 0
        while (i < upgrades.size()) {
            cellTypes.add(RunningRegionUpgradesSection.CellType.CELL_RUNNING_UPGRADE)

            ++i
        }

        if (lastUpgradeDate != null) {
            cellTypes.add(RunningRegionUpgradesSection.CellType.CELL_LAST_UPGRADE_TIME)
        }
    }

    /**
     * Content is hidden first and each CellType bind makes it visible again. The date row stays
     * hidden when it cannot be filled. Only upgrade rows are marked selected.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).setContentVisible(false, false)

        cellTypes[position].bind(cell, position, context, this, showActions)

        if (cellTypes[position] != RunningRegionUpgradesSection.CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    /**
     * Upgrade rows report Section.NO_HEADER as their item, while the date row reports the
     * completion date itself.
     */
    override fun getItem(position: Int): Any? {
        val type = cellTypes[position]
        val item: Any? = when (type) {
            RunningRegionUpgradesSection.CellType.CELL_RUNNING_UPGRADE -> Section.NO_HEADER
            RunningRegionUpgradesSection.CellType.CELL_LAST_UPGRADE_TIME -> lastUpgradeDate
        }
        return item
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].getCellClass()
    }

    override fun sectionName(): String {
        return "RunningRegionUpgradesSection"
    }

    /**
     * Only upgrade rows are selectable; the trailing date row at index size is excluded.
     */
    override fun isItemSelectable(position: Int): Boolean {
        return position < upgrades.size()
    }

    private enum class CellType
    {

        CELL_RUNNING_UPGRADE
            {
                private fun triggerUpgrade(
                    parameters: RunningRegionUpgradesSection,
                    upgrade: RegionBuildingUpgrade
                ) {
                    getUpgradeAction(parameters).onResult(upgrade)
                }

                override fun bind(
                    cell: ICell, position: Int,
                    context: Context?,
                    parameters: RunningRegionUpgradesSection,
                    showAction: Boolean
                ) {
                    // The position doubles as the list index because upgrade rows always come
                    // before the date row.
                    val upgrade = getUpgrades(parameters)[position] as RegionBuildingUpgrade
                    val building = upgrade.building
                    val textCell = cell as MainCell
                    if (building != null) {
                        textCell.setTitle(building.getName(context!!))
                        textCell.setImageRes(building.resolvedValue)
                    }
                    val completeDate = upgrade.completeDate
                    // A missing completion date becomes -1, so it falls into the "no remaining
                    // time" branch below, just like an upgrade that has already finished.
                    val buildTime = completeDate?.remainingMillis() ?: -1L

                    // With time left but no building, no subtitle is set at all.
                    if (buildTime <= 0) {
                        textCell.setSubtitleRes2(context, StringKeys.upgrade_no_remaining_time)
                    } else if (building != null) {
                        val timeFormatted = DurationFormatter.format(buildTime)
                        textCell.setSubtitle(
                            getFormatter(parameters).getFormattedStringFromContext(
                                context,
                                StringKeys.upgrade_level_remaining_time,
                                building.level,
                                timeFormatted
                            )
                        )
                    }

                    // An action is attached only when the upgrade can be upgraded or is
                    // accelerated; otherwise the button below gets a null action.
                    val hasAction = getUpgradeAction(parameters) != null &&
                            (upgrade.canBeUpgraded(getUpgrades(parameters)) || upgrade.isAccelerated)

                    // Buttons appear only when actions are enabled and time remains. When
                    // canBeUpgraded holds, the upgrade button wins over the accelerated one, and
                    // when neither holds, no button is set.
                    if (showAction && getUpgradeAction(parameters) != null && buildTime > 0) {
                        val upgradeAction = if (hasAction) {
                            Action { triggerUpgrade(parameters, upgrade) }
                        } else {
                            null
                        }

                        if (upgrade.canBeUpgraded(getUpgrades(parameters))) {
                            val title = getFormatter(parameters).getStringFromContext(
                                context,
                                StringKeys.upgrade_button
                            )
                            textCell.setImageButton(DrawableIds.upgrade_button_icon, title, upgradeAction)

                        } else if (upgrade.isAccelerated) {
                            val title = getFormatter(parameters).getStringFromContext(
                                context,
                                StringKeys.accelerated_button
                            )
                            textCell.setImageButton(DrawableIds.accelerated_button_icon, title, upgradeAction)
                        }
                    }

                    // The second flag is true for every upgrade row except the last; with 3
                    // upgrades, positions 0 and 1 pass true and position 2 passes false.
                    textCell.setContentVisible(true, position < getUpgrades(parameters).size() - 1)
                }
            },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(
                cell: ICell, position: Int,
                context: Context?,
                parameters: RunningRegionUpgradesSection,
                showAction: Boolean
            ) {
                val textCell = cell as MainCell

                val lastUpgradeDate = getLastUpgradeDate(parameters)
                // Without a context or a date nothing is bound, so the content stays hidden from
                // bindCell.
                if (context != null && lastUpgradeDate != null) {
                    textCell.setSubtitleMulti(
                        getFormatter(parameters).getFormattedStringFromContext(
                            context,
                            StringKeys.last_upgrade_time,
                            DateFormatter.format(context, lastUpgradeDate)
                        )
                    )
                    textCell.setContentVisible(true, false)
                }
            }
        };

        abstract fun bind(
            cell: ICell, position: Int,
            context: Context?,
            parameters: RunningRegionUpgradesSection,
            showAction: Boolean
        )

        // Both row types use MainCell unless a constant overrides this.
        open fun getCellClass(): Class<*> {
            return MainCell::class.java
        }
    }

    companion object Factory {
        /**
         * Returns null for a null or empty list, so callers must handle a missing section.
         */
        fun create(
            upgrades: RegionBuildingUpgradeList?,
            showActions: Boolean,
            upgradeAction: ResultCallback<Any?>,
            selectionCallback: ResultCallback<Any?>?
        ): RunningRegionUpgradesSection? {
            return if (upgrades == null || upgrades.isEmpty()) {
                null
            } else {
                RunningRegionUpgradesSection(
                    upgrades,
                    showActions,
                    upgradeAction,
                    selectionCallback
                )
            }
        }

        private fun getLastUpgradeDate(parameters: RunningRegionUpgradesSection): BkDeviceDate? {
            return parameters.lastUpgradeDate
        }

        private fun getFormatter(parameters: RunningRegionUpgradesSection): ResourceManager {
            return parameters.formatter
        }

        private fun getUpgradeAction(parameters: RunningRegionUpgradesSection): ResultCallback<Any?> {
            return parameters.upgradeAction
        }

        private fun getUpgrades(parameters: RunningRegionUpgradesSection): RegionBuildingUpgradeList {
            return parameters.upgrades
        }

        /**
         * The position indexes upgrades directly, and isItemSelectable keeps it within the list.
         * The callback receives the building id, or null when the upgrade has no building.
         */
        private fun notifyUpgradeSelected(
            selectUpgradeCallback: ResultCallback<Any?>,
            parameters: RunningRegionUpgradesSection,
            position: Int
        ) {
            val model = (parameters.upgrades[position] as RegionBuildingUpgrade).building
            selectUpgradeCallback.onResult(model?.id)
        }
    }
}
