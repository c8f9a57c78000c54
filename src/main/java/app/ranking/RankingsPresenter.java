/*
 * Loads a subject's rank categories through RankCategoryLoader and hands them to the attached view
 * after removing the categories that the current default values do not enable. onResult must
 * supply the network context before loadRankings is called. A response that arrives while no view
 * is attached is dropped.
 */
package app.ranking;

import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.parse.RxNetHandlerFactory;
import mvp.MvpView;

public class RankingsPresenter implements RankingsContract {
  private RankingsView view;

  private RxNetHandlerFactory networkContext;

  private final RankCategoryGateway loader = new RankCategoryLoader();

  DefaultValues defaultValues = null;

  /**
   * Hero-number categories are hidden unless default values exist and enable the player hero
   * ranking; every other category is kept.
   */
  private boolean shouldHideCategory(RankCategory category) {
    if ("hero_numbers".equals(category.defaultRankType)
        && (defaultValues == null || !defaultValues.featurePlayerRankHeroes)) {
      return true;
    }
    return false;
  }

  private void handleRankResponse(RankCategoryArrayResponse response) {
    if (view == null || response == null || response.rankCategories == null) {
      return;
    }
    // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot be
    // removed from; the filtered array then replaces the response's own.
    List<RankCategory> list = new ArrayList<>(Arrays.asList(response.rankCategories));
    ArrayUtils.removeMatching(list, it -> shouldHideCategory((RankCategory)it));
    response.rankCategories = list.toArray(new RankCategory[0]);
    view.showRankCategories(response);
  }

  @Override
  public void loadRankings(String subjectApi, int subjectId, DefaultValues defaultValues) {
    this.defaultValues = defaultValues;
    loader.loadRankCategories(networkContext, subjectApi, subjectId,
            response -> handleRankResponse((RankCategoryArrayResponse)response));
  }

  @Override
  public void onResult(RxNetHandlerFactory networkSession) {
    networkContext = networkSession;
  }

  @Override
  public void attachObserver(MvpView view) {
    setView((RankingsView)view);
  }

  public void setView(RankingsView view) {
    this.view = view;
  }

  @Override
  public void onDestroyView() {
    view = null;
  }
}
