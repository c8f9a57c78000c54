/*
 * Lists recent events as MainCell rows showing title, category image and a formatted date.
 * Selection passes the event at the clicked position straight to displayEventAction. getItem, by
 * contrast, exposes only the trackable event's id. The list index ties selection, binding and
 * payload together.
 */
package app.events.presenter

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class LastEventsSection(
    lastEvents: List<EventItem>,
    displayEventAction: ResultCallback<EventItem>
) : Section() {

    private val entries = ArrayList<Entry>()

    init {
        for (eventHolder in lastEvents) {
            entries.add(EventEntry(eventHolder))
        }
        // The listener captures the original lastEvents list and indexes it by position. This
        // matches entries because both are built from the same list in the same order.
        setSelectionListener { onEntryClick(displayEventAction, lastEvents, it) }
    }

    private fun onEntryClick(
        displayEventAction: ResultCallback<EventItem>,
        lastEvents: List<EventItem>,
        position: Int
    ) {
        displayEventAction.onResult(lastEvents[position])
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        entries[position].bind(cell as MainCell, position, context)
    }

    override fun getItem(position: Int): Any? {
        return entries[position].getPayload()
    }

    override fun headerResId(): Int = StringIds.lastEvents
    override fun itemCount2(): Int = entries.size
    override fun cellClass(position: Int): Class<out ICell> = MainCell::class.java
    override fun sectionName(): String = "LastEventsSection"

    private interface Entry {
        fun getPayload(): Any?
        fun bind(cell: MainCell, position: Int, context: Context?)
    }

    private class EventEntry(private val event: EventItem) : Entry {
        private val formatter = ResourceManager.getInstance()

        /**
         * The payload is the trackable event's id, not the event item itself.
         */
        override fun getPayload(): Any? {
            return event.trackableEvent.id
        }

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            cell.setTitle(event.title)
            cell.setImageRes(event.category)
            // Without a context the subtitle is not set at all. With a context, the event's date
            // is formatted through it, and a null date passes null as the format argument.
            if (context != null) {
                cell.setSubtitle(formatter.getFormattedStringFromContext(context, StringIds.lastEventDate, event.date?.formatDateTime(context)))
            }
        }
    }
}
