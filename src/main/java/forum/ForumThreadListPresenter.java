package forum;

import app.errors.SchedulerProvider;
import app.log.Logger;
import app.net.parse.RxNetHandlerFactory;
import rxutil.DisposableUtils;

import com.dorrefen.bk.model.ThreadCollection;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.ui.game.inbox.messages.base.BaseConversationsListPresenter;

import game.text.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ForumThreadListPresenter extends BaseConversationsListPresenter {


    /**
     * A fixed implementation is created here; it is not injected.
     */
    private final ForumNetwork network = new ForumNetworkImpl();

    /**
     * Stays null until the first load. getThreads substitutes an empty list until then.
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
        clearData();
        reload();
    }

    private void deleteThreads(Session session, List<String> ids) {
        // Disposes any running work so that an older load or delete cannot deliver its result
        // after this one.
        DisposableUtils.dispose(getSubscriptions());
        getSubscriptions().add(session
                .getDatabase()
                .deleteThreadsById(ids.toArray(new String[0]))
                .subscribeOn(getSchedulers().main())
                .subscribe(this::reloadAfterChange, this::showLoadError)
        );
    }

    @Override
    protected void deleteSelectedItems(List<String> ids) {
        final Session session = getSession();
        final RxNetHandlerFactory factory = getNetworkFactory();

        if (session == null || factory == null) {
            return;
        }

        // Local database rows are removed only after the server confirms the delete. A failed
        // request leaves both sides unchanged.
        network.loadPosts(factory, StringUtils.collectionToString(ids), () -> deleteThreads(session, ids));
    }

    @Override
    protected void loadData(RxNetHandlerFactory handlerFactory) {
        network.loadAllThreads(handlerFactory, this::loadThreads);
    }

    private void loadThreads() {
        if (getSession() == null) {
            return;
        }

        // Drops earlier subscriptions so that only the latest query drives the view.
        DisposableUtils.dispose(getSubscriptions());

        getSubscriptions().add(getSession()
                .getDatabase()
                .queryThreads()
                .withFilter(null)
                .observeOn(getSchedulers().main())
                .subscribe(c -> onThreadsLoaded((ThreadCollection) c), this::showDeleteError));
    }

    private void onThreadsLoaded(ThreadCollection collection) {
        // Only threads matching the current discussion type are kept. After setDiscussionType, a
        // reload is needed to refilter.
        this.threads = collection.filter(this::matchesFilter).toList();
        setItems(getThreads());
        updateView();
    }

    private void showDeleteError(Throwable throwable) {
        ForumThreadListView view = (ForumThreadListView) getView();
        if (view != null) {
            view.showError(throwable);
        } else {
            Logger.tag("ForumThreadListPresenter").log(throwable);
        }
    }

    @Override
    protected void updateView() {
        ForumThreadListView view = (ForumThreadListView) getView();
        final Session session = getSession();
        if (view != null && session != null) {
            final List items = getVisibleItems();
            final HashSet selectedIds = getSelectedIds();

            // Read state is taken from the account on every view update, overwriting the flag on
            // the thread objects.
            for (final Object item : items) {
                final AllianceForumThread thread = (AllianceForumThread) item;
                thread.setRead(session.getAccount().isThreadRead(thread));
            }

            view.showItems(items, selectedIds);
        }
    }

    private Boolean matchesFilter(AllianceForumThread thread) {
        // Type 1 keeps non-favorite threads. Any other type keeps only favorites.
        boolean isDiscussion = discussionType == 1;
        return isDiscussion != thread.isFavorite();
    }

    public void setDiscussionType(int discussionType) {
        this.discussionType = discussionType;
    }

    private void showLoadError(Throwable error) {
        ForumThreadListView screen = (ForumThreadListView) getView();
        if (screen != null) {
            screen.showError(error);
        } else {
            Logger.tag("ForumThreadListPresenter").log(error);
        }
    }

    @Override
    protected List getThreads() {
        return threads == null ? new ArrayList(0) : threads;
    }
}
