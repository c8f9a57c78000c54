/*
 * Shows one group's reports as day-grouped sections between two pagination buttons, with
 * selection, deletion and confirm dialogs, and hands list work to a presenter. The group arrives
 * in the fragment arguments. onLoadData reads it, along with deleted ids and before/after counts
 * kept in the same arguments, and initializes the presenter, or closes the screen when anything is
 * missing. The presenter calls back through refreshReports, onCloseRequested and confirmDelete.
 * The arguments also hold state across a visit to a report detail: openReport and the
 * deleted-reports listener write to them, and the next onLoadData reads them.
 */
package app.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.section.Section;
import app.ui.base.BaseListFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.report.sections.PaginationMoreButtonSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReportListFragment
		extends BaseListFragment<List<List<Report>>, Report, ReportListActions, ReportListView>
		implements ReportListView {

	/**
	 * The group goes into the arguments under "REPORT_GROUP"; getTitleResId and onLoadData read it
	 * back, and loadData closes the screen if it is absent.
	 */
	public static ReportListFragment newInstance(final ReportType.Group reportGroup) {
		final Bundle bundle = new Bundle(1);
		bundle.putSerializable("REPORT_GROUP", reportGroup);
		ReportListFragment frag = new ReportListFragment();
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Builds sections top to bottom: a button carrying the count above the loaded page, one
	 * ReportSection per inner list of data, then a button carrying the count below; with no
	 * presenter both counts are 0.
	 */
	@Override
	protected Section[] createSelectionActions(
			List data, Set report,
			ResultCallback reportNotifier) {
		final List<Section> sections = new LinkedList<>();
		sections.add(PaginationMoreButtonSection.create(StringIds.load_newer,
						presenter != null ? presenter.getCountAbove() : 0,
						this::onMarkAllRead
				)
		);
		// data is cast to the grouped shape that refreshReports receives, one inner list per day.
		for (final List<Report> reports : (List<List<Report>>) data) {
			sections.add(
					new ReportSection(reports,
							report,
							item -> isReportVisible((Report) item),
							item -> openReport((Report) item),
							reportNotifier)
			);
		}
		sections.add(PaginationMoreButtonSection.create(StringIds.load_older,
				presenter != null ? presenter.getCountBelow() : 0,
				this::onReloadRequested
		));
		return sections.toArray(new Section[0]);
	}

	/**
	 * Calls loadPreviousPage on the presenter; wired to the upper pagination button.
	 */
	private void onMarkAllRead() {
		if (presenter != null) {
			presenter.loadPreviousPage();
		}
	}

	/**
	 * A report counts as visible when the presenter reports it read; with no presenter every
	 * report is treated as read.
	 */
	private Boolean isReportVisible(final Report report) {
		if (presenter != null) {
			return presenter.isReportRead(report);
		}
		return Boolean.TRUE;
	}

	/**
	 * Wired to the lower pagination button; asks the presenter for its next page.
	 */
	private void onReloadRequested() {
		if (presenter != null) {
			presenter.loadNextPage();
		}
	}

	/**
	 * Reached only through the delete-all confirmation dialog; calls presenter.deleteAll.
	 */
	private void onRefreshRequested() {
		if (presenter != null) {
			presenter.deleteAll();
		}
	}

	/**
	 * After a reload during a selection every report is selected, so a delete-selected that follows covers the whole
	 * reloaded list.
	 */
	@Override
	public void refreshReports(List<List<Report>> data, Set<Report> generalSelection, boolean reloadCalled) {
		// Read before onItemsChanged, so the check below uses the selection state from before the
		// update.
		boolean selecting = isSelectionActive();
		super.onItemsChanged(data, generalSelection);
		if (reloadCalled && selecting) {
			presenter.selectAll();
		}
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu(); // the toolbar's delete of the selection and delete all follow the selection
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The listener is tied to this fragment's lifecycle, so results reach it only while the
		// fragment is at least started.
		registerResultListener();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			// Each return to the screen resets the loader's state through the presenter.
			presenter.resume();
		}
	}

	@Override
	protected int getTitleResId() {
		// Falls back to the generic reports title when there are no arguments or no group in them.
		final Serializable serializable = getArguments() != null
				?
				getArguments().getSerializable("REPORT_GROUP")
				: null;
		return (serializable == null
				? StringIds.reports
				: ((ReportType.Group) serializable).getTitleRes());
	}

	@Override
	public String getLogTag() {
		return "ReportListFragment";
	}

	@Override
	public int getScreenLevel() {
		return 2;
	}

	@Override
	public boolean onBackPressed() {
		if (presenter != null) {
			// Stores the current time as the group's last-read date, so reports dated earlier
			// count as read on the next initialize.
			presenter.saveLastReadDate();
		}
		return super.onBackPressed();
	}

	@Override
	protected int getMenuItemId() {
		return MenuIds.action_edit;
	}

	@Override
	public MenuConfig[] createActions() {
		// The array order filter, delete, base is the order in which these menus are given to the
		// base class.
		final MenuConfig base = super.createMenuAction();
		final MenuConfig deleteConfig = new MenuConfig(
				MenuResources.menu_delete,
				this::onDeleteMenuSelected,
				this::prepareMenu
		);
		final MenuConfig filterConfig = new MenuConfig(
				MenuResources.menu_selection,
				this::onFilterMenuSelected
		);

		return new MenuConfig[]{filterConfig, deleteConfig, base};
	}

	private boolean onDeleteMenuSelected(final MenuItem item) {
		if (item.getItemId() == MenuIds.action_delete_all) {
			// Delete-all runs only from the confirmation dialog's yes button.
			showConfirmDialog(StringIds.confirm_delete_all, () -> onRefreshRequested());
			return true;
		}

		return false;
	}

	/**
	 * Hides delete-all while a selection is active; refreshReports invalidates the options menu,
	 * so this runs again whenever the list or the selection changes.
	 */
	private void prepareMenu(final Menu menu) {
		menu.findItem(MenuIds.action_delete_all).setVisible(!isSelectionActive());
	}

	private boolean onFilterMenuSelected(final MenuItem item) {
		if (item.getItemId() == MenuIds.action_select_all) {
			// Select-all and deselect-all go straight to the presenter; deselect-all calls
			// dismiss, which clears the loader's selection.
			presenter.selectAll();
			return true;
		} else if (item.getItemId() == MenuIds.action_deselect_all) {
			presenter.dismiss();
			return true;
		}
		return false;
	}

	@Override
	protected int getMenuTitleId() {
		return MenuResources.menu_edit;
	}

	private void onDeletedReportsResult(final String requestKey,
	                                    @NonNull final Bundle result) {
		@Nullable
		final ArrayList<Integer> deletedReportIds
				= result.getIntegerArrayList("DELETED_REPORTS_KEYS");

		// A null or empty id list is ignored, as is any result that arrives when the fragment has
		// no arguments.
		if (!ArrayUtils.isEmpty(deletedReportIds)
				&& getArguments() != null) {
			// Kept in the arguments so onLoadData passes these ids to initialize whenever data is
			// loaded again; the presenter is also told at once so the current list drops them.
			getArguments().putIntegerArrayList("DELETED_REPORTS", deletedReportIds);
			if (presenter != null) {
				presenter.removeReports(deletedReportIds);
			}
		}
	}

	private void onClearConfirmed() {
		if (presenter != null) {
			presenter.deleteSelected();
		}
	}

	private void openReport(final Report report) {
		// The before/after counts are saved into the arguments so the next onLoadData restores the
		// same place in the paged list; the same counts, plus the page size from getTotalCount, go
		// to the detail screen.
		final Bundle arguments = getArguments();
		if (presenter != null
				&& arguments != null) {
			arguments.putInt("REPORTS_BEFORE_COUNT", presenter.getReportsBeforeCount());
			arguments.putInt("REPORT_AFTER_COUNT", presenter.getReportsAfterCount());
		}
		openFragment(ReportDetailFactory.newInstance12(
				report.getId(),
				report.getReportType(),
				presenter.getReportsBeforeCount(),
				presenter.getTotalCount(),
				presenter.getReportsAfterCount()
		));
	}

	@Override
	public void onCloseRequested() {
		popBackStackIfAdded();
	}

	@Override
	public void confirmDelete() {
		// Called from the presenter's refreshState; the selected reports are deleted only from the
		// dialog's yes button.
		showConfirmDialog(StringIds.confirm_delete_selected, () -> onClearConfirmed());
	}

	private void showConfirmDialog(final int confirmMessageId,
	                                 final Action action) {
		// Without an attached activity no dialog appears and the action never runs; the cancel
		// button only dismisses the dialog.
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			new AlertDialogFactory.Builder()
					.setTitleResId(StringIds.dialog_title_confirm)
					.setMessageResId(confirmMessageId)
					.setPositiveButton(
							StringIds.dialog_yes,
							(dialog, which) -> runConfirmed(action, dialog, which)
					)
					.setNeutralButtonResId(StringIds.dialog_cancel)
					.create(activity).show();
		}
	}

	@Override
	protected void onLoadData() {
		final Bundle arguments = getArguments();
		final ReportType.Group group = arguments != null
				?
				(ReportType.Group) arguments.getSerializable("REPORT_GROUP")
				: null;
		// Any missing piece (no connected session, no presenter, no arguments or no group) closes
		// the screen instead of loading.
		if (FragmentUtils.isSessionConnected(session)
				&& presenter != null
				&& arguments != null
				&& group != null) {
			final ArrayList<Integer> deletedReports = arguments.getIntegerArrayList("DELETED_REPORTS");
			// getInt yields 0 when the key was never written, as on a first open before any report
			// was viewed.
			final int reportsBefore = arguments.getInt("REPORTS_BEFORE_COUNT");
			final int reportsAfter = arguments.getInt("REPORT_AFTER_COUNT");
			final PreferenceStore prefs = ResourceManager.getInstance().getDefaultPreferences();
			presenter.initialize(session.session,
					session.imageLoader
							.getMemorySpec(),
					group,
					deletedReports, prefs, reportsBefore, reportsAfter);
		} else {
			onCloseRequested();
		}
	}

	/**
	 * The dialog and button arguments are unused; only the action runs.
	 */
	private static void runConfirmed(Action action, DialogInterface dialog, int which) {
		action.call();
	}

	@NonNull
	@Override
	protected ReportListActions createPresenter() {
		return new ReportListPresenter();
	}

	@NonNull
	@Override
	protected ReportListView createView() {
		return this;
	}

	// receives the ids of reports deleted elsewhere
	public void registerResultListener() {
		// Listens on the parent fragment manager under the request key "906"; each result is
		// expected to carry ids under "DELETED_REPORTS_KEYS", which onDeletedReportsResult reads.
		final FragmentManager supportFragmentManager = getParentFragmentManager();
		supportFragmentManager.setFragmentResultListener(
				"906",
				this,
				(requestKey, result) -> onDeletedReportsResult(requestKey, result));
	}
}
