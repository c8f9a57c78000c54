package com.dorrefen.bk.ui.game.inbox.messages.base;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.android.FragmentEvent;
import app.callback2.ActionCallback;
import app.inbox.Refreshable;
import app.view.lifecycle.ViewHost;
import io.reactivex.Observable;

import com.dorrefen.bk.model.Session;

public interface MessagesPresenter extends ViewHost, ActionCallback, Refreshable {
  /**
   * Filters the list by the texts typed into the search view, until the lifecycle's view is
   * destroyed.
   */
  void showMessageDetail(Observable<CharSequence> searchQueries, LifecycleProvider<FragmentEvent> lifecycleProvider);

  void setMessage(Session session);

  void onViewShown();

  /** Shows the whole (possibly filtered) list. */
  void showAll();

  /** Shows only the selected conversations. */
  void showSelected();

  /** Toggles the selection of one conversation. */
  void onConversationSelected(Object id);

  void clearSelection();
}
