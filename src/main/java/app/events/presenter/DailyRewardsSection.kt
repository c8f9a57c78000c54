/*
 * Extends the generic events section with an extra leading row for daily rewards, placed before
 * the per-event rows that the parent builds. That row's payload, subtitle and selection state all
 * depend on whether the supplied date lies in the future. Clicking the row opens the daily rewards
 * list rather than a single event.
 */
package app.events.presenter

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate

class DailyRewardsSection(
    dailyRewards: List<EventItem>,
    date: BkDeviceDate?,
    displayEventAction: ResultCallback<EventItem>,
    openDailyRewardsListAction: Action
) : EventsSection(dailyRewards, StringIds.dailyRewards, displayEventAction) {

    init {
        // Inserting at index 0 after the parent's init shifts every event entry down by one, so
        // the parent's position-based lookups in entries see this row first.
        entries.add(0, DailyRewardEntry(this, date, openDailyRewardsListAction))
    }

    private fun onRowClick(position: Int) {
        selectItem(position)
    }

    override fun cellClass(position: Int): Class<out ICell> = MainCell::class.java
    override fun sectionName(): String = "DailyRewardsSection"

    private class DailyRewardEntry(
        private val section: DailyRewardsSection,
        private val date: BkDeviceDate?,
        private val openDailyRewardsListAction: Action
    ) : EventsSection.Entry {
        private val resources = ResourceManager.getInstance()

        override fun getPayload(): Any? {
            // A date in the future means a countdown is running, and the payload is then
            // NO_HEADER. A null or past date yields the daily rewards string id.
            return if (date?.isInFuture() == true) {
                Section.NO_HEADER
            } else {
                StringIds.dailyRewards
            }
        }

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            cell.setTitle(resources.getStringFromContext(context, StringIds.dailyRewards))
            cell.setImageRes(DrawableIds.dailyRewardIcon)

            // The countdown subtitle needs a non-null date in the future and a non-null context.
            // Otherwise the row is unselected and shows the info text, so a null date always takes
            // the else branch.
            if (date != null && date.isInFuture() && context != null) {
                cell.setSubtitle(resources.getFormattedStringFromContext(context, StringIds.dailyRewardCountdown, date.formatRemaining()))
                // Marks this row selected through the section, via selectItem, while the countdown
                // is shown.
                section.onRowClick(position)
            } else {
                section.unselectItem(position)
                cell.setSubtitleRes2(context, StringIds.dailyRewardsInfo)
            }
        }

        override fun onClick() {
            openDailyRewardsListAction.call()
        }
    }
}
