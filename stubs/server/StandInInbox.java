package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's part for the inbox (not the game's server): the player's system messages
 * and the battle reports per report group (their ids from 1000 on, when they arrived and which are published), answered
 * with the alliance's news and the discussions' titles (from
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
    /** The battle reports' ids per report group key. */
    private final Map<String, List<Integer>> reportGroups = new LinkedHashMap<>();
    private final Set<Integer> published = new HashSet<>();
    /** When each battle report arrived, by its id. */
    private final Map<Integer, Date> reportDates = new HashMap<>();
    private int nextReportId = 1000;
    /** The alliance's news (BkServerAllianceReport: id, type, alliance, sending player, date). */
    private final List<NSDictionary> allianceNews = new ArrayList<>();

    public StandInInbox() {
        addSystemMessage("Welcome", "Welcome to the stand-in world.");
    }

    public synchronized void addSystemMessage(String title, String content) {
        systemMessages.add(0, new SystemMessage(String.valueOf(systemMessages.size() + 1), title, content, new Date()));
    }

    public synchronized void addReport(String group) {
        reportDates.put(nextReportId, new Date());
        reportGroups.computeIfAbsent(group, g -> new ArrayList<>()).add(nextReportId++);
    }

    /** The count of battle reports in the report group (its key). */
    public synchronized int reportCount(String group) {
        return reportIds(group).size();
    }

    /** The ids of the report group's reports, oldest first. */
    public synchronized List<Integer> reportIds(String group) {
        return new ArrayList<>(reportGroups.getOrDefault(group, List.of()));
    }

    /** When the battle report arrived. */
    public synchronized Date reportDate(int id) {
        return reportDates.get(id);
    }

    /** A news entry of the player's alliance (AllianceReportType id, e.g. 21: resources deposited by him). */
    public synchronized void addAllianceNews(int type, int allianceId) {
        NSDictionary news = new NSDictionary();
        news.put("id", 5000 + allianceNews.size());
        news.put("type", type);
        news.put("alliance", allianceId);
        news.put("sendingPlayer", StandInWorld.PLAYER_ID);
        news.put("date", new NSDate(new Date()));
        allianceNews.add(0, news);
    }

    /** ReportAction/deleteHabitatReport(Array): the player's reports with these ids are gone. */
    public synchronized void deleteReports(Collection<Integer> ids) {
        for (List<Integer> reports : reportGroups.values()) {
            reports.removeAll(ids);
        }
        published.removeAll(ids);
        reportDates.keySet().removeAll(ids);
    }

    /** ReportAction/setReportPublished: whether others may see the report. */
    public synchronized void setPublished(int id, boolean isPublished) {
        if (isPublished) {
            published.add(id);
        } else {
            published.remove(id);
        }
    }

    public synchronized boolean isPublished(int id) {
        return published.contains(id);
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
        data.put("AllianceReport", new NSArray(allianceNews.toArray(new NSDictionary[0])));
        root.put("Data", data);

        NSDictionary counts = new NSDictionary();
        counts.put("SystemMessage", systemMessages.size());
        counts.put("Discussion", discussions.count());
        counts.put("AllianceReport", allianceNews.size());
        NSDictionary reports = new NSDictionary();
        int reportCount = 0;
        for (Map.Entry<String, List<Integer>> group : reportGroups.entrySet()) {
            if (!group.getValue().isEmpty()) {
                reports.put(group.getKey(), group.getValue().size());
                reportCount += group.getValue().size();
            }
        }
        counts.put("Report", reports);
        root.put("inboxCounts", counts);
        root.put("unreadSystemMessageCount", unread);
        root.put("unreadReportCount", reportCount);
        root.put("unreadRealDiscussionCount", discussionTitles.get("unreadDiscussionCount"));
        return root;
    }
}
