/*
 * Supplies one editable, multi-line cell that holds the note text and reports each accepted change
 * to a listener. Text is limited to a maximum length read once from the game defaults, and longer
 * changes are not stored. appendText adds imported text to the stored value and notifies the
 * single item.
 */
package app.notedetail;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import app.callback2.ResultCallback;
import app.section.SimpleSection;
import app.support.StringIds;
import app.ui.base.TextInputBuilder;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.TextWatcherAdapter;

class NoteEditSection extends SimpleSection {

    /**
     * Read once when the class initialises, so later changes to the defaults do not reach it; the
     * same value sets both the input filter and setMaxLength.
     */
    private static final int maxLength = GameSession2.getInstance()
            .getDefaultValues().discussionEntryContentLength;

    private String text;
    private ResultCallback listener;

    NoteEditSection(String text, ResultCallback listener) {
        // Null becomes "" so appendText concatenates cleanly; otherwise null plus "x" would give
        // "nullx".
        this.text = TextUtils.isEmpty(text) ? "" : text;
        this.listener = listener;
    }

    void appendText(String text) {
        this.text += text;
        notifyItemClicked(0);
    }

    @Override
    public Class<? extends ICell> cellClassOf() {
        return MainCell.class;
    }

    @Override
    public Object item() {
        return text;
    }


    @Override
    public void bindCell(ICell cell, int position, Context context) {
        final MainCell editNoteCell = (MainCell) cell;

        final TextInputBuilder builder = new TextInputBuilder()
                .setHint(context, StringIds.note)
                .multiLine()
                .setInputFilters(new InputFilter.LengthFilter(maxLength))
                .setEditorActionListener(NoteEditSection::onEditorKey)
                .setMaxLength(maxLength)
                .setTextWatcher(new TextWatcherAdapter() {
                    @Override
                    public void onTextChanged(CharSequence cs, int s, int b, int c) {
                        // Text longer than maxLength is neither stored nor reported.
                        if (cs.length() <= maxLength) {
                            NoteEditSection.this.text = cs.toString();
                            if (NoteEditSection.this.listener != null) {
                                NoteEditSection.this.listener.onResult(NoteEditSection.this.text);
                            }
                        }
                    }
                });

        // Empty text leaves the builder without text, so only the hint shows.
        if (!TextUtils.isEmpty(text)) {
            builder.setText(text);
        }

        editNoteCell.setEditText(builder);

        editNoteCell.setContentVisible(false, false);
    }

    public void clearListener() {
        // The fragment calls this before replacing the section, so this section's watcher stops
        // reporting.
        this.listener = null;
    }

    private static boolean onEditorKey(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves the editor action unconsumed, so the default handling runs.
        return false;
    }

    @Override
    public String sectionName() {
        return "EditNoteSection";
    }
}
