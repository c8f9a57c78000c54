/*
 * Callback contract for a habitat view that combines view lifecycle and action callbacks with
 * hooks for player sorting changes, item selection with its database and index, updates, cancel
 * and player selection.
 */
package app.requests;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;

public interface HabitatListener  extends ViewLifecycle, ActionCallback, ActionCallbackBase {

  void onPlayerChanged(Players.Sorting entry);

  void onItemSelected(Database database, Player2 player, int index, String name);

  void onUpdate();

  void onCancel();

  void onSelect(Player player);

}
