/*
 * Turns each report operation into one NetworkApi request sent through the context's
 * ServerRequestHandler. Every method first fetches the handler, and when it is null nothing is
 * sent and no callback runs. Methods using requestWithSuccess turn the response into a simple
 * completion callback, while the others name a response class for requestWithClass.
 */
package app.report;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.model.server.BkReportResponse;
import com.dorrefen.bk.model.server.BkServerReportsByGroups;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.List;

import app.friendlink.FriendLinkRequester;
import app.net.parse.RxNetHandlerFactory;

class ReportRequestSender extends FriendLinkRequester implements ReportRequests {
    @Override
    public void deleteReports(RxNetHandlerFactory context, String reportIds, final Action onCompleted) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // The ids come already joined into one string and go out in a single request.
            requestHandler.requestWithSuccess(NetworkApi.deleteHabitatReportArray(reportIds), response -> onCompleted.call());
        }
    }

    @Override
    public void markReportSeen(RxNetHandlerFactory context, int reportId, final Action onCompleted) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Sends the changeReportSetup request for the id; onCompleted ignores the response.
            requestHandler.requestWithSuccess(NetworkApi.changeReportSetup(reportId), response -> onCompleted.call());
        }
    }

    /**
     * Sends the habitatReportArray request; this is also the second step of loadReportsSorted.
     */
    public void requestReportSummary(RxNetHandlerFactory context, final Action onCompleted) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.habitatReportArray(), response -> onCompleted.call());
        }
    }

    @Override
    public void loadReportsPage(RxNetHandlerFactory context, int worldId, int loginId, int reportsBefore, String reportsDirection, int reportId, ResultCallback onSuccess, ResultCallback onError) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Values are forwarded in order to habitatReportPagination. ReportCountingLoader
            // passes its player id, the group's category and type ids, the direction string and
            // the anchor report id.
            requestHandler.requestWithClass(BkServerReportsByGroups.class, NetworkApi.habitatReportPagination(worldId, loginId, reportsBefore, reportsDirection, reportId), onSuccess, onError);
        }
    }

    /**
     * The response is ignored, and the summary request is chained so that onCompleted runs only
     * after both requests succeed.
     */
    private void reloadSummary(RxNetHandlerFactory context, Action onCompleted, BkServerResponse response) {
        requestReportSummary(context, onCompleted);
    }

    @Override
    public void loadReport(RxNetHandlerFactory context, final int reportId, final ResultCallback onSuccess) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Sends deleteHabitatReport and gives the caller back the id it passed in, not data
            // from the response.
            requestHandler.requestWithSuccess(NetworkApi.deleteHabitatReport(reportId), response -> onSuccess.accept(Integer.valueOf(reportId)));
        }
    }

    @Override
    public void loadPageAround(RxNetHandlerFactory context, int reportId, int viewId, ResultCallback onSuccess) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // No error callback is given, so only success reaches the caller.
            requestHandler.requestWithClass(BkReportResponse.class, NetworkApi.reportInformation(reportId, viewId), onSuccess, null);
        }
    }

    @Override
    public void loadReportsByTime(RxNetHandlerFactory context, int worldId, int loginId, long timestamp, final Action onSuccess) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Sends deletePlayerReportType with the timestamp; the parsed response is dropped, and
            // onSuccess takes no argument.
            requestHandler.requestWithClass(RequestResponse.class, NetworkApi.deletePlayerReportType(worldId, loginId, timestamp), response -> onSuccess.call(), null);
        }
    }

    @Override
    public void loadReportsSorted(RxNetHandlerFactory context, int worldId, final boolean sorted, final Action onSuccess) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // the report summary is requested again once the change is confirmed
            requestHandler.requestWithSuccess(NetworkApi.setReportPublished(worldId, sorted), response -> reloadSummary(context, onSuccess, (BkServerResponse) response));
        }
    }

    @Override
    public void loadReportsByIds(RxNetHandlerFactory context, List ids, int worldId, ResultCallback success, ResultCallback error) {
        ServerRequestHandler requestHandler = context.getRequestHandler();
        if (requestHandler != null) {
            // Each entry of ids goes unchanged to habitatReportArrayForCategories;
            // ReportLegacyLoader passes (category id, type id) pairs.
            requestHandler.requestWithClass(BkServerReportsByGroups.class, NetworkApi.habitatReportArrayForCategories(ids, worldId), success, error);
        }
    }
}
