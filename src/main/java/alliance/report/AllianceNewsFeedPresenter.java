/*
 * Holds the feed state and drives the loading cycle. The fragment calls showAlliance with the game
 * session; reloadNews empties the stored alliance reports and requests new ones, and once the
 * request succeeds refreshView copies the stored reports, reverses them when newest-first is on,
 * and hands them to the view with a tap handler. The network session arrives separately through
 * onResult and must be set before loading, or reloadNews does nothing. The view is attached
 * through attachObserver and dropped in onDestroyView.
 */
package alliance.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.ActionCallback;
import app.callback2.ResultCallback;
import app.ranking.RankCategoryGateway;
import app.ranking.RankCategoryLoader;
import app.inbox.AllianceLoader;
import app.inbox.DefaultAllianceLoader;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.util.game.AlliancePermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the alliance news feed view. Loading and
 * processing of the alliance reports happens here.
 */
class AllianceNewsFeedPresenter implements AllianceReportView, ActionCallback {

    @Nullable
    private AllianceReportListView view;

    @Nullable
    private RxNetHandlerFactory session;

    @Nullable
    private Session game;

    /**
     * false keeps the database's order; true reverses it.
     */
    @NonNull
    private final AtomicBoolean newestFirst = new AtomicBoolean(false);
    @NonNull
    private final AllianceRankingCallback network = new AllianceNetworkRequests();
    @NonNull
    private final RankCategoryGateway actionHandler = new RankCategoryLoader();

    @NonNull
    private final AllianceLoader loader = new DefaultAllianceLoader();

    @Override
    public void showAlliance(@Nullable Session game) {
        this.game = game;

        reloadNews();
    }

    private void refreshView() {
        if (view != null) {
            if (game != null) {
                view.showReports(getSortedEvents(), this::onMemberAction);
                // The loading flag carries whether the alliance permission allows forum
                // moderation; the fragment uses it to show or hide its filter entry.
                view.setLoading(AlliancePermission.PERMISSION_MODERATE_FORUM.grants(game.getPlayer().getAlliancePermission()));
            }
        }
    }

    private List<AllianceReport> getSortedEvents() {
        List<AllianceReport> allianceReports;
        if (game != null) {
            // A copy, so the reverse below leaves the database list untouched.
            allianceReports = new ArrayList<>(game.getDatabase().getSortedAllianceReports());
        } else {
            allianceReports = new ArrayList<>();
        }

        if (newestFirst.get()) {
            Collections.reverse(allianceReports);
        }

        return allianceReports;
    }

    private void onMemberAction(@NonNull final AllianceReport event) {
        if (this.game != null) {
            // -1 is passed as the habitat id when the game is not connected.
            AllianceReportHelper.handleReport(view, event, actionHandler,
                    session,
                    game.isConnected() ? game.getHabitatList().getId2() : -1,
                    game, view::showEmptyState);
        }
    }

    @Override
    public void toggleSortOrder() {
        // Flips the order and redraws from the stored reports without a new request: false becomes
        // true and the list is shown reversed.
        final boolean lastOrder = newestFirst.get();
        final boolean newestFirst = !lastOrder;
        this.newestFirst.set(newestFirst);
        refreshView();
    }

    public void reloadNews() {
        if (session != null && this.game != null) {
            // The stored reports are emptied before the request is sent; refreshView runs only
            // after it succeeds.
            this.game.getDatabase().getSortedAllianceReports().clear();
            network.onResult(session, this::refreshView);
        }
    }

    @Override
    public void showReport(final AllianceReport event, ResultCallback<BkServerWelveRa> onResult) {
        // Without a network session the callback is never called.
        if (session != null) {
            loader.loadAlliance(session, event, onResult);
        }
    }

    @Override
    public void onResult(final @NonNull RxNetHandlerFactory session) {
        this.session = session;
    }

    @Override
    public void attachObserver(final MvpView viewInterface) {
        this.setView((AllianceReportListView) viewInterface);
    }

    public void setView(@Nullable final AllianceReportListView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        this.view = null;
    }
}
