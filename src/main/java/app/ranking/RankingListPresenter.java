package app.ranking;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.server.RankElement;

import app.view.lifecycle.ViewLifecycle;

/**
 * What the rankings list screen asks of its presenter.
 */
public interface RankingListPresenter extends ViewLifecycle {

    /** Loads the ranking of the category around the subject (player or alliance), on the given tab. */
    void loadRanking(Session session, RankCategory rankCategory, int subjectId, int selectedTabIndex);

    /** A row was tapped; type tells which part of the row. */
    void onRankElementClicked(RankElement element, Integer type);

    /** The ranking menu action: back to the player's own rank. */
    void onRankingActionSelected();

    /** Filters the ranking by name; an empty term clears the filter. */
    void search(String term);

    void onTextSelected(String text);

    void onIndexSelected(Integer index);
}
