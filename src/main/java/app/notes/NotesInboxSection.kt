/*
 * Builds a list section that shows a capped number of notes. It has one row per note, a
 * placeholder row when there are none, and a trailing row that opens the full list when more notes
 * exist. Every row implements a small private interface, and the section's binding, item lookup
 * and click overrides all look up the rows list built at construction by position. The header
 * menu's create entry runs the create action.
 */
package app.notes

import android.content.Context
import android.view.MenuItem
import app.errors.DateFormatter
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Note
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import app.callback2.Action
import app.callback2.ResultCallback

internal class NotesInboxSection(
    private val notes: List<Note>,
    private val maxCount: Int,
    private val createNoteAction: Action,
    private val openNoteAction: ResultCallback<Note>,
    openNotesList: Action
) : Section() {
    /**
     * Per-row behaviour, so the section can dispatch by position without checking which kind of
     * row it holds.
     */
    private interface NotesInboxRow {
        fun getItem(): Any?
        fun bind(cell: MainCell, position: Int, context: Context?)
        fun onClick()
    }

    private val rows: List<NotesInboxRow> = mutableListOf<NotesInboxRow>().apply {
        if (notes.isEmpty()) add(EmptyNotesItem(notes))
        else {
            // A note gets a divider unless it is the last note and no more-notes row follows. With
            // 3 notes and maxCount 3 the third note has none; with maxCount 5 all three keep one
            // and a row for 2 more is appended.
            notes.forEachIndexed { index, note ->
                add(NoteItem(note, index != notes.size - 1 || maxCount != notes.size, openNoteAction))
            }

            val additionalItems = maxCount - notes.size
            if (additionalItems > 0) add(OpenNotesItem(additionalItems, openNotesList))
        }
    }

    init {
        // Clicks go to whichever row sits at the position, so the placeholder row ignores them and
        // the more-notes row opens the list.
        setSelectionListener { position: Int -> rows[position].onClick() }
    }

    /**
     * Returns true only for the create-note item, which marks the menu event as handled.
     */
    private fun onMenuItemClick(item: MenuItem) = if (item.itemId == MenuIds.createNote) {
        createNoteAction.call()
        true
    } else {
        false
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        rows[position].bind(cell as MainCell, position, context)
    }

    override fun getItem(position: Int): Any? = rows[position].getItem()

    override fun headerResId(): Int = StringIds.notesInboxTitle

    override fun itemCount2(): Int = rows.size

    override fun cellClass(viewType: Int): Class<*> = MainCell::class.java

    override fun headerCell(): MenuConfig = MenuConfig(MenuResources.notesInbox, this::onMenuItemClick)

    override fun sectionName(): String = "NotesInboxSection"

    /**
     * With no notes the only row is the placeholder, so nothing is selectable.
     */
    override fun isItemSelectable(position: Int): Boolean = notes.isNotEmpty()

    private class NoteItem(
        private val note: Note,
        private val showDivider: Boolean,
        private val openNoteAction: ResultCallback<Note>
    ) : NotesInboxRow {
        override fun getItem(): Any? = note

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            cell.setTitle(note.title ?: "")
            cell.setSubtitle(context?.let { DateFormatter.formatDate(it, note.modificationDate) } ?: "")
            cell.setContentVisible(showDivider, false)
        }

        override fun onClick() {
            openNoteAction.onResult(note)
        }
    }

    private class EmptyNotesItem(private val notes: List<Note>) : NotesInboxRow {
        override fun getItem(): Any = StringUtils.formatPath2(notes.isEmpty(), StringIds.noNotes)

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            cell.setSubtitleRes(context, StringIds.noNotes)
        }

        override fun onClick() {
            // No action
        }
    }

    private class OpenNotesItem(private val count: Int, private val openNotesList: Action) : NotesInboxRow {
        override fun getItem(): Any = StringUtils.formatPath2(StringIds.moreNotes, count)

        override fun bind(cell: MainCell, position: Int, context: Context?) {
            cell.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.moreNotes, count))
        }

        override fun onClick() {
            openNotesList.call()
        }
    }

    companion object
}
