/*
 * Presents one discussion to a DiscussionView. loadDiscussion stores the defaults and id, creates
 * a fresh CompositeDisposable, takes the database from the game session and loads the discussion;
 * onDiscussionLoaded then either asks the server again (if unread) or reads the stored entries.
 * Server reloads go through runWithContext, which needs the context given to onResult, and end in
 * loadMessages rereading the store. Entries and member changes become DiscussionItem lists that
 * are zipped, sorted by date and shown with a scroll position derived from the last read date.
 * loadDiscussion must run first, since it creates the composite and sets the database every
 * pipeline uses.
 */
package app.discussion;

import app.callback2.Action;
import app.errors.CompareUtils;
import app.errors.SchedulerProvider;
import app.log.Logger;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.DiscussionMemberChange;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player;
import io.reactivex.Maybe;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;

import rxutil.DisposableUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The view is set through attachObserver or setView and cleared by onDestroyView, so every view
 * call here checks it for null first.
 */
class DiscussionDetailPresenter implements DiscussionDetailView {
    /**
     * The provider for the schedulers.
     */
    private final SchedulerProvider provider;
    /** Sends all discussion requests. */
    private final DisposableContainer requests = new DiscussionRequests();
    /**
     * The items to show.
     */
    private List<DiscussionItem> messages;
    /**
     * The subscribed updates.
     */
    private CompositeDisposable subscription;
    /**
     * The object holding some default values.
     */
    private DefaultValues defaults;
    /**
     * Lookup for discussions.
     */
    private Database inbox;
    /**
     * The discussion which we want to show.
     */
    private Discussion discussion;
    /**
     * The id of the discussion.
     */
    private String discussionId;
    /**
     * Holds the activity context to perform requests within a network context.
     */
    protected RxNetHandlerFactory context;
    /**
     * The date when we have read the discussion the last time. This is used to set the
     * listview scroll position.
     */
    private BkDeviceDate lastReadDate;
    /**
     * Flag to control the sort order of the messages. By default, the oldest message is shown first.
     */
    private final AtomicBoolean newestFirst = new AtomicBoolean(false);

    /* package */ DiscussionDetailPresenter(SchedulerProvider provider) {
        this.provider = provider;
    }


    /**
     * Runs on the main thread for each discussion the store emits. An unread discussion lowers the
     * account's unread counter by one, or the filtered counter if it is a favorite, and is fetched
     * again from the server; a read one is shown from its stored entries.
     */
    private void onDiscussionLoaded(final GameSession server,
                                    Discussion discussion) {
        this.discussion = discussion;
        lastReadDate = discussion.getLastReadDate();
        showSubtitle();

        if (this.discussion == null || (this.discussion.isUnread() && !this.discussion.isFavorite())) {
            server.getAccount().decreaseUnread(1);
            reloadMessages();
        } else if (this.discussion.isUnread() && this.discussion.isFavorite()) {
            server.getAccount().decreaseFilteredUnread( 1);
            reloadMessages();
        } else {
            loadDiscussionMessages(this.discussion);
        }
    }

    private void hideLoading() {
        // Reads the field once so the null check and the call use the same reference even if
        // onDestroyView clears it meanwhile.
        DiscussionView discussionView = view;
        if (discussionView != null) {
            discussionView.showEmpty();
        }
    }

    /**
     * Success path of updateFavorite: takes the re-saved discussion and rereads its messages from
     * the store, with no server request.
     */
    private void loadDiscussionById(Discussion discussion) {
        this.discussion = discussion;
        loadMessages();
    }

    private void forwardError(Throwable t) {
        DiscussionView discussionView = view;
        if (discussionView != null) {
            discussionView.showError(t);
        }
    }

    /**
     * Used in loadMessages' flatMap; besides returning the stored entries it replaces discussion
     * and lastReadDate with the freshly loaded record, so the favorite flag and scroll target
     * shown next come from it.
     */
    private Observable<List<DiscussionEntry>> getMessagesSource(Discussion discussion) {
        lastReadDate = discussion.getLastReadDate();
        this.discussion = discussion;
        return discussion.getEntries(inbox)
                .toObservable();
    }

    /**
     * An empty list ends the load here and leaves the view as it was, unlike handleNewMessages,
     * which falls back to a server reload.
     */
    private void sendIfNotEmpty(List<DiscussionEntry> messages) {
        if (!messages.isEmpty()) {
            processMessages(messages);
        }
    }

    /**
     * Shows the list of messages and update the favorite state of the discussion.
     *
     * @param messages The list of messages for this discussion.
     */
    private void showMessages(List<DiscussionItem> messages) {
        DiscussionView discussionView = view;
        if (discussionView != null && discussion != null) {
            // A discussion with exactly one listener gets an extra header item dated now; it is
            // added after sorting, so it is last in oldest-first order and first once reversed.
            if (discussion.getListenerArray() != null && discussion.getListenerArray().length == 1) {
                messages.add(createFirstMessage());
            }
            this.messages = newestFirst.get() ? reversedCopy(messages) : messages;
            discussionView.setFavorite(discussion.isFavorite());
            if (this.messages != null) {
                discussionView.showMessages(this.messages, findScrollPosition(this.messages));
            }
            // The favorite control is enabled only when defaults were given and have
            // featureFavouriteMessages set.
            discussionView.setFavoriteEnabled(defaults != null && defaults.featureFavouriteMessages);
        }
    }

    /**
     * Removes the discussion from the local database and shows the empty state afterwards.
     */
    private void subscribeReload() {
        // Does nothing before loadDiscussion, since discussion and the database are null until
        // then.
        if (discussion != null && inbox != null) {
            DisposableUtils.clear(subscription);
            subscription.add(inbox.deleteDiscussions(discussion.getId())
                    .observeOn(provider.mainThread())
                    .subscribe(this::hideLoading, this::handleError));
        }
    }

    private void showSubtitle() {
        if (discussion != null && view != null) {
            CharSequence title = discussion.getTitle();
            // A discussion without a title hides the subtitle instead of showing an empty one.
            if (title == null) {
                view.hideSubtitle();
            } else {
                view.showSubtitle(title.toString());
            }
        }
    }

    /**
     * Copies before reversing so the passed list keeps its order.
     */
    private List<DiscussionItem> reversedCopy(List<DiscussionItem> items) {
        List<DiscussionItem> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }


    /**
     * Runs after the server confirmed the change: sets the flag on the server discussion object,
     * saves it through the database on the io scheduler, picks the stored discussion with
     * discussionId and reloads its messages on the main thread.
     */
    private void updateFavorite(final boolean favorite) {
        if (discussion != null) {
            BkServerDiscussion discussionObject = discussion.getDiscussion();
            discussionObject.isFavorite = favorite;

            DisposableUtils.clear(subscription);
            if (inbox != null) {
                subscription.add(
                        ((Maybe<List<Discussion>>) inbox.addDiscussion(discussionObject)).toObservable()
                                .subscribeOn(provider.io())
                                .observeOn(provider.mainThread())
                                .map(result -> findDiscussion(result))
                                .subscribe(this::loadDiscussionById, this::forwardError)
                );
            }
        }
    }

    @Override
    public void onResult(RxNetHandlerFactory context) {
        // Until a context arrives, reloadMessages, toggleFavorite and reply do nothing.
        this.context = context;
    }

    private void runWithContext(Action onLoad) {
        if (context != null && discussion != null) {
            // loadMessages is passed as the success action, so the store is reread only after the
            // server answered.
            requests.fetchDiscussion(context, discussion.getId(), onLoad);
        }
    }

    /**
     * Reload the server request and replace all messages in the internal cache.
     */
    private void loadMessages() {
        // Also needs discussionId, which only loadDiscussion sets.
        if (discussion != null && discussionId != null) {
            DisposableUtils.clear(subscription);
            if (inbox != null) {
                subscription.add(((Observable<Discussion>) inbox.getDiscussionStore()
                        .loadDiscussion(discussionId, new ProviderSession() {
                            @Override
                            public boolean accepts(Class providerClass) {
                                // Same session filter as in loadDiscussion: only Player.class is
                                // accepted as provider class.
                                return providerClass == Player.class;
                            }
                        }))
                        .observeOn(provider.mainThread())
                        .flatMap(this::getMessagesSource)
                        .observeOn(provider.mainThread())
                        .subscribe(this::sendIfNotEmpty, this::handleError));
            }
        }
    }

    /**
     * Builds the merged item list on the computation scheduler and shows it on the main thread.
     */
    private void processMessages(List<DiscussionEntry> messages2) {
        DisposableUtils.clear(subscription);
        subscription.add(
                buildMessageStream(messages2)
                        .observeOn(provider.mainThread())
                        .subscribe(this::showMessages, this::handleError));
    }

    /**
     * Logs the error when no view is attached, whereas forwardError drops it in that case.
     */
    private void handleError(Throwable t) {
        DiscussionView discussionView = view;
        if (discussionView != null) {
            discussionView.showError(t);
        } else {
            Logger.tag("DiscussionDetailPresenter").error(t);
        }
    }

    /**
     * Load the entries of the discussion.
     *
     * @param discussion The discussion to load messages from.
     */
    private void loadDiscussionMessages(Discussion discussion) {
        // Reads only the locally stored entries; handleNewMessages decides what happens when there
        // are none.
        DisposableUtils.clear(subscription);
        if (inbox!= null) {
            subscription.add(
                    ((io.reactivex.Maybe<List<DiscussionEntry>>) discussion.getEntries(inbox))
                    .observeOn(provider.mainThread())
                    .subscribe(this::handleNewMessages, this::handleError)
            );
        }
    }

    /**
     * Create a new header item dated now.
     *
     * @return Return a single visual item for the view.
     */
    private DiscussionItem createFirstMessage() {
        ReadStatus header = new ReadStatus(1);
        return new DiscussionItem(BkDeviceDate.now(), header);
    }

    private int findScrollPosition(List<DiscussionItem> messages) {
        // Gives -1 for an empty list or a missing read date. Otherwise it counts to the first item
        // newer than the read date, and in newest-first order also stops at the first older one.
        // Example: oldest-first dates 1,2,3,4 with read date 2.5 give 2; newest-first 4,3,2,1 give
        // 0; if no item stops the loop, the last index is returned.
        int position = -1;
        if (messages != null && !messages.isEmpty() && lastReadDate != null) {
            for (DiscussionItem item : messages) {
                position++;
                if (item.getDate().after(lastReadDate)) {
                    break;
                } else if (newestFirst.get() && item.getDate().before(lastReadDate)) {
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Merge the two sources together to get a singe list sorted by date.
     *
     * @param messages The discussion entries to merge.
     * @return All lists merged into a single observable
     */
    private Observable<List<DiscussionItem>> buildMessageStream(List<DiscussionEntry> messages) {
        // Transform the list of discussion entries into an observable.
        Observable<List<DiscussionItem>> entries = Observable.fromIterable(messages)
                .<List<DiscussionItem>>collect(ArrayList::new, DiscussionDetailPresenter::addMessage)
                .subscribeOn(provider.computation())
                .toObservable();

        // Collect the member changes of the discussion.
        Observable<List<DiscussionItem>> memberChanges = discussion != null ?
                ((Observable<List<DiscussionMemberChange>>) discussion.loadMemberChanges(inbox))
                        .flatMapIterable(DiscussionDetailPresenter::asIterable)
                        .<List<DiscussionItem>>collect(ArrayList::new, DiscussionDetailPresenter::addEntry)
                        .subscribeOn(provider.computation())
                        .toObservable()
                : Observable.empty();

        // zip pairs the one entry list with the one member-change list, appends the changes to the
        // entries and sorts the result. Without a discussion the second source is empty, so zip
        // emits nothing and nothing is shown.
        return Observable.zip(entries, memberChanges, DiscussionDetailPresenter::appendAll)
                .map(DiscussionDetailPresenter::sortByDate)
                .subscribeOn(provider.computation());
    }

    private static void addMessage(List<DiscussionItem> list, DiscussionEntry entry) {
        list.add(new DiscussionItem(entry.getCreationDate(), entry));
    }

    private static void addEntry(List<DiscussionItem> list, DiscussionMemberChange entry) {
        list.add(new DiscussionItem(entry.getDate(), entry));
    }

    /**
     * Identity, so flatMapIterable can emit each member change of the loaded list.
     */
    private static Iterable<DiscussionMemberChange> asIterable(List<DiscussionMemberChange> entry) {
        return entry;
    }

    /**
     * Mutates and returns the first list.
     */
    private static List<DiscussionItem> appendAll(List<DiscussionItem> list, List<DiscussionItem> add) {
        list.addAll(add);
        return list;
    }

    private static int compareByDate(DiscussionItem one, DiscussionItem two) {
        return CompareUtils.compare(one.getDate(), two.getDate());
    }

    private static List<DiscussionItem> sortByDate(List<DiscussionItem> list) {
        // Sorts in place; Collections.sort is stable, so for equal dates entries stay before
        // member changes.
        Collections.sort(list, DiscussionDetailPresenter::compareByDate);
        return list;
    }

    /**
     * Gives null when no saved discussion has discussionId.
     */
    private Discussion findDiscussion(List<Discussion> result) {
        // addDiscussion emits the stored discussions with the saved id; the one with this id is taken.
        for (Discussion saved : result) {
            if (saved.getId().equals(discussionId)) {
                return saved;
            }
        }
        return null;
    }

    private void unfavorite() {
        updateFavorite(false);
    }

    private void favorite() {
        updateFavorite(true);
    }

    /**
     * An empty local list triggers a server fetch, which is skipped when no context has been set.
     */
    private void handleNewMessages(List<DiscussionEntry> messages2) {
        if (messages2.isEmpty()) {
            reloadMessages();
        } else {
            processMessages(messages2);
        }
    }

    @Override
    public void toggleFavorite() {
        // The current flag picks the request: a favorite sends the remove request and then clears
        // the flag locally, otherwise the mark request runs and then sets it.
        if (discussion != null && context != null && discussionId != null) {
            if (discussion.isFavorite()) {
                requests.fetchOne(context, discussionId, this::unfavorite);
            } else {
                requests.fetchMessages(context, discussionId, this::favorite);
            }
        }
    }

    @Override
    public void loadDiscussion(DefaultValues defaults,
                               GameSession server,
                               String discussionId) {
        this.defaults = defaults;
        this.discussionId = discussionId;

        // Disposing the old composite stops pipelines of a previously loaded discussion; the other
        // methods only clear the composite.
        DisposableUtils.dispose(subscription);
        subscription = new CompositeDisposable();

        // Every later store access, including deletes and saves, uses this database.
        inbox = server.getDatabase();
        subscription.add(((Observable<Discussion>) inbox.getDiscussionStore()
                .loadDiscussion(discussionId, new ProviderSession() {
                    @Override
                    public boolean accepts(Class providerClass) {
                        return providerClass == Player.class;
                    }
                }))
                .observeOn(provider.mainThread())
                .subscribe(loaded -> onDiscussionLoaded(server, loaded), this::handleError));
    }

    @Override
    public void reloadMessages() {
        runWithContext(this::loadMessages);
    }

    /**
     * Sends the request for the discussion and removes it from the local database afterwards.
     */
    @Override
    public void reply() {
        // The id is sent as a one-element array joined by StringUtils.stringArrayToString;
        // subscribeReload runs once the server answered.
        if (context != null && discussion != null) {
            requests.fetchUser(context,
                    StringUtils.stringArrayToString(new String[]{this.discussion.getId()}),
                    this::subscribeReload);
        }
    }

    /**
     * Show the id for the discussion.
     */
    @Override
    public void showMembers() {
        if (view != null && discussion != null) {
            // The member count passed is 0.
            view.showDiscussionInfo(discussion.getId(), 0);
        }
    }

    /**
     * Show a title dialog if possible, does nothing otherwise.
     */
    @Override
    public void showTitle() {
        if (view != null && discussion != null) {
            view.showTitleText(discussion.getId());
        }
    }

    /**
     * Toggle the order state.
     */
    @Override
    public void toggleSortOrder() {
        if (view != null && messages != null) {
            // The flag also governs the next showMessages and findScrollPosition; the reversed
            // list is shown with -1, the value findScrollPosition gives when there is no target.
            newestFirst.set(!newestFirst.get());
            List<DiscussionItem> reverseList = reversedCopy(messages);
            messages = reverseList;

            view.showMessages(reverseList, -1);
        }
    }

    @Override
    public void onDestroyView() {
        // A later loadDiscussion creates a new composite, so the presenter can be reused after
        // this.
        DisposableUtils.dispose(subscription);
        view = null;
    }

    private DiscussionView view;


    @Override
    public void attachObserver(MvpView view) {
        // Any MvpView that is not a DiscussionView throws ClassCastException here.
        setView((DiscussionView) view);
    }

    public void setView(DiscussionView view) {
        this.view = view;
    }
}
