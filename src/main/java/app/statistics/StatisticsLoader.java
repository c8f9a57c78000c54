/*
 * Presenter side of the statistics screen: receives the cookies, caller, player, alliance and
 * world data to load.
 */
package app.statistics;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.engine.net.CookieStore;

interface StatisticsLoader extends ViewLifecycle {
    void onStatisticsReceived(CookieStore response, int callingPlayerId, int playerId, int allianceId, String gameWorldName, String webUrl);
}
