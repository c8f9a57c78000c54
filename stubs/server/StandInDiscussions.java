package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for the inbox's
 * discussions. The player's discussions and their entries are kept in memory; the discussion
 * actions change them and answer the session (BkServerResponse) with the discussions in its
 * {@code Data} ({@code Discussion}: BkServerDiscussion, {@code DiscussionEntry}:
 * BkServerDiscussionEntry) and the unread count.
 */
public final class StandInDiscussions {

    private static final class Discussion {
        final String id;
        final String title;
        final List<Integer> players = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();
        boolean favorite;
        boolean subscribedForPush = true;
        Date lastRead;

        Discussion(String id, String title) {
            this.id = id;
            this.title = title;
        }

        Date lastEntryDate() {
            return entries.get(entries.size() - 1).creation;
        }
    }

    private static final class Entry {
        final String id;
        final int player;
        final String content;
        final Date creation = new Date();

        Entry(String id, int player, String content) {
            this.id = id;
            this.player = player;
            this.content = content;
        }
    }

    private final Map<String, Discussion> discussions = new LinkedHashMap<>();

    /** The text limits of discussions and forum threads in the session's defaultValues (DefaultValues). */
    static void addLimits(NSDictionary defaults) {
        defaults.put("Discussion.title.length", 50);
        defaults.put("DiscussionEntry.content.length", 5000);
        defaults.put("ForumThread.topic.length", 50);
        defaults.put("ForumMessage.content.length", 5000);
    }
    private int nextId = 1;

    /** Another player starts a discussion with the player: unread until the player opens it. */
    public synchronized void receive(int player, String subject, String content) {
        Discussion discussion = new Discussion(String.valueOf(nextId++), subject);
        discussion.players.add(player);
        discussion.players.add(StandInWorld.PLAYER_ID);
        discussion.entries.add(new Entry(String.valueOf(nextId++), player, content));
        discussions.put(discussion.id, discussion);
    }

    /**
     * Runs one discussion action and answers the session with the discussions that it sends:
     * <ul>
     * <li>{@code MessageAction/messageTitleArray}: every discussion (without entries).</li>
     * <li>{@code MessageAction/releaseFromMessageArray [discussionIdArray]}: the player leaves them.</li>
     * <li>{@code DiscussionAction/discussion [discussionId]}: the discussion with its entries, now read.</li>
     * <li>{@code DiscussionAction/createDiscussion [subject, content, receivingPlayerArray]}.</li>
     * <li>{@code DiscussionAction/addDiscussionEntry [discussionId, content]}.</li>
     * <li>{@code DiscussionAction/markFavorite}, {@code removeFavorite}, {@code subscribeForPush},
     * {@code unsubscribeFromPush [discussionIdArray]}.</li>
     * <li>{@code DiscussionAction/addDiscussionMembers}, {@code releaseFromDiscussionV2 [discussionId, playerIDArray]}.</li>
     * </ul>
     */
    public synchronized NSDictionary answer(String action, Map<String, String> params, NSDictionary session) {
        List<Discussion> sent = new ArrayList<>();
        boolean withEntries = false;
        switch (action) {
            case "MessageAction/messageTitleArray":
                sent.addAll(discussions.values());
                break;
            case "MessageAction/releaseFromMessageArray":
                for (String id : ids(params.get("discussionIdArray"))) {
                    discussions.remove(id);
                }
                break;
            case "DiscussionAction/discussion": {
                Discussion discussion = find(params.get("discussionId"));
                discussion.lastRead = new Date();
                sent.add(discussion);
                withEntries = true;
                break;
            }
            case "DiscussionAction/createDiscussion": {
                String subject = params.get("subject");
                String content = params.get("content");
                if (subject == null || subject.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                    throw new StandInWorld.ActionRefused("Please enter a subject and a text.");
                }
                Discussion discussion = new Discussion(String.valueOf(nextId++), subject.trim());
                discussion.players.add(StandInWorld.PLAYER_ID);
                for (String player : ids(params.get("receivingPlayerArray"))) {
                    int id = Integer.parseInt(player);
                    if (!discussion.players.contains(id)) {
                        discussion.players.add(id);
                    }
                }
                discussion.entries.add(new Entry(String.valueOf(nextId++), StandInWorld.PLAYER_ID, content));
                discussion.lastRead = new Date();
                discussions.put(discussion.id, discussion);
                sent.add(discussion);
                withEntries = true;
                break;
            }
            case "DiscussionAction/addDiscussionEntry": {
                Discussion discussion = find(params.get("discussionId"));
                String content = params.get("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new StandInWorld.ActionRefused("Please enter a text.");
                }
                discussion.entries.add(new Entry(String.valueOf(nextId++), StandInWorld.PLAYER_ID, content));
                discussion.lastRead = new Date();
                sent.add(discussion);
                withEntries = true;
                break;
            }
            case "DiscussionAction/markFavorite":
            case "DiscussionAction/removeFavorite":
            case "DiscussionAction/subscribeForPush":
            case "DiscussionAction/unsubscribeFromPush":
                for (String id : ids(params.get("discussionIdArray"))) {
                    Discussion discussion = find(id);
                    if (action.endsWith("Favorite")) {
                        discussion.favorite = action.endsWith("markFavorite");
                    } else {
                        discussion.subscribedForPush = !action.contains("unsubscribe");
                    }
                    sent.add(discussion);
                }
                break;
            case "DiscussionAction/addDiscussionMembers":
            case "DiscussionAction/releaseFromDiscussionV2": {
                Discussion discussion = find(params.get("discussionId"));
                for (String player : ids(params.get("playerIDArray"))) {
                    Integer id = Integer.valueOf(player);
                    discussion.players.remove(id);
                    if (action.endsWith("addDiscussionMembers")) {
                        discussion.players.add(id);
                    }
                }
                sent.add(discussion);
                break;
            }
            default:
                throw new StandInWorld.ActionRefused("The stand-in server does not know the request " + action + ".");
        }
        putConversations(session, "Discussion", "DiscussionEntry", sent, withEntries, StandInDiscussions::toPlist, discussion -> {
            List<NSDictionary> entries = new ArrayList<>();
            for (Entry entry : discussion.entries) {
                entries.add(toPlist(entry, discussion.id));
            }
            return entries;
        });
        session.put("unreadDiscussionCount", unreadCount());
        return session;
    }

    /** The discussions with an entry the player has not read (every session's unreadDiscussionCount). */
    public synchronized int unreadCount() {
        int unread = 0;
        for (Discussion discussion : discussions.values()) {
            if (discussion.lastRead == null || discussion.lastEntryDate().after(discussion.lastRead)) {
                unread++;
            }
        }
        return unread;
    }

    private Discussion find(String id) {
        Discussion discussion = id == null ? null : discussions.get(id.trim());
        if (discussion == null) {
            throw new StandInWorld.ActionRefused("This discussion does not exist.");
        }
        return discussion;
    }

    /**
     * Puts the conversations an action sent (discussions, forum threads) under {@code key} in the
     * session's {@code Data} and, with messages, all their messages under {@code messageKey}.
     */
    static <C> void putConversations(NSDictionary session, String key, String messageKey, List<C> sent, boolean withMessages,
                                     Function<C, NSDictionary> conversation, Function<C, List<NSDictionary>> messages) {
        NSDictionary data = (NSDictionary) session.get("Data");
        List<NSObject> list = new ArrayList<>();
        List<NSObject> all = new ArrayList<>();
        for (C sentConversation : sent) {
            list.add(conversation.apply(sentConversation));
            if (withMessages) {
                all.addAll(messages.apply(sentConversation));
            }
        }
        data.put(key, new NSArray(list.toArray(new NSObject[0])));
        if (withMessages) {
            data.put(messageKey, new NSArray(all.toArray(new NSObject[0])));
        }
    }

    /** The ids of a list parameter, {@code (1,2)} or a single id. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String part : text.replace("(", "").replace(")", "").replace("\"", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    ids.add(part.trim());
                }
            }
        }
        return ids;
    }

    private static NSDictionary toPlist(Discussion discussion) {
        NSDictionary d = new NSDictionary();
        d.put("id", discussion.id);
        d.put("title", discussion.title);
        d.put("lastEntryDate", new NSDate(discussion.lastEntryDate()));
        if (discussion.lastRead != null) {
            d.put("lastReadDate", new NSDate(discussion.lastRead));
        }
        d.put("playerArray", ints(discussion.players));
        d.put("discussionListenerArray", ints(discussion.players));
        List<NSObject> entryIds = new ArrayList<>();
        for (Entry entry : discussion.entries) {
            entryIds.add(new NSString(entry.id));
        }
        d.put("discussionEntryArray", new NSArray(entryIds.toArray(new NSObject[0])));
        d.put("discussionMemberChangeArray", new NSArray());
        d.put("isFavorite", discussion.favorite);
        d.put("subscribedForPush", discussion.subscribedForPush);
        return d;
    }

    private static NSDictionary toPlist(Entry entry, String discussionId) {
        NSDictionary d = new NSDictionary();
        d.put("id", entry.id);
        d.put("creationDate", new NSDate(entry.creation));
        d.put("player", entry.player);
        d.put("content", entry.content);
        d.put("discussion", discussionId);
        return d;
    }

    private static NSArray ints(List<Integer> values) {
        NSObject[] array = new NSObject[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = new NSNumber(values.get(i));
        }
        return new NSArray(array);
    }
}
