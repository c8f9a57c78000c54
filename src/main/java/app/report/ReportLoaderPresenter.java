/*
 * Backs the report detail screen. It creates a loader for the current report and pushes the
 * report, its position and the count to the view each time the loader signals a change.
 * loadReportDetail must run before the navigation, delete and selection calls, which use the
 * loader directly, and onResult should supply the factory before that.
 */
package app.report;

import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.reports.ReportType;

import java.util.Set;

class ReportLoaderPresenter implements ReportLoaderProvider {
	private ReportLoader loader;
	private ReportLoaderView view;
	private RxNetHandlerFactory cache;

	@Override
	public void attachObserver(MvpView view) {
		setView((ReportLoaderView) view);
	}

	@Override
	public void onResult(RxNetHandlerFactory factory) {
		this.cache = factory;
	}

	public void setView(ReportLoaderView uiListener) {
		this.view = uiListener;
	}

	@Override
	public void loadReportDetail(Session gameSession,
	                       ReportType reportType,
	                       int currentReportId,
	                       int reportsBefore,
	                       int totalCount,
	                       int reportsAfter
	) {
		// Uses the counting loader whenever there are neighbours on either side; before 0 and
		// after 3 still choose it, while 0 and 0 give the single-report delegate.
		if (reportsAfter > 0 || reportsBefore > 0) {
			loader = new ReportCountingLoader(gameSession.getDatabase(),
					cache,
					reportType.getGroup(),
					currentReportId,
					reportsBefore,
					totalCount,
					reportsAfter,
					ReportLoaderPresenter.this::pushSummary,
					ReportLoaderPresenter.this::onLoaderEmpty);
		} else {
			loader = new SimpleReportDetailDelegate(gameSession.getDatabase(),
					cache,
					reportType.getGroup(),
					currentReportId,
					ReportLoaderPresenter.this::pushSummary,
					ReportLoaderPresenter.this::onLoaderEmpty);
		}
		// Shows the current report at once instead of waiting for a loader callback.
		pushSummary();
	}

	private void pushSummary() {
		if (view != null) {
			view.showReport(loader.getCurrentReport(),
					loader.getPosition(),
					loader.getCount());
		}
	}

	@Override
	public void showNext() {
		loader.showNext();
	}

	@Override
	public void showPrevious() {
		loader.showPrevious();
	}

	@Override
	public void onDeleteConfirmed() {
		loader.confirmDelete();
	}

	@Override
	public void onDestroyView() {
		this.view = null;
	}

	@Override
	public Set getSelectedReports() {
		return loader.getSelection();
	}

	/**
	 * Called by the loader when it has nothing left to show; the view is asked to retry.
	 */
	private void onLoaderEmpty() {
		if (view != null) {
			view.onRetry();
		}
	}
}
