package app.report;

import app.selection.SelectionListView;

public interface ReportFilterView extends SelectionListView {

    /**
     * Shows options for the given page, with a pending flag.
     */
    void showOptions(int page, boolean pending);


}
