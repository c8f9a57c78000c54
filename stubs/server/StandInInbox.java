package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's part for the inbox (not the game's server): the player's system messages
 * and the count of battle reports per report group, answered with the discussions' titles (from
 * StandInDiscussions) as the inbox overview ({@code ProfileAction/inboxOverview}: {@code Data},
 * {@code inboxCounts} and the unread counts). A new world holds one welcome message and no reports.
 */
public final class StandInInbox {

    /** One system message (BkServerSystemMessage). */
    private static final class SystemMessage {
        final String id;
        final String title;
        final String content;
        final Date date;
        boolean read;

        SystemMessage(String id, String title, String content, Date date) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.date = date;
        }
    }

    private final List<SystemMessage> systemMessages = new ArrayList<>();
    /** Battle report count per report group id. */
    private final Map<String, Integer> reportGroups = new LinkedHashMap<>();

    public StandInInbox() {
        addSystemMessage("Welcome", "Welcome to the stand-in world.");
    }

    public synchronized void addSystemMessage(String title, String content) {
        systemMessages.add(0, new SystemMessage(String.valueOf(systemMessages.size() + 1), title, content, new Date()));
    }

    public synchronized void addReport(String group) {
        reportGroups.merge(group, 1, Integer::sum);
    }

    /** The count of battle reports in the report group (its key). */
    public synchronized int reportCount(String group) {
        return reportGroups.getOrDefault(group, 0);
    }

    /**
     * ProfileAction/inboxOverview: at most elementLimit system messages (all when it is missing);
     * discussionTitles is the discussions' answer to MessageAction/messageTitleArray (a session).
     */
    public synchronized NSDictionary overview(String elementLimit, NSDictionary discussionTitles) {
        int limit = elementLimit == null ? Integer.MAX_VALUE : Integer.parseInt(elementLimit);
        NSDictionary root = new NSDictionary();
        NSDictionary titlesData = (NSDictionary) discussionTitles.get("Data");
        NSArray discussions = (NSArray) titlesData.get("Discussion");
        NSDictionary data = new NSDictionary();
        data.put("Discussion", discussions);
        data.put("Player", titlesData.get("Player"));
        List<NSDictionary> messages = new ArrayList<>();
        int unread = 0;
        for (SystemMessage m : systemMessages) {
            if (!m.read) {
                unread++;
            }
            if (messages.size() < limit) {
                NSDictionary message = new NSDictionary();
                message.put("id", m.id);
                message.put("title", m.title);
                message.put("content", m.content);
                message.put("lastEntryDate", new NSDate(m.date));
                messages.add(message);
            }
        }
        data.put("SystemMessage", new NSArray(messages.toArray(new NSDictionary[0])));
        root.put("Data", data);

        NSDictionary counts = new NSDictionary();
        counts.put("SystemMessage", systemMessages.size());
        counts.put("Discussion", discussions.count());
        NSDictionary reports = new NSDictionary();
        int reportCount = 0;
        for (Map.Entry<String, Integer> group : reportGroups.entrySet()) {
            reports.put(group.getKey(), group.getValue());
            reportCount += group.getValue();
        }
        counts.put("Report", reports);
        root.put("inboxCounts", counts);
        root.put("unreadSystemMessageCount", unread);
        root.put("unreadReportCount", reportCount);
        root.put("unreadRealDiscussionCount", discussionTitles.get("unreadDiscussionCount"));
        return root;
    }
}
