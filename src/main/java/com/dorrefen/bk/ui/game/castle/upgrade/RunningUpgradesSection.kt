/*
 * Lists a building list's running upgrades, followed by status rows about free finishing. The
 * constructor fills cellTypes once, and the row count, cell class and binding all read from it, so
 * row order stays fixed for the section's lifetime. Each CellType entry binds its own kind of row,
 * reading the player, upgrades, defaults and callbacks from the section passed in. Instances come
 * only from create, which rejects a null or empty list.
 */
package com.dorrefen.bk.ui.game.castle.upgrade

import android.content.Context
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.BuildingList
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailPresenter
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import time.DurationFormatter
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import tutorial.TutorialTag

class RunningUpgradesSection private constructor(
    private val player: Player2, private val upgrades: BuildingList,
    private val upgradeAction: ResultCallback<Any?>?, selectionCallback: ResultCallback<Any?>?, private val lumberjackState: BuildingDetailPresenter.LumberjackTutorialState?,
    val freeFinishEnabled: Boolean
) : Section() {

    /**
     * The index is valid because create never builds a section for an empty list; with 3 upgrades
     * this reads the order at index 2.
     */
    private val lastUpgradeTime: BkDeviceDate? = upgrades[upgrades.size() - 1].completeDate
    private val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues
    /**
     * One entry per row, in display order; its size is the item count, and its index is the row
     * position used by bindCell.
     */
    private val cellTypes: LinkedList<CellType> = LinkedList()
    private val resourceManager: ResourceManager = ResourceManager.getInstance()

    init {
        rebuildCellTypes()
        // Tapping row n hands the building of upgrade n to the callback, which relies on upgrade
        // rows coming first; with no callback, no listener is set.
        if (selectionCallback != null) {
            setSelectionListener { position ->
                selectionCallback.onResult((upgrades[position] as UpgradableBuildingOrder).building)
            }
        }
    }

    /**
     * Row order: every upgrade, then the free-finish actions row when no cooldown runs, then the
     * last upgrade time when known, then the cooldown row when a cooldown runs. E.g. 3 upgrades,
     * no cooldown and a known last time give 5 rows: 0 to 2 upgrades, 3 free finish, 4 last time.
     * The cooldown is checked against the device clock only here.
     */
    private fun rebuildCellTypes() {
        cellTypes.clear()
        // Add the upgrade cells.
        val upgradesCount = upgrades.size()
        (0 until upgradesCount).forEach { i ->
            cellTypes.add(CellType.CELL_RUNNING_UPGRADE)
        }

        // Add the free finish actions when there is no cooldown.
        val cooldown = player.freeFinishBuildingCooldown != null && BkDeviceDate.now().before(player.freeFinishBuildingCooldown)
        if (!cooldown) {
            cellTypes.add(CellType.CELL_POSSIBLE_FREE_FINISH_ACTIONS)
        }

        // Add the last upgrade time
        if (lastUpgradeTime != null) {
            cellTypes.add(CellType.CELL_LAST_UPGRADE_TIME)
        }

        // Add the cooldown timer
        if (cooldown) {
            cellTypes.add(CellType.CELL_FREE_FINISH_COOLDOWN)
        }
    }

    /**
     * Content is hidden first, and only the running upgrade binder calls setContentVisible(true,
     * ...) again. Every row except the last upgrade time row is then passed to selectItem.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val baseCell = cell as BaseCell
        baseCell.setContentVisible(false, false)
        cellTypes[position].bind(cell, position, context, this, resourceManager)
        if (cellTypes[position] != CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    /**
     * Returns the first upgrade whose building's tutorial tag name equals the tag, ignoring case,
     * shifted by one when a header comes first; e.g. a match at index 2 with a header gives 3.
     * Orders without a building never match, and no match falls back to the base lookup.
     */
    override fun findPosition(tag: String): Int {
        val position = (0 until upgrades.size()).run {
            firstOrNull { (upgrades[it] as UpgradableBuildingOrder).building?.let { building -> tag.equals(TutorialTag.ofBuilding(building).tagName(), ignoreCase = true) } == true }
        }
        position?.let { return position + if (hasHeader()) 1 else 0 }
        return super.findPosition(tag)
    }

    override fun sectionName(): String = "RunningUpgradesSection"

    override fun getItem(position: Int): Any? = Section.NO_HEADER

    override fun headerResId(): Int = StringKeys.runningUpgrades

    override fun itemCount2(): Int = cellTypes.size

    /**
     * Every entry uses the default MainCell, as none overrides getCellClass.
     */
    override fun cellClass(position: Int): Class<*> = cellTypes[position].getCellClass()

    // Only the running upgrade cells are selectable.
    override fun isItemSelectable(position: Int): Boolean = position < upgrades.size()

    /**
     * The section passes itself as parameters so each binder can read its private state.
     */
    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: RunningUpgradesSection,
                              resourceManager: ResourceManager) {
                val order = parameters.upgrades[position] as UpgradableBuildingOrder
                val completeDate = order.completeDate
                // A missing complete date gives -1, which takes the finishing subtitle and skips
                // the buttons, like an upgrade whose time has run out.
                val completeMillis = if (completeDate != null) completeDate.remainingMillis() else -1L

                // With no building nothing is bound, so the content hidden in bindCell stays
                // hidden.
                order.building?.let { building ->
                    with(cell as MainCell) {
                        setTitle(building.getName())
                        setImageRes(building.resolvedValue)

                        if (completeMillis <= 0)
                            setSubtitle(resourceManager.getStringFromContext(context, StringKeys.upgradeFinishing))
                        else {
                            val runtimeString = DurationFormatter.formatDuration(completeMillis)
                            setSubtitle(resourceManager.getFormattedStringFromContext(context, StringKeys.upgradeLevelRemaining, building.level, runtimeString))
                        }

                        // Without an upgradeAction, an order counts as not upgradeable here.
                        val canBeUpgradeable: Boolean = order.canBeUpgraded(parameters.upgrades)
                                && parameters.upgradeAction != null
                        // Actions are enabled when the order is accelerated or upgradeable, and
                        // free finishing is enabled or the lumberjack tutorial is in neither
                        // complete state. E.g. an upgradeable order during COMPLETE_BY_TIME, with
                        // free finishing off, gets a disabled button.
                        val enableActions: Boolean = (order.isAccelerated || canBeUpgradeable) &&
                                (parameters.freeFinishEnabled ||
                                        (parameters.lumberjackState != BuildingDetailPresenter.LumberjackTutorialState.COMPLETE_BY_TIME &&
                                                parameters.lumberjackState != BuildingDetailPresenter.LumberjackTutorialState.COMPLETE_BY_ACTION))

                        if (parameters.upgradeAction != null && completeMillis > 0) {
                            // A disabled button is still shown, but with a null action.
                            val action = if (enableActions) {
                                Action { triggerUpgrade(parameters, order) }
                            } else {
                                null
                            }

                            // At most one button is set, chosen in this order: free finish, then
                            // finish upgrade, then accelerated.
                            if (parameters.defaultValues.featureFreeFinish && order.canFinishForFree(parameters.upgrades, parameters.defaultValues, parameters.player)) {
                                val drawableId: Int
                                drawableId = if (parameters.defaultValues.featureFreeFinishButtonAlternative) {
                                    DrawableIds.freeFinishAlternativeButton
                                } else {
                                    DrawableIds.freeFinishButton
                                }
                                val descriptionString = resourceManager.getStringFromContext(context, StringKeys.freeFinish)
                                setImageButton2(drawableId, descriptionString, action, TutorialTag.ofBuilding(building))
                            } else if (order.canBeUpgraded(parameters.upgrades)) {
                                val descriptionString = resourceManager.getStringFromContext(context, StringKeys.finishUpgrade)
                                setImageButton2(DrawableIds.upgradeButton, descriptionString, action, TutorialTag.ofBuilding(building))
                            } else if (order.isAccelerated) {
                                val descriptionString = resourceManager.getStringFromContext(context, StringKeys.acceleratedUpgrade)
                                setImageButton2(DrawableIds.acceleratedButton, descriptionString, action, TutorialTag.ofBuilding(building))
                            }
                        }
                        // The second flag is true for every upgrade row except the last, e.g. rows
                        // 0 and 1 of three.
                        setContentVisible(true, position < parameters.upgrades.size() - 1)
                    }
                }
            }

            private fun triggerUpgrade(parameters: RunningUpgradesSection, upgrade: UpgradableBuildingOrder) {
                // The assertion holds because actions are built only inside the upgradeAction !=
                // null check.
                parameters.upgradeAction!!.onResult(upgrade)
            }
        },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: RunningUpgradesSection,
                              resourceManager: ResourceManager) {
                val mainCell = cell as MainCell
                // Without a context or a last upgrade time, the subtitle is left unset.
                context?.let { c ->
                    parameters.lastUpgradeTime?.let { time ->
                        val lastUpgradeRelativeTime = DateFormatter.formatDate(c, time)
                        val subtitle = resourceManager.getFormattedStringFromContext(c, StringKeys.lastUpgradeTime, lastUpgradeRelativeTime)
                        mainCell.setSubtitleMulti(subtitle)
                    }
                }
            }
        },
        CELL_FREE_FINISH_COOLDOWN {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: RunningUpgradesSection,
                              resourceManager: ResourceManager) {
                val mainCell = cell as MainCell
                val until = parameters.player.freeFinishBuildingCooldown
                // The row list is fixed at construction, so a cooldown that ends while the row is
                // shown falls back to the plain cooldown text; a null context gives an empty date
                // string.
                if (until != null && until.hasRemaining()) {
                    val formattedDate = context?.let { DateFormatter.formatTimeUntil(it, until) }
                    val text = resourceManager.getFormattedStringFromContext(context, StringKeys.freeFinishCooldownUntil, formattedDate ?: "")
                    mainCell.setSubtitleMulti(text)
                } else {
                    mainCell.setSubtitleRes(context, StringKeys.freeFinishCooldown)
                }
            }
        },
        CELL_POSSIBLE_FREE_FINISH_ACTIONS {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: RunningUpgradesSection,
                              resourceManager: ResourceManager) {

                val mainCell = cell as MainCell
                val freeFinishUpgradeLimit = parameters.defaultValues.freeFinishUpgradeLimit
                // Free finishes left in total, e.g. a limit of 5 with 2 used gives 3.
                val upgradesRemainingForAllTime = freeFinishUpgradeLimit - parameters.player.freeFinishBuildingCount
                // Converts seconds to whole minutes, e.g. 5400 s gives 90.
                val minutes = parameters.defaultValues.freeFinishBelowUpgradeTime / minuteSeconds
                mainCell.setSubtitleMulti(resourceManager.getFormattedStringFromContext(context, StringKeys.possibleFreeFinishActions, upgradesRemainingForAllTime, freeFinishUpgradeLimit, minutes))
            }
        };

        abstract fun bind(cell: ICell, position: Int, context: Context?, parameters: RunningUpgradesSection,
                          resourceManager: ResourceManager)

        open fun getCellClass(): Class<*> {
            return MainCell::class.java
        }

    }

    companion object {
        /**
         * 60, the divisor that turns freeFinishBelowUpgradeTime into minutes.
         */
        private val minuteSeconds = TimeUnit.MINUTES.toSeconds(1)

        fun create(player: Player2, upgrades: BuildingList?, upgradeAction: ResultCallback<Any?>, listener: ResultCallback<Any?>?,
                   state: BuildingDetailPresenter.LumberjackTutorialState?, freeFinishEnabled: Boolean): RunningUpgradesSection? {
            // Callers get null rather than a section for a null or empty list, and must handle
            // that case.
            return if (upgrades == null || upgrades.isEmpty()) {
                null
            } else RunningUpgradesSection(player, upgrades, upgradeAction, listener, state, freeFinishEnabled)
        }
    }
}
