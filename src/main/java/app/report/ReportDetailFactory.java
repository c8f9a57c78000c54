/*
 * Shows one report at a time with previous/next paging, acting as its own MVP view over a
 * ReportLoaderPresenter. newInstance12 stores the report id, the group and the before, page-size
 * and after counts in the arguments. onLoadData reads them back and asks the presenter to load.
 * The presenter answers through showReport, which rebuilds the arrow buttons and page label and
 * swaps a ReportFragment into the content container. The delete menu item goes through a
 * confirmation dialog to the presenter, and onPause writes the shown report back into the
 * arguments.
 */
package app.report;

import app.callback2.Action;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.util.ViewUtils;
import app.support.DimenIds;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.bk.view.BkTextView;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.Set;

import game.text.TextFormats;

public class ReportDetailFactory extends FragmentRequest<ReportLoaderProvider, ReportLoaderView> implements ReportLoaderView {

    /**
     * Read once when the class loads and applied as top and bottom padding of the page label in
     * onCreateView.
     */
    private static final int buttonPadding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.buttonPadding);

    /**
     * These three views exist only between onCreateView and onDestroyView; updatePagination uses
     * them without null checks, so showReport expects a created view.
     */
    private BkImageButton previousButton;
    private BkImageButton nextButton;
    private BkTextView pageLabel;
    /**
     * Last report passed to showReport, possibly null; onPause copies its id and type into the
     * arguments.
     */
    private Report currentReport;

    /**
     * Creates the fragment with its report arguments
     */
    public static ReportDetailFactory newInstance12(int reportId, ReportType group, int reportsBeforeCount, int pageSize, int reportsAfterCount) {
        // The argument order (before, page size, after) matches loadReportDetail, and onLoadData
        // reads these same keys back.
        Bundle args = new Bundle(5);
        args.putInt("REPORT_ID_KEY", reportId);
        args.putSerializable("REPORT_GROUP_KEY", group);
        args.putInt("REPORTS_BEFORE_COUNT", reportsBeforeCount);
        args.putInt("REPORTS_PAGINATION", pageSize);
        args.putInt("REPORTS_AFTER_COUNT", reportsAfterCount);
        ReportDetailFactory fragment = new ReportDetailFactory();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ReportLoaderProvider createPresenter() {
        return new ReportLoaderPresenter();
    }


    @Override
    protected ReportLoaderView createView() {
        return this;
    }


    @Override
    public String getLogTag() {
        return "ReportDetailFragment";
    }

    @Override
    public int getNavigationIndex() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        // The title falls back to 0 when there are no arguments or no group.
        ReportType group = getArguments() != null ? (ReportType) getArguments().getSerializable("REPORT_GROUP_KEY") : null;
        return group != null ? group.getGroup().getTitleRes() : 0;
    }


    @Override
    public MenuConfig createMenuAction() {
        // The third callback unhides the delete item, and the click handler turns that item into
        // the confirmation dialog.
        return new MenuConfig(MenuResources.reportMenu, this::onMenuItemSelected5, (it) -> showDeleteItem(it));
    }


    @Override
    public void onRetry() {
        reloadOrDismiss();
    }

    @Override
    public boolean hasCustomMenu() {
        Set selected = presenter != null ? presenter.getSelectedReports() : null;
        // Only a non-empty selection is published, as an id list under DELETED_REPORTS_KEYS with
        // request key "906" on the parent fragment manager; the default menu result is returned
        // either way.
        if (!ArrayUtils.isEmpty(selected)) {
            Bundle bundle = new Bundle(1);
            bundle.putIntegerArrayList("DELETED_REPORTS_KEYS", new ArrayList<>(selected));
            getParentFragmentManager().setFragmentResult("906", bundle);

        }

        return super.hasCustomMenu();
    }


    private static void showDeleteItem(Menu menu) {
        menu.findItem(MenuIds.deleteItem).setVisible(true);
    }


    private boolean onMenuItemSelected5(MenuItem item) {
        if (item.getItemId() == MenuIds.deleteItem) {
            showDeleteDialog();
            return true;
        }

        return false;
    }


    @Override
    protected void onLoadData() {
        Bundle args = getArguments();
        ReportType reportType = args != null ? (ReportType) args.getSerializable("REPORT_GROUP_KEY") : null;
        // A disconnected session, a missing presenter, or missing arguments or group all fall back
        // to onRetry instead of a load.
        if (!FragmentUtils.isSessionConnected(session) || presenter == null || args == null || reportType == null) {
            onRetry();
            return;
        }

        int reportId = args.getInt("REPORT_ID_KEY");
        int reportsBeforeCount = args.getInt("REPORTS_BEFORE_COUNT", 0);
        int reportsAfterCount = args.getInt("REPORTS_AFTER_COUNT", 0);
        int pageSize = args.getInt("REPORTS_PAGINATION", 0);
        presenter.loadReportDetail(session.session, reportType, reportId, reportsBeforeCount, pageSize, reportsAfterCount);
    }


    @Override
    public void showReport(Report report, int index, int count) {
        // Stored even when null, in which case onPause leaves the arguments alone; pagination
        // refreshes either way, but the content is only swapped for a real report.
        currentReport = report;
        updatePagination(index, count);
        if (report != null) {
            showReportContent(report);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.onDeleteConfirmed();
        }
    }

    /**
     * Previous goes through the presenter's showPrevious and next through its showNext.
     */
    private void onPreviousClicked() {
        if (presenter != null) {
            presenter.showPrevious();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The superclass view is discarded; the inflated report detail layout is what this
        // fragment returns.
        super.onCreateView(inflater, parent, savedInstanceState);
        View view = inflater.inflate(LayoutIds.reportDetail, parent, false);
        previousButton = (BkImageButton) ViewUtils.findChildView(view, MenuIds.previousButton);
        nextButton = (BkImageButton) ViewUtils.findChildView(view, MenuIds.nextButton);
        pageLabel = (BkTextView) ViewUtils.findChildView(view, MenuIds.pageLabel);
        pageLabel.setPadding(0, buttonPadding, 0, buttonPadding);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        previousButton = null;
        nextButton = null;
        pageLabel = null;
    }


    @Override
    public void onPause() {
        Bundle extras = getArguments();
        // Fragment arguments survive recreation, so the next onLoadData loads the report last
        // shown rather than the one first opened.
        if (extras != null && currentReport != null) {
            extras.putInt("REPORT_ID_KEY", currentReport.getId());
            extras.putSerializable("REPORT_GROUP_KEY", currentReport.getReportType());
        }

        super.onPause();
    }

    private void showDeleteDialog() {
        // No dialog appears without a fragment session; the positive button reaches
        // onDeleteConfirmed.
        if (getFragmentSession() != null) {
            AlertDialogFactory dialog = (new AlertDialogFactory.Builder()).setTitleResId(StringIds.deleteReportTitle).setPositiveButton(StringIds.delete, this::onDeleteConfirmed).setNeutralButtonResId(StringIds.cancel).create(getActivity());
            dialog.show();
        }
    }

    private static void invokeAction(Action action, View view) {
        // The clicked view is ignored; this only adapts an Action to a click listener.
        action.call();
    }

    private void setupNavButton(BkImageButton button, int icon, Action callback) {
        button.setImageResource(icon);
        // A null callback disables the button, removes its listener and makes it INVISIBLE, which
        // keeps its space in the layout.
        boolean disabled = callback == null;
        button.setEnabled(!disabled);
        button.setOnClickListener(disabled ? null : (it) -> invokeAction(callback, it));
        button.setVisibility(disabled ? View.INVISIBLE : View.VISIBLE);
    }

    private void showReportContent(Report report) {

        ReportFragment fragment = ReportFragment.newInstance(null, report.getId(), report.getHabitat().getId2(), false);
        // replace removes whatever fragment the container held, so paging swaps reports rather
        // than stacking them.
        getChildFragmentManager().beginTransaction().replace(MenuIds.contentContainer, fragment).commit();
    }

    private void updatePagination(int index, int count) {
        // Example: index 0 of 3 hides previous and shows next, with the label text built from 1
        // and 3; index 0 of 1 is both start and end, so both arrows hide.
        boolean atStart = index == 0;
        boolean atEnd = index == count - 1;
        ResourceManager resourceManager = ResourceManager.getInstance();
        // In right-to-left layouts the arrow icons swap, so previous still points toward the
        // start.
        int prevIcon = resourceManager.isRtl() ? DrawableIds.arrowRight : DrawableIds.arrowLeft;
        int nextIcon = resourceManager.isRtl() ? DrawableIds.arrowLeft : DrawableIds.arrowRight;
        setupNavButton(previousButton, prevIcon, !atStart ? this::onPreviousClicked : null);
        setupNavButton(nextButton, nextIcon, !atEnd ? this::onNextClicked : null);
        String label = getString(StringIds.page) + " " + TextFormats.formatRangePlain(index + 1, count);
        pageLabel.setText(label);
    }

    private void onNextClicked() {
        if (presenter != null) {
            presenter.showNext();
        }
    }


}
