/*
 * Abstract adapter delegate that forwards its single- and multi-view lookups for a ViewHolder to
 * Defaults and leaves subclasses to implement tryBindView, which receives a view, position,
 * adapter and item state and returns a boolean.
 */
package app.ui.delegate;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.log.ItemAdapter;
import app.log.ItemState;

/**
 * Delegate working on the views of a RecyclerView.ViewHolder.
 */
public abstract class BooleanViewDelegate implements AdapterDelegate {

    @Override
    public View getView(RecyclerView.ViewHolder viewHolder) {
        return Defaults.getView(this, viewHolder);
    }

    @Override
    public List getViews(RecyclerView.ViewHolder  viewHolder) {
        return Defaults.getViews(this, viewHolder);
    }

    public abstract boolean tryBindView(View view, int position, ItemAdapter adapter, ItemState state);

}
