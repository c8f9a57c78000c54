package app.ranking;

import com.dorrefen.bk.model.server.DefaultValues;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import app.view.lifecycle.ViewLifecycle;

/**
 * Presenter of a player's or an alliance's rank categories; the network context comes in through
 * onResult.
 */
public interface RankingsContract extends ViewLifecycle, ResultCallback<RxNetHandlerFactory> {

    void loadRankings(String subjectApi, int subjectId, DefaultValues defaultValues);
}
