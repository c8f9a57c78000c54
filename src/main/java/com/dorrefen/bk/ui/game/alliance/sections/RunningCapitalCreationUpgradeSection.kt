/*
 * Shows running capital creation upgrades as one section row per upgrade, with no trailing date
 * row. The constructor is public and reads no list element, so an empty list simply produces no
 * rows. bindCell hides the cell, has the single CellType fill it from the upgrade's region and
 * timer, and selects every row. A row's image button passes the upgrade to upgradeAction when that
 * callback is set.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.CountryCapitalCreationUpgrade
import com.dorrefen.bk.model.CountryCapitalCreationUpgradeList
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import time.DurationFormatter

class RunningCapitalCreationUpgradeSection(
    private val upgrades: CountryCapitalCreationUpgradeList,
    private val interactive: Boolean,
    private val upgradeAction: ResultCallback<Any?>?
) : Section() {
    private val cells: MutableList<CellType> = LinkedList()
    private val strings = ResourceManager.getInstance()

    init {
        rebuildCells()
    }

    private fun rebuildCells() {
        // Clearing first lets repeated calls rebuild exactly one row per upgrade.
        cells.clear()
        for (i in 0 until upgrades.size()) {
            cells.add(CellType.CELL_RUNNING_UPGRADE)
        }
    }

    /**
     * Every row is a running row, so each one is selected after binding; bind shows the content
     * again.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).setContentVisible(false, false)
        cells[position].bind(cell, position, context, this, interactive)
        selectItem(position)
    }

    /**
     * No row has an item, so the answer is NO_HEADER regardless of position.
     */
    override fun getItem(position: Int): Any? {
        return NO_HEADER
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
        return "RunningCapitalCreationUpgradeSection"
    }

    /**
     * Every row index is below the list size, so all rows are selectable.
     */
    override fun isItemSelectable(position: Int): Boolean {
        return position < upgrades.size()
    }

    private enum class CellType {
        CELL_RUNNING_UPGRADE {
            private fun performUpgradeAction(
                section: RunningCapitalCreationUpgradeSection,
                upgrade: CountryCapitalCreationUpgrade
            ) {
                // The null-conditional call does nothing when no callback was given, though the
                // button action is only built when one exists.
                section.upgradeAction?.onResult(upgrade)
            }

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: RunningCapitalCreationUpgradeSection,
                interactive: Boolean
            ) {
                val mainCell = cell as MainCell
                val upgrade = parameters.upgrades[position] as CountryCapitalCreationUpgrade
                val model = upgrade.getRegion()
                if (model != null) {
                    // context must be non-null when the upgrade has a region; the image is the
                    // same fixed drawable for every region.
                    mainCell.setTitle(model.getName(context!!))
                    mainCell.setImageRes(DrawableIds.button_rw_building)
                }
                // A missing date yields -1, so the row shows the completing text and no button.
                val time = if (upgrade.completeDate != null) upgrade.completeDate!!.remainingMillis() else -1L
                if (time <= 0) {
                    mainCell.setSubtitleRes2(context, StringKeys.upgrade_completing)
                } else if (model != null) {
                    // Only the remaining duration goes into this text.
                    mainCell.setSubtitleMultiText(
                        ResourceManager.getInstance().getFormattedStringFromContext(
                            context,
                            StringKeys.capital_creation_time, DurationFormatter.format(time)
                        )
                    )
                }
                // Inside the button branch the callback is non-null, so the action exists whenever
                // a button is set.
                val hasUpgrade =
                    parameters.upgradeAction != null && (upgrade.isMaxed() || upgrade.isAccelerated)
                if (interactive && parameters.upgradeAction != null && time > 0) {
                    val action = if (hasUpgrade) Action { performUpgradeAction(parameters, upgrade) } else null
                    // isMaxed selects the upgrade button before acceleration is checked; a row
                    // matching neither gets no button.
                    if (upgrade.isMaxed()) {
                        mainCell.setImageButton(
                            DrawableIds.button_available_normal,
                            parameters.strings.getStringFromContext(context, StringKeys.capital_upgrade),
                            action
                        )
                    } else if (upgrade.isAccelerated) {
                        mainCell.setImageButton(
                            DrawableIds.upgrade_accelerate_normal,
                            parameters.strings.getStringFromContext(context, StringKeys.capital_accelerated),
                            action
                        )
                    }
                }
                // With two upgrades, position 0 passes true and position 1 passes false.
                mainCell.setContentVisible(true, position < parameters.upgrades.size() - 1)
            }
        };

        abstract fun bind(
            cell: ICell,
            position: Int,
            context: Context?,
            parameters: RunningCapitalCreationUpgradeSection,
            interactive: Boolean
        )

        /**
         * All rows use MainCell, matching the cast in bind.
         */
        open val cellClass: Class<*>
            get() = MainCell::class.java
    }

    companion object
}
