/*
 * Shows a fixed three-row section: the spent medal count, the available medal count and a footer
 * text. The rows are built once in init, and bindCell and getItem both dispatch on the CellType at
 * the given position. Each row sets its own content visibility while binding, so the footer
 * differs from the two count rows without any position check.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import java.util.LinkedList

/**
 * Displays the spent and the available medal counts.
 */
class CurrentMedalCountSection(private val spentCoins: Int,
    private val availableCoins: Int) : Section() {

    /**
     * A single formatter shared by both count rows, which render their counts with separators
     * through it.
     */
    private val formatter: ResourceManager = ResourceManager.getInstance()
    private val cellTypes: MutableList<CellType> = LinkedList()

    private enum class CellType {

        SPENT_COINS {
            override fun bind(cell: ICell, context: Context?, section: CurrentMedalCountSection) {
                val mainCell = cell as MainCell
                val title = ResourceManager.getInstance().getStringFromContext(context, StringIds.spentCoins)
                mainCell.setTitle(title)
                // The Int count is widened to Long for the formatter, so every Int value fits.
                mainCell.setRightText(section.formatter.formatNumberWithSeparator(section.spentCoins.toLong()))
                mainCell.setImageRes(DrawableIds.spentCoins)
                // Both count rows pass true and then false here, while the footer passes false
                // twice.
                mainCell.setContentVisible(true, false)
            }
        },

        AVAILABLE_COINS {
            override fun bind(cell: ICell, context: Context?, section: CurrentMedalCountSection) {
                val mainCell = cell as MainCell
                val title = ResourceManager.getInstance().getStringFromContext(context,
                    StringIds.availableCoins)
                mainCell.setTitle(title)
                mainCell.setRightText(section.formatter.formatNumberWithSeparator(section.availableCoins.toLong()))
                mainCell.setImageRes(DrawableIds.availableCoins)
                mainCell.setContentVisible(true, false)
            }
        },

        FOOTER {
            override fun bind(cell: ICell, context: Context?, section: CurrentMedalCountSection) {
                val mainCell = cell as MainCell
                mainCell.setSubtitleRes(context, StringIds.medalCountFooter)
                mainCell.setContentVisible(false, false)
            }
        };

        abstract fun bind(cell: ICell, context: Context?, section: CurrentMedalCountSection)
    }

    private fun buildCellTypes() {
        cellTypes.clear()
        cellTypes.add(CellType.SPENT_COINS)
        cellTypes.add(CellType.AVAILABLE_COINS)
        cellTypes.add(CellType.FOOTER)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, context, this)
    }

    /**
     * Each count item joins the count with its string id, so the item differs when either one
     * changes. The when covers every CellType, so it needs no else branch, and adding a constant
     * will not compile until that constant is handled here.
     */
    override fun getItem(position: Int): Any {
        return when (cellTypes[position]) {
            CellType.SPENT_COINS -> StringUtils.getJoinedString(this.spentCoins, StringIds.spentCoins)
            CellType.AVAILABLE_COINS -> StringUtils.getJoinedString(this.availableCoins, StringIds.availableCoins)
            CellType.FOOTER -> StringIds.medalCountFooter
        }
    }

    override fun headerResId(): Int {
        return StringIds.currentMedalCountHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    /**
     * All three rows, the footer included, bind as MainCell, so one class serves every position.
     */
    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "CurrentMedalCountSection"
    }

    /**
     * Placed after the cellTypes initializer, which must run first; moving this block above it
     * would make buildCellTypes use a list that has not been created yet.
     */
    init {
        buildCellTypes()
    }
    
    companion object {
        /**
         * Always returns a new section and never null.
         */
        fun create(spentCoins: Int, availableCoins: Int): Section {
            return CurrentMedalCountSection(spentCoins, availableCoins)
        }
    }
}
