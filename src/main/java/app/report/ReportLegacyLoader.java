/*
 * Keeps every report of one group in a single list fetched in one request, plus the set of reports
 * the user has selected. Fetched or cleared lists are also written to the report group cache. Each
 * state change ends with onSelectionChanged, which gets true only after a fresh list arrives and
 * false otherwise. resetState and applyExclusions refetch only when the cache is stale. Deleting
 * the selection, or deleting by time, changes the list only after the server reports success.
 */
package app.report;

import android.util.Pair;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportFactory;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.server.BkServerReportsByGroups;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import game.text.StringUtils;
import app.net.parse.RxNetHandlerFactory;
import timber.log.Timber;

public class ReportLegacyLoader implements ReportPageLoader {
    private final RxNetHandlerFactory context;
    private final ReportType.Group group;
    private final ReportFactory reportsAdapter;
    private final ResultCallback onSelectionChanged;
    private final ReportRequests requests = new ReportRequestSender();
    private final Set selectedReports = new HashSet();
    private List reports = new ArrayList();
    private final ReportGroupCache store;

    ReportLegacyLoader(RxNetHandlerFactory context, ReportType.Group group, Database database, ResultCallback onSelectionChanged) {
        this.context = context;
        this.group = group;
        this.reportsAdapter = new ReportFactory(database);
        this.store = database.getReportCatalog();
        this.onSelectionChanged = onSelectionChanged;
    }

    private static void logError(Throwable error) {
        Timber.tag("SimpleReportDelegate").d(error.getMessage());
    }

    private void loadReports() {
        List listOf = new ArrayList(1);
        // One (category id, type id) pair for this group is sent with the fixed value 1000, and a
        // failure is only logged, so the list stays as it was.
        listOf.add(new Pair(Integer.valueOf(this.group.getCategoryId()), Integer.valueOf(this.group.getTypeId())));
        this.requests.loadReportsByIds(this.context, listOf, 1000,
                groups -> applyGroups((BkServerReportsByGroups) groups),
                error -> logError((Throwable) error));
    }

    private void clearReports() {
        this.reports = new ArrayList();
        this.selectedReports.clear();
        this.store.setReports(this.group, new ArrayList());
        // lastUpdate is set to null in all three paths that change the list.
        this.store.setLastUpdate(this.group, null);
        this.onSelectionChanged.accept(false);
    }

    private void setReports(List imported) {
        this.selectedReports.clear();
        this.reports = imported;
        this.store.setReports(this.group, imported);
        this.store.setLastUpdate(this.group, null);
        this.onSelectionChanged.accept(true);
    }

    private void removeSelectedFromList() {
        // Works on a copy, so the list object earlier passed to store.setReports is left
        // unmodified.
        List newReports = new ArrayList(this.reports);
        newReports.removeAll(this.selectedReports);
        this.reports = newReports;
        this.selectedReports.clear();
        this.store.setLastUpdate(this.group, null);
        this.onSelectionChanged.accept(false);
    }

    @Override
    public void refreshReports() {
        if (!this.reports.isEmpty()) {
            // The first report's date is the timestamp, and an empty list sends nothing. After the
            // deletePlayerReportType request succeeds, the list, the selection and the cache are
            // all cleared.
            Report oldestReport = (Report) this.reports.get(0);
            if (oldestReport != null) {
                this.requests.loadReportsByTime(this.context, this.group.getCategoryId(), this.group.getTypeId(), oldestReport.getDate().getTime(), () -> clearReports());
            }
        }
    }

    @Override
    public void toggleReportSelection(Report report) {
        // Membership follows Report's equals and hashCode, as HashSet does.
        if (this.selectedReports.contains(report)) {
            this.selectedReports.remove(report);
        } else {
            this.selectedReports.add(report);
        }
        this.onSelectionChanged.accept(false);
    }

    @Override
    public void resetState() {
        if (this.store.isStale(this.group)) {
            loadReports();
        }
    }

    @Override
    public void applyExclusions() {
        if (this.store.isStale(this.group)) {
            loadReports();
            return;
        }
        // A fresh cache is taken as it is, and the selection is kept.
        this.reports = this.store.getReports(this.group);
        this.onSelectionChanged.accept(false);
    }

    @Override
    public void loadOlderReports() {
    }

    @Override
    public void loadNewerReports() {
    }

    @Override
    public void clearSelection() {
        this.selectedReports.clear();
        this.onSelectionChanged.accept(false);
    }

    @Override
    public void selectAll() {
        this.selectedReports.addAll(this.reports);
        this.onSelectionChanged.accept(false);
    }

    @Override
    public void loadNextPage() {
        // All selected ids go in one request, joined into a single string. The selection leaves
        // the list only after that request succeeds, and an empty selection sends nothing.
        if (!this.selectedReports.isEmpty()) {
            this.requests.deleteReports(this.context, StringUtils.collectionToString(ReportUtils.toIdStrings(this.selectedReports)), () -> removeSelectedFromList());
        }
    }

    private void applyGroups(BkServerReportsByGroups reports) {
        setReports(reports.toReports(this.reportsAdapter));
    }

    @Override
    public void excludeReports(List reports) {
    }

    @Override
    public int getVisibleBeforeCount() {
        return 0;
    }

    @Override
    public int getVisibleAfterCount() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public Set getSelectedReports() {
        // The live set is returned, so callers see later selection changes.
        return this.selectedReports;
    }

    @Override
    public int getReportsAfterCount() {
        return 0;
    }

    @Override
    public int getReportsBeforeCount() {
        return 0;
    }

    @Override
    public List getReports() {
        return this.reports;
    }
}
