/*
 * Adapts a list of strings to a Section. The count, each item and each bound row's title all read
 * the same stored list by position. The list is kept by reference rather than copied, so a change
 * to it shows up on the next count or bind.
 */
package app.ui.util;

import android.content.Context;

import java.util.List;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * One row per text; a tap hands that row's text to the callback.
 */
class TextList extends Section {

    private final List<String> texts;

    TextList(List<String> texts, ResultCallback<String> onTextSelected) {
        this.texts = texts;
        // The text is looked up when the row is tapped, not when the listener is set, so the tap
        // reports whatever the list holds at that position then.
        setSelectionListener(position -> onTextSelected.onResult(texts.get(position)));
    }

    @Override
    public int itemCount2() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell row = (MainCell) cell;
        row.setTitle(texts.get(position));
        // The divider is hidden only under the last row.
        row.setContentVisible(position != itemCount2() - 1, true);
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "TextList";
    }
}
