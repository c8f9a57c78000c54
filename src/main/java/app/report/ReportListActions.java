package app.report;

import app.view.lifecycle.ViewHost;

import app.callback2.ActionCallback;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.common.IDeviceProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions for the report list screen: paging counts, selection checks and refresh.
 */
interface ReportListActions extends ViewHost, ActionCallback {

    void onReportsUpdated(ArrayList selected);

    int getVisibleBeforeCount();

    int getVisibleAfterCount();

    boolean isReportSelected(Report report);

    int getPageSize();

    void onRefresh();

    /**
     * Starts paging for one group, using the device memory class, ids to exclude and the known
     * counts.
     */
    void setupPagination(Session session, IDeviceProfile.MemorySpec memorySpec, ReportType.Group reportType, List ids, PreferenceStore preferences, int reportsCount, int visibleCount);

    void onReportsCleared();

    void refreshReports();

    int getReportsAfterCount();

    int getReportsBeforeCount();

    void onLoadingStarted();

    void onLoadingFinished();

    void loadNextPage();
}
