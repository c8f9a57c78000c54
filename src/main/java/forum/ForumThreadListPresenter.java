/*
 * Loads forum threads for one discussion type and deletes them. Loading starts on the network:
 * once loadAllThreads completes, loadThreads reads every stored thread from the local database. It
 * keeps those matching discussionType, stores them in threads and pushes them to the view.
 * showConversations sends the ids to the server and, when that completes, deletes them locally and
 * reloads. Database reads and deletes both clear earlier subscriptions first.
 */
package forum;

import app.errors.SchedulerProvider;
import app.log.Logger;
import app.net.parse.RxNetHandlerFactory;
import rxutil.DisposableUtils;

import com.dorrefen.bk.model.SystemMessageList;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.ui.game.inbox.messages.base.BaseConversationsListPresenter;

import game.text.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ForumThreadListPresenter extends BaseConversationsListPresenter {


    private final ForumNetwork network = new ForumNetworkImpl();

    /**
     * Stays null until the first load; getAllConversations substitutes an empty list.
     */
    private List threads;
    /**
     * Currently displayed discussion type.
     */
    private int discussionType = 1;

    ForumThreadListPresenter(SchedulerProvider schedulers) {
        super(schedulers);
    }

    private void reloadAfterChange() {
        clearSelection();
        loadConversations();
    }

    private void deleteThreads(Session session, List<String> ids) {
        // Disposes earlier subscriptions, such as a pending load, before the delete starts.
        DisposableUtils.clear(getSubscriptions());
        getSubscriptions().add(session
                .getDatabase()
                .deleteForumThreads(ids.toArray(new String[0]))
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(this::reloadAfterChange, this::showLoadError)
        );
    }

    @Override
    protected void showConversations(List ids) {
        final Session session = getSession();
        final RxNetHandlerFactory factory = getNetHandlerFactory();

        if (session == null || factory == null) {
            return;
        }

        // The ids are joined into one string for the server call. The local delete runs only from
        // the completion callback, which is never called when no request handler exists.
        network.loadPosts(factory, StringUtils.collectionToString(ids), () -> deleteThreads(session, ids));
    }

    @Override
    protected void loadFromNetwork(RxNetHandlerFactory handlerFactory) {
        network.loadAllThreads(handlerFactory, this::loadThreads);
    }

    private void loadThreads() {
        if (getSession() == null) {
            return;
        }

        DisposableUtils.clear(getSubscriptions());

        getSubscriptions().add(getSession()
                .getDatabase()
                .getForumThreadStore()
                .loadAll(null)
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(c -> onThreadsLoaded(new SystemMessageList((List) c)), e -> showDeleteError((Throwable) e)));
    }

    private void onThreadsLoaded(SystemMessageList collection) {
        this.threads = collection.filter(thread -> matchesFilter((AllianceForumThread) thread)).toList();
        setConversations(getAllConversations());
        showEmptyState();
    }

    private void showDeleteError(Throwable throwable) {
        ForumThreadListView view = (ForumThreadListView) getView();
        if (view != null) {
            view.onFailure(throwable);
        } else {
            Logger.tag("ForumThreadListPresenter").log(throwable);
        }
    }

    @Override
    protected void showEmptyState() {
        ForumThreadListView view = (ForumThreadListView) getView();
        final Session session = getSession();
        if (view != null && session != null) {
            final List items = getConversations();
            final HashSet selectedIds = getSelectedConversations();

            for (final Object item : items) {
                final AllianceForumThread thread = (AllianceForumThread) item;
                // A thread counts as read when the account contains it; this is recomputed on
                // every refresh.
                thread.setRead(session.getAccount().contains(thread));
            }

            view.onItemsChanged(items, selectedIds);
        }
    }

    private Boolean matchesFilter(AllianceForumThread thread) {
        // Type 1 keeps threads that are not favorites; any other type keeps favorites. For
        // example, type 1 with a favorite gives true != true, which is false, so that thread is
        // dropped.
        boolean isDiscussion = discussionType == 1;
        return isDiscussion != thread.isFavorite();
    }

    public void setDiscussionType(int discussionType) {
        this.discussionType = discussionType;
    }

    private void showLoadError(Throwable error) {
        ForumThreadListView screen = (ForumThreadListView) getView();
        if (screen != null) {
            screen.onFailure(error);
        } else {
            Logger.tag("ForumThreadListPresenter").log(error);
        }
    }

    @Override
    protected List getAllConversations() {
        return threads == null ? new ArrayList(0) : threads;
    }
}
