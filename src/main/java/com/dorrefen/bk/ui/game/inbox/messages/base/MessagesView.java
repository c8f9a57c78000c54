/*
 * A dismissible item-list view that shows message ids along with the selected ids.
 */
package com.dorrefen.bk.ui.game.inbox.messages.base;

import app.inbox.Dismissible;
import ui.callbacks.ItemListView;

import java.util.List;
import java.util.Set;

public interface MessagesView<L> extends Dismissible, ItemListView<L> {
  void showMessages(List messageIds, Set selectedIds);
}
