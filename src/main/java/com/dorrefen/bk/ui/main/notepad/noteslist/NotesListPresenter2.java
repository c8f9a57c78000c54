/*
 * Declares the notes list contract: refreshing with search text, results and selection, reacting
 * to sort, create, delete and selection changes, and showing selected or filtered notes.
 */
package com.dorrefen.bk.ui.main.notepad.noteslist;

import mvp.DialogView;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import com.dorrefen.bk.model.Note;

import java.util.List;
import java.util.Set;

public interface NotesListPresenter2 extends BackgroundView, DialogView {
    void updateNotes(String searchNotesText, List<Note> result, Set<Note> selectedNotes);

    void onSortChanged();

    void onCreateNote();

    void onDeleteNotes();

    void showSelectedNotes(List<Note> entries, Set<Note> selectedNotes);

    void showFilteredNotes(List<Note> entries, Set<Note> selectedNotes);

    void onSelectionChanged(Set<Note> selectedNotes);
}
