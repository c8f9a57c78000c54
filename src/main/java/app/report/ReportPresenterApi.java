package app.report;

import app.callback2.ActionCallback;
import app.callback2.ResultCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.util.game.InviteUtils;

/**
 * What the report screen asks of its presenter: load the report, flag it, share it.
 */
interface ReportPresenterApi extends ViewLifecycle, ActionCallback {

    void initialize(Database session, String alias, ReportType.Group group, int reportId, int habitatId, int worldId,
            AuthNetworkClient responseHandler);

    void toggleFlagged();

    void shareReport(InviteUtils.Provider provider, ResultCallback onLink);
}
