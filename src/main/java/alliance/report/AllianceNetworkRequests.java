/*
 * Wraps three server calls for alliance news: loading the report list, reading the report-type
 * filter settings and saving them. Each call first takes the request handler from the given
 * session and does nothing when there is none, so no callback fires in that case.
 */
package alliance.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerAllianceReportTypeSettings;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class AllianceNetworkRequests implements AllianceRankingCallback {

    /**
     * Requests the alliance report array and calls result once the request succeeds; the response
     * itself is not read here.
     */
    @Override
    public void onResult(final RxNetHandlerFactory session, final Action result) {
        final ServerRequestHandler serverRequestHandler = session.getRequestHandler();
        if (serverRequestHandler != null) {
            serverRequestHandler.requestWithSuccess(NetworkApi.allianceReportArray(),
                    response -> AllianceNetworkRequests.onNewsLoaded(result, (BkServerResponse) response));
        }
    }

    /**
     * The callback is handed straight to the request handler, which is asked to parse the reply as
     * BkServerAllianceReportTypeSettings.
     */
    public void fetchReportSettings(final RxNetHandlerFactory session, @NonNull final ResultCallback result) {
        final ServerRequestHandler serverRequestHandler = session.getRequestHandler();
        if (serverRequestHandler != null) {
            serverRequestHandler.requestWithClass(BkServerAllianceReportTypeSettings.class,
                    NetworkApi.allianceReportSettings(), result, null);
        }
    }

    /**
     * Sends the chosen report-type ids; result may be null when the caller does not need to know
     * about success.
     */
    public void saveReportTypes(final RxNetHandlerFactory session, @NonNull final int[] reportSettings,
                                @Nullable final Action result) {
        final ServerRequestHandler serverRequestHandler = session.getRequestHandler();
        if (serverRequestHandler != null) {
            serverRequestHandler.requestWithSuccess(NetworkApi.setReportSettings(reportSettings),
                    response -> AllianceNetworkRequests.onSettingsSaved(result, (BkServerResponse) response));
        }
    }

    /**
     * result is called without a null check, so onResult must be given a non-null action.
     */
    private static void onNewsLoaded(final Action result, final BkServerResponse bkServerResponse) {
        result.call();
    }

    private static void onSettingsSaved(final Action result, final BkServerResponse bkServerResponse) {
        // result is marked nullable, so it is called only when present.
        if (result != null) {
            result.call();
        }
    }
}
