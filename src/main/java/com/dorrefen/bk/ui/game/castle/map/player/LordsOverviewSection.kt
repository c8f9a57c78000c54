/*
 * Builds a section that lists at most two rows for a player: the lord count when the heroes
 * feature is on, and the hero rank when hero ranks are on and the player has rank info. The rows
 * chosen at construction are kept in cellTypes. bindCell and the selection listener both look up
 * the row's CellType there. Each CellType fills its MainCell from the player, so clicks report the
 * row's type to the caller.
 */
package com.dorrefen.bk.ui.game.castle.map.player

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import java.util.LinkedList

class LordsOverviewSection(
        private val publicPlayer: Player,
        onCellClicked: ResultCallback<CellType>,
) : Section() {

    private val resourceManager = ResourceManager.getInstance()

    /**
     * Read once when the section is built, so later changes to these flags do not add or remove
     * rows until a new section is created.
     */
    private val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues

    /**
     * Row order is the add order below; bindCell and the selection listener both index this
     * list by position.
     */
    private val cellTypes: MutableList<CellType> = LinkedList<CellType>()

    init {
        if (defaultValues.featureHeroes) {
            cellTypes.add(CellType.LORD)
        }
        // The rank row needs heroRankInfo to be present now. LORD_RANKS still checks it again at
        // bind time, because it reads the field afresh.
        if (defaultValues.featureHeroRanks && publicPlayer.heroRankInfo != null) {
            cellTypes.add(CellType.LORD_RANKS)
        }
        setSelectionListener { position ->
            onCellClicked.accept(cellTypes[position])
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).setContentVisible(position < cellTypes.size - 1, false)
        val type: CellType = cellTypes[position]
        type.bindCell(cell, context, this, resourceManager)
    }

    /**
     * Every position returns NO_HEADER, whatever the row.
     */
    override fun getItem(position: Int): Any? = NO_HEADER

    override fun headerResId(): Int = StringIds.lords_overview

    override fun sectionName() = "LordsOverviewSection"

    /**
     * This is 0 when neither feature applies, so the section then shows no rows.
     */
    override fun itemCount2(): Int = cellTypes.size

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    enum class CellType {
        LORD {
            override fun bindCell(cell: ICell, context: Context?, parameters: LordsOverviewSection, resourceManager: ResourceManager) {
                val mainCell: MainCell = cell as MainCell
                mainCell.setImageRes(DrawableIds.lord_icon)
                mainCell.setTitleRes(context, StringIds.lords)
                // A null heroIds list counts as 0 lords.
                mainCell.setRightText(resourceManager.formatNumberWithSeparator(
                        (parameters.publicPlayer.heroIds?.size ?: 0).toLong()))
            }
        },
        LORD_RANKS {
            override fun bindCell(cell: ICell, context: Context?, parameters: LordsOverviewSection, resourceManager: ResourceManager) {
                val mainCell: MainCell = cell as MainCell
                val rank = parameters.publicPlayer.heroRankInfo
                val myHeroCount = parameters.publicPlayer.heroIds?.size ?: 0
                // With no rank info the cell is left as it was given: no icon, title or subtitle
                // is set.
                if (rank != null) {
                    mainCell.setImageRes(rank.iconRes)
                    val title: String = resourceManager.getFormattedStringOrDefault(context,
                            resourceManager.getStringId(rank.resourceName),
                            rank.name,
                            rank.rank
                    )
                    mainCell.setTitle(title)
                    // A pointsNextLevel of -1 skips the progress subtitle. Otherwise, with 3
                    // heroes and pointsNextLevel 5, x_of_y is formatted with "3" and "5".
                    if (rank.pointsNextLevel != -1) {
                        val leftSub: String = resourceManager.formatNumberWithSeparator(myHeroCount.toLong())
                        val rightSub: String = resourceManager.formatNumberWithSeparator(rank.pointsNextLevel.toLong())
                        val ofXofY: String = resourceManager.getFormattedStringFromContext(context, StringIds.x_of_y, leftSub, rightSub)
                        mainCell.setSubtitle(ofXofY)
                    }
                }
            }
        },;

        abstract fun bindCell(cell: ICell, context: Context?, parameters: LordsOverviewSection, resourceManager: ResourceManager)
    }

    companion object

}
