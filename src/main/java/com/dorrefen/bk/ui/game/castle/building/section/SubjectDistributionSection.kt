/*
 * Builds a list section that shows how the habitat's subjects split into units, buildings,
 * researches and, for fortress-level habitats, the previous habitat's subjects. Each row's
 * right-hand text puts one count over the shared store amount. The rows are chosen once in init
 * from the habitat type. Binding uses precomputed values from a SubjectDistribution and does not
 * recompute them. Every row except the last shows its extra content.
 */
package com.dorrefen.bk.ui.game.castle.building.section

import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.game.castle.building.SubjectDistributionCalculator
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.support.DrawableIds
import app.support.StringIds
import app.section.Section
import game.text.StringUtils
import java.util.LinkedList

/**
 * The habitat is read only in init to choose the rows and is not kept after construction.
 */
class SubjectDistributionSection(
    habitat: OwnedHabitat,
    private val subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
) : Section() {
    /**
     * Shared with every row bind for number formatting and string lookup.
     */
    private val resourceManager: ResourceManager = ResourceManager.getInstance()
    /**
     * Row order is fixed: units, buildings, researches, then the optional previous-habitat row.
     */
    private val cellTypes = LinkedList<CellType>()

    enum class CellType {

        UNITS {
            override fun bind(
                cell: ICell,
                context: Context?,
                resourceManager: ResourceManager,
                subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
            ) {
                // Each row has its own title and image. The right-hand text is always this row's
                // count against storeAmount.
                cell.asMainCell().apply {
                    setTitleRes(context, StringIds.units)
                    setRightText(
                        formatSummary(
                            resourceManager, subjectDistribution.units,
                            subjectDistribution.storeAmount
                        )
                    )
                    setImageRes(DrawableIds.units)
                }
            }
        },

        BUILDINGS {
            override fun bind(
                cell: ICell,
                context: Context?,
                resourceManager: ResourceManager,
                subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
            ) {
                cell.asMainCell().apply {
                    setTitleRes(context, StringIds.buildings)
                    setRightText(
                        formatSummary(
                            resourceManager, subjectDistribution.buildings,
                            subjectDistribution.storeAmount
                        )
                    )
                    setImageRes(DrawableIds.buildings)
                }
            }
        },

        RESEARCHES {
            override fun bind(
                cell: ICell,
                context: Context?,
                resourceManager: ResourceManager,
                subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
            ) {
                cell.asMainCell().apply {
                    setTitleRes(context, StringIds.researches)
                    setRightText(
                        formatSummary(
                            resourceManager, subjectDistribution.researches,
                            subjectDistribution.storeAmount
                        )
                    )
                    setImageRes(DrawableIds.researches)
                }
            }
        },

        PREVIOUS_HABITAT {
            // Only present when the habitat type is at least FORTRESS.
            override fun bind(
                cell: ICell,
                context: Context?,
                resourceManager: ResourceManager,
                subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
            ) {
                cell.asMainCell().apply {
                    setTitleRes(context, StringIds.previousHabitat)
                    setRightText(
                        formatSummary(
                            resourceManager, subjectDistribution.previousHabitatSubjects,
                            subjectDistribution.storeAmount
                        )
                    )
                    setImageRes(DrawableIds.previousHabitat)
                }
            }
        };

        // Both numbers are formatted with the separator and then inserted into the amount-of-total
        // string. For units 1200 and storeAmount 5000, 1200 is the first argument and 5000 is the
        // second.
        fun formatSummary(resourceManager: ResourceManager, value: Int, total: Int): String {
            val first = resourceManager.formatNumberWithSeparator(value.toLong())
            val second = resourceManager.formatNumberWithSeparator(total.toLong())
            return resourceManager.getStringWithArgs(StringIds.amountOfTotal, first, second)
        }

        abstract fun bind(
            cell: ICell,
            context: Context?,
            resourceManager: ResourceManager,
            subjectDistribution: SubjectDistributionCalculator.SubjectDistribution
        )

        protected fun ICell.asMainCell(): MainCell = this as MainCell
    }

    init {
        cellTypes.clear()
        cellTypes.add(CellType.UNITS)
        cellTypes.add(CellType.BUILDINGS)
        cellTypes.add(CellType.RESEARCHES)
        // Any type ranked at or above FORTRESS adds the fourth row; lower types show three.
        if (habitat.type >= PublicHabitat.Type.FORTRESS) {
            cellTypes.add(CellType.PREVIOUS_HABITAT)
        }
    }

    override fun bindCell(
        cell: ICell,
        position: Int,
        context: Context?
    ) {
        // A cell that is not a BaseCell throws ClassCastException here. After the cast, cell is
        // smart-cast for the setContentVisible call below.
        cell as BaseCell
        val cellType = cellTypes[position]
        cellType.bind(cell, context, resourceManager, subjectDistribution)
        // Content is shown on every row except the last: with four rows, positions 0–2 show it and
        // position 3 hides it; with three rows, position 2 hides it.
        cell.setContentVisible(position < itemCount2() - 1, false)
    }

    /**
     * Each row's item joins its own count with storeAmount, the same pair its right-hand text
     * displays.
     */
    override fun getItem(position: Int): Any {
        val cellType = cellTypes[position]
        return when (cellType) {
            CellType.UNITS -> StringUtils.getJoinedString(
                subjectDistribution.units,
                subjectDistribution.storeAmount
            )
            CellType.BUILDINGS -> StringUtils.getJoinedString(
                subjectDistribution.buildings,
                subjectDistribution.storeAmount
            )
            CellType.RESEARCHES -> StringUtils.getJoinedString(
                subjectDistribution.researches,
                subjectDistribution.storeAmount
            )
            CellType.PREVIOUS_HABITAT -> StringUtils.getJoinedString(
                subjectDistribution.previousHabitatSubjects,
                subjectDistribution.storeAmount
            )
        }
    }

    override fun headerResId(): Int =
            StringIds.subjectDistributionTitle

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    /**
     * Every row uses a MainCell, which matches the asMainCell cast in each bind.
     */
    override fun cellClass(position: Int): Class<*>? = MainCell::class.java

    override fun sectionName(): String {
        return "SubjectDistributionSection"
    }

    companion object
}
