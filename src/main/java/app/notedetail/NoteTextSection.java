/*
 * Supplies one read-only cell that shows the note text with links.
 */
package app.notedetail;

import android.content.Context;

import app.section.SimpleSection;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import ui.cells.LinkTextCell;

class NoteTextSection extends SimpleSection {

    private final String text;

    NoteTextSection(String text) {
        this.text = text;
    }

    @Override
    public Class<? extends ICell> cellClassOf() {
        return LinkTextCell.class;
    }

    @Override
    public Object item() {
        return text;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        final LinkTextCell viewNoteCell = (LinkTextCell) cell;

        // Null is shown as "", while item() still returns the stored value unchanged.
        viewNoteCell.setContent(text == null ? "" : text);
        viewNoteCell.setContentVisible(false, false);
    }

    @Override
    public String sectionName() {
        return "NoteDetailSection";
    }
}
