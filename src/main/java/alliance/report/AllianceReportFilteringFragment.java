/*
 * A modal screen that lets the player pick which alliance report types appear in the news feed.
 * The presenter loads the saved choice when data loads; the back key asks the presenter to compare
 * and save, and the screen only closes once applyFilter runs. RESULT_OK is set only after a
 * successful save, which the news feed uses to show a confirmation.
 */
package alliance.report;

import android.view.MenuItem;

import app.selection.SelectableListSection;
import app.selection.SelectionFragment;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.LimitModel;
import com.dorrefen.bk.model.alliance.AllianceReportType;

import java.util.List;
import java.util.Set;

public class AllianceReportFilteringFragment
        extends SelectionFragment<AllianceReportType, AllianceReportPage, ReportFilterView>
        implements ReportFilterView {

    /**
     * Set by applyFilter; until then back presses are consumed, so the screen waits for the
     * presenter's save decision.
     */
    private boolean filterApplied;

    @Override
    protected LimitModel getLimitModel() {
        return new LimitModel(StringIds.report_filter_limit_title,
                StringIds.report_filter_limit_message,
                DrawableIds.report_filter_limit);
    }

    @Override
    public boolean onBackPressed() {
        if (presenter != null && !filterApplied) {
            presenter.showError();
        }

        // Returns true, keeping the screen open, while the filter is not applied; the presenter
        // then either saves or calls applyFilter itself.
        return !filterApplied;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(
                MenuResources.alliance_report_filter,
                AllianceReportFilteringFragment.this::onFilterMenuItem
        );
    }

    @Override
    protected AllianceReportPage createPresenter() {
        return new AllianceReportFilteringPresenter();
    }

    @Override
    protected ReportFilterView createView() {
        return this;
    }

    @Override
    protected void onLoadData() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    protected SelectableListSection createSection(
            List<AllianceReportType> items,
            Set<AllianceReportType> selected,
            SelectableListSection.SelectionListener selectionListener) {
        return new AllianceReportFilteringSection(items, selected, selectionListener);
    }

    @Override
    public String getLogTag() {
        return "AllianceReportFilteringFragment";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.alliance_report_filter;
    }

    private boolean onFilterMenuItem(final MenuItem item) {
        if (item.getItemId() == MenuIds.menu_scroll_top) {
            contentHelper.scrollToTop();
            return true;
        } else if (item.getItemId() == MenuIds.menu_sort) {
            if (presenter != null) {
                presenter.toggleSortOrder();

                return true;
            }
        }

        return false;
    }

    @Override
    public void applyFilter(boolean hideProgressBar) {
        filterApplied = true;
        if (hideProgressBar) {
            // -1 is Activity.RESULT_OK; the presenter passes true only after a successful save.
            requireActivity().setResult(-1);
        }

        finishActivity(); // the modal screen closes with its activity
    }
}
