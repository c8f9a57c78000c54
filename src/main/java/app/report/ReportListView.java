/*
 * View callbacks from the report list presenter: show day-grouped reports with the selection,
 * close the screen, and ask to confirm deletion.
 */
package app.report;

import ui.callbacks.ItemListView;

import com.dorrefen.bk.model.reports.Report;

import java.util.List;
import java.util.Set;

interface ReportListView
		extends ItemListView<List<List<Report>>> {

	public void refreshReports(List<List<Report>> data, Set<Report> generalSelection, boolean reloadCalled);
	public void onCloseRequested();
	public void confirmDelete();
}
