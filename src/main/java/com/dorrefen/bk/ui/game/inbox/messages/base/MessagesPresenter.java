package com.dorrefen.bk.ui.game.inbox.messages.base;

import api.ApiClient;
import app.callback2.ActionCallback;
import app.inbox.Refreshable;
import app.view.lifecycle.ViewHost;
import message.MessageItem;

import com.dorrefen.bk.model.GameSession;

public interface MessagesPresenter extends ViewHost, ActionCallback, Refreshable {
  /**
   * Opens the given message, and uses client for any loading it needs.
   */
  void showMessageDetail(MessageItem baseMessage, ApiClient client);

  void setMessage(GameSession aMessage);
}
