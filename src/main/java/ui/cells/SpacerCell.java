package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

/**
 * An empty list row that only keeps a gap between the rows around it, built through CellFactory.
 */
public class SpacerCell extends AbstractSpacer implements ICell {

    @Override
    public void reset() {
        // a spacer has no content
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View spacer = new View(inflater.getContext());
        int height = Math.round(8 * inflater.getContext().getResources().getDisplayMetrics().density);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return spacer;
    }
}
