/*
 * Network report requests, each taking an RxNetHandlerFactory context and answering through
 * callbacks. They load reports by time, by an id list in batches, around a pivot, singly, as a
 * paged slice with order and cursor, sorted, and as a count. deleteReports takes the ids as one
 * string.
 */
package app.report;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import java.util.List;

interface ReportLoader2 {
    void loadReportsByTime(RxNetHandlerFactory context, int group, int type, long timestamp, Action callback);

    void loadReportsByIds(RxNetHandlerFactory context, List ids, int maxBatch, ResultCallback onResult, ResultCallback onError);

    void deleteReports(RxNetHandlerFactory context, String ids, Action callback);

    void loadPageAround(RxNetHandlerFactory context, int pivot, int radius, ResultCallback onResult);

    void loadReport(RxNetHandlerFactory context, int id, ResultCallback callback);

    void loadPage(RxNetHandlerFactory context, int size, int group, int type, String order, int cursor, ResultCallback onResult, ResultCallback onError);

    void loadReportsSorted(RxNetHandlerFactory context, int order, boolean forward, Action callback);

    void loadReportCount(RxNetHandlerFactory context, int remaining, Action callback);
}
