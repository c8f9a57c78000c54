/*
 * Builds the mass action list for the view and keeps its sorting. load stores the defaults and the
 * player and reads the saved sorting and direction. selectSorting and toggleSortOrder save each
 * change. All three call refresh, which sorts and filters a fresh list and passes it to the view.
 */
package app.massaction;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction.Sorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

import mvp.MvpView;

class MassActionListPresenterImpl implements MassActionListPresenter {
  private MassActionListView view;
  private List<MassAction> massActions;
  private DefaultValues defaults;
  private Player2 player;
  private boolean ascending = false;
  private Sorting sorting = Sorting.STANDARD;

  private void refresh() {
    // Does nothing without a view, so a load before attachObserver shows nothing until the next
    // refresh.
    if (view != null) {
      // The direction is set on the shared Sorting constant, so the comparator it creates sorts in
      // that order.
      sorting.setSortingAscending(ascending);

      List<MassAction> actions;
      // Null defaults give an empty list; the actions are copied into a new list, so sorting
      // leaves the list from UpgradeList untouched.
      if (defaults != null) {
        actions = new ArrayList<>(UpgradeList.create(defaults, player));
      } else {
        actions = new ArrayList<>();
      }
      Collections.sort(actions, sorting.createComparator());
      // AVAILABLE also hides the actions that cannot be done; the other sortings keep them all.
      massActions = CollectionsKt.filter(actions, this::matchesFilter);
      view.showMassActions(massActions);
    }
  }

  @Override
  public void selectSorting(int itemId) {
    sorting = Sorting.findByMenuResource(itemId);
    MassAction.saveSorting(sorting);
    refresh();
  }

  @Override
  public void load(DefaultValues defaults, Player2 player) {
    this.defaults = defaults;
    this.player = player;
    sorting = MassAction.loadSorting();
    // The direction is read here and written in toggleSortOrder through MassAction.
    ascending = MassAction.isSortingAscending();
    refresh();
  }

  @Override
  public void toggleSortOrder() {
    ascending = !ascending;
    MassAction.saveSortingAscending(ascending);
    refresh();
  }

  private Boolean matchesFilter(MassAction massAction) {
    if (sorting == MassAction.Sorting.AVAILABLE && !massAction.canBeDone()) {
      return false;
    }
    return true;
  }

  @Override
  public Sorting getSorting() {
    // Reads the saved sorting rather than the sorting field.
    return MassAction.loadSorting();
  }

  @Override
  public void attachObserver(MvpView view) {
    setView((MassActionListView) view);
  }

  public void setView(MassActionListView view) {
    this.view = view;
  }

  @Override
  public void onDestroyView() {
    view = null;
  }
}
