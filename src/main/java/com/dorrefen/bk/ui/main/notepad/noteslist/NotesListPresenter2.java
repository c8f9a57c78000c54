package com.dorrefen.bk.ui.main.notepad.noteslist;

import mvp.DialogView;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;
import java.util.Set;

/**
 * Notes list contract covering the search text, the filtered result and the current
 * multi-selection set.
 */
public interface NotesListPresenter2 extends BackgroundView, DialogView {
    /**
     * The search text, the matching notes and the selected notes are passed together so one
     * refresh can show all three.
     */
    void updateNotes(String searchNotesText, List result, Set selectedNotes);

    void onSortChanged();

    void onCreateNote();

    void onDeleteNotes();

    void showSelectedNotes(List entries, Set selectedNotes);

    void showFilteredNotes(List entries, Set selectedNotes);

    void onSelectionChanged(Set selectedNotes);
}
