/*
 * An MVP view contract that is handed a whole collection to show.
 */
package app.events;

import mvp.MvpView;

import java.util.Collection;

public interface CollectionListener<T> extends MvpView {

  void showCollection(final Collection<T> collection);
}
