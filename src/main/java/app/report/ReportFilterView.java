package app.report;

import app.selection.SelectionListView;

public interface ReportFilterView extends SelectionListView {

    /**
     * The chosen filter mask was applied; refresh asks the report list to reload.
     */
    void onFilterApplied(int filterMask, boolean refresh);


}
