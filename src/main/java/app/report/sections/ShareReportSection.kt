/*
 * Builds a one-row report section that offers sharing a conquest report. The factory returns a
 * section only for a successful conquest attack, and only when the Facebook share dialog can show
 * link content; otherwise it returns null. The row shows a share icon and a localized label, and
 * selecting it just runs the supplied action.
 */
package app.report.sections

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.dorrefen.bk.model.reports.ReportType
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class ShareReportSection private constructor(
        onClickAction: Action
) : SimpleSection() {

    companion object {
        fun create(reportType: ReportType, onClickAction: Action): Section? {
            // Both checks must pass; any other report type gets no share row.
            return if (reportType == ReportType.CONQUEST_SUCCESSFUL_ATTACK
                    && ShareDialog.canShow(ShareLinkContent::class.java)) {
                ShareReportSection(onClickAction)
            } else {
                null
            }
        }
    }

    init {
        // Building and showing the shared content is left to the action.
        setSelectionListener { onClickAction.call() }
    }

    override fun item(): Int {
        // The item is a string resource id, the same one used for the title.
        return StringIds.share_report
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun headerResId(): Int {
        return StringIds.share_report_header
    }

    override fun sectionName(): String? = "ShareReportConquestSection"

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        with(cell as MainCell) {
            setImageRes(DrawableIds.ic_share)
            setTitleRes(context, StringIds.share_report)
            setContentVisible(false, false)
        }
    }
}
