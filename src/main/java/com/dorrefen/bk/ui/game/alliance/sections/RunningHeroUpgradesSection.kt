/*
 * Builds a section listing running hero upgrades. There is one row per upgrade, with the hero's
 * name and icon, a countdown subtitle and an optional blocked or accelerate button. A trailer row
 * shows the last upgrade's completion date when that date exists. Instances come only from create,
 * which returns null for an empty list, since construction reads the last element. Rows are
 * tracked in the cells list and bound through CellType against the section's fields. A row's
 * button passes the upgrade to upgradeAction, and whether an upgrade counts as blocked is judged
 * against the whole upgrade list.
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
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import time.DurationFormatter
import java.util.LinkedList

/** Section with main cell to represent all the [Hero] upgrades. */
class RunningHeroUpgradesSection
/**
 * Private so that callers must go through create, which rules out an empty list.
 */
private constructor(
    private val upgrades: HeroUpgradeList,
    /** Action to trigger when a upgrade is running and possibly accelerated or blocked. */
    private val upgradeAction: ResultCallback<Any?>,
) : Section() {

    // Index size()-1 exists because create refuses empty lists; a null date here means no trailer
    // row is added.
    private val lastUpgradeTime = upgrades[upgrades.size() - 1].completeDate
    private val cells = LinkedList<CellType>()
    private val strings = ResourceManager.getInstance()

    init {
        rebuildCells()
    }

    private fun rebuildCells() {
        cells.clear()
        for (i in 0..<upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
        // Example: three upgrades whose last one has a date give four rows, the trailer at
        // position 3.
        if (lastUpgradeTime != null) {
            cells.add(CellType.CELL_LAST_UPGRADE_TIME)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val baseCell = cell as BaseCell
        baseCell.setContentVisible(false, false)
        cells[position].bind(baseCell, position, context, this)

        // The trailer row is not passed to selectItem.
        if (cells[position] != CellType.CELL_LAST_UPGRADE_TIME) {
            selectItem(position)
        }
    }

    override fun getItem(position: Int): Any? {
        val model: Any?
        when (cells[position]) {
            // Upgrade rows return NO_HEADER; the trailer returns the stored last completion date.
            CellType.CELL_RUNNING_UPGRADE -> model = NO_HEADER
            CellType.CELL_LAST_UPGRADE_TIME -> model = lastUpgradeTime
        }
        return model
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
        return "RunningHeroUpgradesSection"
    }

    override fun isItemSelectable(position: Int): Boolean {
        // Excludes the trailer row, which sits at position upgrades.size().
        return position < upgrades.size()
    }

    /** Types of cells. */
    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningHeroUpgradesSection,
            ) {
                val upgrade = parameters.upgrades[position] as HeroUpgrade
                val hero = upgrade.hero
                val castCell = cell as MainCell
                if (hero != null) {
                    // The context must be non-null whenever the upgrade has a hero, or the !!
                    // throws; the icon comes from the hero rather than a fixed drawable.
                    castCell.setTitle(hero.getDisplayName(context!!))
                    castCell.setImageRes(hero.getIconId())
                }

                val upgradeFinishTime = upgrade.completeDate
                // A null completeDate becomes -1, so the row shows upgrade_finishing.
                val remainingSeconds =
                    if (upgradeFinishTime != null) upgradeFinishTime.remainingMillis() else -1L

                if (remainingSeconds <= 0L) {
                    castCell.setSubtitleRes(context, StringIds.upgrade_finishing)
                } else {
                    // Subtitle combines the hero's name with the formatted remaining value;
                    // without a hero it stays unset.
                    if (hero != null) {
                        castCell.setSubtitle(
                            parameters.strings.getFormattedStringFromContext(
                                context,
                                StringIds.hero_upgrade_remaining_time,
                                hero.getName(),
                                DurationFormatter.format(remainingSeconds),
                            ),
                        )
                    }
                }

                // Blocking is evaluated against the full upgrade list, so one row's button can
                // depend on the other upgrades.
                val is_button_set =
                    upgrade.isUpgradeBlocked(parameters.upgrades) || upgrade.isAccelerated

                if (remainingSeconds > 0L) {
                    // Show the button for a blocked or accelerated upgrade.
                    val action =
                        if (is_button_set) Action { runUpgrade(parameters, upgrade) } else null
                    // Blocked takes precedence over accelerated; in either branch is_button_set is
                    // true, so action is non-null.
                    if (upgrade.isUpgradeBlocked(parameters.upgrades)) {
                        val buttonTitle =
                            parameters.strings.getStringFromContext(context, StringIds.blocked_hero_upgrade_button)
                        castCell.setImageButton(DrawableIds.blocked_hero_upgrade_button, buttonTitle, action)
                    } else if (upgrade.isAccelerated) {
                        val buttonTitle =
                            parameters.strings.getStringFromContext(context, StringIds.accelerate_hero_upgrade_button)
                        castCell.setImageButton(DrawableIds.accelerate_hero_upgrade_button, buttonTitle, action)
                    }
                }

                // The second flag is false only for the last upgrade row: with 3 upgrades,
                // positions 0 and 1 pass true and position 2 passes false.
                castCell.setContentVisible(
                    true,
                    position < parameters.upgrades.size() - 1,
                )
            }

            private fun runUpgrade(
                parameters: RunningHeroUpgradesSection,
                upgrade: HeroUpgrade,
            ) {
                // Hands the upgrade object itself to the callback.
                parameters.upgradeAction.onResult(upgrade)
            }
        },
        CELL_LAST_UPGRADE_TIME {
            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningHeroUpgradesSection,
            ) {
                val castCell = cell as MainCell
                // The subtitle is set only when both a context and the stored date are present.
                if (context != null && parameters.lastUpgradeTime != null) {
                    castCell.setSubtitleMulti(
                        ResourceManager.getInstance()
                            .getFormattedStringFromContext(
                                context,
                                StringIds.last_hero_upgrade_time,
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
            parameters: RunningHeroUpgradesSection,
        )
    }

    companion object {
        /**
         * Creates a running upgrades section.
         *
         * @return `null` if [upgrades] is empty.
         */
        fun create(upgrades: HeroUpgradeList, upgradeAction: ResultCallback<Any?>): RunningHeroUpgradesSection? {
            // Returning null for an empty list keeps the constructor from reading a last element
            // that does not exist.
            return if (upgrades.isEmpty()) null else RunningHeroUpgradesSection(upgrades, upgradeAction)
        }
    }
}
