/*
 * Presents a list of event items as a section of MainCell rows, with one Entry object per row
 * handling payload, binding and click. The constructor fills entries from events and registers a
 * selection listener that delegates to the entry at the clicked position, so entries and positions
 * must stay aligned. Subclasses may insert extra entries into the protected list. Rows for events
 * that have a valid date and are not completed show the remaining time and mark themselves
 * selected while binding.
 */
package app.events.presenter

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import tutorial.TutorialTag

open class EventsSection(
    private val events: List<EventItem>,
    private val titleRes: Int,
    displayEventAction: ResultCallback<EventItem>
) : Section() {

    /**
     * Position-indexed rows. itemCount2, bindCell, getItem and the click listener all index into
     * this list.
     */
    protected val entries = ArrayList<Entry>()

    init {
        for (eventHolder in events) {
            entries.add(EventEntry(eventHolder, this, displayEventAction))
        }
        setSelectionListener { onEntryClick(it) }
    }

    /**
     * Delegates to the entry, so each row kind decides what a click does.
     */
    private fun onEntryClick(position: Int) {
        entries[position].onClick()
    }

    fun notifyItemSelected(position: Int) {
        selectItem(position)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        entries[position].bind(cell as MainCell, position, context)
    }

    override fun getItem(position: Int): Any? {
        return entries[position].getPayload()
    }

    /**
     * Compares the tag with each event's tutorial task tag and returns the first matching index
     * into events. When nothing matches, the base class lookup decides.
     */
    override fun findPosition(tag: String): Int {
        val size = events.size
        for (i in 0 until size) {
            if (tag == TutorialTag.ofTask(events[i].trackableEvent).tagName()) return i
        }
        return super.findPosition(tag)
    }

    override fun headerResId(): Int = titleRes

    override fun sectionId(): Int {
        // Adds the header string id to the base id, so sections with different titles get
        // different ids.
        return titleRes + super.sectionId()
    }

    override fun itemCount2(): Int = entries.size

    override fun cellClass(position: Int): Class<out ICell> = MainCell::class.java
    override fun sectionName(): String = "EventsSection"

    /**
     * Contract for one row: a payload for getItem, binding into a MainCell, and a click handler.
     */
    protected interface Entry {
        fun getPayload(): Any?
        fun bind(cell: MainCell, position: Int, context: Context?)
        fun onClick()
    }

    private class EventEntry(
        private val eventHolder: EventItem,
        private val section: EventsSection,
        private val displayEventAction: ResultCallback<EventItem>
    ) : Entry {

        override fun getPayload(): Any? {
            return eventHolder
        }

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            val itemCount = section.itemCount2()
            // Passes true as the first argument for every row but the last. For example, with 4
            // rows only position 3 gets false.
            cell.setContentVisible(position < itemCount - 1, true)
            // An unfinished event with a valid date gets the remaining time added to its subtitle
            // and selects its row. A null date falls through to the plain subtitle.
            if (eventHolder.date?.isValid() == true && !eventHolder.isCompleted) {
                val subtitle = ResourceManager.getInstance()
                    .getFormattedStringFromContext(context, StringIds.textWithTime, eventHolder.subtitle, eventHolder.date?.formatRemaining())
                cell.setSubtitleMultiText(subtitle)
                section.notifyItemSelected(position)
            } else {
                cell.setSubtitle(eventHolder.subtitle)
            }
            cell.setImageRes(eventHolder.category)
            if (eventHolder.isCompleted) {
                // A completed event with no rewards for its state is flagged with a warning prefix
                // and the INVALID text type. Every completed event gets the completed icon either
                // way.
                val invalidCondition = eventHolder.trackableEvent.getRewards(eventHolder.state)
                if (invalidCondition == null || invalidCondition.isEmpty()) {
                    cell.setTitle("⚠ " + eventHolder.title, ICell.TextType.INVALID)
                } else {
                    cell.setTitle(eventHolder.title)
                }
                cell.setRightImage(DrawableIds.completedIcon)
            } else {
                cell.setTitle(eventHolder.title)
            }
            // Tags the cell with the same tutorial tag that findPosition searches for.
            cell.setTag(TutorialTag.ofTask(eventHolder.trackableEvent))
        }

        override fun onClick() {
            displayEventAction.onResult(eventHolder)
        }
    }
}
