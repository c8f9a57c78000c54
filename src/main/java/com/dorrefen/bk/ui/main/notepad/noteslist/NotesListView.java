/*
 * Declares what the notes list host provides beyond lifecycle, view-host and action-callback
 * members: an empty state, adapter setup from a note store with a date format and default values,
 * note details driven by a search text stream bound to a fragment lifecycle, options-menu creation
 * and applying a sort type.
 */
package com.dorrefen.bk.ui.main.notepad.noteslist;

import app.callback2.ActionCallbackBase;

import android.view.Menu;

import app.view.lifecycle.ViewHost;

import com.dorrefen.bk.model.NoteSorting;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import java.text.DateFormat;

import app.notes.NoteStore;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;

public interface NotesListView extends LifecycleAwarePresenter, ViewHost, ActionCallbackBase {

    void showEmptyState();

    void setupAdapter(NoteStore adapter, DateFormat sortedByDateFormat, DefaultValues defaultValues);

    void showNoteDetails(Observable<CharSequence> searchObservable, LifecycleProvider<FragmentEvent> lifecycleProvider);

    void createOptionsMenu(Menu menu);

    void setSorting(NoteSorting.Sorting sortingType);
}
