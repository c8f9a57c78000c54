/*
 * Holds the settings state for one discussion. initialize stores the session and id, reads the
 * push-new-message game option, and loads the discussion. Each load runs on the io scheduler and
 * is observed on the main thread, where the result is stored and sent to the view as the title, a
 * notification row and load signals; errors go to showError. setBusy takes its id from the stored
 * discussion, so it does nothing until a load has succeeded. Each completed block or unblock
 * reloads the discussion to refresh the view.
 */
package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings

import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.Discussion
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import app.discussion.DiscussionRequests
import app.discussion.DisposableContainer
import app.net.parse.RxNetHandlerFactory
import push.GameOptionReader
import io.reactivex.disposables.CompositeDisposable
import rxutil.DisposableUtils
import app.errors.SchedulerProvider
import app.contract.BasePresenter

class DiscussionMessageSettingsPresenter(schedulerProvider: SchedulerProvider) :
    BasePresenter(schedulerProvider),
    SettingsPresenterContract {

    /**
     * Empty until initialize runs; only loadDiscussion reads it, because setBusy uses the loaded
     * discussion's id instead.
     */
    private var discussionId = ""
    private var session: Session? = null
    private var discussion: Discussion? = null
    /**
     * The global push option, which stays true until initialize reads it from preferences.
     */
    private var pushEnabled = true

    private val disposables: DisposableContainer = DiscussionRequests()

    override fun initialize(
        sharedPreference: PreferenceStore,
        bkSession: Session,
        discussionId: String
    ) {
        DisposableUtils.dispose(compositeDisposable)
        subscriptions = CompositeDisposable()
        session = bkSession
        this.discussionId = discussionId
        pushEnabled = GameOptionReader.isEnabled(
            sharedPreference, GameOption.GENERAL_PUSH_NEW_MESSAGE
        )
        loadDiscussion()
    }

    override fun setBusy(busy: Boolean) {
        val networkSession = networkSession
        val discussionId = discussion?.id
        // Both a network session from the base presenter and a loaded discussion are required;
        // otherwise the toggle is dropped.
        if (networkSession != null && discussionId != null) {
            // true goes through fetchWithError with the block callbacks, and false goes through
            // fetchWithErrorAlt with the unblock callbacks.
            if (busy) {
                disposables.fetchWithError(
                    networkSession,
                    discussionId,
                    ::onBlockCompleted,
                    ::showBlockError
                )
            } else {
                disposables.fetchWithErrorAlt(
                    networkSession,
                    discussionId,
                    ::onUnblockCompleted,
                    ::showUnblockError
                )
            }
        }
    }

    private fun onBlockCompleted() = loadDiscussion()

    private fun showBlockError(e: Any?) = viewOf()?.showError(e as Throwable)

    private fun onUnblockCompleted() = loadDiscussion()

    private fun showUnblockError(e: Any?) = viewOf()?.showError(e as Throwable)

    private fun loadDiscussion() {
        session?.let {
            // Nothing loads while session is null, that is, before initialize.
            compositeDisposable.add(
                it.database.discussionStore
                    .loadDiscussion(discussionId, null)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.mainThread())
                    .subscribe(
                        { discussion: Any? -> setDiscussion(discussion as Discussion); renderDiscussion(discussion) }, 
                        { e: Any? -> viewOf()?.showError(e as Throwable) }
                    )
            )
        }
    }

    private fun setDiscussion(loaded: Discussion) {
        discussion = loaded
    }

    private fun renderDiscussion(loaded: Discussion) = updateView(loaded)

    private fun updateView(loaded: Discussion) = viewOf()?.let {
        it.showMessage(loaded.title.toString())
        it.onLoadFinished()
        // The row gets the discussion's own push subscription flag together with the global push
        // option.
        it.addNotificationsSection(loaded.discussion.subscribedForPush, pushEnabled)
        it.onLoadStarted()
    }

    /**
     * This is null when no view is attached, and every view update is then skipped.
     */
    private fun viewOf(): SettingsViewContract? = view as SettingsViewContract?

}
