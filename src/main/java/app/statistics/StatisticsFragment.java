/*
 * Shows player or alliance statistics in a web view. onLoadData passes the session's cookies, the
 * current player id, the player and alliance arguments and the selected world to the presenter.
 * The presenter answers through showStatistics, which installs the cookies for the given URL and
 * then shows one WebViewSection.
 */
package app.statistics;

import app.section.WebViewSection;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.engine.net.UrlWithCookies;
import com.dorrefen.bk.model.server.BkServerWorld;

import java.util.List;

/**
 * Screen that loads specific statistics data about a player or alliance.
 */

public class StatisticsFragment extends BaseFragment<StatisticsLoader, StatisticsView>
        implements StatisticsView {
    @Override
    public void showStatistics(String url, String html, List<UrlWithCookies> statModels) {
        // The page is loaded with the session's cookies; the cookie sets are no links to list.
        for (UrlWithCookies statModel : statModels) {
            for (String cookie : statModel.getCookie()) {
                // Cookies go into the global Android CookieManager for the given URL before the
                // section is created, so they are already in place when the web view loads.
                android.webkit.CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        contentHelper.setSections(new WebViewSection(url, html, null));
    }

    @Override
    protected void onLoadData() {
        BkServerWorld world = null;
        // Statistics load only with a connected session and a selected world; otherwise the
        // presenter is not called and nothing is shown.
        if (FragmentUtils.isSessionConnected(session)) {
            world = session.worlds.getSelectedWorld();
        }
        if (presenter != null && world != null) {
            presenter.onStatisticsReceived(session.cookieStorage, session.session.getPlayer().getId(), getPlayerId(), getAllianceId(), world.name, world.id);
        }
    }

    /**
     * -1 means no alliance argument; getTitleResId uses it to pick player or alliance statistics.
     */
    private int getAllianceId() {
        return (getArguments() != null) ? getArguments().getInt("alliance_id", -1) : -1;
    }

    /**
     * -1 when the argument is missing, which buildStatisticsUrl treats as no player.
     */
    private int getPlayerId() {
        return (getArguments() != null) ? getArguments().getInt("player_id", -1) : -1;
    }

    @Override
    protected int getTitleResId() {
        return (getAllianceId() != -1) ? StringIds.allianceStatistics : StringIds.playerStatistics;
    }

    @Override
    protected StatisticsLoader createPresenter() {
        return new StatisticsLoaderImpl();
    }

    @Override
    protected StatisticsView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "StatisticsFragment";
    }
}
