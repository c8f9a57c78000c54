/*
 * Holds the loaded notes, the selection, the sort mode and the search query, and turns them into
 * calls on its view. setupAdapter stores the NoteStore, date format and defaults, then loads the
 * notes in the background and calls updateView. Every later change, such as a selection toggle, a
 * sort change or a dismiss, goes through updateView again, which rebuilds the sections from
 * scratch. Search takes a separate path that filters the notes into one flat section. Deletion
 * deletes, reloads and redraws, in that order.
 */
package com.dorrefen.bk.ui.main.notepad.noteslist

import android.text.TextUtils
import android.view.Menu
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.dorrefen.bk.model.Note
import com.dorrefen.bk.model.NoteSorting
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import rxutil.DisposableUtils
import app.errors.SchedulerProvider
import app.notes.NoteStore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import app.log.Logger
import java.text.DateFormat
import java.util.Collections
import java.util.concurrent.TimeUnit

class NotesListPresenter(schedulerProvider: SchedulerProvider) : AbstractBackgroundPresenter<NotesListPresenter2>(schedulerProvider), NotesListView {
    //Init
    private var notesProvider: NoteStore? = null
    private var dateFormat: DateFormat? = null
    private var defaultValues: DefaultValues? = null

    // Presented "data"
    private val selectedNotes = HashSet<Note?>()
    /**
     * loadNotes replaces this list as a whole, updateView sorts it in place, and search reads it
     * without changing it.
     */
    private var notes = ArrayList<Note?>()
    private var sorting = NoteSorting.loadSorting()
    private var searchQuery: CharSequence = ""

    private fun loadNotes() {
        // A null result from readNotes keeps the previous list; otherwise a fresh copy replaces
        // it.
        val tmpNotes = notesProvider?.readNotes()
        if (tmpNotes != null) {
            notes = ArrayList()
            notes.addAll(tmpNotes)
        }
    }

    private fun updateView() {
        // Clears the view's sections first, because each show call below only appends.
        view?.onCreateNote()
        Collections.sort(notes, sorting.createComparator())
        // Works from the whole list; searchQuery is not applied here, so any redraw shows all
        // notes.
        var unstarredIterator: List<Note?> = notes
        if (defaultValues?.featureFavouriteNotes == true) {
            // With favourites on, favourites form their own first section, shown only when there
            // is at least one, and the rest are grouped below; each note must be non-null here.
            unstarredIterator = notes.groupBy { it!!.isFavorite }[false] ?: emptyList()
            val starred = notes.groupBy { it!!.isFavorite }[true] ?: emptyList()
            if (starred.isNotEmpty()) {
                view?.showSelectedNotes(starred, selectedNotes)
            }
        }
        if (sorting === NoteSorting.Sorting.DATE) {
            // For example, sorted notes B and C from one day and D from the next give two
            // sections, B and C then D, because groupBy keeps first-seen order; without a date
            // format every note falls under the empty key in one section.
            val notesByDate = unstarredIterator.groupBy { n: Note? ->
                val format = dateFormat
                if (format != null) format.format(n!!.modificationDate) else ""
            }
            for ((key, value) in notesByDate) {
                view?.updateNotes(key, value, selectedNotes)
            }
        } else {
            view?.showFilteredNotes(unstarredIterator, selectedNotes)
        }
        view?.onSelectionChanged(selectedNotes)
    }

    override fun showEmptyState() {
        // Deletes the selected notes, then reloads and redraws the list.
        if (!selectedNotes.isEmpty()) {
            // The delete runs first; only after it finishes is the selection cleared and the list
            // reloaded and then redrawn, each step in the background with progress.
            executeInBackgroundWithProgress({
                notesProvider?.deleteNotes(selectedNotes)
            }
            ) {
                selectedNotes.clear()
                executeInBackgroundWithProgress(
                        {
                            loadNotes()
                        }
                ) { updateView() }
            }
        }
    }

    fun toggleSelection(note: Note?) {
        // Adds the note if it is absent or removes it if present, then redraws.
        if (selectedNotes.contains(note)) selectedNotes.remove(note) else selectedNotes.add(note)
        updateView()
    }

    override fun setupAdapter(notesProvider: NoteStore, dateFormat: DateFormat, defaultValues: DefaultValues) {
        this.notesProvider = notesProvider
        this.dateFormat = dateFormat
        this.defaultValues = defaultValues
        // A disposed CompositeDisposable disposes anything added to it later, so a new one is made
        // after the earlier subscriptions are dropped.
        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()
        executeInBackgroundWithProgress(
                {
                    loadNotes()
                }
        ) { updateView() }
    }

    override fun showNoteDetails(searchObservable: Observable<CharSequence>, lifecycleProvider: LifecycleProvider<FragmentEvent>) {
        // Subscribes on the UI scheduler, as the search view's text events need. It waits 300 ms
        // after typing stops and drops any query equal to the stored one, so an empty first query
        // against the initial "" is skipped. In the background it stores the query, clears the
        // selection, and returns all notes for an empty query or else the notes whose text
        // contains it, ignoring case.
        val notesObservable = searchObservable.debounce(300L, TimeUnit.MILLISECONDS)
                .compose(lifecycleProvider.bindUntilEvent<CharSequence>(FragmentEvent.DESTROY))
                .subscribeOn(schedulers.ui())
                .observeOn(schedulers.background())
                .filter { textChange: CharSequence -> !TextUtils.equals(searchQuery, textChange) }
                .map { newQuery: CharSequence ->
                    searchQuery = newQuery
                    selectedNotes.clear()
                    if (newQuery.isEmpty()) {
                        return@map notes
                    }
                    notes.filter { n -> n!!.text.contains(newQuery, ignoreCase = true) }
                }
                .observeOn(schedulers.ui())
        disposables.add(notesObservable.subscribe({ filteredNotes: List<Note?> ->
            view?.onCreateNote()
            view?.showFilteredNotes(filteredNotes, selectedNotes)
            view?.onDeleteNotes()
        }) { throwable: Throwable? -> Logger.tag("NotesListPresenter").error(throwable) })
    }

    override fun toggleSortOrder() {
        NoteSorting.apply {
            // Flips the ascending flag held in NoteSorting before updateView sorts again.
            isAscending = !isAscending
        }
        updateView()
    }

    override fun dismiss() {
        selectedNotes.clear()
        updateView()
    }

    //Saving new note sorting
    override fun setSorting(sorting: NoteSorting.Sorting) {
        // Saves the mode first, then applies it and redraws.
        NoteSorting.saveSorting(sorting)
        this.sorting = sorting
        updateView()
    }

    override fun onDataLoaded(data: Any?) {
        // Treats the loaded item as a note and flips its selection.
        toggleSelection(data as Note?)
    }

    override fun createOptionsMenu(menu: Menu?) {
        // Ticks the menu item for the current sorting.
        val menuItem = menu?.findItem(sorting.menuRes)
        menuItem?.isChecked = true
    }

    override fun refreshState() {
        // Asks the view to show its delete confirmation dialog.
        view?.onSortChanged()
    }
}
