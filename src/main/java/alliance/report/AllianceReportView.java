/*
 * View contract with lifecycle and action callbacks. It shows one alliance report with a
 * BkServerWelveRa result callback and shows an alliance for a session.
 */
package alliance.report;

import app.callback2.ActionCallbackBase;
import app.callback2.ResultCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.BkServerWelveRa;

public interface AllianceReportView extends ViewLifecycle, ActionCallbackBase {
    void showReport(AllianceReport report, ResultCallback<BkServerWelveRa> resultCallback);
    void showAlliance(Session session);
}
