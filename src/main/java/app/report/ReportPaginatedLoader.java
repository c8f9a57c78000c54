/*
 * Holds a window of one report group in memory, fetching pages through a ReportRequestSender and
 * mirroring the window into the session's ReportGroupCache. Each server batch overwrites the
 * before and after counts, which decide whether more pages exist on either side of the window. The
 * selection set feeds both toggling and deletion. loadNextPage either fetches a replacement page
 * when the whole window is selected, or deletes the selected ids and drops them locally. State
 * changes report through the shared callback with a boolean, which is true after onReportsReloaded
 * or applyExclusions.
 */
package app.report;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.model.reports.ReportFactory;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.server.BkServerReportsByGroups;
import com.dorrefen.common.IDeviceProfile;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import game.text.StringUtils;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReportPaginatedLoader implements ReportPageLoader {

    /**
     * Example: LOW gives 50, CRITICAL_LOW 10, NO_MEMORY 1 and anything else 75; this value also
     * caps the visible counts.
     */
    private final int pageSize;
    private final ReportType.Group reportGroup;
    private final ReportFactory reportsQuery;
    private final ReportGroupCache reportsModel;
    private final ResultCallback callback;
    /**
     * A HashSet of Report objects, so matching against reports relies on Report's equals and
     * hashCode.
     */
    private final Set selectedReports = new HashSet();
    private final ReportRequestSender loader = new ReportRequestSender();
    private final RxNetHandlerFactory context;
    /**
     * Seeded from the constructor's visible and total arguments, then overwritten by every loaded
     * batch in onPageLoaded.
     */
    private int reportsAfterCount;
    private int reportsBeforeCount;
    /**
     * Report ids to drop from the cached list; null means none are pending, and applyExclusions
     * consumes and resets it.
     */
    private List excludedReports;
    /**
     * Index 0 is the cursor for ascending loads and the time refresh, and the last element is the
     * cursor for descending ones; -1 is sent when the window is empty.
     */
    private List reports = new LinkedList();

    ReportPaginatedLoader(IDeviceProfile.MemorySpec spec, RxNetHandlerFactory context, ReportType.Group reportGroup, Database state, List exclusion, int total, int visible, ResultCallback callback) {
        switch (spec) {
            case LOW:
                pageSize = 50;
                break;
            case CRITICAL_LOW:
                pageSize = 10;
                break;
            case NO_MEMORY:
                pageSize = 1;
                break;
            default:
                pageSize = 75;
                break;
        }

        this.context = context;
        this.reportGroup = reportGroup;
        reportsQuery = new ReportFactory(state);
        reportsModel = state.getReportCatalog();
        this.callback = callback;
        reportsAfterCount = visible;
        reportsBeforeCount = total;
        excludedReports = exclusion;
    }

    private void onPageLoaded(ResultCallback callback, BkServerReportsByGroups batch) {
        // Counts are updated before the callback so it already sees the new totals.
        this.reportsBeforeCount = batch.reportsBeforeCount;
        this.reportsAfterCount = batch.reportsAfterCount;
        callback.accept(batch.toReports(reportsQuery));
    }

    /**
     * Logs the error message
     */
    private static void logError(Throwable error) {
        Logger.tag("PaginationReportDelegate").d(error.getMessage());
    }

    private void loadReports(int size, int group, int subgroup, String direction, int cursor, ResultCallback callback) {
        // Without a context nothing is requested and the callback never runs; errors are only
        // logged.
        if (context != null) {
            loader.loadReportsPage(context, size, group, subgroup, direction, cursor, (it) -> this.onPageLoaded(callback, (BkServerReportsByGroups) it), (err) -> logError((Throwable) err));
        }
    }

    private void resetReports() {
        // Runs after a time-based load: the window, the selection and the cached group are emptied
        // and the last update is cleared.
        reports = new ArrayList();
        selectedReports.clear();
        reportsModel.setReports(reportGroup, new ArrayList());
        reportsModel.setLastUpdate(reportGroup, null);
        callback.accept(false);
    }

    private void onReportsLoaded(List batch) {
        reports = batch;
        reportsModel.setReports(reportGroup, batch);
        // This is the replacement page from loadNextPage; a remaining selection is then deleted on
        // the server, with removeSelectedReports passed as the completion action.
        if (!selectedReports.isEmpty() && context != null) {
            loader.deleteReports(context, StringUtils.collectionToString(ReportUtils.toIdStrings(selectedReports)), this::removeSelectedReports);
        }
    }

    private void onReportsReloaded(List batch) {
        selectedReports.clear();
        reports = batch;
        reportsModel.setReports(reportGroup, batch);
        reportsModel.setLastUpdate(reportGroup, null);
        callback.accept(true);
    }

    private void removeSelectedReports() {
        // Builds a new list, so any other holder of the previous list object keeps its contents.
        List newReports = new ArrayList<>(reports);
        newReports.removeAll(selectedReports);
        reports = newReports;
        selectedReports.clear();
        reportsModel.setLastUpdate(reportGroup, null);
        callback.accept(false);
    }

    @Override
    public void refreshReports() {
        if (reports.isEmpty()) return;

        // The date of the first report anchors the time query; an empty window or a null first
        // report sends nothing.
        Report last = (Report) reports.get(0);
        if (last == null || context == null) {
            return;
        }

        loader.loadReportsByTime(context,
                reportGroup.getGroupId(),
                reportGroup.getTypeId(),
                last.getDate().getTime(),
                this::resetReports
        );
    }


    @Override
    public void toggleReportSelection(Report report) {
        if (selectedReports.contains(report)) {
            selectedReports.remove(report);
        } else {
            selectedReports.add(report);
        }

        callback.accept(false);
    }

    @Override
    public void applyExclusions() {
        // Without pending exclusions the whole catalog is cleared and a fresh descending page is
        // loaded; otherwise the cached group list loses, through its iterator, every report whose
        // id is listed.
        if (excludedReports == null) {
            reportsModel.clear();
            loadOlderReports();
        } else {
            reports = reportsModel.getReports(reportGroup);
            Iterator iter = reports.iterator();

            while (iter.hasNext()) {
                Report report = (Report) iter.next();
                if (excludedReports.contains(report.getId())) {
                    iter.remove();
                }
            }

            excludedReports = null;
            callback.accept(true);
        }
    }

    @Override
    public void excludeReports(List excludes) {
        // The first list passed is kept itself and later lists are appended to it, so the caller's
        // list grows.
        if (excludedReports == null) {
            excludedReports = excludes;
        } else {
            excludedReports.addAll(excludes);
        }
    }

    @Override
    public void clearSelection() {
        selectedReports.clear();
        callback.accept(false);
    }

    @Override
    public void selectAll() {
        selectedReports.addAll(reports);
        callback.accept(false);
    }

    @Override
    public void loadNextPage() {
        // Example: window [A, B], both selected, reportsBeforeCount 3: an ascending page from A's
        // id replaces the window, then A and B are deleted. With a partial selection, or no counts
        // left, the selection is deleted directly. An empty window counts as fully selected and
        // loads with cursor -1.
        if (selectedReports.containsAll(reports)) {
            if (reportsBeforeCount > 0) {
                loadReports(pageSize, reportGroup.getGroupId(), reportGroup.getTypeId(), "ASC",
                        reports.isEmpty() ? -1 : ((Report) reports.get(0)).getId(),
                        report -> onReportsLoaded((List) report));
                return;
            } else if (reportsAfterCount > 0) {
                loadReports(pageSize, reportGroup.getGroupId(), reportGroup.getTypeId(), "DESC",
                        reports.isEmpty() ? -1 : ((Report) reports.get(reports.size() - 1)).getId(),
                        report -> onReportsLoaded((List) report));
                return;
            }
        }

        if (!selectedReports.isEmpty() && context != null) {
            loader.deleteReports(context, StringUtils.collectionToString(ReportUtils.toIdStrings(selectedReports)), this::removeSelectedReports);
        }
    }

    @Override
    public int getVisibleBeforeCount() {
        // Example: page size 75 with 200 before gives 75; with 12 before it gives 12.
        return Math.min(pageSize, reportsBeforeCount);
    }


    @Override
    public int getVisibleAfterCount() {
        return Math.min(pageSize, reportsAfterCount);
    }


    @Override
    public int getPageSize() {
        return pageSize;
    }


    @Override
    public void resetState() {
    }


    @Override
    public int getReportsAfterCount() {
        return reportsAfterCount;
    }


    @Override
    public int getReportsBeforeCount() {
        return reportsBeforeCount;
    }


    @Override
    public List getReports() {
        // Returns the field itself, not a copy.
        return reports;
    }


    @Override
    public void loadOlderReports() {
        // The result replaces the window through onReportsReloaded, which also clears the
        // selection.
        loadReports(pageSize, reportGroup.getGroupId(), reportGroup.getTypeId(), "DESC",
                reports.isEmpty() ? -1 : ((Report) reports.get(reports.size() - 1)).getId(),
                report -> onReportsReloaded((List) report));
    }


    @Override
    public Set getSelectedReports() {
        // The live set: changes made by callers change what loadNextPage deletes.
        return selectedReports;
    }


    @Override
    public void loadNewerReports() {
        loadReports(pageSize, reportGroup.getGroupId(), reportGroup.getTypeId(), "ASC",
                reports.isEmpty() ? -1 : ((Report) reports.get(0)).getId(),
                report -> onReportsReloaded((List) report));
    }
}
