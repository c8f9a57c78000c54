/*
 * Declares a castle menu view that shows a habitat menu for a reservation entry, refreshes the
 * castle map, takes menu actions, and hides the menu or reacts to its closing.
 */
package castle;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;

interface CastleMenuView extends ViewLifecycle, ActionCallback {
  void showHabitatMenu(Session session, GameSession2 gameSession, Worlds worlds,
      ReservationEntry reservationEntry);

  void refreshCastleMap();

  void setMenuActions(MenuActions actions);

  void hideMenu();

  void onMenuClosed();
}
