/*
 * Shows an alliance's total earned medals and its average medals as two fixed rows, each with a
 * title, a separator-formatted number on the right and an icon. The average row's icon is chosen
 * by comparing the total with the average. The enum constants bind their rows and read the
 * section's private values through companion accessors.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import game.text.StringUtils
import java.util.LinkedList

/**
 * Both counts are plain Ints fixed at construction; nothing here updates them later.
 */
class TotalEarnedMedalsSection(private val medals: Int, private val averageMedals: Int) :
    Section() {
    private val formatter: ResourceManager = ResourceManager.getInstance()
    private val cellTypes = LinkedList<CellType>()

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    init {
        rebuildCells()
    }

    /**
     * The layout is always exactly two rows: the total first, then the average.
     */
    private fun rebuildCells() {
        cellTypes.clear()

        cellTypes.add(CellType.MEDALS)
        cellTypes.add(CellType.MEDALS_AVERAGE)
    }

    override fun headerResId(): Int {
        return StringKeys.total_earned_medals
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, context, this)
    }

    /**
     * Each row's item is a string formatted from its count and string key, rather than the raw
     * number.
     */
    override fun getItem(position: Int): Any? {
        val item: String? = when (cellTypes[position]) {
            CellType.MEDALS -> StringUtils.formatPath2(this.medals, StringKeys.medals)
            CellType.MEDALS_AVERAGE -> StringUtils.formatPath2(this.averageMedals, StringKeys.medals_average)
        }
        return item!!
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "TotalEarnedMedalsSection"
    }

    private enum class CellType {
        MEDALS {
            override fun bind(cell: ICell, context: Context?, parameters: TotalEarnedMedalsSection) {
                val currentCell = cell as MainCell
                currentCell.setTitleRes(context, StringKeys.medals)
                // The Int is widened to Long for formatNumberWithSeparator, so negative counts
                // pass through unchanged.
                currentCell.setRightText(
                    getFormatter(parameters).formatNumberWithSeparator(
                        getMedals(parameters).toLong()
                    )
                )
                currentCell.setImageRes(DrawableIds.medal)
                currentCell.setContentVisible(true, false)
            }
        },
        MEDALS_AVERAGE {
            override fun bind(cell: ICell, context: Context?, parameters: TotalEarnedMedalsSection) {
                val currentCell = cell as MainCell
                currentCell.setTitleRes(context, StringKeys.medals_average)
                currentCell.setRightText(
                    getFormatter(parameters).formatNumberWithSeparator(
                        getAverageMedals(parameters).toLong()
                    )
                )
                // The icon reflects how the total compares with the average; for example, medals
                // 120 and average 100 pick medals_above_average, while 80 and 100 pick
                // medals_below_average.
                val image: Int
                if (getMedals(parameters) > getAverageMedals(parameters)) {
                    image = DrawableIds.medals_above_average
                } else if (getMedals(parameters) == getAverageMedals(parameters)) {
                    image = DrawableIds.medals_equal_average
                } else if (getMedals(parameters) < getAverageMedals(parameters)) {
                    image = DrawableIds.medals_below_average
                } else {
                    image = -1
                }
                if (image != -1) {
                    currentCell.setImageRes(image)
                }
                currentCell.setContentVisible(true, false)
            }
        };

        abstract fun bind(cell: ICell, context: Context?, parameters: TotalEarnedMedalsSection)
    }

    /**
     * These accessors let the enum constants, which are not inner to an instance, read the
     * section's private fields.
     */
    companion object {

        private fun getFormatter(parameters: TotalEarnedMedalsSection): ResourceManager {
            return parameters.formatter
        }

        private fun getMedals(parameters: TotalEarnedMedalsSection): Int {
            return parameters.medals
        }

        private fun getAverageMedals(parameters: TotalEarnedMedalsSection): Int {
            return parameters.averageMedals
        }
    }
}
