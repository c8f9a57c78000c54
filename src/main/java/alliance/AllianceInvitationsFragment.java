/*
 * Lists either the players invited to the player's own alliance (type 1) or its applicants (any
 * other type), and opens a profile when a player is tapped. onLoadData hands the chosen list to
 * PlayerSortPresenter, which sorts it by points and calls back showPlayers to build the sections.
 * A tap goes through notifyPlayerSelected to presenter.setSortOrder, which calls setSortOrder here
 * to attach a PlayerProfileFragment for that id. The sort menu item reverses the current list and
 * the search item toggles sections.
 */
package alliance;

import android.os.Bundle;
import android.view.MenuItem;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceInvitationsAndApplicationsSection;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;

public class AllianceInvitationsFragment
  extends BaseMvpFragment<PlayerSortPresenterContract, PlayerSortView>
  implements PlayerSortView
{
  /**
   * Set once in onCreate from the "type" argument; 1 selects invitations, anything else
   * applications, and missing arguments give 0.
   */
  private int type;
  /**
   * String resource for the title, chosen from type in onCreate; it stays 0 until then.
   */
  private int titleRes;
  
  /**
   * onCreate reads the type back from this argument, so it must be passed here.
   */
  public static AllianceInvitationsFragment newInstance8(int type) {
    AllianceInvitationsFragment fragment = new AllianceInvitationsFragment();
    Bundle bundle = new Bundle(1);
    bundle.putInt("type", type);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.player_list, item -> onMenuItemSelected3(item));
  }
  
  private boolean onMenuItemSelected3(MenuItem item) {
    int id = item.getItemId();
    if (id == MenuIds.search) {
      contentHelper.toggleSections();
      return true;
    } 
    // Sort reverses the current order through toggleSortOrder. With no presenter the item is left
    // unhandled.
    if (id == MenuIds.sort) {
      if (presenter != null) {
        presenter.toggleSortOrder();
        return true;
      } 
    } 
    return false;
  }

  @Override
  public void showPlayers(Players players) {
    if (FragmentUtils.isSessionConnected(session)) {
      // Needs a connected session because the member count comes from the player's own alliance;
      // without one no sections are set.
      contentHelper.setSections(AllianceInvitationsAndApplicationsSection.create(players, playerId -> notifyPlayerSelected((Integer) playerId), session.session.getPlayer().getAlliance2().getMemberCount(), titleRes));
    }
  }
  
  /**
   * Passes the tapped player's id on; the presenter routes it back to setSortOrder, which opens
   * that player's profile.
   */
  private void notifyPlayerSelected(Integer id) {
    if (presenter != null) {
      presenter.setSortOrder(id.intValue());
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.type = (getArguments() != null) ? getArguments().getInt("type") : 0;
    this.titleRes = (this.type == 1) ? StringIds.alliance_invitations : StringIds.alliance_applications;
    showEmptyState();
  }

  @Override
  protected String getTitleFallback() {
    // Before onCreate sets titleRes, this returns a single space instead of looking up resource 0.
    if (this.titleRes == 0) return " "; 
    return ResourceManager.getInstance().getStringFromContext(getContext(), this.titleRes);
  }

  @Override
  protected void onLoadData() {
    if (FragmentUtils.isSessionConnected(session) && 
      presenter != null) {
      OwnAlliance alliance = session.session.getPlayer().getAlliance2();
      // Same type rule as the title: 1 loads invited players, otherwise applicants; nothing loads
      // without both a session and a presenter.
      this.presenter.sortPlayers((this.type == 1) ? alliance.getInvitedPlayers() : alliance.getApplicants());
    } 
  }

  @Override
  public String getLogTag() {
    return "AllianceInvitationAndApplicationFragment";
  }

  @Override
  public int getTabType() {
    return 3;
  }

  @Override
  protected PlayerSortPresenterContract createPresenter() {
    return new PlayerSortPresenter();
  }

  @Override
  public String getTitleString() {
    return getString((this.type == 1) ? StringIds.invitations : StringIds.applications);
  }

  @Override
  public void setSortOrder(int order) {
    // The value is the tapped player's id, and it opens that player's profile as a child fragment.
    attachChild(PlayerProfileFragment.newInstance(order));
  }

  @Override
  protected PlayerSortView createView() {
    return this;
  }
}
