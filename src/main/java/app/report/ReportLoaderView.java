package app.report;

import mvp.MvpView;

import com.dorrefen.bk.model.reports.Report;

interface ReportLoaderView extends MvpView {

    /**
     * Shows the report that was loaded
     *
     * @param report the report that was loaded, might be null
     * @param index  the index of the report
     * @param count  the number of reports
     */
    void showReport(Report report, int index, int count);

    /**
     * The detail screen answers this by reloading or closing itself.
     */
    void onRetry();
}
