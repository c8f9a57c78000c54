/*
 * Shows one rank category as a ranked list, with a presenter that loads the data and answers
 * through the RankingListView methods. The category travels serialized in the arguments and is
 * read again on every title lookup and data load. onLoadData asks the presenter for the ranking
 * once the session is connected. showRankingDialog then rebuilds a tournament-time header and a
 * ranking section, whose callbacks route row, text and index picks back to the presenter. A sticky
 * RefreshEvent and the search menu also feed the presenter.
 */
package app.ranking;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.annotation.NonNull;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.sections3.RankingSection;
import app.sections3.TournamentTimeSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.RankElement;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.common.model.BkDeviceDate;

import events.RefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Shows the players ranked list. */
public class RankingsFragment extends BaseMvpFragment<RankingListPresenter, RankingListView>
    implements RankingListView {
  /**
   * Filled from the "rankCategory" argument; it stays null when no arguments were set, and then
   * onLoadData and showRankingDialog do nothing.
   */
  private RankCategory rankCategory;

  /** The current subject (player/alliance) id. */
  private int subjectId;

  /**
   * Creates a new instance of this class.
   *
   * @return a new {@link RankingsFragment} instance.
   */
  public static RankingsFragment newInstance(RankCategory rankCategory) {
    RankingsFragment fragment = new RankingsFragment();
    final Bundle args = new Bundle(1);
    args.putSerializable("rankCategory", rankCategory);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected RankingListPresenter createPresenter() {
    return new RankingListPresenterImpl();
  }

  /**
   * rankCategory and subjectId are set only here (from getTitleResId and onLoadData). Without a
   * category or its rank, subjectId is -1.
   */
  private void loadArguments() {
    if (getArguments() != null) {
      rankCategory = (RankCategory)getArguments().getSerializable("rankCategory");
    }
    if (rankCategory != null && rankCategory.rank != null) {
      subjectId = rankCategory.rank.subjectId;
    } else subjectId = -1;
  }

  @Override
  protected int getTitleResId() {
    loadArguments();
    // A non-null category must carry a non-null subjectType, because equals is called on it; both
    // tournament subject types share the tournament title.
    if (rankCategory != null
            && (rankCategory.subjectType.equals("tournament")
                    || rankCategory.subjectType.equals("player_tournament"))) {
      return StringIds.tournamentRankingsTitle;
    } else {
      return StringIds.rankingsTitle;
    }
  }

  @Override
  public int getNavigationIndex() {
    return 3;
  }

  @Override
  protected void onLoadData() {
    loadArguments();
    // While the session is disconnected nothing is requested, and loading waits for a later call
    // such as the RefreshEvent handler.
    if (FragmentUtils.isSessionConnected(session)) {
      if (presenter != null && rankCategory != null) {
        final int selectedTabIndex =
            0; // no per-subject tab is held (SupportedSubjectType has none): the first tab
        presenter
            .loadRanking(session.session, rankCategory, subjectId, selectedTabIndex);
      }
    }
  }

  /**
   * Unwraps the section's untyped click arguments and passes the row and its type unchanged to the
   * presenter.
   */
  private void onRankElementSelected(RankElement element, Integer type) {
    presenter.onRankElementClicked(element, type);
  }

  @Override
  protected RankingListView createView() {
    return this;
  }

  @Override
  public MenuConfig createMenuAction() {
    return new MenuConfig(
        MenuResources.rankings,
        this::onRankingMenuItemSelected,
        menu -> setupSearchView(menu));
  }

  private boolean onRankingMenuItemSelected(MenuItem item) {
    boolean returnValue = false;
    // Only the ranking action is consumed; returning false for any other item leaves it to other
    // handlers.
    if (item.getItemId() == MenuIds.rankingAction) {
      if (presenter != null) {
        presenter.onRankingActionSelected();
      }
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Configures the search view.
   *
   * @param menu {@link Menu} - The menu containing the search view.
   */
  private void setupSearchView(Menu menu) {
    // The search item's action view must be a SearchView, or the cast fails; the query listener
    // keeps this fragment so it can reach its presenter and activity.
    SearchView searchView = (SearchView) menu.findItem(MenuIds.search).getActionView();
    searchView.setOnCloseListener(() -> onSearchClosed());
    searchView.setOnQueryTextListener(new SearchQueryListener(this));
  }

  /**
   * Closing the search clears the filter by searching for the empty string; returning false keeps
   * SearchView's default close behaviour.
   */
  private boolean onSearchClosed() {
    if (presenter != null) {
      presenter.search("");
    }
    return false;
  }

  @Override
  public void showPlayerDetails(int id) {
    openFragment(PlayerProfileFragment.newInstance(id));
  }

  @Override
  public void showAllianceDetails(int allianceId) {
    openFragment(ExternalAllianceDetailFragment.newInstance(allianceId));
  }

  private void showRankingHelp() {
    if ("player_tournament".equals(rankCategory.name)) {
      showInfoMessage(1864);
    } else {
      showInfoMessage(1434);
    }
  }

  @Override
  public void showRankingDialog(
      RankTabDelegate delegate,
      int selectedRank,
      String searchTerm,
      BkDeviceDate lastRefresh,
      boolean initialize) {
    // A result that arrives after the session dropped, or with no presenter or category, is
    // ignored.
    if (!FragmentUtils.isSessionConnected(session)) {
      return;
    }
    if (presenter == null || rankCategory == null) {
      return;
    }
    Player2 player = session.session.getPlayer();
    // Captured in a local so the section callbacks below keep calling this presenter instance.
    RankingListPresenter listPresenter = presenter;
    RankingSection rankingSection =
        new RankingSection(
            player,
            rankCategory,
            delegate,
            GameSession2.getInstance().getDefaultValues(),
                (it, type) -> onRankElementSelected((RankElement)it, (Integer)type),
                it -> listPresenter.onTextSelected((String)it),
                it -> listPresenter.onIndexSelected((Integer)it),
            selectedRank,
            false);
    // Replaces every section with the tournament timer header and the ranking list; the header's
    // help action shows an info message chosen by category name.
    contentHelper.setSections(
        TournamentTimeSection.create(
            lastRefresh, rankCategory.name, initialize, () -> showRankingHelp()),
        rankingSection);
    contentHelper.insertCell(
        rankingSection,
        delegate.getSelectedIndex());
  }

  @Override
  protected boolean subscribesToEvents() {
      return true;
  }

  /**
   * Sticky delivery means a RefreshEvent posted before this fragment registered still triggers a
   * reload on the main thread, and removing it stops it from firing again on the next
   * registration.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull RefreshEvent event) {
    onLoadData();
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  public String getLogTag() {
    return "RankingsFragment";
  }
}
