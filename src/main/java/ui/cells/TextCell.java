/*
 * The text view exists only after createView, and setText is ignored until then. Reset reuses the
 * cell by setting null text.
 */
package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * A list cell of one plain text line, built through CellFactory.
 */
public class TextCell implements ICell {
    private TextView text;

    public void setText(CharSequence value) {
        if (text != null) {
            text.setText(value);
        }
    }

    @Override
    public void reset() {
        // Going through setText makes a reset before createView a no-op.
        setText(null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        text = new TextView(inflater.getContext());
        text.setTextColor(DEFAULT_TEXT_COLOR);
        return text;
    }
}
