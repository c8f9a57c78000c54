/*
 * Shows a comment under caller-supplied header text, followed by a second row for the author text
 * and the formatted date. Two rows are always counted, but the second is filled only when
 * alternateText is not blank and both date and context are non-null; otherwise its MainCell is
 * left with nothing set by this section. The first row's content-visibility flag follows the same
 * alternateText and date test.
 */
package app.sections3

import android.content.Context
import app.errors.DateFormatter
import app.section.Section
import app.support.StringIds
import ui.cells.LinkTextCell
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

class WelveRaCommentSection(
    private val header: String,
    private val comment: String,
    private val alternateText: String?,
    private val date: BkDeviceDate?
) : Section() {

    override fun headerText(): String = header

    override fun itemCount2(): Int = 2

    override fun cellClass(position: Int): Class<*>? = when (position) {
        0 -> LinkTextCell::class.java
        else -> MainCell::class.java
    }

    override fun bindCell(viewHelper: ICell, position: Int, context: Context?) {
        when (position) {
            0 -> {
                val cell = viewHelper as LinkTextCell
                cell.bindExpandable(comment, false)
                // True only when the second row can show author and date, although a null context
                // can still leave that row empty.
                cell.setContentVisible(
                    !alternateText.isNullOrBlank() && date != null,
                    false
                )
            }
            else -> {
                val cell = viewHelper as MainCell
                if (!alternateText.isNullOrBlank()) {
                    // DateFormatter needs a non-null context, so the date and the context must
                    // both be present before the subtitle is built.
                    date?.let { bkDate ->
                        context?.let { safeContext ->
                            val dateString = DateFormatter.format(safeContext, bkDate)
                            cell.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(safeContext, StringIds.commentAuthorAndDate, alternateText, dateString))
                        }
                    }
                }
            }
        }

    }

    override fun getItem(position: Int): String = when (position) {
        0 -> comment
        else -> StringUtils.formatPath2(alternateText, date)
    }

    override fun sectionName(): String = "WelveRaCommentSection"

    companion object
}
