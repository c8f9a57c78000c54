/*
 * Shows one tournament timing row with a date sentence and an optional button. The row is created
 * only for the section names player_tournament and tournament. bindCell picks the text in this
 * order: isLast first, then a date in the future, otherwise a third text. The date is formatted
 * only when both a Context and a date exist; otherwise an empty string fills the placeholder.
 */
package app.sections3

import android.content.Context
import app.callback2.Action
import app.errors.DateFormatter
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

class TournamentTimeSection(
    private val date: BkDeviceDate?,
    private val isLast: Boolean,
    private val action: Action?
) : SimpleSection() {

    override fun item(): String {
        return StringUtils.formatPath2(
            isLast,
            date?.time
        )
    }

    override fun cellClassOf(): Class<out ICell?> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, index: Int, context: Context?) {
        cell as MainCell

        // A null date counts as not in the future.
        val hasDate = date?.isInFuture() == true
        // Example: isLast false with a future date picks ur, and the same with a past or missing
        // date picks vr. When isLast is true, xq is picked whatever the date.
        val textId = when {
            isLast -> StringIds.xq
            hasDate -> StringIds.ur
            else -> StringIds.vr
        }
        val dateString = if (context != null && date != null) DateFormatter.format(context, date) else ""
        cell.setSubtitleMultiText(
            ResourceManager.getInstance().getFormattedStringFromContext(
                context, textId, dateString
            )
        )
        // The action may be null and is passed on as is.
        cell.setDefaultButton(action)
        cell.setContentVisible(false, false)
    }

    override fun sectionName(): String {
        return "TournamentTimeSection"
    }

    companion object Factory {
        @JvmStatic
        fun create(date: BkDeviceDate?, section: String, isLast: Boolean, action: Action?): TournamentTimeSection? {
            // Any other section name returns null.
            if (section == "player_tournament" || section == "tournament") {
                return TournamentTimeSection(date, isLast, action)
            }

            return null
        }
    }
}
