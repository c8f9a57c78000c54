package app.report;

import com.dorrefen.bk.model.reports.Report;

import java.util.Set;

/**
 * Selection and surrounding counts for a single report view.
 */
interface ReportLoader {
    void clearSelectedReports();

    Set getSelectedReports();

    int getReportsBeforeCount();

    int getReportsAfterCount();

    Report getCurrentReport();

    void onSelectionChanged();

    void onSelectionCleared();
}
