/*
 * Page contract adding error display and refresh to selection and action callbacks.
 */
package alliance.report;

import app.callback2.ActionCallback;

import app.selection.SelectionView;

public interface AllianceReportPage extends SelectionView, ActionCallback {

    void showError();

    void refresh();
}
