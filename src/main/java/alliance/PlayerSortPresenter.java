/*
 * Keeps a player list sorted by points and pushes it to the attached PlayerSortView; toggling
 * reverses the stored list, and selected ids pass straight through to the view.
 */
package alliance;

import mvp.MvpView;

import com.dorrefen.bk.model.Players;

public class PlayerSortPresenter
  implements PlayerSortPresenterContract
{
  private PlayerSortView view;
  private Players players;
  
  public void attachView(PlayerSortView view) {
    this.view = view;
  }

  @Override
  public void attachObserver(MvpView view) {
    attachView((PlayerSortView)view);
  }

  @Override
  public void setSortOrder(int sortId) {
    if (this.view != null) {
      this.view.setSortOrder(sortId);
    }
  }

  @Override
  public void sortPlayers(Players players) {
    // Sets showAll on the static POINTS sorting before sorting, so the flag stays set for every
    // other user of it.
    Players.Sorting.POINTS.setShowAll(true);
    this.players = players.sorted(Players.Sorting.POINTS);
    updateView();
  }
  
  private void updateView() {
    if (this.view != null) {
      this.view.showPlayers(this.players);
    }
  }
  
  @Override
  public void onDestroyView() {
    this.view = null;
  }

  @Override
  public void toggleSortOrder() {
    // Requires an earlier sortPlayers call; until then players is null.
    this.players = this.players.reversed();
    updateView();
  }
}
