/*
 * Shows the notes as a sectioned list and serves as the view for NotesListPresenter, which it
 * creates in createPresenter and receives itself through createView. The presenter drives each
 * redraw. It calls onCreateNote to empty the section buffer, then appends sections through
 * showSelectedNotes, updateNotes or showFilteredNotes. The fragment then passes those sections to
 * contentHelper in onDeleteNotes or returns them from createSelectionActions. User input goes back
 * the other way: menu items, the search view, the add button and the delete dialog each call into
 * the presenter or open NoteDetailFragment.
 */
package com.dorrefen.bk.ui.main.notepad.noteslist

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.ViewGroup
import android.widget.SearchView
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseListFragment
import app.ui.base.FabContent
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Note
import com.dorrefen.bk.model.NoteSorting
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.section.Section
import app.callback2.ResultCallback
import app.notedetail.NoteDetailFragment
import app.notes.NoteStore
import com.jakewharton.rxbinding3.widget.queryTextChanges
import ui.callbacks.ItemListView

class NotesListFragment : BaseListFragment<List<Note>, Note?, NotesListView?, ItemListView<List<Note>>>(), NotesListPresenter2 {
    /**
     * Section buffer that the presenter fills between a clear and a flush; the append methods
     * never clear it, so a redraw that skips onCreateNote would keep the old sections.
     */
    private val sections = ArrayList<Section>()
    override fun getTitleResId(): Int = StringIds.notesTitle

    override fun createPresenter(): NotesListView? {
        return NotesListPresenter(schedulerProvider)
    }

    override fun createView(): NotesListPresenter2? {
        return this
    }

    /**
     * Does nothing until both the session and the presenter exist; then it builds a NoteStore from
     * the session's files directory and storage key and passes it, with the locale date format and
     * the session defaults, to setupAdapter, which loads the notes.
     */
    override fun onLoadData() {
        val session = session
        if (session != null) {
            val presenter = presenter
            if (presenter != null) {
                val notesProvider = NoteStore(
                        session.filesDir, session.storageKey
                )
                val dateFormat = android.text.format.DateFormat.getDateFormat(requireContext())
                val values = GameSession2.getInstance().defaultValues
                presenter.setupAdapter(notesProvider, dateFormat, values)
            }
        }
    }

    override fun showSelectedNotes(notes: List<Note?>, selected: Set<Note?>) {
        // Adds the favourites section under the favourites heading; in each section the first
        // callback opens the editor for the note and the second passes it to onItemSelected.
        sections.add(NotesListSection(notes, selected, getString(StringIds.favourites), {
            showNoteEditor(it as Note?)
        }) { note -> onItemSelected(note) })
    }

    override fun showFilteredNotes(notes: List<Note?>, selected: Set<Note?>) {
        // Adds one section with no heading, used both for the plain list and for search results.
        sections.add(NotesListSection(notes, selected, null, {
            showNoteEditor(it as Note?)
        }) { note -> onItemSelected(note) })
    }

    override fun updateNotes(date: String, notes: List<Note?>, selected: Set<Note?>) {
        // Adds one section per date group, headed by the formatted date string the presenter
        // grouped on.
        sections.add(NotesListSection(notes, selected, date, {
            showNoteEditor(it as Note?)
        }) { note -> onItemSelected(note) })
    }

    /**
     * Ignores its arguments and returns a snapshot array of the current sections.
     */
    override fun createSelectionActions(allObjects: List<*>?, chosenObjects: Set<*>?, onSelectAction: ResultCallback<*>?) = sections.toTypedArray()

    override fun onSelectionChanged(selectedNotes: Set<Note?>) {
        // The presenter calls this last in each updateView, after every section has been appended.
        onItemsChanged(emptyList<Note>(), selectedNotes)
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        super.onSetupRecyclerView(fabContainer, inflater)
        // Adds the add-note button under id 2 and then shows it by that same id; opening the
        // editor with null starts a new note.
        contentHelper.addFab(
                FabContent(2, {
                    showNoteEditor(null)
                }, DrawableIds.addNote, inflater, fabContainer)
        )
        contentHelper.setVisibleAt(2, true)
    }

    override fun getMenuItemId(): Int = MenuIds.fabLabel

    private fun showNoteEditor(note: Note?) {
        // Both the add button and a tap on a note come here; a null note is passed to
        // createArguments as it is.
        val noteDetailFragment = NoteDetailFragment()
        noteDetailFragment.arguments = NoteDetailFragment.createArguments(note)
        showFragment(noteDetailFragment)
    }

    // Clears the collected sections before they are rebuilt.
    override fun onCreateNote() {
        sections.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the sections when the view is destroyed so that the next view does not start
        // with stale ones.
        onCreateNote()
    }

    override fun onDeleteNotes() {
        // Pushes the collected sections to contentHelper; the presenter calls this after it
        // rebuilds the search results.
        contentHelper.setSections(*sections.toTypedArray())
    }

    private fun changeSorting(menuItemId: Int) {
        val presenter = presenter
        if (presenter != null) {
            // Maps the menu item id to a sort mode, which the presenter saves and applies.
            val sorting = NoteSorting.fromMenuRes(menuItemId)
            presenter.setSorting(sorting)
        }
    }

    override fun onSortChanged() {
        // Asks the user to confirm deleting the selected notes. Delete calls showEmptyState, which
        // removes them, and the neutral button only closes the dialog. Nothing is shown when the
        // fragment has no activity.
        val activityHost = activity
        if (activityHost != null) {
            AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.deleteNotesTitle)
                    .setMessageResId(StringIds.deleteNotesMessage)
                    .setPositiveButton(StringIds.delete) { _, _ -> presenter?.showEmptyState() }
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(activityHost)
                    .show()
        }
    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateMenu(menu, inflater)
        menu.findItem(MenuIds.search)?.actionView?.let {
            presenter?.let { p ->
                val searchView = it as SearchView
                // The fragment is the lifecycle provider, so the search subscription ends on its
                // DESTROY event.
                p.showNoteDetails(searchView.queryTextChanges(), this)
                searchView.setOnCloseListener {
                    // Closing search clears the selection and redraws the full list; returning
                    // true tells SearchView the close was handled, so its default clearing and
                    // collapsing are skipped.
                    presenter?.dismiss()
                    true
                }
            }
        }
    }

    override fun getHintRes(): Int = StringIds.emptyNotesList

    override fun getMenuTitleId(): Int = MenuResources.notesToolbar

    override fun createActions(): Array<MenuConfig> {
        val initialItem = super.createMenuAction()
        return arrayOf<MenuConfig>(MenuConfig(MenuResources.notesListActions,
                { item ->
                    when (item.itemId) {
                        MenuIds.sortOrder -> presenter?.toggleSortOrder()
                        MenuIds.selectionMode -> contentHelper.toggleSections()
                        MenuIds.sortByDate, MenuIds.sortByText -> changeSorting(item.itemId)
                        else -> return@MenuConfig false
                    }
                    return@MenuConfig true
                }, { menu -> presenter?.createOptionsMenu(menu) }
        ), initialItem)
    }

    override fun getLogTag(): String = "NotesListFragment"
    override fun getSpanCount(): Int {
        return 2
    }

}
