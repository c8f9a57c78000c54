/*
 * A single-row section for one habitat knowledge order. item gives the row's key, and bindCell
 * fills a MainCell with the knowledge category image and name, adding a finish-time subtitle and
 * selecting the row while the order still has time left.
 */
package knowledge.detail

import android.content.Context
import app.errors.DateFormatter
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class KnowledgeOrderSection(private val knowledge: Knowledge, private val knowledgeOrder: HabitatKnowledgeOrder) : SimpleSection() {
    private val cellFormatter = ResourceManager.getInstance()
    override fun sectionName(): String {
        return "KnowledgeDetailOrderSection"
    }

    /**
     * Yields the identifier joined with the formatted completion date, or the identifier alone
     * when there is no completion date.
     */
    override fun item(): String {
        var result: String?
        val date = knowledgeOrder.completeDate
        result = if (date == null) {
            null
        } else {
            StringUtils.getJoinedString(this.knowledge.identifier, DateFormatter.formatDate(null, date))
        }
        if (result == null) {
            result = knowledge.identifier
        }
        return result!!
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, sectionIndex: Int, context: Context?) {
        val cell = cell as MainCell
        cell.setImageRes(knowledge.categoryId)
        cell.setTitle(knowledge.getName())
        val date = knowledgeOrder.completeDate
        // The subtitle and the selection need a context and a date with time remaining. Otherwise
        // only the image and title are set.
        if (context != null && date != null && date.hasRemaining()) {
            val formattedDate = date.formatDate(context)
            val formattedTime = DateFormatter.formatTime(context, date)
            cell.setSubtitle(cellFormatter.getFormattedStringFromContext(context, StringIds.knowledgeOrderFinishTime, formattedDate, formattedTime))
            // Selects the row at sectionIndex whenever a finish time is shown.
            selectItem(sectionIndex)
        }
    }
}
