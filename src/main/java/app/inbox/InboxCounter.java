package app.inbox;

import com.dorrefen.bk.model.alliance.AllianceForumThread;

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
}
