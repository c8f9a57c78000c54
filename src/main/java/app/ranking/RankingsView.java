package app.ranking;

import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;

import mvp.MvpView;

/**
 * Screen that shows the rank categories loaded by RankingsPresenter.
 */
public interface RankingsView extends MvpView {

    void showRankCategories(RankCategoryArrayResponse response);
}
