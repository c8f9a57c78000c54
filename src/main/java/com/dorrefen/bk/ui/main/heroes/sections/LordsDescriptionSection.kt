/*
 * Builds the lord overview's head rows once, at construction, from whether a hero rank is given
 * and whether upgrade pieces are on. Every later call reads that fixed row list: the count, each
 * row's item and cell class, whether it can be selected, and how its cell is bound. Only the rank
 * row reacts to selection, and it runs rankingAction.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Head of the lord overview: the player's hero rank (a tap opens the rank overview) and, when
 * the upgrade pieces feature is on for the own lord, a row with the owned upgrade pieces and the
 * buttons to request an upgrade or to open the upgrade pieces screen.
 */
class LordsDescriptionSection(
    private val upgradePiecesEnabled: Boolean,
    private val upgradePieceCount: Int,
    private val heroRank: RankTable.Rank?,
    private val heroesUnlocked: Int,
    private val requestUpgradeAction: Action,
    private val upgradePiecesAction: Action,
    private val rankingAction: Action,
) : Section() {

    private enum class Row { RANK, UPGRADE_PIECES }

    /**
     * The rank row always comes before the pieces row. For example, with no rank and pieces on,
     * there is one row, and position 0 is UPGRADE_PIECES. The list never changes, so new inputs
     * need a new section.
     */
    private val rows = ArrayList<Row>().apply {
        if (heroRank != null) add(Row.RANK)
        if (upgradePiecesEnabled) add(Row.UPGRADE_PIECES)
    }

    init {
        // getOrNull makes a position outside the rows do nothing.
        setSelectionListener { position ->
            if (rows.getOrNull(position) == Row.RANK) rankingAction.call()
        }
    }

    override fun headerResId(): Int = StringIds.heroRanks

    override fun itemCount2(): Int = rows.size

    override fun getItem(position: Int): Any? = rows[position]

    override fun cellClass(position: Int): Class<*> = when (rows[position]) {
        Row.RANK -> MainCell::class.java
        Row.UPGRADE_PIECES -> ButtonsCell::class.java
    }

    override fun isItemSelectable(position: Int): Boolean = rows.getOrNull(position) == Row.RANK

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        when (rows[position]) {
            Row.RANK -> {
                // heroRank is a val, so a RANK row exists only when it is non-null; the elvis
                // return gives a non-null rank here.
                val rank = heroRank ?: return
                (cell as MainCell).apply {
                    setImageRes(rank.iconRes)
                    // Passes the string id found for rank.resourceName, with rank.name as the
                    // default text and rank.rank as the format argument.
                    setTitle(ResourceManager.getInstance().let { it.getFormattedStringOrDefault(context, it.getStringId(rank.resourceName), rank.name, rank.rank) })
                    // For example, rank 3 with 12 heroes unlocked reads "3 (12)".
                    setSubtitle("${rank.rank} ($heroesUnlocked)")
                }
            }
            Row.UPGRADE_PIECES -> {
                val buttonsCell = cell as ButtonsCell
                // With no context, the label is empty, so a count of 5 shows ": 5".
                buttonsCell.setMessage(
                    (context?.getString(StringIds.upgradePieces) ?: "") + ": " + upgradePieceCount
                )
                buttonsCell.setButtons(
                    ButtonsCell.ButtonItem(context, StringIds.requestUpgrade)
                        .setAction(requestUpgradeAction),
                    ButtonsCell.ButtonItem(context, StringIds.upgradePiecesTitle)
                        .setAction(upgradePiecesAction),
                )
            }
        }
    }

    override fun sectionName(): String = "LordsDescriptionSection"
}
