/*
 * Renders a list of items as checkbox rows, optionally followed by one footer text row. Each row's
 * checked state is read from the selected set at bind time. Tapping a checkbox only reports the
 * change to the listener; the section never edits the set, so the owner must update it and rebind.
 * Subclasses supply each row's image and title text.
 */
package app.selection;

import android.content.Context;

import app.errors.BooleanUtils;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

import java.util.List;
import java.util.Set;

public abstract class SelectableListSection extends Section {

    /**
     * Raw lists are used, and membership in selected follows the items' equality.
     */
    private final List items;
    private final Set selected;
    private final SelectionListener listener;
    private final String footerText;
    public SelectableListSection(List items, Set selected, SelectionListener listener) {
        this(items, selected, null, listener);
    }

    public SelectableListSection(List items, Set selected, String footerText,  SelectionListener listener) {
        this.items = items;
        this.selected = selected;
        this.listener = listener;
        this.footerText = footerText;
    }

    @Override
    public int itemCount2() {
        // Counts one row per item plus the footer row when footerText is set.
        return items.size() + BooleanUtils.toInt(footerText != null);
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String getItem(int position) {
        // Positions at or past items.size() map to the footer text.
        if (position < items.size()) {
            Object item = items.get(position);

            final boolean isItemSelected = selected.contains(item);
            // The item string is built from both the item and its selected flag.
            return StringUtils.formatPath2(item, isItemSelected);
        }
        return footerText;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell holder = ((MainCell) cell);

        if (position < items.size()) {
            Object item = items.get(position);

            holder.setImageRes(getItemImage(item));
            holder.setTitle(getItemDetail(context, item));

            final boolean isItemSelected = selected.contains(item);
            // The checkbox starts from the current set and reports each change through
            // onItemChecked.
            holder.setCheckBox(isItemSelected, checked -> onItemChecked(item, (Boolean) checked));
        } else {
            holder.setSubtitleMulti(footerText);
        }

        // Content shows only on the last item row when a footer follows: with 3 items and a
        // footer, position 2 passes true, while the footer row at position 3 gets false.
        final boolean isContentVisible = position == items.size() - 1 && footerText != null;
        holder.setContentVisible(isContentVisible, false);
    }

    protected abstract int getItemImage(Object item);

    protected abstract String getItemDetail(Context context, Object item);

    private void onItemChecked(Object item, Boolean checked) {
        listener.onSelectionChanged(item, checked);
    }

    /**
     * Receives each checkbox change together with the item and its new state.
     */
    public interface SelectionListener {
        void onSelectionChanged(Object item, boolean isSelected);
    }
}
