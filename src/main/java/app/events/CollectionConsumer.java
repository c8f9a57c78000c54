/*
 * Adds one setter, which takes a whole collection at once, to the view lifecycle and action
 * callback contracts.
 */
package app.events;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import java.util.Collection;

public interface CollectionConsumer<T> extends ViewLifecycle, ActionCallbackBase {
  void setCollection(final Collection<T> collection);
}
