package app.ui.delegate;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Each listener callback takes a viewHolder and the item position in the list.
 */
public interface ItemListener {

    /**
     * Every callback gets the holder and its adapter position; onItemChange also gets the update
     * payloads.
     */
    void onItemShow(RecyclerView.ViewHolder viewHolder, int position);

    void onItemHide(RecyclerView.ViewHolder viewHolder, int position);

    void onItemChange(RecyclerView.ViewHolder viewHolder, int position, List payloads);

    /**
     * Returns whether the item at this position may be dragged to a new place.
     */
    boolean onItemMovable(RecyclerView.ViewHolder viewHolder, int position);

    void onItemSettle(RecyclerView.ViewHolder viewHolder, int position);
}
