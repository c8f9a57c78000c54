/*
 * Loads one forum thread from the database's thread store by id, passes its topic to the view for
 * editing, and sends a new title through a ThreadActions request. The calls must come in order:
 * attachObserver sets the view, onResult supplies the network factory and showForumTitle stores
 * the database and thread id. Only after these does showForumDescription do anything. The thread
 * id is shared state: the load and the rename request both use it. Load failures go to the view,
 * or to the log when no view is attached.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.forum.settings

import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.alliance.AllianceForumThread
import com.dorrefen.bk.model.provider.ProviderSession
import io.reactivex.disposables.CompositeDisposable
import app.forum.ForumThreadRequests
import app.forum.ThreadActions
import app.log.Logger
import mvp.DialogView
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider

class ForumThreadSettingsPresenter(
        private val schedulerProvider: SchedulerProvider
) : ForumSettingsView {

    private var database: Database? = null

    /**
     * Holds the id last passed to showForumTitle; the rename request sends whatever is stored
     * here.
     */
    private var threadId = ""
    private var subscriptions: CompositeDisposable? = null

    private var view: ForumSettingsInputView? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null

    private val requestHandler: ThreadActions = ForumThreadRequests()


    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun showForumTitle(bkDatabase: Database, threadId: String) {
        this.threadId = threadId

        // Disposes the previous load before starting a new one, so a repeated call cannot deliver
        // an older thread's title to the view.
        DisposableUtils.dispose(subscriptions)
        subscriptions = CompositeDisposable()
        this.database = bkDatabase

        loadThreadData()
    }

    private fun loadThreadData() {
        // Returns silently if showForumTitle has not set the database or subscriptions yet.
        val myDatabase: Database = database ?: return
        val mySubscriptions: CompositeDisposable = subscriptions ?: return

        val single = myDatabase.forumThreadStore
                .loadByKey(threadId, ForumThreadModelMatcher())
                .observeOn(schedulerProvider.firstWidget)
        mySubscriptions.add(single.subscribe(
                { forumThread: Any? ->
                    forumThread as AllianceForumThread
                    val previousTitle = forumThread.topic
                    // A thread with a null topic shows no form and reports no error.
                    if (previousTitle != null) showTitle(previousTitle)
                }, { showError(it as Throwable) }
        ))
    }

    private fun showTitle(previousTitle: CharSequence) {
        view?.showNameError(previousTitle.toString())
    }

    private fun showError(t: Throwable) {
        val callback: DialogView? = view
        if (callback != null) {
            callback.onFailure(t)
        } else {
            Logger.tag(LOG_TAG).e(t)
        }
    }

    override fun showForumDescription(newTitle: String) {
        // Before onResult has run, the submit is dropped without any feedback. If the view has
        // been cleared by the time the request completes, the success callback does nothing.
        val factory = netHandlerFactory ?: return

        requestHandler.forwardPosts(factory, threadId, newTitle) {
            view?.showDescriptionError(newTitle)
        }
    }

    override fun attachObserver(view: MvpView) {
        this.view = view as ForumSettingsInputView
    }

    override fun onDestroyView() {
        // The load subscription is left running. Afterwards a late title is dropped and a late
        // error is only logged, because both check view.
        this.view = null
    }

    /**
     * Passed to loadByKey; accepts returns true only for the Player class.
     */
    class ForumThreadModelMatcher : ProviderSession {
        override fun accepts(clazz: Class<*>): Boolean
                = clazz == Player::class.java
    }

    companion object {

        private const val LOG_TAG = "ForumThreadSettingsPresenter"

    }

}
