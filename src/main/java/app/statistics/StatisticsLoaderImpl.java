/*
 * Turns the fragment's ids and cookie store into what StatisticsView needs: the base statistics
 * URL, a statistics URL built from the ids, and the cookies wrapped as UrlWithCookies.
 * onStatisticsReceived stores the ids first because buildStatisticsUrl reads them from the fields.
 */
package app.statistics;

import mvp.MvpView;

import com.dorrefen.bk.engine.net.CookieStore;
import com.dorrefen.bk.engine.net.UrlWithCookies;
import com.dorrefen.bk.model.GameSession2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import game.text.StringUtils;

/**
 * Used to load statistics data.
 */
class StatisticsLoaderImpl implements StatisticsLoader {

    private StatisticsView view;

    private int playerId;
    private int allianceId;
    private int callingPlayerId;
    private String worldId;

    @Override
    public void onStatisticsReceived(CookieStore response, int callingPlayerId, int playerId,
                                     int allianceId, String gameWorldName, String webUrl) {
        this.playerId = playerId;
        this.allianceId = allianceId;
        // The webUrl argument carries the world id and ends up as world_id in the built URL.
        this.worldId = webUrl;
        this.callingPlayerId = callingPlayerId;
        if (view != null) {
            // The base URL goes first as the cookie URL; the built statistics URL fills the html
            // slot.
            view.showStatistics(GameSession2.getInstance().getDefaultValues().statisticsBaseURL,
                    buildStatisticsUrl(),
                    buildStatistics(gameWorldName, response));
        }
    }

    private List<UrlWithCookies> buildStatistics(String gameWorldName, CookieStore response) {
        List<UrlWithCookies> list = new ArrayList<UrlWithCookies>();
        // Each cookie string is split on ';' by StringUtils.splitToSet and paired with the world
        // name.
        List<String> gameDataList = (List<String>) response.getCookies();
        for (String data : gameDataList) {
            Set<String> parameter = StringUtils.splitToSet(data, ";");
            list.add(new UrlWithCookies(gameWorldName, parameter));
        }
        return list;
    }

    protected String buildStatisticsUrl() {
        String baseUrl = GameSession2.getInstance().getDefaultValues().statisticsBaseURL;
        if (baseUrl != null && baseUrl.startsWith("http")) {
            // The player id wins when both ids are set; with both at -1 the base is returned
            // unchanged. Example: a base ending in '/', playerId 7, worldId w1 and callingPlayerId
            // 3 give base + player?player_id=7&world_id=w1&calling_player_id=3.
            if (playerId != -1 || allianceId != -1) {
                baseUrl = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + (
                        playerId != -1 ? "player?player_id=" + playerId : "alliance?alliance_id=" + allianceId
                ) + "&world_id=" + worldId + "&calling_player_id=" + callingPlayerId;
            }
        }
        // A null base is replaced by a fixed fallback string so callers never get null; a base not
        // starting with "http" is returned as it is.
        return baseUrl == null ? "http://about:blank" : baseUrl;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((StatisticsView) view);
    }

    public void setView(StatisticsView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }

}
