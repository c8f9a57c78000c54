/*
 * Selection list view with one call that finishes the filter screen.
 */
package alliance.report;

import app.selection.SelectionListView;

public interface ReportFilterView extends SelectionListView {
    void applyFilter(boolean hideProgressBar);
}
