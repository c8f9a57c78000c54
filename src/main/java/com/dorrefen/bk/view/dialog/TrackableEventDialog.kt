/*
 * Presents a server-side trackable event: setTargetEvent stores the event, then fills the title,
 * the message, the subclass content through setupEvent, and the timer, with the complete flag
 * switching title and message to their success texts. setupDialog is extended to install one
 * platform dismiss listener that fans out to the listeners added through setOnDismissListener2,
 * one of which reports a type-4 DialogArgs to the result listener. While registered on the default
 * EventBus, a ShowShopEvent reloads the matching GiftEvent from the player's tracking events.
 * Registration happens in onCreate or onStart and is undone in dismiss.
 */
package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import org.greenrobot.eventbus.EventBus
import app.callback2.Action
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition
import com.dorrefen.common.model.BkDeviceDate
import app.support.GameSession
import app.support.StringIds
import events.ShowShopEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.resources4.EventTarget
import storage.HabitatResourceAdapter
import app.events3.GiftEvent
import app.events3.ServerEvent
import app.events3.TrackableEventManager
import java.util.concurrent.TimeUnit

/**
 * Shows a ServerEvent's title, message and timer. It registers on EventBus.getDefault() in
 * onCreate and unregisters in dismiss, so a dismissed dialog stops receiving ShowShopEvent.
 */
abstract class TrackableEventDialog constructor(
    activity: Activity?,
    /**
     * Provides some general information about the running game.
     */
    protected val bkContext: GameSession, theme: Int
) : BaseDialog(activity, theme), BkDialog2 {
    /**
     * Null until setTargetEvent runs; the title, message and timer updates all do nothing while it
     * is null.
     */
    protected var event: ServerEvent? = null
        private set

    private val enabled: Boolean = true

    private val dismissListeners: MutableList<DialogInterface.OnDismissListener> = ArrayList()

    private var resultListener: TrackableEventManager.DialogListener? = null

    /**
     * Bit set of dialog states; only FLAG_COMPLETE is used here, set by setCancelable2 and never
     * cleared.
     */
    protected var flags = 0
        private set

    // BkDialog2
    override fun setOnDismissListener2(listener: DialogInterface.OnDismissListener) {
        dismissListeners.add(listener)
    }

    override fun setCancelable2(complete: Boolean) {
        // A false argument leaves the flags as they are, so a completed dialog stays completed;
        // call this before setTargetEvent, because the title and message read the flag there.
        if (complete) flags = flags or FLAG_COMPLETE
    }

    override fun runAfter(onAnimationFinished: Action) {
        // Runs the callback at once on the calling thread rather than after any animation.
        onAnimationFinished.call()
    }

    override fun setTrackFirst(closeOnAction: Boolean) {
    }

    override fun setDialogListener(listener: TrackableEventManager.DialogListener?) {
        resultListener = listener
    }

    open fun getResultListener(): TrackableEventManager.DialogListener? {
        return resultListener
    }

    /**
     * The event is assigned first because the four following calls read it; calling this again, as
     * the ShowShopEvent handler does, refreshes every part for the new event.
     */
    override fun setTargetEvent(referenceTarget: EventTarget, handler: ServerEvent) {
        event = handler
        updateTitle()
        updateMessage()
        setupEvent(handler, referenceTarget)
        updateTimer()
    }

    /**
     * Provide further callbacks and animations, handle visibility of views, etc.
     *
     * @param handler Current [ServerEvent] to set up
     * @param referenceTarget Resource storage for the event.
     */
    protected abstract fun setupEvent(handler: ServerEvent?, referenceTarget: EventTarget?)

    // BaseDialog
    override fun setupDialog() {
        super.setupDialog()
        // setOnDismissListener keeps a single listener, so this one forwards to every listener
        // collected by setOnDismissListener2, in insertion order, then clears the list so a later
        // dismiss notifies none of them again.
        setOnDismissListener { dialog ->
            for (listener in dismissListeners) {
                listener.onDismiss(dialog)
            }
            dismissListeners.clear()
            setDialogListener(null)
        }
        // This goes into dismissListeners, so it runs inside the loop above, before
        // setDialogListener(null) clears the listener it reports to.
        setOnDismissListener2 { _ ->
            event?.let { e ->
                getResultListener()?.onAction(
                    DialogArgs(
                        this@TrackableEventDialog,
                        type = 4,
                        priority = 0,
                        event = e
                    )
                )
            }
        }
    }

    /**
     * Defines whether user is allowed to take some action.
     */
    protected open fun isActionAllowed(): Boolean {
        return enabled
    }

    /**
     * True only for a GiftEvent that is both successful and completed; any other event type, or no
     * event, gives false.
     */
    protected val isCountdownActive: Boolean
        get() = (event as? GiftEvent)?.let {
            it.isSuccess && it.isCompleted
        } ?: false

    protected fun resolveText(key: String?): CharSequence {
        return bkContext.session.textProvider.getTranslation(context, key)
    }

    /**
     * Resolves the localization key, formatted with the given arguments when there are any.
     */
    protected fun resolveFormattedText(key: String?, args: Array<String>?): CharSequence {
        // A null args array selects the plain translation; any non-null array, even an empty one,
        // is spread into translateWithArgs.
        return if (args == null) resolveText(key)
        else bkContext.session.textProvider.translateWithArgs(context, key, *args)
    }

    /**
     * Updates currently displayed title.
     */
    protected open fun updateTitle() {
        event?.let {
            if (it.clientInfo != null) {
                // When complete, both the key and its arguments switch together to the success
                // variants; the result goes into the description view, not the message view.
                val isComplete = (flags and FLAG_COMPLETE) != 0
                val titleView = getDescriptionView()
                titleView.text = resolveFormattedText(
                    if (isComplete) it.clientInfo?.successTitleLocKey else it.clientInfo?.titleLocKey,
                    if (isComplete) it.clientInfo?.localizedSuccessTitleArgs
                    else it.clientInfo?.localizedTitleArgs
                )
            }
        }
    }

    /**
     * Updates currently displayed message.
     */
    protected open fun updateMessage() {
        // Completed events show the description only when shouldDisplayDescriptionLocKey is true,
        // otherwise the first condition's requirement; with no conditions the current text is left
        // unchanged.
        if ((flags and FLAG_COMPLETE) != 0) {
            if (event?.clientInfo?.shouldDisplayDescriptionLocKey == true) {
                event?.let {
                    getMessageView().text = resolveFormattedText(
                        it.clientInfo?.descriptionLocKey,
                        it.clientInfo?.localizedDescriptionArgs
                    )
                }
            } else if (event?.conditions?.isNotEmpty() == true) {
                event?.let {
                    // Only the first condition is shown, and the cast means a condition of another
                    // type throws ClassCastException here.
                    val req: BkServerTrackableEventCondition = it.conditions[0] as BkServerTrackableEventCondition
                    getMessageView().text = context.getString(
                        StringIds.conditionRequirement,
                        req.value
                    )
                }
            }
        } else {
            event?.let {
                getMessageView().text = resolveFormattedText(
                    it.clientInfo?.descriptionLocKey,
                    it.clientInfo?.localizedDescriptionArgs
                )
            }
        }
    }

    private fun updateTimer() {
        if (isCountdownActive) {
            val timer = getTimerView()
            timer?.showPlaceholder()
        } else {
            event?.let {
                // The limit is in seconds and converted to milliseconds before fromServerOffset,
                // for example 90 becomes 90000; zero or a negative value hides the timer instead.
                val expiresFrom: Int = it.getTimeLimitSeconds()

                // A GiftEvent is timed by its player deadline even if it also has a time limit; a
                // null deadline leaves the timer view untouched.
                if (it is GiftEvent) {
                    val date = it.getPlayerDeadline()
                    date?.let { deadline ->
                        getTimerView()?.startTimer(deadline, { dismissOnTimerEnd() }, true)
                    }
                } else if (expiresFrom > 0) {
                    // Count down the event's time limit
                    getTimerView()?.let { timerView ->
                        timerView.startTimer(
                            BkDeviceDate.fromServerOffset(
                                TimeUnit.SECONDS.toMillis(
                                    expiresFrom.toLong()
                                )
                            ),
                            { dismissOnCountdownEnd() },
                            true
                        )
                    }
                } else {
                    getTimerView()?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Dismisses the dialog when the countdown of the time limit reaches 0.
     */
    private fun dismissOnCountdownEnd() {
        dismiss()
    }

    /**
     * Dismisses the dialog when the timer of the event deadline reaches 0.
     */
    private fun dismissOnTimerEnd() {
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // unregister from EventBus when the dialog is dismissed
        val eventBus = EventBus.getDefault()
        // The isRegistered check lets dismiss run more than once without unregistering a
        // subscriber that is no longer registered.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // register to EventBus when dialog is displayed
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // register again when a dismissed dialog is shown again
        val eventBus = EventBus.getDefault()
        // onCreate has already registered on the first show, and EventBus rejects registering the
        // same subscriber twice, so only a show after a dismiss registers here.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBought: ShowShopEvent) {
        if (isActionAllowed()) {
            // first throws NoSuchElementException when no GiftEvent in the player's tracking
            // events has this event's name.
            val gift = bkContext.session.player.trackingEvents.filterIsInstance<GiftEvent>()
                .first { it.eventName == event?.eventName }
            // A new EventTarget backed by the habitat list's current resources is handed to
            // setupEvent through setTargetEvent.
            val store = EventTarget()
            store.add(
                HabitatResourceAdapter(bkContext.session.habitatList.resources)
            )
            setTargetEvent(store, gift)
        }
    }

    companion object {
        /**
         * Flag bit set once the event is completed.
         */
        private const val FLAG_COMPLETE = 1
    }

    /**
     * [BkDialog2.DialogAction] implementation for a [TrackableEventDialog].
     */
    class DialogArgs(
        private var dialog: BkDialog2,
        /**
         * [ServerEvent] currently being displayed.
         */
        private val event: ServerEvent,
        private var type: Int,
        private var priority: Int,
        private var message: String? = null,
        private var title: String? = null,
        private val tag: Any? = null
    ) : BkDialog2.DialogAction {
        override fun getPayload(): Any? {
            return tag
        }

        override fun getDialog(): BkDialog2 {
            return dialog
        }

        override fun getEvent(): ServerEvent? {
            return event
        }

        /**
         * Getters return constructor fields under other names: title as the link, message as the
         * screen, type as the action and priority as the flags; the dismiss report sets type 4,
         * priority 0 and leaves message, title and tag null.
         */
        override fun getLink(): String? {
            return title
        }

        override fun getScreen(): String? {
            return message
        }

        override fun getAction(): Int {
            return type
        }

        override fun getFlags(): Int {
            return priority
        }
    }
}
