/*
 * Steps through the reports of one group, one at a time, for a detail screen. The constructor
 * takes the group's list from the catalog, sorts it and finds the position of the opening report.
 * showNext and showPrevious move that position. confirmDelete sends a request for the current
 * report's id and drops the report locally on the request's callback. onChanged fires whenever the
 * current report changes, and onEmpty fires when the last report is removed.
 */
package app.report;

import app.errors.CompareUtils;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.reports.ReportType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.callback2.Action;

import app.log.Logger;

public class SimpleReportDetailDelegate implements ReportLoader {
    private final ReportRequestSender store;
    private final ReportGroupCache reportService;
    private final ReportType.Group group;
    private final List<Report> reports;
    private final RxNetHandlerFactory callback;
    private final Action onChanged;
    private final Action onEmpty;
    private Report currentReport;
    private int position;

    SimpleReportDetailDelegate(
            Database session, RxNetHandlerFactory callback, ReportType.Group group, int reportId, Action onChanged, Action onEmpty
    ) {
        this.store = new ReportRequestSender();
        this.callback = callback;
        this.group = group;
        this.onChanged = onChanged;
        this.onEmpty = onEmpty;

        reportService = session.getReportCatalog();
        currentReport = reportService.findReportInGroup(group, reportId);
        // This list is sorted in place, and removed reports are taken out of it.
        reports = reportService.getReports(group);
        sortReports();

        // The position is -1 when the opening report isn't found in the group.
        position = reports.indexOf(currentReport);
    }

    private void removeCurrent() {
        reports.remove(currentReport);
        reportService.setLastUpdate(group, null);
        if (reports.size() == 0) {
            onEmpty.call();
        } else {
            // Example: with three reports at position 2, removal leaves two, so the position moves
            // back to 1. Removing at position 0 keeps 0, which now holds the former second report.
            if (position == reports.size()) {
                position--;
            }
            if (position >= 0 && position < reports.size()) {
                currentReport = reports.get(position);
                onChanged.call();
            }
        }
    }

    @Override
    public void confirmDelete() {
        if (callback != null && currentReport != null) {
            // The report is removed locally only inside the request's callback.
            store.loadReport(callback, currentReport.getId(), deletedId -> removeCurrent());
        }
    }

    @Override
    public Set getSelection() {
        // Only a single report is handled here, so the selection is always empty.
        return Collections.emptySet();
    }

    @Override
    public Report getCurrentReport() {
        return currentReport;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void showNext() {
        if (++position < reports.size()) {
            currentReport = reports.get(position);
            onChanged.call();
        } else {
            Logger.tag("SimpleDetailReportDelegate").d("You shouldn't navigate further than report's list");
        }
    }

    @Override
    public void showPrevious() {
        if (--position >= 0) {
            currentReport = reports.get(position);
            onChanged.call();
        } else {
            Logger.tag("SimpleDetailReportDelegate").d("You shouldn't navigate through empty report's list");
        }
    }

    private void sortReports() {
        Collections.sort(reports, CompareUtils::compareReports);
    }
}
