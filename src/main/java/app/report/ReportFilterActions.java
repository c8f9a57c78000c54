package app.report;

import app.selection.SelectionView;

import app.callback2.ActionCallback;

/**
 * Selection view that also reports performed actions and their count.
 */
public interface ReportFilterActions extends SelectionView, ActionCallback {

    void onActionPerformed();

    void showActionCount(int count);
}
