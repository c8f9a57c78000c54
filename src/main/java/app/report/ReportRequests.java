package app.report;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import java.util.List;

/**
 * The report requests the report loaders send to the server.
 */
interface ReportRequests {

    void deleteReports(RxNetHandlerFactory context, String reportIds, Action onCompleted);

    void markReportSeen(RxNetHandlerFactory context, int reportId, Action onCompleted);

    void loadReportsPage(RxNetHandlerFactory context, int worldId, int loginId, int reportsBefore, String reportsDirection, int reportId, ResultCallback onSuccess, ResultCallback onError);

    void loadReportsByTime(RxNetHandlerFactory context, int worldId, int loginId, long timestamp, Action onSuccess);

    void loadReportsByIds(RxNetHandlerFactory context, List ids, int worldId, ResultCallback success, ResultCallback error);
}
