package app.ranking;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Loads the rank categories of a player or an alliance.
 */
public interface RankCategoryGateway {

    void loadRankCategories(RxNetHandlerFactory ctx, String subjectApi, int subjectId, ResultCallback callback2);
}
