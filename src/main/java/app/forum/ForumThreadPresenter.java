/*
 * Drives one alliance forum thread screen. bind loads the thread from the local store, then either
 * shows its cached posts or first asks the server to refresh it. Posts reach postList through
 * loadThread, and showPosts draws them in the current sort order with the current selection, marks
 * the thread read and updates the title. Server calls need the session passed to onResult, and
 * every local load needs bind to have created subscriptions first. A delete removes either the
 * whole thread or only the selected posts, then redraws.
 */
package app.forum;

import app.callback2.Action;

import android.text.TextUtils;

import mvp.MvpView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.model.alliance.ThreadList;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import app.errors.SchedulerProvider;
import app.inbox.InboxCounter;

import forum.ForumNetwork;
import forum.ForumNetworkImpl;

import game.text.StringUtils;

import rxutil.DisposableUtils;

import app.net.parse.RxNetHandlerFactory;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class ForumThreadPresenter implements ForumThreadView {
    private final SchedulerProvider scheduler;
    private ThreadContentView view;
    private Database model;

    private GameSession world;
    private DefaultValues defaults;

    private RxNetHandlerFactory session;
    private String threadId;
    private InboxCounter readTracker;

    /**
     * actions sends refresh, close and post-delete requests; readActions sends the toggleRead
     * requests and the one used when every post is selected.
     */
    private final ThreadActions actions = new ForumThreadRequests();
    private final ForumNetwork readActions = new ForumNetworkImpl();

    private AllianceForumThread thread;
    private ThreadList postList;

    /**
     * Holds the ForumThreadEntry objects the user picked; it is emptied after either kind of
     * delete and on dismiss.
     */
    private final Set selectedPosts = new HashSet();
    /**
     * When true, posts are drawn in reverse postList order; indices passed to showPosts stay in
     * postList order and are mirrored there.
     */
    private final AtomicBoolean reversed = new AtomicBoolean(false);
    /**
     * Index in postList of the last toggled post, or -1 when there is none or it was not found;
     * redraws after dismiss or a thread delete reuse it.
     */
    private int selectedIndex = -1;
    private CompositeDisposable subscriptions;

    ForumThreadPresenter(SchedulerProvider schedulerProvider) {
        this.scheduler = schedulerProvider;
    }

    /**
     * Runs the callback only through a server refresh, and does nothing until onResult has
     * supplied a session, so reload is a no-op before that.
     */
    private void performAction(Action successCallback) {
        if (session != null && threadId != null) {
            actions.refreshThread(session, threadId, successCallback);
        }
    }

    private void loadThread() {
        if (thread != null && threadId != null && model != null) {
            // Registers the thread with the account tracker, so a later bind of the same thread
            // takes the cached-posts path in onThreadReady.
            syncReadState();
            // Clearing rather than disposing cancels any in-flight load or delete but keeps the
            // composite usable for the new subscription.
            DisposableUtils.clear(subscriptions);
            // Reloads the thread and lets loadReadStatus swap it in, with its last-read date
            // refreshed, before its posts are fetched, so findUnreadIndex sees the latest thread.
            subscriptions.add(model.getForumThreadStore().loadByKey(threadId, new ProviderSession() {
                @Override
                public boolean accepts(Class entityClass) {
                    return entityClass == Player.class;
                }
            })
                    .observeOn(scheduler.ui())
                    .flatMap(t -> loadReadStatus((AllianceForumThread) t))
                    .observeOn(scheduler.ui())
                    .subscribe(posts -> onListReceived((List) posts), e -> showError((Throwable) e)));
        }
    }

    private void showPosts(int targetIndex) {
        if (view != null && thread != null && postList != null && model != null) {
            // Mirrors a real target into display order, for example target 2 in 10 posts becomes
            // 7; -1 stays -1 so no post is targeted.
            int shownIndex = reversed.get() && targetIndex >= 0 ? postList.size() - 1 - targetIndex : targetIndex;
            view.showPostList(orderedPosts(postList), selectedPosts, shownIndex);
            view.setReadState(thread.isFavorite());
            // Every redraw marks the thread read in the database, including redraws after
            // selection or sort changes.
            model.markThreadAsRead(thread);
            updateTitle();
        }
    }

    private void showError(Throwable error) {
        if (view != null) {
            view.onFailure(error);
        } else {
            Logger.tag("ForumThreadPresenter").error(error);
        }
    }

    private List orderedPosts(ThreadList source) {
        // Works on a copy, so reversing never reorders postList, whose indices selectedIndex and
        // findUnreadIndex rely on.
        ArrayList collected = new ArrayList(source.toList());
        if (reversed.get()) {
            Collections.reverse(collected);
        }
        return collected;
    }

    /**
     * Returns the first post created after the last-read date while the database still counts the
     * thread unread (or there is no model), otherwise the last post. Example: last read at 10:00
     * and posts at 9:00, 10:30 and 11:00 give 1. Without a last-read date no post counts as newer,
     * so the result is 2. An empty list, a missing thread or a missing list gives -1.
     */
    private int findUnreadIndex() {
        int selectedIndex = -1;
        if (thread != null && postList != null) {
            BkDeviceDate lastRead = thread.getLastReadDate();
            ForumThreadEntry unreadPost = (ForumThreadEntry) ArrayUtils.firstMatch(postList, (item) -> isPostNewer(lastRead, (ForumThreadEntry) item));
            if (unreadPost != null && (model == null || model.isThreadUnread(thread))) {
                selectedIndex = postList.indexOf(unreadPost);
            } else {
                selectedIndex = postList.size() - 1;
            }
        }

        return selectedIndex;
    }

    private void loadPostsFor(AllianceForumThread thread) {
        // load posts
        DisposableUtils.clear(subscriptions);
        // Reads the posts already held for the thread; handlePosts decides whether the server must
        // be asked.
        if (model != null) {
            subscriptions.add(thread.provide(model)
                    .observeOn(scheduler.ui())
                    .subscribe(posts -> handlePosts((List) posts), e -> showError((Throwable) e)));
        }
    }

    private void handlePosts(List posts) {
        // No local posts means nothing is cached, so the server refresh runs first; otherwise
        // posts are loaded from the store alone.
        if (posts.isEmpty()) {
            reload();
        } else {
            loadThread();
        }
    }

    @Override
    public void bind(DefaultValues defaults, GameSession session, String threadId) {
        this.defaults = defaults;
        this.world = session;
        // Disposes loads from an earlier bind before a fresh composite is made. onDestroyView
        // disposes it too, after which RxJava disposes anything added to it at once.
        DisposableUtils.dispose(subscriptions);
        subscriptions = new CompositeDisposable();
        this.model = session.getDatabase();
        this.readTracker = session.getAccount();
        this.threadId = threadId;

        // load thread data
        subscriptions.add(model.getForumThreadStore().loadByKey(this.threadId, new ProviderSession() {
            @Override
            public boolean accepts(Class entityClass) {
                return entityClass == Player.class;
            }
        })
                .observeOn(scheduler.ui())
                .subscribe((thread) -> onThreadReady(session, (AllianceForumThread) thread), e -> showError((Throwable) e)));
    }

    private void onThreadReady(GameSession session, AllianceForumThread thread) {
        // Update thread instance
        setThread(thread);
        updateTitle();

        // Threads already registered with the account load cached posts; others need a server
        // refresh, which still depends on a session being set.
        if (this.thread != null && session.getAccount().contains(this.thread)) {
            loadPostsFor(this.thread);
        } else {
            reload();
        }
    }

    private void onSelectionCleared() {
        selectedPosts.clear();
        reload();
    }

    private void onPostsDeleted() {
        selectedPosts.clear();
        // After the local thread delete the list is redrawn only while a view is attached.
        if (view != null) {
            showPosts(selectedIndex);
            view.refreshPosts();
        }
    }

    /**
     * Replaces this.thread as a side effect before returning the thread's posts as an Observable.
     */
    private Observable loadReadStatus(AllianceForumThread thread) {
        setThread(thread);
        return this.thread.provide(model).toObservable();
    }

    private void onListReceived(List posts) {
        postList = new ThreadList(posts);
        // Each new list resets the scroll target to the first unread post, not to selectedIndex.
        showPosts(findUnreadIndex());
    }

    @Override
    public void dismiss() {
        // Clears the selection but keeps selectedIndex, so the list is redrawn around the last
        // toggled post.
        selectedPosts.clear();
        showPosts(selectedIndex);
    }

    @Override
    public void onResult(RxNetHandlerFactory session) {
        this.session = session;
    }

    @Override
    public void onDataLoaded(Object itemData) {
        toggleSelection((ForumThreadEntry) itemData);
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((ThreadContentView) view);
    }

    @Override
    public void reload() {
        // The server refresh runs first; its callback then reloads the thread from the store.
        performAction(this::loadThread);
    }

    @Override
    public void onDestroyView() {
        // With view null, later callbacks skip drawing and showError sends failures to the logger.
        DisposableUtils.dispose(subscriptions);
        view = null;
    }

    // UI Requests

    public void toggleSelection(ForumThreadEntry post) {
        if (selectedPosts.contains(post)) {
            selectedPosts.remove(post);
        } else {
            selectedPosts.add(post);
        }

        if (thread != null && postList != null) {
            // indexOf gives -1 for a post not in postList, which then targets no post.
            selectedIndex = postList.indexOf(post);
        }

        showPosts(selectedIndex);
    }

    @Override
    public void updateFavoriteFeature() {
        Player2 player = world != null ? world.getPlayer() : null;
        if (view != null) {
            // The favorite control shows only when the server defaults enable it and the current
            // player is in an alliance.
            view.setFavoriteVisible(defaults != null && defaults.featureFavoriteThreads
                    && player != null && player.isInAlliance());
        }
    }

    @Override
    public void showThreadDetails() {
        if (view != null && thread != null) {
            view.showThreadDetails(thread.getId());
        }
    }

    @Override
    public void openReply() {
        if (view != null
                && !TextUtils.isEmpty(threadId)
                && threadId != null) {
            // The editor opens for this thread at page 1.
            view.openEditor(threadId, 1);
        }
    }

    @Override
    public void toggleClosed() {
        if (session != null && threadId != null && thread != null) {
            // Sends the opposite of the current closed flag, then reloads from the store only,
            // with no second server refresh.
            actions.setThreadClosed(session, threadId, !thread.isClosed(), this::loadThread);
        }
    }

    @Override
    public void toggleRead() {
        if (thread != null && session != null && threadId != null) {
            // The request depends on whether the thread is a favorite; either way reload follows.
            if (thread.isFavorite()) {
                readActions.loadThread(session, threadId, this::reload);
            } else {
                readActions.hideThread(session, threadId, this::reload);
            }
        }
    }

    @Override
    public void onDeleteClicked() {
        if (!selectedPosts.isEmpty()
                && thread != null
                && postList != null
                && model != null
                && threadId != null
                && session != null) {
            // Selecting as many posts as the thread holds counts as deleting the thread. For
            // example, 5 of 5 selected removes the thread, while 4 of 5 sends those four ids
            // joined into one string.
            if (selectedPosts.size() >= postList.size()) {
                readActions.loadPosts(session, StringUtils.stringArrayToString(new String[]{threadId}), this::deleteThread);
            } else {
                List ids = extractIds(selectedPosts);
                actions.deletePosts(session, threadId, StringUtils.collectionToString(ids), this::deleteSelected);
            }
        }
        // Redraws right away with the current selection, before either request has finished.
        showPosts(findUnreadIndex());
    }

    @Override
    public void toggleSortOrder() {
        reversed.set(!reversed.get());
        // -1 targets no post after the order flips.
        showPosts(-1);
    }

    @Override
    public void refreshState() {
        if (view != null) {
            view.showMoreMenu();
        }
    }

    private static boolean isPostNewer(BkDeviceDate lastReadDate, ForumThreadEntry post) {
        // A missing last-read date or post means the post does not count as newer.
        return lastReadDate != null && post != null && post.getCreationDate().after(lastReadDate);
    }

    private void syncReadState() {
        if (readTracker != null
                && thread != null
                && !readTracker.contains(thread)) {
            readTracker.add(thread);
        }
    }

    private void deleteSelected() {
        // Ids are read from selectedPosts when the server callback runs, so the local delete
        // matches the selection at that moment.
        List ids = extractIds(selectedPosts);

        DisposableUtils.clear(subscriptions);
        if (model != null) {
            subscriptions.add(model.deleteForumMessages((String[]) ids.toArray(new String[0]))
                    .observeOn(scheduler.ui())
                    .subscribe(this::onSelectionCleared, this::showError));
        }
    }

    private void deleteThread() {
        DisposableUtils.clear(subscriptions);
        if (model != null) {
            // Removes the thread locally, then onPostsDeleted clears the selection and redraws.
            subscriptions.add(model.deleteForumThreads(threadId).observeOn(scheduler.ui())
                    .subscribe(this::onPostsDeleted, this::showError));
        }
    }

    private void updateTitle() {
        if (thread != null && view != null) {
            CharSequence topic = thread.getTopic();
            // A thread without a topic shows only its closed state.
            if (topic == null) {
                view.showLocked(thread.isClosed());
            } else {
                view.showTitle(topic.toString(), thread.isClosed());
            }
        }
    }

    private List extractIds(Collection items) {
        List ids = new ArrayList();
        Iterator it = items.iterator();

        while (it.hasNext()) {
            ForumThreadEntry current = (ForumThreadEntry) it.next();
            ids.add(current.getId());
        }
        return ids;
    }

    private void setThread(AllianceForumThread thread) {
        this.thread = thread;
        // The thread's last-read date is overwritten with the player's forum-wide date only while
        // connected and when that date exists; otherwise the thread keeps its own.
        if (this.thread != null
                && world != null
                && world.isConnected()
                && world.getPlayer().getLastReadForumDate() != null) {
            this.thread.updateLastReadDate(world.getPlayer().getLastReadForumDate());
        }
    }

    public void setView(ThreadContentView view) {
        this.view = view;
    }
}
