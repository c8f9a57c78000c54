package app.ranking;

import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.common.model.BkDeviceDate;

import mvp.MvpView;

/**
 * The rankings list screen as its presenter sees it.
 */
public interface RankingListView extends MvpView {

    void showPlayerDetails(int id);

    void showAllianceDetails(int allianceId);

    /**
     * Shows the ranking of the selected tab; initialize is true on the first load of the screen.
     */
    void showRankingDialog(RankTabDelegate delegate, int selectedRank, String searchTerm, BkDeviceDate lastRefresh,
            boolean initialize);
}
