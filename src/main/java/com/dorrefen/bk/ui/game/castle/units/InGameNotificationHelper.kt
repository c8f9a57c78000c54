/*
 * Shows short animated in-game notifications over a view group, each fading in, staying for a set
 * number of seconds and fading out. `displayNotificationDisposable` gathers ready gift events and
 * cached in-game notifications, keeps only those that match the current world, are completed, have
 * not been shown, and whose game option is enabled. It then spaces them out in time and inflates
 * one view per item on the main thread. The object's counters, shared by every call, limit how
 * many notifications start per one-minute window. Shown ids are remembered either in persisted
 * preferences or, for building notifications of type 7, in an in-memory set.
 */
package com.dorrefen.bk.ui.game.castle.units

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.dorrefen.bk.R
import app.support.GameSession
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import com.dorrefen.bk.view.AnimationListenerAdapter
import com.dorrefen.common.model.BkDeviceDate
import app.events3.GiftEvent
import app.events3.ServerEvent
import app.events3.TrackableEventManager
import app.callback2.ResultCallback
import app.errors.SchedulerProvider
import app.ui.util.ViewUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Holds state across calls: the rate-limit window and the ids of shown building notifications live
 * for as long as the process does.
 */
object InGameNotificationHelper {
    private val WINDOW_MILLIS: Long = TimeUnit.MINUTES.toMillis(1)
    /**
     * Number of notifications whose in-animation started in the current window; it is reset only
     * when a new animation starts after the window has expired.
     */
    private var notificationsCount: Long = 0
    /**
     * Start time of the current window; being 0 at first, the first call always counts as outside
     * the window.
     */
    private var windowStartMillis: Long = 0
    /**
     * Substrings searched for in a building identifier; the matching name becomes the
     * notification's identifier, which is sent along on click.
     */
    private val globalBuildingNames =
        arrayOf(
            "GlobalGemstoneHall",
            "GlobalRubyStore",
            "GlobalSapphireStore",
            "GlobalEmeraldStore",
            "GlobalEventBuilding",
            "GlobalEventShop",
        )
    /**
     * Ids of type 7 notifications already shown; kept only in memory, never written to
     * preferences, and checked by the filter together with the persisted set.
     */
    private val pendingBuildingEventIds: HashSet<String> = HashSet()

    @JvmStatic
    fun displayNotificationDisposable(
        context: Context?,
        iSchedulerProvider: SchedulerProvider,
        rootViewGroup: ViewGroup,
        goToAction: ResultCallback<Any?>,
    ): Disposable {
        // The preference editor is created once here and reused by every animation listener
        // created later in this call.
        val defaultValues = GameSession2.getInstance().defaultValues
        val resourceManager = ResourceManager.getInstance()
        val bkContext = GameSession.from(context)
        val preferences = resourceManager.defaultPreferences
        val edit = preferences.edit()

        // With no selected world this is -1, so only notifications whose world id is also -1 pass
        // the world filter.
        val currentWorldId = bkContext?.worlds?.selectedWorld?.id ?: -1

        // Notification group id -> whether the matching game option is enabled
        val gameOptionsMap =
            hashMapOf<Int, Boolean>(
                -1 to true,
                201 to
                    preferences.getBoolean(
                        GameOption.HINTS_ACTION_HINTS.preferencesKey,
                        GameOption.HINTS_ACTION_HINTS.isDefaultEnabled,
                    ),
                202 to
                    preferences.getBoolean(
                        GameOption.HINTS_ACTION_HINTS.preferencesKey,
                        GameOption.HINTS_ACTION_HINTS.isDefaultEnabled,
                    ),
                203 to
                    preferences.getBoolean(
                        GameOption.HINTS_ACTION_HINTS.preferencesKey,
                        GameOption.HINTS_ACTION_HINTS.isDefaultEnabled,
                    ),
                108 to
                    preferences.getBoolean(
                        GameOption.CASTLE_NOTIFICATION_KNOWLEDGE.preferencesKey,
                        GameOption.CASTLE_NOTIFICATION_KNOWLEDGE.isDefaultEnabled,
                    ),
                106 to
                    preferences.getBoolean(
                        GameOption.CASTLE_NOTIFICATION_BUILDING.preferencesKey,
                        GameOption.CASTLE_NOTIFICATION_BUILDING.isDefaultEnabled,
                    ),
                107 to
                    preferences.getBoolean(
                        GameOption.CASTLE_NOTIFICATION_UNIT.preferencesKey,
                        GameOption.CASTLE_NOTIFICATION_UNIT.isDefaultEnabled,
                    ),
                112 to
                    preferences.getBoolean(
                        GameOption.PLAYER_NOTIFICATION_FORTRESS_BUILT.preferencesKey,
                        GameOption.PLAYER_NOTIFICATION_FORTRESS_BUILT.isDefaultEnabled,
                    ),
                113 to
                    preferences.getBoolean(
                        GameOption.PLAYER_NOTIFICATION_CITY_BUILT.preferencesKey,
                        GameOption.PLAYER_NOTIFICATION_CITY_BUILT.isDefaultEnabled,
                    ),
                115 to
                    preferences.getBoolean(
                        GameOption.PLAYER_NOTIFICATION_METROPOLIS_BUILT.preferencesKey,
                        GameOption.PLAYER_NOTIFICATION_METROPOLIS_BUILT.isDefaultEnabled,
                    ),
            )

        // Gift events are added before cached notifications, so when `take` cuts the list short,
        // gift events are kept first.
        val notifications = ArrayList<InGameNotification>()
        if (defaultValues.featureEventNotification) {
            val session = bkContext?.session
            if (session != null && session.isConnected()) {
                // Event notifications need the feature flag, a connected session and the
                // event-hints option all at once.
                if (preferences.getBoolean(
                        GameOption.HINTS_EVENT_HINTS.preferencesKey,
                        GameOption.HINTS_EVENT_HINTS.isDefaultEnabled,
                    )
                ) {
                    val trackableEventManager = bkContext?.eventManager
                    val events =
                        trackableEventManager?.getReadyEvents(bkContext.session.player)
                            ?: emptyList<ServerEvent>()
                    TrackableEventManager.sortEvents(events)
                    // Only events that are `GiftEvent` instances become notifications; their game
                    // option id is -1, which is always mapped to true above.
                    notifications.addAll(events.filterIsInstance<GiftEvent>().toNotifications())
                }
            }
        }

        if (defaultValues.featureInGameNotifications) {
            val session = bkContext?.session
            if (session != null && session.isConnected()) {
                // Every cached notification is added without checking its option here; the option
                // filter further down drops disabled groups.
                notifications.addAll(bkContext.session.database.notificationCache.values as Collection<InGameNotification>)
            }
        }

        // The session token makes the stored set per session; if it is null, Kotlin string
        // concatenation produces a key ending in "null".
        val uniquePreferenceKey = bkContext?.session?.token

        // The stored set is copied into a new HashSet so ids can be added to it without changing
        // the instance returned by SharedPreferences.
        val notifiedEventsId =
            preferences.getStringSet(
                "PREF_KEY_NOTIFIED_EVENTS" + uniquePreferenceKey,
                null,
            )?.let { HashSet<String>(it) } ?: HashSet<String>()

        // Only a limited number of notifications may be shown per one-minute window
        val inGameNotificationsAmountByMinute = defaultValues.inGameNotificationsAmountByMinute
        // Window state is read once per call; the actual reset happens later in onAnimationStart,
        // when a notification really starts.
        val outOfWindow = System.currentTimeMillis() - windowStartMillis > WINDOW_MILLIS
        // Example: a limit of 3 with 2 already shown in the current window allows 1 more; after
        // more than a minute the full 3 are allowed again.
        val notificationsAllowed =
            if (outOfWindow) {
                inGameNotificationsAmountByMinute.toLong()
            } else {
                Math.max(
                    0L,
                    (inGameNotificationsAmountByMinute - notificationsCount).toLong(),
                )
            }

        // When the limit is already used up in the current window, nothing is inflated, and a
        // disposable for an already-completed Completable is returned.
        if (!outOfWindow && notificationsCount >= inGameNotificationsAmountByMinute) {
            return Completable.complete().subscribe()
        }

        return Observable
            .fromIterable<InGameNotification>(notifications)
            .subscribeOn(iSchedulerProvider.background())
            .filter { event: InGameNotification ->
                val eventWorldId = event.worldId
                // A notification with world id -1 is treated as global and shown in any world.
                val matchesWorld =
                    eventWorldId == currentWorldId || eventWorldId == -1
                matchesWorld
            }.filter { event: InGameNotification ->
                event.isCompleted() && !notifiedEventsId.contains(event.id) &&
                    !pendingBuildingEventIds.contains(event.id)
            }.filter { event: InGameNotification -> gameOptionsMap[event.gameOptionId] == true }
            .take(notificationsAllowed)
            .zipWith(
                Observable.interval(
                    1L,
                    (defaultValues.eventNotificationDisplaySeconds + 1).toLong(),
                    TimeUnit.SECONDS,
                ),
            ) { inGameNotification: InGameNotification, _: Long -> inGameNotification }
            .observeOn(iSchedulerProvider.mainThread())
            .subscribe(
                { filteredEvent: InGameNotification ->
                    val view =
                        LayoutInflater
                            .from(bkContext)
                            .inflate(
                                R.layout.view_in_game_notification,
                                rootViewGroup,
                                false,
                            )
                    // The layout is inflated without attaching it, because it is added to the root
                    // only after text, icon, animation and click listener are set.
                    val messageTextView = ViewUtils.findChildView(view, R.id.message) as TextView
                    messageTextView.text = filteredEvent.getText(bkContext, resourceManager)

                    val animIn =
                        AnimationUtils.loadAnimation(bkContext, R.anim.in_game_notification_in)
                    val animOut =
                        AnimationUtils.loadAnimation(bkContext, R.anim.in_game_notification_out)
                    // The out-animation is started from the in-animation's end, so this offset is
                    // how long the notification stays fully visible.
                    animOut.startOffset =
                        TimeUnit.SECONDS.toMillis(defaultValues.eventNotificationDisplaySeconds.toLong())
                    animIn.setAnimationListener(
                        object : AnimationListenerAdapter() {
                            override fun onAnimationEnd(animation: Animation) {
                                super.onAnimationEnd(animation)
                                view.startAnimation(animOut)
                            }

                            override fun onAnimationStart(animation: Animation?) {
                                super.onAnimationStart(animation)
                                // Example: a window that started at 0 s with a count of 3, reached
                                // by a start at 61 s, is reset to the current time, and the count
                                // then becomes 1 for this notification.
                                val elapsedMillis = System.currentTimeMillis() - windowStartMillis
                                if (elapsedMillis > WINDOW_MILLIS) {
                                    windowStartMillis =
                                        System.currentTimeMillis()
                                    notificationsCount = 0
                                }
                                notificationsCount++
                                if (filteredEvent.type == 7) {
                                    // Building notifications are only remembered in memory, so
                                    // they can appear again after the process restarts.
                                    pendingBuildingEventIds.add(filteredEvent.id)
                                } else {
                                    // The set written here is a copy of the set that gets the id
                                    // added after addView, so the stored set includes every id
                                    // shown so far in this call.
                                    edit
                                        .putStringSet(
                                            "PREF_KEY_NOTIFIED_EVENTS" + uniquePreferenceKey,
                                            HashSet<String>(notifiedEventsId),
                                        ).apply()
                                }
                            }
                        },
                    )
                    // The out-animation gets a HideViewAnimationListener bound to this same view.
                    animOut.setAnimationListener(HideViewAnimationListener(view))

                    messageTextView.setCompoundDrawablesWithIntrinsicBounds(
                        filteredEvent.iconResId,
                        0,
                        0,
                        0,
                    )
                    // The tag holds the notification id, so the view can be found by id later.
                    view.tag = filteredEvent.id
                    view.startAnimation(animIn)
                    view.setOnClickListener(
                        clickListenerFor(filteredEvent, goToAction),
                    )
                    rootViewGroup.addView(view)
                    // Added after addView, but before the in-animation starts on a later draw
                    // pass, so the copy saved in onAnimationStart already holds this id.
                    notifiedEventsId.add(filteredEvent.id)

                    Unit
                },
                { throwable: Throwable -> throwable.printStackTrace() },
            )!!
    }

    /**
     * Builds the Bundle passed to `goToAction`: the type always, and for type 7 also the world,
     * habitat, building order and identifier, which may be -1 or null when the constructor used
     * did not set them.
     */
    private fun clickListenerFor(
        filteredEvent: InGameNotification,
        goToAction: ResultCallback<Any?>,
    ): View.OnClickListener = View.OnClickListener {
        val arguments = Bundle(4)
        arguments.putInt(
            "type",
            filteredEvent.type,
        )
        if (filteredEvent.type == 7) {
            arguments.putInt("wid", filteredEvent.worldId)
            arguments.putInt("habitatID", filteredEvent.habitatId)
            arguments.putInt("buildingOrder", filteredEvent.buildingOrder)
            arguments.putString("buildingIdentifier", filteredEvent.identifier)
        }
        goToAction.onResult(arguments)
        Unit
    }

    /**
     * Converts gift events with the six-argument constructor, so the type is the event category
     * and the game option id is -1. Category 0 gets the global-event icon and is later worded by
     * the global-events string in `getText`.
     */
    private fun List<GiftEvent>.toNotifications(): ArrayList<InGameNotification> {
        val result = ArrayList<InGameNotification>()
        for (event in this) {
            val iconResId =
                if (event.category == 0) R.drawable.btn_hint_global_event else R.drawable.btn_hint_tracked_event
            result.add(
                InGameNotification(
                    event.id,
                    event.category,
                    event.clientInfo?.successTitleLocKey,
                    event.clientInfo?.localizedSuccessTitleArgs,
                    iconResId,
                    event.completedAt,
                ),
            )
        }
        return result
    }

    /**
     * One notification, whatever its source. The type chooses how `getText` words it: 7 picks a
     * fixed string by game option id, 0 and every other type format a translated title.
     */
    class InGameNotification {
        val id: String
        val type: Int
        private val successTitleLocKey: String?
        private val identifiers: Array<String>?
        val iconResId: Int
        /**
         * Key into the options map built in `displayNotificationDisposable`; -1 means always
         * enabled, and any id not in the map means the notification is never shown.
         */
        val gameOptionId: Int
        /**
         * Mutable so the completion time can be changed after construction through
         * `setCompletionDate`.
         */
        private var completionDate: BkDeviceDate?
        var worldId = -1
            private set
        var habitatId = -1
            private set
        var buildingOrder = -1
            private set
        var identifier: String? = null
            private set

        constructor(
            id: String,
            type: Int,
            successTitleLocKey: String?,
            identifiers: Array<String>?,
            iconResId: Int,
            completionDate: BkDeviceDate?,
        ) {
            this.id = id
            this.type = type
            this.successTitleLocKey = successTitleLocKey
            this.identifiers = identifiers
            this.iconResId = iconResId
            this.completionDate = completionDate

            // Gift events built by this constructor always get option -1, so no preference can
            // hide them in the option filter.
            this.gameOptionId = -1
        }

        /**
         * Use this version for the special tracked events with building objects.
         */
        constructor(
            id: String,
            type: Int,
            completionDate: BkDeviceDate,
            buildingInfo: BuildingInfo,
            gameOptionId: Int,
        ) : this(
            id,
            type,
            null,
            null,
            R.drawable.btn_hint_event,
            completionDate,
            gameOptionId,
        ) {
            // World, habitat and building order come from the building info; the identifier stays
            // null.
            this.worldId = buildingInfo.worldId
            this.habitatId = buildingInfo.habitatId
            this.buildingOrder = buildingInfo.buildingOrder
        }

        /**
         * Use this version for the special tracked events with building objects.
         */
        constructor(
            id: String,
            type: Int,
            completionDate: BkDeviceDate,
            identifier: String,
            gameOptionId: Int,
        ) : this(
            id,
            type,
            null,
            null,
            R.drawable.btn_hint_event,
            completionDate,
            gameOptionId,
        ) {
            // Each name is checked in order, and the last one contained in the identifier wins; if
            // none matches, the identifier stays null and the world stays -1.
            for (name in globalBuildingNames) {
                if (identifier.contains(name)) {
                    this.identifier = name
                }
            }
        }

        /**
         * Use this version for the existing events in game.
         */
        constructor(
            id: String,
            type: Int,
            successTitleLocKey: String?,
            identifiers: Array<String>?,
            iconResId: Int,
            completionDate: BkDeviceDate?,
            gameOptionId: Int,
        ) {
            this.id = id
            this.type = type
            this.successTitleLocKey = successTitleLocKey
            this.identifiers = identifiers
            this.iconResId = iconResId
            this.completionDate = completionDate
            this.gameOptionId = gameOptionId
        }

        fun setCompletionDate(completionDate: BkDeviceDate) {
            this.completionDate = completionDate
        }

        /**
         * A notification with no completion date never counts as completed, so it is never shown.
         */
        fun isCompleted(): Boolean {
            val date = completionDate
            return date != null && date.isInPast()
        }

        fun getText(
            context: GameSession?,
            resourceManager: ResourceManager,
        ): CharSequence =
            if (this.type == 7) {
                // Type 7 wording depends only on the game option id; an unknown id is reported and
                // gives an empty string, so an empty notification is shown.
                when (gameOptionId) {
                    112 -> resourceManager.getStringFromContext(
                        context,
                        R.string.player_notification_fortress_built,
                    )

                    113 -> resourceManager.getStringFromContext(
                        context,
                        R.string.player_notification_city_built,
                    )

                    115 -> resourceManager.getStringFromContext(
                        context,
                        R.string.player_notification_metropolis_built,
                    )

                    106 -> resourceManager.getStringFromContext(
                        context,
                        R.string.building_notification,
                    )

                    107 -> resourceManager.getStringFromContext(
                        context,
                        R.string.unit_notification,
                    )

                    108 -> resourceManager.getStringFromContext(
                        context,
                        R.string.knowledge_notification,
                    )

                    201 -> resourceManager.getStringFromContext(
                        context,
                        R.string.action_hints_quests,
                    )

                    202 -> resourceManager.getStringFromContext(
                        context,
                        R.string.action_hints_tips_premium,
                    )

                    203 -> resourceManager.getStringFromContext(
                        context,
                        R.string.action_hints_tips_colonize,
                    )

                    else -> {
                        DumbDeveloperException.report(
                            "Unsupported InGame notification type: $gameOptionId",
                        )
                        ""
                    }
                }!!
            } else if (this.type == 0) {
                // Type 0 fills the translated title into the global-events-ready string, while
                // every other non-7 type uses the event-complete string.
                resourceManager.getFormattedStringFromContext(
                    context,
                    R.string.notification_global_events_ready,
                    this.buildMessage(context),
                )!!
            } else {
                resourceManager.getFormattedStringFromContext(
                    context,
                    R.string.event_complete,
                    buildMessage(context),
                )!!
            }

        /**
         * Returns null when the context, its session or its text provider is missing. When
         * identifiers are present, they are spread as the translation's format arguments;
         * otherwise the plain key translation is used.
         */
        private fun buildMessage(context: GameSession?): CharSequence? {
            var localizedString: CharSequence?

            if (identifiers != null && identifiers.isNotEmpty()) {
                localizedString =
                    context
                        ?.session
                        ?.textProvider
                        ?.translateWithArgs(
                            context,
                            this.successTitleLocKey,
                            *identifiers,
                        )
            } else {
                localizedString =
                    context
                        ?.session
                        ?.textProvider
                        ?.getTranslation(context, this.successTitleLocKey)
            }

            return localizedString
        }

        data class BuildingInfo @JvmOverloads constructor(
            val worldId: Int,
            val habitatId: Int,
            val buildingOrder: Int = -1,
        )
    }
}
