package app.statistics;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.engine.net.NetworkSession;

/**
 * Presenter for statistics; webUrl is used as the world id in the page URL.
 */
interface StatisticsLoader extends ViewLifecycle {
    void onStatisticsReceived(NetworkSession response, int callingPlayerId, int playerId, int allianceId, String gameWorldName, String webUrl);
}
