package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for the alliance
 * forum. The threads of each alliance and their posts are kept in memory; the player sees the
 * threads of his own alliance. The forum actions change them and answer the session
 * (BkServerResponse) with the threads they touch in its {@code Data} ({@code ForumThread}:
 * BkServerForumThread, {@code ForumMessage}: BkServerForumThreadEntry).
 */
public final class StandInForum {

    private static final class Thread {
        final String id;
        String topic;
        boolean closed;
        boolean favorite;
        final List<Post> posts = new ArrayList<>();

        Thread(String id, String topic) {
            this.id = id;
            this.topic = topic;
        }
    }

    private static final class Post {
        final String id;
        final int author;
        final String content;
        final Date creation = new Date();

        Post(String id, int author, String content) {
            this.id = id;
            this.author = author;
            this.content = content;
        }
    }

    /** The forum's switches in the session's defaultValues: favourite threads, renaming and deleting threads. */
    static void addFeatures(NSDictionary defaults) {
        defaults.put("featureFavoriteThreads", true);
        defaults.put("featureAllianceRenameThread", true);
        defaults.put("featureDeleteThreadAndroid", true);
    }

    /** The forums of each stand-in world (one per server). */
    private static final Map<StandInWorld, StandInForum> FORUMS = new WeakHashMap<>();

    /** The threads of each alliance, by alliance id. */
    private final Map<Integer, Map<String, Thread>> forums = new HashMap<>();
    private int nextId = 1;

    /**
     * Runs one forum action for the player's alliance and answers the session:
     * <ul>
     * <li>{@code ForumAction/forumThreadArray}: every thread (without posts).</li>
     * <li>{@code ForumAction/forumMessageArray [id]}: the thread with its posts.</li>
     * <li>{@code ForumAction/createForumThread [topic, content]}, {@code createForumMessage [id, content]}.</li>
     * <li>{@code ForumAction/deleteForumMessages [id, forumMessageIdArray]}, {@code deleteForumThreads [forumThreadIdArray]}.</li>
     * <li>{@code ForumAction/markFavorite}, {@code removeFavorite [forumThreadIdArray]}.</li>
     * <li>{@code ForumAction/setForumThreadClosed [id, closed]}, {@code updateAllianceThreadTopic [id, topic]}.</li>
     * </ul>
     */
    public static NSDictionary answer(String action, Map<String, String> params, StandInWorld world) {
        StandInForum forum;
        synchronized (FORUMS) {
            forum = FORUMS.computeIfAbsent(world, w -> new StandInForum());
        }
        return forum.run(action, params, world);
    }

    private synchronized NSDictionary run(String action, Map<String, String> params, StandInWorld world) {
        int allianceId = world.alliance().getAllianceId();
        if (allianceId <= 0) {
            throw new StandInWorld.ActionRefused("You are not a member of an alliance.");
        }
        Map<String, Thread> threads = forums.computeIfAbsent(allianceId, id -> new LinkedHashMap<>());
        List<Thread> sent = new ArrayList<>();
        boolean withPosts = false;
        switch (action) {
            case "ForumAction/forumThreadArray":
                sent.addAll(threads.values());
                break;
            case "ForumAction/forumMessageArray":
                sent.add(find(threads, params.get("id")));
                withPosts = true;
                break;
            case "ForumAction/createForumThread": {
                String topic = params.get("topic");
                String content = params.get("content");
                if (topic == null || topic.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                    throw new StandInWorld.ActionRefused("Please enter a topic and a text.");
                }
                Thread thread = new Thread(String.valueOf(nextId++), topic.trim());
                thread.posts.add(new Post(String.valueOf(nextId++), StandInWorld.PLAYER_ID, content));
                threads.put(thread.id, thread);
                sent.add(thread);
                withPosts = true;
                break;
            }
            case "ForumAction/createForumMessage": {
                Thread thread = find(threads, params.get("id"));
                String content = params.get("content");
                if (thread.closed) {
                    throw new StandInWorld.ActionRefused("This thread is closed.");
                }
                if (content == null || content.trim().isEmpty()) {
                    throw new StandInWorld.ActionRefused("Please enter a text.");
                }
                thread.posts.add(new Post(String.valueOf(nextId++), StandInWorld.PLAYER_ID, content));
                sent.add(thread);
                withPosts = true;
                break;
            }
            case "ForumAction/deleteForumMessages": {
                Thread thread = find(threads, params.get("id"));
                List<String> ids = StandInDiscussions.ids(params.get("forumMessageIdArray"));
                thread.posts.removeIf(post -> ids.contains(post.id));
                sent.add(thread);
                withPosts = true;
                break;
            }
            case "ForumAction/deleteForumThreads":
                for (String id : StandInDiscussions.ids(params.get("forumThreadIdArray"))) {
                    threads.remove(find(threads, id).id);
                }
                break;
            case "ForumAction/markFavorite":
            case "ForumAction/removeFavorite":
                for (String id : StandInDiscussions.ids(params.get("forumThreadIdArray"))) {
                    Thread thread = find(threads, id);
                    thread.favorite = action.endsWith("markFavorite");
                    sent.add(thread);
                }
                break;
            case "ForumAction/setForumThreadClosed": {
                Thread thread = find(threads, params.get("id"));
                thread.closed = "1".equals(params.get("closed")) || "true".equals(params.get("closed"));
                sent.add(thread);
                break;
            }
            case "ForumAction/updateAllianceThreadTopic": {
                Thread thread = find(threads, params.get("id"));
                String topic = params.get("topic");
                if (topic == null || topic.trim().isEmpty()) {
                    throw new StandInWorld.ActionRefused("Please enter a topic.");
                }
                thread.topic = topic.trim();
                sent.add(thread);
                break;
            }
            default:
                throw new StandInWorld.ActionRefused("The stand-in server does not know the request " + action + ".");
        }
        NSDictionary session = world.session();
        StandInDiscussions.putConversations(session, "ForumThread", "ForumMessage", sent, withPosts, StandInForum::toPlist, thread -> {
            List<NSDictionary> posts = new ArrayList<>();
            for (Post post : thread.posts) {
                posts.add(toPlist(post));
            }
            return posts;
        });
        return session;
    }

    /** ProfileAction/inboxOverview's forum part: the threads of the player's alliance and their count. */
    static void addThreadsTo(NSDictionary overview, StandInWorld world) {
        if (world.alliance().getAllianceId() > 0) {
            NSArray threads = (NSArray) ((NSDictionary) answer("ForumAction/forumThreadArray", new HashMap<>(), world).get("Data")).get("ForumThread");
            ((NSDictionary) overview.get("Data")).put("ForumThread", threads);
            ((NSDictionary) overview.get("inboxCounts")).put("ForumThread", threads.count());
        }
    }

    private static Thread find(Map<String, Thread> threads, String id) {
        Thread thread = id == null ? null : threads.get(id.trim());
        if (thread == null) {
            throw new StandInWorld.ActionRefused("This thread does not exist.");
        }
        return thread;
    }

    private static NSDictionary toPlist(Thread thread) {
        NSDictionary d = new NSDictionary();
        d.put("id", thread.id);
        d.put("topic", thread.topic);
        d.put("closed", thread.closed);
        d.put("isFavorite", thread.favorite);
        Date last = thread.posts.isEmpty() ? new Date(0) : thread.posts.get(thread.posts.size() - 1).creation;
        d.put("lastMessageDate", new NSDate(last));
        List<NSObject> postIds = new ArrayList<>();
        for (Post post : thread.posts) {
            postIds.add(new NSString(post.id));
        }
        d.put("forumMessageArray", new NSArray(postIds.toArray(new NSObject[0])));
        return d;
    }

    private static NSDictionary toPlist(Post post) {
        NSDictionary d = new NSDictionary();
        d.put("id", post.id);
        d.put("content", post.content);
        d.put("author", post.author);
        d.put("creationDate", new NSDate(post.creation));
        return d;
    }
}
