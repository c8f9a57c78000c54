/*
 * Lists the rewards of one tournament yield entry, with an optional alliance block followed by a
 * player block. Each block is a title row followed by a ResourceCell that holds one inflated value
 * view per entry, made of an icon and a formatted amount. The alliance block shows the entry's
 * rewards and the player block shows its costs. Which blocks appear and whether amounts use
 * thousand separators are both fixed in init, and each CellType constant binds its row and names
 * its cell class.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import ui.cells.ResourceCell
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import tournament2.TournamentYieldEntry
import java.util.LinkedList

/**
 * showAlliance only decides the layout in init and is not kept as a field.
 */
class TournamentRewardListSection(
    private val allianceTournamentYield: TournamentYieldEntry,
    showAlliance: Boolean
) : Section() {
    private val cellTypes = LinkedList<CellType>()

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    private val formatter: ResourceManager
    private val useThousandSeparators: Boolean

    init {
        this.formatter = ResourceManager.getInstance()
        // The separator flag is read once from the session defaults, so a later change is not
        // reflected in an existing section.
        this.useThousandSeparators = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

        // With showAlliance the rows are alliance, alliance reward, player and player reward, 4 in
        // total; without it, only the 2 player rows remain.
        if (showAlliance) {
            cellTypes.add(CellType.CELL_ALLIANCE)
            cellTypes.add(CellType.CELL_ALLIANCE_REWARD)
        }
        cellTypes.add(CellType.CELL_PLAYER)
        cellTypes.add(CellType.CELL_PLAYER_REWARD)
    }

    /**
     * Falls back to an empty header when the entry has no description.
     */
    override fun headerText(): String {
        return allianceTournamentYield.description ?: ""
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, position, context, this)
    }

    /**
     * The else branch covers CELL_PLAYER_REWARD and returns the costs list, matching what that row
     * displays.
     */
    override fun getItem(position: Int): Any? {
        val item: Any?
        when (cellTypes[position]) {
            CellType.CELL_ALLIANCE -> item = StringKeys.alliance
            CellType.CELL_ALLIANCE_REWARD -> item = allianceTournamentYield.rewards
            CellType.CELL_PLAYER -> item = StringKeys.player
            else -> item = allianceTournamentYield.costs
        }
        return item
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].cellClass
    }

    override fun sectionName(): String {
        return "TournamentRewardListSection"
    }

    private enum class CellType
    {

        CELL_ALLIANCE
            {
                override val cellClass: Class<*>
                    get() = MainCell::class.java

                override fun bind(
                    cell: ICell,
                    position: Int,
                    context: Context?,
                    parameters: TournamentRewardListSection
                ) {
                    // Title rows call setContentVisible(false, false), unlike the alliance reward
                    // row, which passes true for the first flag.
                    val textCell = cell as MainCell
                    textCell.setTitleRes(context, StringKeys.alliance)
                    textCell.setImageRes(DrawableIds.alliance_icon)
                    textCell.setContentVisible(false, false)
                }
            },
        CELL_ALLIANCE_REWARD
            {
                override val cellClass: Class<*>
                    get() = ResourceCell::class.java

                override fun bind(
                    cell: ICell,
                    position: Int,
                    context: Context?,
                    parameters: TournamentRewardListSection
                ) {
                    // One value view is appended per reward entry. With a null context every entry
                    // is skipped, so the cell gets no values but is still made visible.
                    val resourceCell = cell as ResourceCell
                    val tournamentYield = parameters.allianceTournamentYield
                    val rewards = tournamentYield.rewards
                    if (rewards != null) {
                        for (rewardEntry in rewards) {
                            if (context != null) {
                                // The amount is widened to Long, and separators depend on the
                                // session flag captured in init.
                                val text = parameters.formatter.formatNumberWithOptions(
                                    rewardEntry.amount.toLong(),
                                    parameters.useThousandSeparators
                                )
                                val builder =
                                    BkValuesView.ValueItem().setIcon2(rewardEntry.volume).setText2(text)
                                resourceCell.addValue(builder.inflateView(context))
                            }
                        }
                    }
                    resourceCell.setContentVisible(true, false)
                }
            },
        CELL_PLAYER
            {
                override val cellClass: Class<*>
                    get() = MainCell::class.java

                override fun bind(
                    cell: ICell,
                    position: Int,
                    context: Context?,
                    parameters: TournamentRewardListSection
                ) {
                    val textCell = cell as MainCell
                    textCell.setTitleRes(context, StringKeys.player)
                    textCell.setImageRes(DrawableIds.player_icon)
                    textCell.setContentVisible(false, false)
                }
            },
        CELL_PLAYER_REWARD
            {
                override val cellClass: Class<*>
                    get() = ResourceCell::class.java

                override fun bind(
                    cell: ICell,
                    position: Int,
                    context: Context?,
                    parameters: TournamentRewardListSection
                ) {
                    // This row reads costs rather than rewards. The context check sits outside the
                    // loop, so a null context skips all entries at once.
                    val resourceCell = cell as ResourceCell
                    val tournamentYield = parameters.allianceTournamentYield
                    val rewards = tournamentYield.costs
                    if (rewards != null) {
                        if (context != null) {
                            for (rewardEntry in rewards) {
                                val text = parameters.formatter.formatNumberWithOptions(
                                    rewardEntry.amount.toLong(),
                                    parameters.useThousandSeparators
                                )
                                val builder =
                                    BkValuesView.ValueItem().setIcon2(rewardEntry.volume).setText2(text)
                                resourceCell.addValue(builder.inflateView(context))
                            }
                        }
                    }
                }
            };

        /**
         * Updates the cells content.
         *
         * @param cell
         * The cell to update.
         * @param position
         * The cells position.
         * @param context
         * An Android context.
         * @param parameters
         * Parameters that can be consumed by the cell.
         */
        abstract fun bind(
            cell: ICell, position: Int,
            context: Context?,
            parameters: TournamentRewardListSection
        )

        /** @return The cell class.
         */
        abstract val cellClass: Class<*>
    }

    /**
     * An empty companion object with no members.
     */
    companion object
}
