/*
 * Shows a list of drop chances followed by one footer row, and passes the tapped row's go-to tag
 * to a callback. Positions below the list size map to drop chances, and the one position equal to
 * the size maps to the footer text resource. The companion factories build the section only for a
 * non-empty list and differ only in which footer string they pass.
 */
package com.dorrefen.bk.ui.main.playerbuilding

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter.DropChance
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class DropChanceOverviewSection(
    private val dropChanceList: List<DropChance>,
    private val footerResId: Int,
    goToAction: (String?) -> Unit
) : Section() {
    init {
        setSelectionListener { i: Int -> onItemClick(i, goToAction) }
    }

    private fun onItemClick(position: Int, goToAction: (String?) -> Unit) {
        // The footer's position equals the list size, so this check makes a tap on the footer do
        // nothing.
        if (position < dropChanceList.size) {
            goToAction(dropChanceList[position].goToTag)
        }
    }

    override fun headerResId(): Int {
        return StringIds.treasure_title
    }

    override fun sectionName(): String {
        return "DropChanceOverviewSection"
    }

    override fun itemCount2(): Int {
        // One row per drop chance plus the footer: three drop chances give rows 0 to 2 and footer
        // row 3, so four items.
        return dropChanceList.size + 1
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun isItemSelectable(position: Int): Boolean {
        // The footer is never selectable, and a row tagged GoToEventBuilding is selectable only
        // while the event building feature flag in the session defaults is on.
        return position < dropChanceList.size && (dropChanceList[position].goToTag != "GoToEventBuilding"
                || GameSession2.getInstance().defaultValues.featureEventBuilding)
    }

    override fun getItem(position: Int): Any {
        return if (position < dropChanceList.size) dropChanceList[position] else footerResId
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        if (position < dropChanceList.size) {
            val dropChance = dropChanceList[position]
            mainCell.setImageRes(dropChance.iconRes)
            mainCell.setTitleRes(context, dropChance.titleRes)
            mainCell.setSubtitleRes2(context, dropChance.subtitleRes)
        } else {
            // The footer row only sets a subtitle; its icon and title are not set here.
            mainCell.setSubtitleRes(context, footerResId)
        }
        // Content is shown on drop chance rows and hidden on the footer row.
        mainCell.setContentVisible(position < dropChanceList.size, false)
    }

    companion object DropChanceSectionFactory {
        fun createSection(
            dropChanceList: List<DropChance>?,
            goToAction: (String?) -> Unit
        ): Section? {
            // A null or empty list yields no section, so callers must handle a null result.
            return if (!dropChanceList.isNullOrEmpty()) {
                DropChanceOverviewSection(
                    dropChanceList,
                    StringIds.treasure_footer,
                    goToAction
                )
            } else null
        }

        fun createSectionWithFooter(
            dropChanceList: List<DropChance>?,
            goToAction: (String?) -> Unit
        ): Section? {
            return if (!dropChanceList.isNullOrEmpty()) {
                DropChanceOverviewSection(
                    dropChanceList,
                    StringIds.holiday_treasure_announcement,
                    goToAction
                )
            } else null
        }
    }
}
