/*
 * Base presenter for a conversation list that keeps three pieces of state: the shown list, a
 * selection set and the last search query. setMessage resets the subscriptions and calls
 * loadConversations, which hands off to the subclass's loadFromNetwork or shows the empty state
 * when no network factory is set. The debounced search stream filters the subclass's
 * allConversations by text, replaces the shown list and clears the selection. showAll and
 * showSelected turn the shown or selected conversations into their names and pass them to
 * showConversations, or call showEmptyState when there are none. toggleSelection and
 * clearSelection also call showEmptyState after every change. The list callbacks at the bottom
 * route taps, menu items and confirmations onto these methods.
 */
package com.dorrefen.bk.ui.game.inbox.messages.base

import android.text.TextUtils
import app.callback2.ActionCallback
import com.trello.rxlifecycle3.android.FragmentEvent
import com.dorrefen.bk.model.BaseDiscussion
import com.dorrefen.bk.model.Session
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.trello.rxlifecycle3.LifecycleProvider
import app.log.Logger
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

abstract class BaseConversationsListPresenter(

        val schedulerProvider: SchedulerProvider

) : MessagesPresenter, ActionCallback {

    /**
     * Set by attachObserver and cleared by onDestroyView; every use goes through a null-safe call.
     */
    var view: MessagesView<*>? = null
        private set

    var session: Session? = null
        private set
    var netHandlerFactory: RxNetHandlerFactory? = null
        private set

    protected var subscriptions: CompositeDisposable? = null
        private set

    /** The search field's subscription, apart from [subscriptions], which a new load clears. */
    private var searchSubscription: Disposable? = null

    /**
     * The shown list, which may be filtered; setConversations replaces it with a fresh copy.
     */
    private var conversations: MutableList<BaseDiscussion> = ArrayList()

    /**
     * A HashSet, so membership depends on BaseDiscussion's equals and hashCode, and toggling one
     * conversation twice removes it.
     */
    val selectedConversations = HashSet<BaseDiscussion>()

    /**
     * The last applied query; the filter below drops repeats, so retyping the same text keeps the
     * selection.
     */
    private var searchQuery: CharSequence = ""

    fun getConversations(): List<BaseDiscussion> = conversations

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun setMessage(session: Session) {
        // Disposing the old subscriptions first stops a load for an earlier session from
        // delivering into this one.
        DisposableUtils.dispose(subscriptions)
        subscriptions = CompositeDisposable()
        this.session = session
        loadConversations()
    }

    override fun onViewShown() {
        view?.onVisible()
    }

    override fun showMessageDetail(searchObs: Observable<CharSequence>, lifecycleProvider: LifecycleProvider<FragmentEvent>) {
        // Only the previous search subscription ends; the list's loading goes on.
        DisposableUtils.dispose(searchSubscription)

        // The 300 ms debounce means typing "a" and then "ab" within 300 ms emits only "ab". The
        // stream ends at the fragment's DESTROY event.
        val myObservable = searchObs.debounce(SEARCH_DEBOUNCE_DELAY_MS, TimeUnit.MILLISECONDS)
                .compose(lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(schedulerProvider.firstWidget)
                .observeOn(schedulerProvider.secondWidget)
                .filter { newQuery: CharSequence ->
                    !TextUtils.equals(searchQuery, newQuery)
                }
                .map { newQuery ->
                    searchQuery = newQuery
                    // The selection is cleared on each new query, since the filtered list may no
                    // longer contain the selected items.
                    selectedConversations.clear()
                    // Filtering starts from allConversations rather than the shown list, so
                    // widening "ab" to "a" brings back items that "ab" hid.
                    val filteredList = ArrayList(allConversations)
                    if (newQuery.isNotEmpty()) {
                        // A case-insensitive substring match on text; an empty query keeps every
                        // conversation.
                        filteredList.retainAll { messages ->
                            messages.text.contains(newQuery, true)
                        }
                    }
                    filteredList
                }
                .observeOn(schedulerProvider.firstWidget)

        searchSubscription = myObservable.subscribe(
                { resultList ->
                    setConversations(resultList)
                    view?.showMessages(resultList, selectedConversations)
                },
                { throwable ->
                    Logger.tag(LOG_TAG).e(throwable)
                }
        )
    }

    /**
     * Uses the shown, possibly filtered, list rather than allConversations.
     */
    final override fun showAll() = refreshList(conversationIds)

    private val conversationIds: List<Any?>
        get() {
            val idList = ArrayList<Any?>(conversations.size)
            for (conversation in conversations) {
                idList.add(conversation.name)
            }
            return idList
        }

    final override fun showSelected() = refreshList(selectedIds)

    private val selectedIds: List<Any?>
        get() {
            val idList = ArrayList<Any?>(selectedConversations.size)
            for (conversation in selectedConversations) {
                idList.add(conversation.name)
            }
            return idList
        }

    /**
     * An empty list, such as showSelected with nothing selected, goes to showEmptyState and not to
     * showConversations.
     */
    private fun refreshList(refreshList: List<Any?>) {
        if (!refreshList.isEmpty()) {
            showConversations(refreshList)
        } else {
            showEmptyState()
        }
    }

    open fun toggleSelection(conversation: BaseDiscussion) {
        if (selectedConversations.contains(conversation)) {
            selectedConversations.remove(conversation)
        } else {
            selectedConversations.add(conversation)
        }
        showEmptyState()
    }

    /**
     * The cast assumes the id is a BaseDiscussion; any other value throws a ClassCastException.
     */
    override fun onConversationSelected(id: Any?) = toggleSelection(id as BaseDiscussion)

    override fun clearSelection() {
        selectedConversations.clear()
        showEmptyState()
    }

    /** A tapped list item (a conversation) toggles its selection. */
    override fun onDataLoaded(data: Any?) = onConversationSelected(data)

    /** The selection menu item acts on the selected conversations. */
    override fun refreshState() = showSelected()

    /** Back or a closed search drops the selection. */
    override fun dismiss() = clearSelection()

    /** The confirmed "clear" acts on every listed conversation. */
    override fun onShow() = showAll()

    /** The confirmed "delete" acts on the selected conversations. */
    override fun onRefresh() = showSelected()

    open fun loadConversations() {
        // Without a network factory from onResult, the empty state is shown instead of a load.
        netHandlerFactory?.let { loadFromNetwork(it) } ?: showEmptyState()
    }

    override fun attachObserver(view: MvpView) {
        this.view = view as MessagesView<*>
    }

    override fun onDestroyView() {
        // The search subscription is not disposed here; it ends at DESTROY through bindUntilEvent.
        DisposableUtils.dispose(subscriptions)
        this.view = null
    }

    protected abstract val allConversations: List<BaseDiscussion>

    protected abstract fun loadFromNetwork(netHandlerFactory: RxNetHandlerFactory)

    protected abstract fun showConversations(key: List<Any?>)

    protected abstract fun showEmptyState()

    protected fun setConversations(conversations: List<BaseDiscussion>) {
        // Copies into a new list, so later changes to the caller's list do not change the shown
        // conversations.
        this.conversations = ArrayList()
        this.conversations.addAll(conversations)
    }

    companion object {

        private const val SEARCH_DEBOUNCE_DELAY_MS = 300L

        private const val LOG_TAG = "BaseConversationsListPresenter"

    }

}
