/*
 * Builds a single-row section that shows three dates: a period start, a period end and the next
 * ranking time. Factory.create decides whether the section exists, which requires the weekly
 * medals sorting on the own-alliance list. bindCell formats each date with DateFormatter and
 * places all three into the ar string as a multi-line subtitle.
 */
package app.sections3

import android.content.Context
import app.errors.DateFormatter
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Players
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

class AllianceMedalsUpdateTimeSection(
    private val periodStart: BkDeviceDate,
    private val periodEnd: BkDeviceDate,
    private val nextRanking: BkDeviceDate
) : SimpleSection() {

    override fun item(): String {
        // The item value uses only the ar id and the start date's time; the end and next-ranking
        // dates do not take part.
        return StringUtils.formatPath2(
            StringIds.ar,
            periodStart.time
        )
    }

    override fun cellClassOf(): Class<out ICell?> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, index: Int, context: Context?) {
        cell as MainCell

        // With a null Context no subtitle is set, since DateFormatter needs the Context for each
        // of the three dates.
        context?.let {
            cell.setSubtitleMultiText(
                ResourceManager.getInstance().getFormattedStringFromContext(
                    context,
                    StringIds.ar,
                    DateFormatter.format(it, periodStart),
                    DateFormatter.format(it, periodEnd),
                    DateFormatter.format(it, nextRanking)
                )
            )
        }

        // This runs whether or not a Context was available.
        cell.setContentVisible(false, false)
    }

    override fun sectionName(): String {
        return "AllianceMedalsUpdateTimeSection"
    }

    companion object Factory {
        fun create(
            periodStart: BkDeviceDate,
            periodEnd: BkDeviceDate,
            nextRanking: BkDeviceDate,
            playerSorting: Players.Sorting,
            isOwnAllianceList: Boolean
        ): AllianceMedalsUpdateTimeSection? {
            // Both conditions must hold. Any other sorting, or a list that is not the own
            // alliance, returns null.
            if (playerSorting == Players.Sorting.MEDALS_WEEKLY && isOwnAllianceList) {
                return AllianceMedalsUpdateTimeSection(
                    periodStart,
                    periodEnd,
                    nextRanking
                )
            }

            return null
        }
    }
}
