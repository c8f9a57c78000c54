/*
 * Contract for the alliance help screen's controller: ask help for a player, set or read the sort
 * criterion, load or reload the help list, and bind a session, plus view lifecycle and action
 * callbacks.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.AllianceHelpSorting;
import com.dorrefen.bk.model.Session;

interface AllianceHelpController
    extends
    ViewLifecycle,
    ActionCallbackBase,
    ActionCallback {

  void requestHelp(AllianceHelpPlayer player);

  void setSorting(AllianceHelpSorting.Sorting sorting);

  void loadHelpData();

  AllianceHelpSorting.Sorting getSorting();

  void reloadHelpList();

  void setMessage(Session aMessage);
}
