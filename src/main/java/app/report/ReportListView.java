package app.report;

import mvp.ListMvpView;

import com.dorrefen.bk.model.reports.Report;

import java.util.List;
import java.util.Set;

/**
 * View contract that ReportListPresenter uses to drive the report list screen.
 */
interface ReportListView
		extends ListMvpView {

	public void refreshReports(List<List<Report>> data, Set<Report> generalSelection, boolean reloadCalled);
	public void showEmptyState();
	public void confirmDelete();
}
