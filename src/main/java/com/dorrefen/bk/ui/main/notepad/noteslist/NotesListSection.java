/*
 * Binds each note of a selectable list into a MainCell, with its title, creation date and
 * selection state, and uses the fallback title string as the section header. The base section owns
 * the item and selection collections and the two callbacks; this class only maps one item to one
 * cell.
 */
package com.dorrefen.bk.ui.main.notepad.noteslist;

import android.content.Context;

import app.callback2.ResultCallback;

import app.errors.DateFormatter;
import app.sections.base.SelectableListSection;

import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

public final class NotesListSection extends SelectableListSection {
    private final String noteTitleFallback;

    /**
     * Items and the selection set are passed as raw collections to the base class, which handles
     * selection and click reporting through the two callbacks.
     */
    public NotesListSection(List items, Set selectedNotes, String noteTitleFallback, ResultCallback<Object> onSelectedNotes, ResultCallback<Object> onClick) {
        super(items, selectedNotes, onSelectedNotes, onClick);
        this.noteTitleFallback = noteTitleFallback;
    }

    protected void bindNoteCell(ICell cell, Note note, boolean isSelected, Context context, boolean isSelectorEnabled) {
        MainCell mainCell = (MainCell) cell;

        // set note title
        String noteTitle = note.getTitle();
        // A null title is shown as an empty string instead of being passed to the cell.
        mainCell.setTitle(noteTitle == null ? "" : noteTitle);

        // set date note was created
        String creationDateText = context != null ? DateFormatter.format(context, note.getCreateDate()) : "";
        mainCell.setSubtitle(creationDateText);

        // The first flag follows whether the selector is enabled; the second is always false here.
        mainCell.setContentVisible(isSelectorEnabled, false);

        // set selection
        mainCell.setSelected(isSelected);
    }

    @Override
    protected void bindItem(ICell cell, Object item, boolean isSelected, Context context, boolean isSelectorEnabled) {
        // The base passes untyped items, so every item in this section must be a Note or the cast
        // throws ClassCastException.
        bindNoteCell(cell, (Note) item, isSelected, context, isSelectorEnabled);
    }

    @Override
    protected String headerText() {
        // The header is the fallback string given to the constructor, not taken from any note.
        return noteTitleFallback;
    }

    @Override
    public Class cellClass(int row) {
        // Every row uses MainCell, which bindNoteCell casts each cell to.
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "NotesListSection";
    }
}
