/*
 * Lists past tournament entries, one row each, showing a translated title, an icon found from the
 * image key, a subtitle with score and end date, and the rank as right text. The two factory
 * functions return null for a null or empty history, so a caller can leave the section out. They
 * differ only in the header string they pass.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import app.translation.ResourceProvider

class TournamentHistorySection(
    private val resources: ResourceProvider?,
    private val allianceTournamentHistory: Array<BkTournamentHistory>,
    private val headerResId: Int = StringIds.tournament_history_header
) : Section() {

    override fun headerResId(): Int {
        return headerResId
    }

    override fun itemCount2(): Int {
        return allianceTournamentHistory.size
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, ctx: Context?) {
        val formatter = ResourceManager.getInstance()
        val cell = cell as MainCell
        val historyItem = allianceTournamentHistory[position]
        // A null ResourceProvider or a null translation gives an empty title.
        val title = resources?.getTranslation(ctx, historyItem.titleLocKey)
        cell.setTitle(title ?: "")
        // The image key is converted to snake case before the drawable lookup; a result of 0 means
        // nothing was found, and the fallback icon is used.
        val icon = formatter.getDrawableId(StringUtils.toSnakeCase(historyItem.imageKey))
        cell.setImageRes(if (icon != 0) icon else DrawableIds.icon_tournament_fallback)
        // The subtitle is set only when there is a context; with a null context it is not set.
        if (ctx != null) {
            val stylizedPoints = formatter.formatNumberWithSeparator(historyItem.score)
            val finishedAt = historyItem.endDate
            // A null endDate passes a null date string into the format.
            val dateStr = finishedAt?.formatDate(ctx)
            cell.setSubtitle(
                formatter.getFormattedStringFromContext(
                    ctx, StringIds.tournament_history_subtitle_format, stylizedPoints, dateStr
                )
            )
        }
        // A rank of 0 counts as no rank, and the right text is not set.
        if (historyItem.rank != 0) {
            val stylizedRank = formatter.formatNumberWithSeparator(historyItem.rank.toLong())
            cell.setRightText(stylizedRank)
        }
        // The divider flag is true for every row but the last.
        cell.setContentVisible(position < itemCount2() - 1, false)
    }

    override fun getItem(position: Int): BkTournamentHistory {
        return allianceTournamentHistory[position]
    }

    override fun sectionName(): String {
        return "TournamentHistorySection"
    }

    companion object {
        fun createSection(
            resources: ResourceProvider?, history: Array<BkTournamentHistory>?
        ): Section? {
            // Null or empty history gives no section instead of a section with zero rows.
            return if (history == null || history.isEmpty()) null else TournamentHistorySection(
                resources,
                history,
                StringIds.tournament_history_header
            )
        }

        fun createDefaultSection(
            resources: ResourceProvider?, history: Array<BkTournamentHistory>?
        ): Section? {
            return if (history == null || history.isEmpty()) null else TournamentHistorySection(
                resources,
                history,
                StringIds.tournament_history_header_alternate
            )
        }
    }
}
