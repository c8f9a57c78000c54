/*
 * Abstract adapter delegate that forwards its single- and multi-view lookups for a ViewHolder to
 * Defaults and leaves subclasses to implement handleTouch, which receives the view, the
 * MotionEvent, the item position, the adapter and the item state and returns a boolean.
 */
package app.ui.delegate;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.log.ItemAdapter;
import app.log.ItemState;

/**
 * Delegate handling touches on the views of a RecyclerView.ViewHolder.
 */
public abstract class TouchDelegate implements AdapterDelegate {

    @Override
    public View getView(RecyclerView.ViewHolder viewHolder) {
        return Defaults.getView(this, viewHolder);
    }

    @Override
    public List getViews(RecyclerView.ViewHolder viewHolder) {
        return Defaults.getViews(this, viewHolder);
    }

    public abstract boolean handleTouch(View view, MotionEvent motionEvent, int position, ItemAdapter adapter, ItemState stateHolder);

}
