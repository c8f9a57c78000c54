/*
 * A static factory stores the subject id, and optionally the kind, in the arguments. onLoadData
 * reads them back, hands the request holder to the presenter and asks it for that subject's rank
 * categories. The presenter's answer comes back through showRankCategories, which builds a single
 * section. A tap on that section opens the chosen category's list.
 */
package rankings;

import android.os.Bundle;

import app.ranking.RankingsContract;
import app.ranking.RankingsFragment;
import app.ranking.RankingsPresenter;
import app.ranking.RankingsView;
import app.sections3.RankCategorySection;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * The rank categories of one player (RankingsPresenter loads them for the subject type "player");
 * tapping a category opens its ranking list.
 */
public class PlayerRankingsFragment extends BaseMvpFragment<RankingsContract, RankingsView>
    implements RankingsView {
  private static final String ARG_PLAYER_ID = "playerId";
  private static final String ARG_KIND = "kind";

  public static PlayerRankingsFragment newInstance(int playerId) {
    PlayerRankingsFragment fragment = new PlayerRankingsFragment();
    Bundle args = new Bundle(1);
    args.putInt(ARG_PLAYER_ID, playerId);
    fragment.setArguments(args);
    return fragment;
  }

  /** The rank categories of an alliance: the same screen for the subject kind "alliance". */
  public static PlayerRankingsFragment forAlliance(int allianceId) {
    // The alliance id is stored under the playerId key, and only the kind tells the two apart.
    PlayerRankingsFragment fragment = newInstance(allianceId);
    fragment.requireArguments().putString(ARG_KIND, "alliance");
    return fragment;
  }

  @Override
  protected RankingsContract createPresenter() {
    return new RankingsPresenter();
  }

  @Override
  protected RankingsView createView() {
    return this;
  }

  @Override
  protected int getTitleResId() {
    return StringIds.rankingsTitle;
  }

  @Override
  public int getNavigationIndex() {
    return 3;
  }

  @Override
  protected void onLoadData() {
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      // Without arguments the id is -1, and the request is still sent with it.
      int playerId = getArguments() != null ? getArguments().getInt(ARG_PLAYER_ID, -1) : -1;
      // The presenter gets the request holder before it loads the rankings.
      presenter.onResult(getRequestHolder());
      // A fragment from newInstance has no kind, so it reads as "player".
      String kind = getArguments() != null ? getArguments().getString(ARG_KIND, "player") : "player";
      presenter.loadRankings(kind, playerId, GameSession2.getInstance().getDefaultValues());
    }
  }

  @Override
  public void showRankCategories(RankCategoryArrayResponse response) {
    DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
    contentHelper.setSections(
        new RankCategorySection(
            response,
            defaults,
            position -> openFragment(RankingsFragment.newInstance(response.rankCategories[position]))));
  }

  @Override
  public String getLogTag() {
    return "PlayerRankingsFragment";
  }
}
