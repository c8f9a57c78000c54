/*
 * Keeps the discussion list for the conversations screen and deletes the selected discussions. A
 * load first runs the network fetch, then reads the discussions from the local store. It keeps
 * those matching filterMode and hands them to the base class and the view. Deleting sends the
 * selected ids to the server, lowers the unread counter by the number of unread discussions
 * selected, clears the selection, removes the discussions from the database and reloads. Each load
 * and each delete first clears the earlier subscriptions, so only the latest one delivers results.
 */
package app.discussion;

import app.errors.SchedulerProvider;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.SystemMessageList;
import com.dorrefen.bk.ui.game.inbox.messages.base.BaseConversationsListPresenter;

import game.text.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.log.Logger;

import rxutil.DisposableUtils;

import mvp.DialogView;

class DiscussionListPresenter extends BaseConversationsListPresenter {
    /**
     * Null until the first load; getAllConversations returns a new empty list in its place.
     */
    private List discussions;
    /**
     * A value of 1 keeps non-favourites and lowers the filtered unread counter; any other value
     * keeps favourites. It is read only at load and delete time.
     */
    private int filterMode;

    private final DisposableContainer repository;

    DiscussionListPresenter(SchedulerProvider schedulers) {
        super(schedulers);
        this.repository = new DiscussionRequests();
    }

    @Override
    protected List getAllConversations() {
        if (this.discussions == null) {
            return new ArrayList<>();
        }
        return this.discussions;
    }

    @Override
    protected void loadFromNetwork(RxNetHandlerFactory netHandlerFactory) {
        // The local read in loadDiscussions is the follow-up step of the network fetch.
        repository.fetchAll(netHandlerFactory, this::loadDiscussions);
    }

    private void loadDiscussions() {
        DisposableUtils.clear(getSubscriptions());
        getSubscriptions().add(
            getSession()
                .getDatabase()
                .getDiscussionStore()
                .loadDiscussions(null)
                .observeOn(getSchedulerProvider().mainThread())
                .subscribe(
                    systemMessageList -> onDiscussionsLoaded(new SystemMessageList((List) systemMessageList)),
                    error -> showLoadError((Throwable) error)
                )
        );
    }

    private void showLoadError(Throwable error) {
        // Errors go to the view when one is attached, otherwise only to the log.
        DialogView view = (DiscussionListView) this.getView();
        if (view != null) {
            view.onFailure(error);
        } else {
            Logger.tag("DiscussionListPresenter").error(error);
        }
    }

    private void onDiscussionsLoaded(SystemMessageList systemMessageList) {
        this.discussions =
            systemMessageList
                .filter(discussion -> this.matchesFilter((Discussion) discussion))
                .toList();

        this.setConversations(getAllConversations());
        this.showEmptyState();
    }

    /**
     * Filter mode 1 keeps the discussions that are not favourites, any other mode keeps the favourites.
     *
     * @param discussion discussion to check
     * @return true if discussion can be displayed, false otherwise
     */
    private Boolean matchesFilter(Discussion discussion) {
        // Example: mode 1 with a favourite gives true != true, so the discussion is hidden; mode 0
        // with a favourite gives false != true, so it is shown.
        return this.filterMode == 1 != discussion.isFavorite();
    }

    @Override
    protected void showEmptyState() {
        DiscussionListView view = (DiscussionListView) this.getView();
        if (view != null) {
            view.onItemsChanged((List) this.getConversations(), this.getSelectedConversations());
        }
    }

    @Override
    protected void showConversations(List selectedConversations) {
        RxNetHandlerFactory netHandlerFactory = getNetHandlerFactory();

        // Nothing happens for an empty selection or without a network handler. The ids are sent as
        // one string, and the local delete runs only as that request's follow-up.
        if (!selectedConversations.isEmpty() && netHandlerFactory != null) {
            repository.fetchUser(netHandlerFactory, StringUtils.collectionToString(selectedConversations), () -> this.confirmDelete(selectedConversations));
        }
    }

    private void confirmDelete(List discussions) {
        this.deleteSelected(discussions);
    }

    /**
     * Updates the unread counter and sends the delete request
     *
     * @param conversations discussions to delete
     */
    private void deleteSelected(List conversations) {
        Session session = getSession();
        HashSet selectedConversations = getSelectedConversations();

        // Update the unreadMessages count before deleting the conversations
        int unread = 0;
        // Counts the unread discussions in the selection set, not in the given list.
        Iterator conversationIterator = selectedConversations.iterator();

        while (conversationIterator.hasNext()) {
            Discussion discussion = (Discussion) conversationIterator.next();
            if (discussion.isUnread()) {
                unread++;
            }
        }

        // Without a session nothing is deleted and the selection stays as it is.
        if (session != null) {
            if (unread != 0) {
                // filterMode decides which counter drops: 3 unread discussions under mode 1 lower
                // the filtered count by 3.
                if (filterMode == 1) {
                    session.getAccount().decreaseFilteredUnread(unread);
                } else {
                    session.getAccount().decreaseUnread(unread);
                }
            }

            // Cleared before the delete, so the reload that follows starts with no selection.
            selectedConversations.clear();

            Database database = session.getDatabase();
            DisposableUtils.clear(this.getSubscriptions());
            // On success the base class reloads the conversations; a failure goes to
            // showDeleteError.
            this.getSubscriptions()
                .add(
                    database
                        .deleteDiscussions((String[]) conversations.toArray(new String[0]))
                        .observeOn(this.getSchedulerProvider().mainThread())
                        .subscribe(this::loadConversations, error -> showDeleteError(error))
                );
        }
    }

    private void showDeleteError(Throwable error) {
        DialogView view = (DiscussionListView) this.getView();
        if (view != null) {
            view.onFailure(error);
        } else {
            Logger.tag("DiscussionListPresenter").error(error);
        }
    }

    public void setFilterMode(int newMode) {
        // Takes effect on the next load or delete; the list is not reloaded here.
        this.filterMode = newMode;
    }
}
