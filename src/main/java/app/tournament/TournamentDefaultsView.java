package app.tournament;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

/**
 * The player tournament screen's presenter: it loads the tournament with the world's defaults and
 * refreshes it when the game data changed.
 */
public interface TournamentDefaultsView extends ViewLifecycle, ActionCallback {

    void applyDefaults(Session session, DefaultValues defValues);

    void refreshTournament(Session session);
}
