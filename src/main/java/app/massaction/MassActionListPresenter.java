/*
 * Presenter contract for the mass action list: read the sorting, choose one by menu item id, and
 * load the actions. The fragment's calls to toggleSortOrder, attachObserver and onDestroyView go
 * through the inherited interfaces.
 */
package app.massaction;

import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.view.lifecycle.ViewLifecycle;

interface MassActionListPresenter extends ViewLifecycle, ActionCallbackBase {
  MassAction.Sorting getSorting();

  void selectSorting(int menuRes);

  void load(DefaultValues defaults, Player2 player);
}
