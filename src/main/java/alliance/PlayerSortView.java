/*
 * View side of the player list: shows a list and handles a selected id.
 */
package alliance;

import mvp.MvpView;

import com.dorrefen.bk.model.Players;

public interface PlayerSortView extends MvpView {
  void showPlayers(Players players);
  
  void setSortOrder(int id);
}
