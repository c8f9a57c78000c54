/*
 * Fetches the rank categories for one subject: takes the request handler from the network context
 * and sends a rankCategories request that is parsed into RankCategoryArrayResponse and reported to
 * the callback; with no handler, nothing is sent and the callback never runs.
 */
package app.ranking;

import com.dorrefen.bk.model.ranking.RankCategoryArrayResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

public class RankCategoryLoader implements RankCategoryGateway {

    @Override
    public void loadRankCategories(RxNetHandlerFactory ctx,
                                   String subjectApi,
                                   int subjectId,
                                   ResultCallback callback2) {
        ServerRequestHandler callback = ctx.getRequestHandler();
        if (callback != null) {
            callback.requestWithClass(RankCategoryArrayResponse.class,
                    NetworkApi.rankCategories(subjectApi, subjectId),
                    callback2,
                    null);
        }
    }

}
