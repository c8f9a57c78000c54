package app.report;

import app.selection.SelectionView;

import app.callback2.ActionCallback;

/**
 * Presenter of the report filter screen: the selection, applying it and the current mask.
 */
public interface ReportFilterActions extends SelectionView, ActionCallback {

    void applyFilters();

    void setFilterMask(int filterMask);
}
