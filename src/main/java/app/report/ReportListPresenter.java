/*
 * Drives the report list: it picks a loader for the group, turns the loader's updates into
 * day-grouped lists for the view, and keeps the group's last-read date in preferences. The factory
 * must arrive through onResult before initialize, since initialize hands it to the loader it
 * creates. Loader callbacks go to notifyView, which pushes the data and selection to the view and
 * asks it to close when no reports remain. Every loader call is skipped when no loader exists, and
 * counts then read 0.
 */
package app.report;

import androidx.annotation.Nullable;

import app.inbox.InboxCounter;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

class ReportListPresenter
		implements ReportListActions {
	private BkDeviceDate lastReadDate;
	private ReportPageLoader loader;
	@Nullable
	private InboxCounter inboxCounter;
	private ReportType.Group group;
	private RxNetHandlerFactory cache;
	private ReportListView view;
	/**
	 * Empty until initialize replaces it with the session token.
	 */
	private String keyPrefix = "";
	private PreferenceStore preferences;
	/**
	 * The session database; passed to the loaders and checked in isReportRead.
	 */
	private Database reportFilter;

	@Override
	public void onResult(RxNetHandlerFactory factory) {
		this.cache = factory;
	}

	@Override
	public void attachObserver(MvpView view) {
		setView((ReportListView) view);
	}

	public void setView(ReportListView uiListener) {
		this.view = uiListener;
	}

	private String lastReadKey() {
		// Trace: token "t" and group key "g" give "tlast_read_dateg", so each session and group
		// keeps its own date.
		return keyPrefix + "last_read_date" + (group != null ? group.getKey() : "");
	}

	@Override
	public void resume() {
		if (loader != null) {
			loader.resetState();
		}
	}

	@Override
	public void initialize(Session gameSession,
	                       IDeviceProfile.MemorySpec memorySpec,
	                       ReportType.Group group,
	                       List<Integer> deletedReports,
	                       PreferenceStore preferences,
	                       int reportsBefore,
	                       int reportsAfter
	) {
		this.group = group;
		this.preferences = preferences;
		this.keyPrefix = gameSession.getToken();
		this.inboxCounter = gameSession.getAccount();
		this.reportFilter = gameSession.getDatabase();

		// The pagination flag selects the paginated loader even with a null factory; otherwise the
		// legacy loader needs a factory, and without one loader stays null and every list action
		// does nothing.
		if (GameSession2.getInstance()
				.getDefaultValues().featureReportsPagination) {
			loader = new ReportPaginatedLoader(
					memorySpec,
					cache,
					group,
					reportFilter,
					deletedReports,
					reportsBefore,
					reportsAfter,
					ReportListPresenter.this::notifyView);
		} else if (cache != null) {
			loader = new ReportLegacyLoader(
					cache,
					group,
					reportFilter,
					ReportListPresenter.this::notifyView);
		} else {
			loader = null;
		}
		// -1 stands for no stored value, so a first visit leaves lastReadDate null and every
		// report counts as read.
		final long read = preferences != null
				?
				preferences.getLong(lastReadKey(), -1)
				: -1;
		lastReadDate = read > -1 ? BkDeviceDate.fromMillis(read) : null;
		// Applies exclusions and refreshes the inbox counter right after setup.
		onDataLoaded();
	}

	private void onDataLoaded() {
		if (null != loader) {
			loader.applyExclusions();
		}
		hideLoading();
	}

	private void notifyView(Object reloadCalled) {
		if (view != null && loader != null) {
			List<Report> allReports = loader.getReports();
			// reloadCalled arrives from the loader as an Object and is cast to Boolean.
			view.refreshReports(ReportUtils.groupByDay(allReports),
					loader.getSelectedReports(),
					(Boolean) reloadCalled);

			// An empty list closes the screen, for example once every report has been excluded.
			if (allReports.isEmpty()) {
				view.onCloseRequested();
			}
		}
	}

	private void hideLoading() {
		if (inboxCounter != null) {
			inboxCounter.refresh();
		}
	}


	public void onReportSelected(Report report) {
		if (loader != null) {
			loader.toggleReportSelection(report);
		}
	}

	@Override
	public void loadNextPage() {
		if (loader != null) {
			loader.loadOlderReports();
		}
	}

	@Override
	public void deleteAll() {
		// Runs the loader's refreshReports; the fragment calls this after delete-all is confirmed.
		if (loader != null) {
			loader.refreshReports();
		}
	}

	@Override
	public void loadPreviousPage() {
		if (loader != null) {
			loader.loadNewerReports();
		}
	}

	@Override
	public void saveLastReadDate() {
		if (preferences != null) {
			// Stores the device time in milliseconds; initialize reads it back through
			// BkDeviceDate.fromMillis.
			preferences.edit()
					.putLong(lastReadKey(),
							BkDeviceDate.now().getTime())
					.apply();
		}
	}

	@Override
	public int getCountBelow() {
		return loader == null
				? 0
				: loader.getVisibleAfterCount();
	}

	@Override
	public void onDataLoaded(Object item) {
		onReportSelected((Report) item);
	}

	@Override
	public int getReportsBeforeCount() {
		return loader == null
				? 0
				: loader.getReportsBeforeCount();
	}

	@Override
	public void removeReports(ArrayList<Integer> deletedReports) {
		if (loader != null) {
			loader.excludeReports(deletedReports);
		}
	}

	@Override
	public int getTotalCount() {
		// Reports the loader's page size, which the fragment passes to the detail screen as the
		// total count.
		return loader == null
				? 0
				: loader.getPageSize();
	}

	@Override
	public int getReportsAfterCount() {
		return loader == null
				? 0
				: loader.getReportsAfterCount();
	}

	@Override
	public int getCountAbove() {
		return loader == null
				? 0
				: loader.getVisibleBeforeCount();
	}

	@Override
	public void refreshState() {
		if (view != null) {
			view.confirmDelete();
		}
	}

	@Override
	public void deleteSelected() {
		// Runs the loader's loadNextPage; the fragment reaches this after deleting the selection
		// is confirmed.
		if (loader != null) {
			loader.loadNextPage();
		}
	}

	@Override
	public void dismiss() {
		if (loader != null) {
			loader.clearSelection();
		}
	}

	@Override
	public void selectAll() {
		if (loader != null) {
			loader.selectAll();
		}
	}

	@Override
	public boolean isReportRead(Report report) {
		// && binds tighter than ||, so the database check applies only when reportFilter is set. A
		// report last read at 10:00 with a report dated 9:00 is read; one dated 11:00 is read only
		// if the database knows it.
		return lastReadDate == null
				|| lastReadDate.after(report.getDate())
				|| this.reportFilter != null
				&& this.reportFilter.isReportKnown(report);
	}

	@Override
	public void onDestroyView() {
		// Clearing the view stops notifyView from updating it, while the loader is kept.
		this.view = null;
	}
}
