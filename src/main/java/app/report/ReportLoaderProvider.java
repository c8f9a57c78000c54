package app.report;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.reports.ReportType;

import java.util.Set;

interface ReportLoaderProvider extends ViewLifecycle, ActionCallback {

    /**
     * Load the report data
     */
    void loadReportDetail(Session st, ReportType type, int reportId, int reportsBeforeCount, int pagination, int reportsAfterCount);

    /**
     * Called when user confirms to delete the report
     */
    void onDeleteConfirmed();

    Set getSelectedReports();

    void showNext();

    void showPrevious();

}
