/*
 * Presenter calls for a sortable player list: loading a list and passing a selected id back.
 */
package alliance;

import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Players;

public interface PlayerSortPresenterContract
  extends ViewLifecycle, ActionCallbackBase
{
  void setSortOrder(int id);
  
  void sortPlayers(Players players);
}
