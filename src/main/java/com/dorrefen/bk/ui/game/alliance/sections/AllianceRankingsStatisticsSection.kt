/*
 * Lists up to three rows for an alliance: rankings always, tournament placements when
 * featureTournamentWins is on, and statistics when the statistics web view is enabled. The order
 * of CellType entries in cells is fixed in init from the session's default values. That order
 * decides what each position shows, how many rows there are and what a tap reports. On selection
 * the tapped CellType itself is passed to clickAction, so the caller dispatches on the enum and
 * not on the position. Each enum constant binds its MainCell and supplies its item value from the
 * section's alliance and formatter.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import java.util.LinkedList

/**
 * Alliance rankings statistics section.
 */
class AllianceRankingsStatisticsSection(
    private val alliance: Alliance,
    clickAction: ResultCallback<Any?>
) : Section() {
    private val formatter: ResourceManager = ResourceManager.getInstance()
    /**
     * Captured at construction; the row set does not follow later changes.
     */
    private val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues
    private val cells: MutableList<CellType> = LinkedList()

    init {
        // Registering the listener before buildCellTypes is harmless, because cells is read only
        // when a tap happens, after init has finished.
        setSelectionListener { position -> onCellClicked(clickAction, position) }
        buildCellTypes()
    }

    private fun onCellClicked(clickAction: ResultCallback<Any?>, position: Int) {
        // Example: tapping position 1 reports TOURNAMENT_PLACEMENTS when tournament wins are
        // enabled, and STATISTICS when they are disabled but the statistics web view is enabled.
        clickAction.onResult(cells[position])
    }

    override fun getItem(position: Int): Any {
        // Each constant supplies the item value through getTitle, which ignores the position it is
        // given.
        return cells[position].getTitle(position, this)
    }

    override fun sectionName(): String {
        return "AllianceRankingsStatisticsSection"
    }

    override fun headerResId(): Int {
        return StringKeys.rankings_and_statistics
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cells[position]
            .bind(cell as MainCell, context, position, this)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    private fun buildCellTypes() {
        cells.clear()
        // Rankings always comes first, and the optional rows follow in a fixed order.
        cells.add(CellType.RANKINGS)
        if (defaultValues.featureTournamentWins) {
            cells.add(CellType.TOURNAMENT_PLACEMENTS)
        }
        if (defaultValues.isStatisticsWebViewEnabled) {
            cells.add(CellType.STATISTICS)
        }
    }

    /**
     * Specific cell types and their binds.
     */
    enum class CellType {
        RANKINGS {
            override fun bind(
                cell: MainCell,
                context: Context?,
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ) {
                cell.setTitleRes(context, StringKeys.rankings)
                cell.setImageRes(DrawableIds.icon_rankings)
                // A rank of zero or below, or a missing context, leaves the subtitle unset;
                // otherwise the rank is formatted with the formatter's separator before it fills
                // the rank format.
                if (parameters.alliance.rank > 0 && context != null) {
                    val rank =
                        parameters.formatter.formatNumberWithSeparator(parameters.alliance.rank.toLong())
                    cell.setSubtitleFormatted(
                        context,
                        StringKeys.rank_format,
                        rank
                    )
                }
            }

            override fun getTitle(
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ): Any {
                // Unlike the subtitle, this value joins the raw, unformatted rank.
                return StringUtils.getJoinedString(StringKeys.rankings, parameters.alliance.rank)
            }
        },
        TOURNAMENT_PLACEMENTS {
            override fun bind(
                cell: MainCell,
                context: Context?,
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ) {
                cell.setTitleRes(context, StringKeys.tournament_placements)
                cell.setImageRes(DrawableIds.icon_tournament_placements)
                // Placements are shown even when the count is zero; only a missing context skips
                // the subtitle.
                if (context != null) {
                    cell.setSubtitleFormatted(
                        context,
                        StringKeys.tournament_placements_format,
                        parameters.alliance.topTournamentPlacements
                    )
                }
            }

            override fun getTitle(
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ): Any {
                return StringUtils.getJoinedString(
                    StringKeys.tournament_placements_format,
                    parameters.alliance.topTournamentPlacements
                )
            }
        },
        STATISTICS {
            override fun bind(
                cell: MainCell,
                context: Context?,
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ) {
                cell.setTitleRes(context, StringKeys.statistics)
                cell.setImageRes(DrawableIds.icon_statistics)
            }

            override fun getTitle(
                position: Int,
                parameters: AllianceRankingsStatisticsSection
            ): Any {
                // The statistics row has no alliance data, so its value is the bare string key.
                return StringKeys.statistics
            }
        };

        abstract fun bind(
            cell: MainCell,
            context: Context?,
            position: Int,
            parameters: AllianceRankingsStatisticsSection
        )

        abstract fun getTitle(
            position: Int,
            parameters: AllianceRankingsStatisticsSection
        ): Any
    }
}
