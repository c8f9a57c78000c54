package app.inbox;

import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.server.BkServerInbox;

import java.util.HashSet;
import java.util.Set;

/**
 * The forum threads read in this session, so that a thread counts as read once it was opened.
 * refresh() forgets them when the inbox is loaded again from the server.
 */
public class InboxCounter {
    private final Set<AllianceForumThread> readThreads = new HashSet<>();

    /** The unread discussions the server last reported, less those read or deleted since. */
    private int unreadCount;

    /** The same for the filtered (favourite) discussions. */
    private int filteredUnreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getFilteredUnreadCount() {
        return filteredUnreadCount;
    }

    /** The server's count of unread discussions (BkServerResponse.unreadDiscussionCount). */
    public void setUnreadCount(int count) {
        unreadCount = Math.max(0, count);
    }

    public void setFilteredUnreadCount(int count) {
        filteredUnreadCount = Math.max(0, count);
    }

    /** n unread discussions were read or deleted; the count does not go below 0. */
    public void decreaseUnread(int n) {
        unreadCount = Math.max(0, unreadCount - n);
    }

    public void decreaseFilteredUnread(int n) {
        filteredUnreadCount = Math.max(0, filteredUnreadCount - n);
    }

    public boolean contains(AllianceForumThread thread) {
        return readThreads.contains(thread);
    }

    public void add(AllianceForumThread thread) {
        readThreads.add(thread);
    }

    public void refresh() {
        readThreads.clear();
    }
    /** The unread counts of the inbox overview; the forum threads only for alliance members. */
    private int unreadSystemMessages;
    private int unreadReports;
    private int unreadThreads;
    private int unreadFavoriteThreads;

    /** Takes the unread counts the server sent; -1 or a null array leaves a count as it was. */
    public void update(BkServerInbox inbox, boolean inAlliance) {
        if (inbox.unreadSystemMessageCount != -1) {
            unreadSystemMessages = inbox.unreadSystemMessageCount;
        }
        if (inbox.unreadReportCount != -1) {
            unreadReports = inbox.unreadReportCount;
        }
        if (inbox.unreadRealDiscussionCount != -1) {
            setUnreadCount(inbox.unreadRealDiscussionCount);
        }
        if (inbox.unreadRealFavoriteDiscussionCount != -1) {
            setFilteredUnreadCount(inbox.unreadRealFavoriteDiscussionCount);
        }
        if (inbox.unreadThreadArray != null) {
            unreadThreads = inAlliance ? inbox.unreadThreadArray.length : 0;
        }
        if (inbox.unreadFavoriteThreadArray != null) {
            unreadFavoriteThreads = inAlliance ? inbox.unreadFavoriteThreadArray.length : 0;
        }
    }

    public int getUnreadSystemMessages() {
        return unreadSystemMessages;
    }

    public int getUnreadReports() {
        return unreadReports;
    }

    public int getUnreadThreads() {
        return unreadThreads;
    }

    public int getUnreadFavoriteThreads() {
        return unreadFavoriteThreads;
    }
}
