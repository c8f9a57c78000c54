/*
 * Contract for a paged in-memory window of reports: counts before and after the window, the page
 * size, loading older, newer or next pages, selection, and excluding report ids from cached data.
 */
package app.report;

import com.dorrefen.bk.model.reports.Report;

import java.util.List;
import java.util.Set;

public interface ReportPageLoader {

    int getVisibleBeforeCount();


    int getVisibleAfterCount();

    int getPageSize();

    void refreshReports();

    int getReportsAfterCount();

    int getReportsBeforeCount();

    void toggleReportSelection(Report report);

    void resetState();

    List getReports();

    void loadOlderReports();


    Set getSelectedReports();

    void loadNewerReports();

    void applyExclusions();

    void excludeReports(List selected);

    void clearSelection();

    /** Selects every loaded report. */
    void selectAll();

    void loadNextPage();

}
