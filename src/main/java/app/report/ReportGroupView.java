/*
 * View contract for one report group: showReportGroup receives the session, a group string and
 * subgroup, the before, page-size and after counts, and a network client, and onReportsChanged
 * signals a list change.
 */
package app.report;

import app.callback2.ActionCallback;

import app.friendlink.FriendLinkSource;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.net.AuthNetworkClient;

interface ReportGroupView extends ViewLifecycle, ActionCallback, FriendLinkSource {

    void showReportGroup(Database session, String group, ReportType.Group subgroup,
                         int reportsBeforeCount, int pagination, int reportsAfterCount,
                         AuthNetworkClient view);

    void onReportsChanged();
}
