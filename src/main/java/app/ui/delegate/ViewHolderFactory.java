/*
 * Declares two operations for an ItemAdapter: creating a ViewHolder for a parent and view type,
 * and rebinding an existing ViewHolder, each given a ViewHolderConfig.
 */
package app.ui.delegate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.log.ItemAdapter;
import app.log.ViewHolderConfig;

/**
 * Creates and rebinds ViewHolders for an ItemAdapter.
 *
 * @see ItemAdapter
 */
public interface ViewHolderFactory {

    RecyclerView.ViewHolder createViewHolder(ItemAdapter itemAdapter, ViewGroup parent, int viewType, ViewHolderConfig config);

    RecyclerView.ViewHolder rebindViewHolder(ItemAdapter itemAdapter, RecyclerView.ViewHolder viewHolder, ViewHolderConfig config);

}
