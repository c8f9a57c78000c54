/*
 * Header of a tournament's details, with up to three rows: an InfoCell at position 0, an optional
 * rules row, and a description row. The action decides the layout: without one, the rules row is
 * dropped and the description moves from position 2 to 1. The selection listener only ever calls
 * the action for position 1. Row content comes from the tournament info and the optional
 * localizations, and the header key is chosen from hasDescription and showDate.
 */
package app.sections3

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkTournamentInfo
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsPresenter
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import time.DurationFormatter
import game.text.StringUtils
import ui.cells.InfoCell

/**
 * Header of a tournament's details:
 * * an info row with icon, title, subtitle and own rank (if any)
 * * a rules row, only when an action is given
 * * a description row
 */
class TournamentDetailsHeaderSection(
    private val allianceTournament: BkTournamentInfo, private val presenter: TournamentDetailsPresenter.TournamentLocalizations?,
        private val showDate: Boolean,
        action: Action?, private val hasDescription: Boolean = true
) : Section() {

    /**
     * These two values change only in init and together map positions to rows.
     */
    private var rowCount = 3 // Name, Rules, Description
    private var descriptionRow = 2

    companion object {
        private fun invokeAction(action: Action?, position: Int) {
            // Position 1 is the rules row only when an action exists; without one, position 1 is
            // the description, and the null check keeps taps on it inert.
            if (position == 1 && action != null) {
                action.call()
            }
        }
    }

    init {
        if (action == null) {
            rowCount -= 1
            descriptionRow -= 1
        }

        setSelectionListener { position: Int -> invokeAction(action, position) }
    }

    /**
     * Position 0 has no item, the description row yields the description key (possibly null), and
     * any other position is the rules row.
     */
    override fun getItem(position: Int) = when {
        position == 0 -> Section.NO_HEADER
        position == descriptionRow -> allianceTournament.clientInfo?.descriptionLocKey
        else -> StringKeys.tournament_rules
    }

    /**
     * Four header keys, one for each combination of hasDescription and showDate.
     */
    override fun headerResId() = when {
        hasDescription -> if (showDate) StringKeys.tournament_details_with_description_dated else StringKeys.tournament_details_with_description
        else -> if (showDate) StringKeys.tournament_details_dated else StringKeys.tournament_details
    }

    override fun itemCount2() = rowCount

    override fun cellClass(position: Int): Class<out ICell> = when(position) {
        0 ->  InfoCell::class.java
        else -> MainCell::class.java
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        when {
            position == 0 -> {
                ResourceManager.getInstance().let { resourceManager ->
                    (iCell as InfoCell).apply {
                        // Info section - top part.
                        var imageRes = resourceManager.getDrawableId(StringUtils.toSnakeCase(allianceTournament.clientInfo?.imageKey))
                        // A drawable id of 0 means no image matched the snake-cased key, so the
                        // default tournament image is used.
                        if (imageRes == 0) {
                            imageRes = DrawableIds.tournament_default
                        }

                        val builder = InfoCell.InfoCellBuilder(imageRes, presenter?.title)

                        // -1 means no end time; it stays -1 when showDate is false or endDate is
                        // null.
                        var endTimestamp: Long = -1
                        if (showDate) {
                            allianceTournament.endDate?.let {
                                endTimestamp = it.time
                            }
                        }

                        val buildSubtitle = presenter?.subtitle

                        // The end date is added only when both a subtitle and a positive end time
                        // exist. With showDate false the plain subtitle is shown, and without a
                        // subtitle none is set at all.
                        if (buildSubtitle != null && endTimestamp > 0) {
                            builder.setSubtitle(resourceManager.getFormattedStringFromContext(context,
                                    StringKeys.tournament_subtitle_with_end,
                                    buildSubtitle, DurationFormatter.formatTimestamp(endTimestamp)))
                        } else if (buildSubtitle != null) {
                            builder.setSubtitle(buildSubtitle)
                        }

                        // We might not have any ranking yet.
                        if (allianceTournament.ownRank != 0) {
                            // An own rank of 0 means no ranking yet, so the detail line is left
                            // out.
                            builder.setDetail(
                                    resourceManager.getFormattedStringFromContext(context,
                                            StringKeys.tournament_own_rank,
                                            allianceTournament.ownRank))
                        }

                        bind(builder)
                        setContentVisible(true, false)

                        selectItem(position)
                    }
                }
            }
            position == descriptionRow -> {
                (iCell as MainCell).apply {
                    // The description row shows the presenter's description as multi-line text; a
                    // null presenter passes null.
                    setSubtitleMultiText(presenter?.description)
                }
            }
            else -> {
                (iCell as MainCell).apply {
                    // The remaining position is the rules row, which only exists when an action
                    // was given.
                    setTitleRes(context, StringKeys.tournament_rules)
                    setImageRes(DrawableIds.tournament_rules)
                    setContentVisible(true, false)
                }
            }
        }
    }

    override fun sectionName() = "TournamentDetailsHeaderSection"

}
