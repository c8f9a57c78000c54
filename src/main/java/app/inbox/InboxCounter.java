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
