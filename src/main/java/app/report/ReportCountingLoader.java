/*
 * Steps through the reports of one group one at a time while holding only one page of them, with
 * reportsBeforeCount and reportsAfterCount counting the reports outside that page on each side.
 * Moving past either end of the page, or deleting the last report on it, requests a neighbouring
 * page relative to the current report's id, and each response resets both counts before its list
 * is used. Deletion always runs through markSeenThen, so its follow-up steps wait for the server's
 * success response. Changes of the current report are announced through onChanged, and onEmpty
 * fires when the page runs out of reports.
 */
package app.report;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportFactory;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerReportsByGroups;

import app.errors.CompareUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.net.parse.RxNetHandlerFactory;
import timber.log.Timber;

public class ReportCountingLoader implements ReportLoader {
    private final ReportRequests requests = new ReportRequestSender();
    private final RxNetHandlerFactory context;
    private Report currentReport;
    /**
     * Position of currentReport within reports; callers set it to 0, or leave it at -1, before a
     * page load to tell onReportsReloaded which end of the new page to show.
     */
    private int currentIndex;
    private final ReportType.Group group;
    private final Action onChanged;
    private final Action onEmpty;
    private final int playerId;
    private List reports;
    /**
     * Reports outside the loaded page, replaced by each server response and decremented after a
     * deletion.
     */
    private int reportsAfterCount;
    private int reportsBeforeCount;
    private final ReportFactory reportsAdapter;
    /**
     * Holds the ids that markSeenThen records before sending its request; getSelection exposes
     * this set.
     */
    private final Set seenReportIds;
    private final ReportGroupCache store;

    ReportCountingLoader(Database database, RxNetHandlerFactory context, ReportType.Group group, int reportId, int reportsBefore, int playerId, int reportsAfter, Action onChanged, Action onEmpty) {
        HashSet hashSet = new HashSet();
        this.seenReportIds = hashSet;
        this.reportsAdapter = new ReportFactory(database);
        this.store = database.getReportCatalog();
        this.context = context;
        this.group = group;
        this.reportsBeforeCount = reportsBefore;
        this.playerId = playerId;
        this.reportsAfterCount = reportsAfter;
        this.onChanged = onChanged;
        this.onEmpty = onEmpty;
        Report report = this.store.findReportInGroup(group, reportId);
        this.currentReport = report;
        this.reports = this.store.getReports(group);
        sortReports();
        // indexOf gives -1 when the report is not in the cached group list.
        this.currentIndex = this.reports.indexOf(this.currentReport);
    }

    /**
     * The counts are stored before the callback runs, so a callback that decrements one of them
     * works on the value from this response.
     */
    private void applyGroups(ResultCallback callback, BkServerReportsByGroups reports) {
        this.reportsBeforeCount = reports.reportsBeforeCount;
        this.reportsAfterCount = reports.reportsAfterCount;
        callback.accept(reports.toReports(this.reportsAdapter));
    }

    private static void logError(Throwable e) {
        Timber.tag("PaginationDetailReportDelegate").e(e.getMessage());
    }

    private void loadReportsByGroups(final int playerId, final int worldId, final int reportType, final String orderBy, final int reportId, final ResultCallback callback) {
        if (this.context != null) {
            this.requests.loadReportsPage(this.context, playerId, worldId, reportType, orderBy, reportId,
                    groups -> applyGroups(callback, (BkServerReportsByGroups) groups),
                    error -> {
                        logError((Throwable) error);
                        // Callers move currentIndex before loading (showNext sets 0, showPrevious
                        // can leave -1), so on failure it is restored to the current report's
                        // place in the unchanged list and the view is refreshed.
                        this.currentIndex = this.reports.indexOf(this.currentReport);
                        this.onChanged.call();
                    });
        }
    }

    private void decrementAfterAndShow() {
        this.reportsAfterCount--;
        showCurrent();
    }

    private void decrementBeforeAndShow() {
        this.reportsBeforeCount--;
        showCurrent();
    }

    private void showCurrent() {
        sortReports();
        // currentIndex must already point inside the freshly sorted page.
        this.currentReport = (Report) this.reports.get(this.currentIndex);
        this.onChanged.call();
    }

    private void onPreviousPageLoaded(List reports) {
        this.reports = reports;
        this.store.setReports(this.group, reports);
        this.currentIndex = 0;
        // The new page is shown from index 0 only after the server confirms the deletion of the current report.
        markSeenThen(() -> decrementBeforeAndShow());
    }

    /**
     * Counterpart of onPreviousPageLoaded for an ascending load: once the delete is confirmed, the
     * last report of the new page is shown and reportsAfterCount drops by one.
     */
    private void onNextPageLoaded(List reports) {
        this.reports = reports;
        this.store.setReports(this.group, reports);
        this.currentIndex = reports.size() - 1;
        markSeenThen(() -> decrementAfterAndShow());
    }

    private void removeCurrentAndAdvance() {
        this.reports.remove(this.currentReport);
        if (this.reports.size() == 0) {
            this.onEmpty.call();
            return;
        }
        // When the first report of a page with earlier reports is removed, the new first report
        // becomes the anchor for an ascending load, and the page's last report is shown.
        if (this.currentIndex == 0 && this.reportsBeforeCount > 0) {
            this.currentReport = (Report) this.reports.get(this.currentIndex);
            // -1 tells onReportsReloaded to pick the last report of the loaded page
            this.currentIndex = -1;
            loadReportsByGroups(this.playerId, this.group.getCategoryId(), this.group.getTypeId(), "ASC", this.currentReport.getId(), reports -> onReportsReloaded((List) reports));
        } else {
            // Removing the last element leaves currentIndex equal to size, so it steps back; [a,
            // b, c] with c at 2 becomes [a, b], and b at index 1 is shown.
            if (this.currentIndex == this.reports.size()) {
                this.currentIndex--;
            }
            int i = this.currentIndex;
            if (i >= 0 && i < this.reports.size()) {
                this.currentReport = (Report) this.reports.get(this.currentIndex);
                this.onChanged.call();
            }
        }
    }

    private void markSeenThen(final Action onDone) {
        // With no context or no current report, nothing is recorded or sent and onDone never runs.
        if (this.context != null && this.currentReport != null) {
            this.seenReportIds.add(this.currentReport.getId());
            this.requests.loadReport(this.context, this.currentReport.getId(), deletedId -> onDone.call());
        }
    }

    private void onReportsReloaded(List reports) {
        this.reports = reports;
        // The index is fixed before sorting, which keeps the size, so 0 still shows the first
        // report and -1 becomes the last one.
        if (this.currentIndex == -1) {
            this.currentIndex = reports.size() - 1;
        }
        sortReports();
        this.currentReport = (Report) this.reports.get(this.currentIndex);
        this.onChanged.call();
    }

    @Override
    public void confirmDelete() {
        // A page holding one report would be empty after the delete, so a neighbouring page is
        // loaded first: ascending if reports exist before it, otherwise descending if some exist
        // after it. With neither, removeCurrentAndAdvance ends in onEmpty.
        if (this.reports.size() == 1) {
            if (this.reportsBeforeCount > 0) {
                loadReportsByGroups(this.playerId, this.group.getCategoryId(), this.group.getTypeId(), "ASC", this.currentReport.getId(), reports -> onNextPageLoaded((List) reports));
            } else if (this.reportsAfterCount > 0) {
                loadReportsByGroups(this.playerId, this.group.getCategoryId(), this.group.getTypeId(), "DESC", this.currentReport.getId(), reports -> onPreviousPageLoaded((List) reports));
            } else {
                markSeenThen(() -> removeCurrentAndAdvance());
            }
        } else {
            markSeenThen(() -> removeCurrentAndAdvance());
        }
    }

    @Override
    public void showNext() {
        this.currentIndex++;
        if (this.currentIndex < this.reports.size()) {
            this.currentReport = (Report) this.reports.get(this.currentIndex);
            this.onChanged.call();
        } else if (this.reportsAfterCount > 0 && this.currentReport != null) {
            // Past the page end, index 0 selects the first report of the "DESC" page loaded around
            // the current report.
            this.currentIndex = 0;
            loadReportsByGroups(this.playerId, this.group.getCategoryId(), this.group.getTypeId(), "DESC", this.currentReport.getId(), reports -> onReportsReloaded((List) reports));
        } else {
            Timber.tag("PaginationDetailReportDelegate").d("You shouldn't navigate further than report's list");
        }
    }

    @Override
    public void showPrevious() {
        this.currentIndex--;
        int i = this.currentIndex;
        if (i >= 0) {
            this.currentReport = (Report) this.reports.get(i);
            this.onChanged.call();
        } else if (this.reportsBeforeCount > 0 && this.currentReport != null) {
            // Stepping back from index 0 left -1, so onReportsReloaded shows the last report of
            // this ascending page.
            loadReportsByGroups(this.playerId, this.group.getCategoryId(), this.group.getTypeId(), "ASC", this.currentReport.getId(), reports -> onReportsReloaded((List) reports));
        } else {
            Timber.tag("PaginationDetailReportDelegate").d("You shouldn't navigate through empty report's list");
        }
    }

    private void sortReports() {
        Collections.sort(this.reports, CompareUtils::compareReports);
    }

    @Override
    public int getPosition() {
        // A zero-based position across the whole group; for example, 20 reports before the page
        // and index 3 give 23.
        return this.reportsBeforeCount + this.currentIndex;
    }

    @Override
    public int getCount() {
        // For example, 20 before, a page of 10 and 5 after give 35.
        return this.reportsBeforeCount + this.reports.size() + this.reportsAfterCount;
    }

    @Override
    public Report getCurrentReport() {
        return this.currentReport;
    }

    @Override
    public Set getSelection() {
        return this.seenReportIds;
    }
}
