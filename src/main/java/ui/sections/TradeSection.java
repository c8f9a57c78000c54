/*
 * Shows each value item as a one-value info cell and reports the width of a simple item to
 * onSelect. The width is sent either when the item's row is selected or when the item's own action
 * runs. Both paths use the same callback, and only ValueItemSimple entries trigger it.
 */
package ui.sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import app.support.StringIds;
import ui.cells.InfoCell;

/**
 * Lists the value items of a {@link BkValuesView}. Picking a simple item passes its width to the callback.
 */
public final class TradeSection extends Section {
    private final List<? extends BkValuesView.ValueItem> items;
    final ResultCallback onSelect;

    private TradeSection(List<? extends BkValuesView.ValueItem> items, ResultCallback onSelect) {
        this.items = items;
        this.onSelect = onSelect;
        setSelectionListener(index -> dispatchSelection(items, onSelect, index));
    }

    private static void dispatchSelection(List<? extends BkValuesView.ValueItem> items, ResultCallback callback, int index) {
        BkValuesView.ValueItem item = items.get(index);
        // Other kinds of item are ignored on selection.
        if (item instanceof BkValuesView.ValueItemSimple) {
            callback.accept(((BkValuesView.ValueItemSimple) item).getWidth());
        }
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        InfoCell c = (InfoCell)cell;
        BkValuesView.ValueItem item = items.get(index);

        if (item instanceof BkValuesView.ValueItemSimple) {
            final BkValuesView.ValueItemSimple valueItem = (BkValuesView.ValueItemSimple)item;
            // The action is attached to the item itself during binding and calls onSelect with the
            // item's width.
            valueItem.setAction(()-> notifySelected(valueItem));
        }
        InfoCell.InfoCellBuilder builder = new InfoCell.InfoCellBuilder(0, null).addValue(item);
        // The first flag is false only for the last item.
        c.setContentVisible(index < items.size() - 1, true);
        c.bind(builder);
    }

    public static TradeSection create(List<? extends BkValuesView.ValueItem> items, ResultCallback onSelect) {
        // A null list gives no section, so callers must handle a null result.
        return items == null ? null : new TradeSection(items, onSelect);
    }

    private void notifySelected(BkValuesView.ValueItemSimple item) {
        onSelect.accept(item.getWidth());
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    protected int headerResId() {
        return StringIds.trade_header;
    }

    @Override
    public int itemCount2() {
        return items.size();
    }

    @Override
    public Class cellClass(int index) {
        return InfoCell.class;
    }

    @Override
    public String sectionName() {
        return "TradeSection";
    }
}
