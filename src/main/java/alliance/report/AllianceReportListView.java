/*
 * Screen contract for a list of alliance reports: a list with a per-item callback, a loading flag,
 * an empty state and news-feed navigation.
 */
package alliance.report;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.alliance.AllianceReport;

import mvp.MvpView;

import java.util.List;

/**
 * List of alliance reports.
 */
interface AllianceReportListView extends MvpView, NewsFeedView {

    void showReports(List<AllianceReport> list, ResultCallback<AllianceReport> searchListener);

    void setLoading(boolean isLoading);

    void showEmptyState();
}
