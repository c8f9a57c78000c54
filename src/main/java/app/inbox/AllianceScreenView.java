package app.inbox;

import com.dorrefen.bk.model.SystemMessageList;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Map;

import alliance.report.NewsFeedView;
import mvp.DialogView;

/**
 * The inbox screen as its presenter draws it: one call per section (system messages, favourite and
 * other discussions, favourite and other forum threads, reports, alliance reports, notes), then
 * clear and showInbox when the load is done.
 */
public interface AllianceScreenView extends DialogView, NewsFeedView {

    /** The entries named in sectionNames were deleted from the section with that id. */
    void onSectionsUpdated(int sectionId, String[] sectionNames);

    /** The forum threads named in sections were deleted. */
    void showWarning(boolean showRefresh, String[] sections);

    /** The alliance reports (news feed) and their count on the server. */
    void showList(List allianceReports, int count);

    /** The first notes and the count of all notes. */
    void showItems(List notes, int count);

    /** The load is done. */
    void clear();

    /** The inbox is drawn; may be called off the main thread. */
    void showInbox(InboxCounter counter, boolean ascending);

    void showError(Throwable error);

    /** System messages. */
    void showUnit(SystemMessageList messages, int unreadCount, int count, boolean deleteEnabled);

    /** Favourite discussions. */
    void showUnitList(SystemMessageList discussions, int unreadCount, int count, boolean deleteEnabled);

    /** The other discussions. */
    void showUnitGrid(SystemMessageList discussions, int unreadCount, int count, boolean deleteEnabled);

    /** Favourite forum threads. */
    void showUnitMenu(SystemMessageList threads, int unreadCount, int count, boolean hasForumRights,
            boolean deleteEnabled);

    /** The other forum threads. */
    void showUnitDetail(SystemMessageList threads, int unreadCount, int count, boolean hasForumRights,
            boolean deleteEnabled);

    /** Battle reports: the unread count and the count per report group. */
    void showMap(int unreadCount, Map<String, Integer> reportCounts);

    /** The date the alliance help list last changed, or null. */
    void showDate(BkDeviceDate date);

    /** An alliance report with nothing to open. */
    void showEmpty();
}
