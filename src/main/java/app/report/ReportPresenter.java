/*
 * Loads one report for the report screen and pushes it, with an optional hero, to the attached
 * ReportView. The report comes from the session's report catalog when cached and from the server
 * otherwise. onResult must supply the network callback, and attachObserver the view, before
 * initialize. Otherwise a cache miss sends no request, or a cache hit reaches no view. Flag
 * toggles and share requests use the same callback and the world data that initialize stores.
 */
package app.report;

import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportFactory;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkReportResponse;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.util.game.InviteUtils;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.friendlink.FriendLinkRequester;
import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;

import app.callback2.ResultCallback;

class ReportPresenter implements ReportPresenterApi {

    private final ReportRequestSender store;
    private final FriendLinkRequester helper;
    /**
     * This and the hero model are taken from the game session singleton when the presenter is
     * constructed.
     */
    private final DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
    private final GameModel heroesProvider = GameSession2.getInstance().getGameState();

    private int worldId;
    private String worldUrl;

    private Database session;
    private ReportView view;
    private Report currentReport;
    private ReportFactory reportFactory;

    private RxNetHandlerFactory callback;

    private AuthNetworkClient responseHandler;

    public ReportPresenter() {
        store = new ReportRequestSender();
        helper = new FriendLinkRequester();
    }

    @Override
    public void initialize(
            Database session,
            String alias,
            ReportType.Group group,
            int reportId,
            int habitatId,
            int worldId,
            AuthNetworkClient responseHandler

    ) {
        this.session = session;
        ReportGroupCache reportService = session.getReportCatalog();


        // The factory is only used when a report has to be built from a server response.
        reportFactory = new ReportFactory(session);
        Report cachedReport;
        if (group != null) {
            cachedReport = reportService.findReportInGroup(group, reportId);
        } else {
            cachedReport = reportService.findReport(reportId);
        }
        // Runs before the world fields below are set, so nothing reached from showReport may read
        // them.
        showReport(cachedReport, reportId, habitatId);

        this.worldId = worldId;
        this.worldUrl = alias;
        this.responseHandler = responseHandler;
    }

    @Override
    public void onResult(RxNetHandlerFactory callback) {
        this.callback = callback;
    }

    @Override
    public void toggleFlagged() {
        if (callback != null && currentReport != null) {
            // Sends the inverse of the current published flag. The local flag is flipped only when
            // the server callback arrives, in toggleSaved.
            store.loadReportsSorted(callback, currentReport.getId(), !currentReport.isPublished(), this::toggleSaved);
        }
    }

    @Override
    public void shareReport(InviteUtils.Provider provider, ResultCallback onLink) {
        InviteUtils.shareInviteLink(worldId, worldUrl, helper, callback, responseHandler, provider, onLink);
    }

    private void toggleSaved() {
        if (currentReport != null) {
            // Delivering the report again makes the view rebuild with the new published state.
            currentReport.setPublished(!currentReport.isPublished());
            publishReport();
        }
    }

    private void requestReport(int reportId, int habitatId) {
        if (callback != null) {
            // The response can hold several reports and habitats, and handleResponse picks out the
            // ones matching these ids.
            store.loadPageAround(callback, reportId, habitatId, response -> handleResponse(habitatId, reportId, (BkReportResponse) response));
        }
    }

    private void showReport(Report cached, int reportId, int habitatId) {
        if (cached == null) {
            requestReport(reportId, habitatId);
        } else {
            currentReport = cached;
            // Only cached reports are marked read here; a report built from a server response is
            // not.
            session.markRead(cached);
            publishReport();
        }
    }

    private void publishReport() {
        Hero hero = null;
        if (view != null && currentReport != null) {
            // With the hero feature off, the view always gets a null hero.
            if (defaults.featureHeroes) {
                hero = heroesProvider.heroes.findById(currentReport.getHeroId());
            }
            view.onReportLoaded(currentReport, hero);
        }
    }

    /**
     * Needs a report matching both habitat and id, and a habitat matching the id; otherwise the
     * view is asked to close. Example: a report with id 7 and habitat 3 does not match a request
     * for report 7 in habitat 5.
     */
    private void handleResponse(int habitatId, int reportId, BkReportResponse response) {
        BkServerReport serverReport = (BkServerReport) ArrayUtils.firstMatch(
                response.data.report, r -> isReportMatch(habitatId, reportId, (BkServerReport) r)
        );
        BkServerHabitat serverHabitat = (BkServerHabitat) ArrayUtils.firstMatch(
                response.data.habitat, h -> isHabitatMatch(habitatId, (BkServerHabitat) h)
        );
        if (serverReport == null || serverHabitat == null) {
            if (view != null) {
                view.onCloseRequested();
            }
        } else {

            // Without a factory the report becomes null, and publishReport then sends nothing.
            currentReport = reportFactory != null ? reportFactory.createReport(serverReport, serverHabitat) : null;
            publishReport();
        }
    }

    private static boolean isHabitatMatch(int habitatId, BkServerHabitat h) {
        return h.id == habitatId;
    }

    private static boolean isReportMatch(int habitatId, int reportId, BkServerReport r) {
        return r.habitat == habitatId && r.id == reportId;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((ReportView) view);
    }

    @Override
    public void onDestroyView() {
        // Once the view is destroyed, later network results still update state but reach no view.
        this.view = null;
    }

    public void setView(ReportView view) {
        this.view = view;
    }
}
