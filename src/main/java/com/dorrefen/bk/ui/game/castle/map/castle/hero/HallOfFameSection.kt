/*
 * Shows the player's hall of fame rank as a two-row section: a row with the rank out of
 * totalCount, then a footer text row. Each row is a CellType constant that binds itself. It
 * receives the section as parameters, so it can read rank and totalCount. Only selecting the hall
 * of fame row runs clickAction, and getItem gives each row a value built from the same data.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero

import app.callback2.Action
import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import java.util.LinkedList

internal class HallOfFameSection(private val rank: Int, private val totalCount: Int, private val clickAction: Action) : Section() {

    private val cellTypes = LinkedList<CellType>()

    private enum class CellType {
        HALL_OF_FAME_CELL {
            override fun bind(cell: ICell, position: Int, context: Context, parameters: HallOfFameSection) {
                cell as MainCell
                cell.setTitleRes(context, StringIds.Kf)
                cell.setImageRes(DrawableIds.d4)

                // rank and totalCount are the two format arguments of StringIds.Du; for example
                // rank 5 of 200 passes 5 and 200, and the result is shown as right-hand text.
                val subtitle = ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.Du, parameters.rank, parameters.totalCount)
                cell.setRightText(subtitle)
            }
        },
        FOOTER_CELL {
            override fun bind(cell: ICell, position: Int, context: Context, parameters: HallOfFameSection) {
                cell as MainCell
                cell.setSubtitleRes(context, StringIds.m4)
            }
        };


        // Neither constant overrides this, so both rows use MainCell.
        open val cellClass: Class<out ICell?>?
            get() = MainCell::class.java

        abstract fun bind(cell: ICell, position: Int, context: Context, parameters: HallOfFameSection)
    }

    init {
        cellTypes.clear()
        // The order of adds sets the rows: the hall of fame row at position 0 and the footer at
        // position 1.
        cellTypes.add(CellType.HALL_OF_FAME_CELL)
        cellTypes.add(CellType.FOOTER_CELL)

        // Selecting the hall of fame cell triggers the click action.
        this.setSelectionListener {
            if (cellTypes[it] == CellType.HALL_OF_FAME_CELL) {
                clickAction.call()
            }
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        // Every row except the last shows its content, so only the footer hides it.
        val isContentVisible = position < itemCount2() - 1
        (cell as BaseCell).setContentVisible(isContentVisible, false)
        cellTypes[position].bind(cell, position, context, this)
    }

    override fun getItem(index: Int): Any {
        // The when covers both constants, so adding a CellType needs a branch here.
        return when (cellTypes[index]) {
            CellType.FOOTER_CELL -> {
                StringIds.m4
            }

            CellType.HALL_OF_FAME_CELL -> {
                // The item value for the rank row joins rank and totalCount through StringUtils.
                StringUtils.getJoinedString(rank, totalCount)
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.Fd
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(index: Int): Class<out ICell?>? {
        return cellTypes[index].cellClass
    }

    override fun sectionName(): String {
        return "HallOfFameSection"
    }
}
