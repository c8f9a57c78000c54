package ui.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.support.LayoutIds;

/** Cell showing an empty layout. */
public class EmptyCell implements ICell {

    /**
     * Nothing is bound, so a reused empty cell needs no clearing.
     */
    @Override
    public void reset() {
        // there is no content to be reset for an empty cell
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Not attached here; the parent is only used for layout params.
        return inflater.inflate(LayoutIds.cell_empty, parent, false);
    }
}
