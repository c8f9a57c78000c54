/*
 * Screen contract the alliance help presenter drives: after clear() it adds notices and the sorted
 * player list, then calls refresh(); it also shows selection states and a payment dialog whose
 * accept action sends the paid help.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import app.callback2.Action;
import mvp.MvpView;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.AllianceHelpSorting;
import com.dorrefen.bk.model.Players;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * View interface for the alliance help screen.
 */
interface AllianceHelpView extends MvpView {
  void showSelectPlayer();

  void clear();

  void showEmpty();

  void showPaymentDialog(int paymentAmount, String habitatName, String nick, Action onAccept);

  void showPlayerName(String playerName);

  void refresh();

  void showPlayers(Players players,
      AllianceHelpSorting.Sorting by,
      BkDeviceDate syncDate,
      int playerId,
      boolean canHelp,
      int requiredPointsToHelp);

  void showAlreadyHelped();

  /**
   * anotherWaiting is true when some other player has an open request.
   */
  void showFreeHelpNotice(AllianceHelpPlayer player, BkDeviceDate syncDate, boolean anotherWaiting);
}
