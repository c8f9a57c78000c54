/*
 * Builds a one-row report section that shows when a movement arrives. The factory works out the
 * row icon from the day phase at the ETA for the session, and bindCell shows that icon, a
 * localized title and the formatted date.
 */
package app.report.sections

import android.content.Context
import app.errors.DateFormatter
import app.section.SimpleSection
import app.support.GameSession
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DayPhaseUtils
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

class ArrivalTimeSection(
        private val destinationETA: BkDeviceDate,
        private val iconId: Int,
) : SimpleSection() {

    companion object {
        fun create(destinationETA: BkDeviceDate?, session: GameSession?): ArrivalTimeSection? {
            // Returns null when either input is missing, so the caller can leave the section out.
            return if (destinationETA == null || session == null) {
                null
            } else ArrivalTimeSection(destinationETA, DayPhaseUtils.getDayPhaseOfHabitat(destinationETA, session.session))
        }
    }

    override fun sectionName(): String {
        return "ReportArrivalTimeSection"
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item(): String {
        // The row's item value depends on both the ETA and the icon id.
        return StringUtils.formatPath2(destinationETA, iconId)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        with(cell as MainCell) {
            val title = ResourceManager.getInstance().getStringFromContext(context, StringIds.arrival_time)
            setImageRes(iconId)
            setTitleMulti(title, null)
            setSubtitle(DateFormatter.formatDate(context, destinationETA))
            setContentVisible(false, false)
        }
    }
}
