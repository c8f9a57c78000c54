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

    /** Deletes the report; onSuccess gets its id. */
    void loadReport(RxNetHandlerFactory context, int reportId, ResultCallback onSuccess);

    /** Loads one report of a habitat (a BkReportResponse with the report and its habitat). */
    void loadPageAround(RxNetHandlerFactory context, int reportId, int habitatId, ResultCallback onSuccess);

    /** Sets the report's published flag; onSuccess runs after the report summary is loaded again. */
    void loadReportsSorted(RxNetHandlerFactory context, int reportId, boolean published, Action onSuccess);
}
