/*
 * Binds a mission to one main cell with no header. The cell shows the mission's group image and
 * name. When the habitat record has a completion date still in the future, the subtitle shows the
 * remaining time and date, and the row is selected. Otherwise the subtitle shows the mission's
 * plain duration, and the success action runs.
 */
package app.mission

import android.content.Context
import app.callback2.Action
import time.DurationFormatter
import app.errors.DateFormatter
import app.section.Section
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.MissionRecord
import com.dorrefen.bk.model.server.Mission
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.concurrent.TimeUnit

class MissionOrderSection(private val mission: Mission,
                          private val habitat: MissionRecord?,
                          private val successAction: Action?) : SimpleSection() {
  private val textFormatter: ResourceManager = ResourceManager.getInstance()

  override fun bindCell(cell: ICell, index: Int, context: Context?) {
    // Any cell that is not a MainCell makes this cast throw.
    val cell = cell as MainCell
    cell.setImageRes(mission.groupId)
    if (context != null) cell.setTitle(mission.getName(context))

    // It stays false when habitat is null, which sends binding to the duration fallback below.
    var hasValidDate: Boolean? = false
    if (habitat != null) {
      val completeDate = habitat.completeDate
      // A null context, a null date or a date not in the future all count as no valid date.
      hasValidDate = context != null && completeDate != null && completeDate.isInFuture
      if (hasValidDate) {
        val formattedDate = DateFormatter.formatDate(context!!, completeDate!!)
        cell.setSubtitle(textFormatter.getFormattedStringFromContext(context, StringIds.remainingTimeWithDate,
            completeDate.formatRemaining(),
            formattedDate))
        // The row is selected only on this branch, so a finished or undated mission is left
        // unselected.
        selectItem(index)
      }
    }

    if (!hasValidDate!!) {
      // The duration is in seconds; for example, 90 becomes 90000 ms before formatting.
      cell.setSubtitle(DurationFormatter.formatDuration(TimeUnit.SECONDS.toMillis(mission.duration.toLong())))
      // This runs on every bind that reaches this branch, not once per section.
      successAction?.call()
    }
  }

  override fun sectionName() = "KnowledgeDetailOrderSection"

  override fun item() = Section.NO_HEADER

  override fun cellClassOf() = MainCell::class.java

  companion object
}
