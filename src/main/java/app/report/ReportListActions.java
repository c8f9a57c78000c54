/*
 * Presenter-side operations for the report list. initialize takes the session, memory spec, group,
 * ids of already deleted reports, preferences and the before and after counts. Paging, deletion,
 * selection and read-state calls then work on that list. The getters expose the counts above and
 * below, the before and after counts, and the total.
 */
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

interface ReportListActions extends ViewHost, ActionCallback {

    void initialize(Session gameSession, IDeviceProfile.MemorySpec memorySpec, ReportType.Group group, List<Integer> deletedReports, PreferenceStore preferences, int reportsBefore, int reportsAfter);

    void resume();

    void loadNextPage();

    void loadPreviousPage();

    void deleteAll();

    void deleteSelected();

    /** Selects every loaded report (the selection menu's "select all"). */
    void selectAll();

    void removeReports(ArrayList<Integer> deletedReports);

    void saveLastReadDate();

    boolean isReportRead(Report report);

    int getCountAbove();

    int getCountBelow();

    int getReportsBeforeCount();

    int getReportsAfterCount();

    int getTotalCount();
}
