/*
 * Holds the notification option state for the screen and rebuilds the view from it. bind stores
 * the session, preferences and push reader. It then loads every available option of the
 * notification groups into both originalSelection and currentSelection, and redraws. Each change
 * copies currentSelection into a new map, writes non-push options to preferences at once, sends
 * push options as bits through the view, and redraws. originalSelection stays as loaded, which
 * lets hasChanges compare against it. refreshView does nothing until a view is attached through
 * attachObserver.
 */
package com.dorrefen.bk.ui.main.gameoptions.notifications

import mvp.MvpView
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.main.gameoptions.GameOption
import push.GameOptionReader
import java.util.concurrent.atomic.AtomicBoolean

class NotificationOptionsPresenterImpl : NotificationOptionsPresenter {

    private var view: NotificationOptionsView? = null

    private var gameModel: Session? = null

    private var sharedPreferences: PreferenceStore? = null

    private var pushHandler: GameOptionReader? = null

    /**
     * Snapshot from the last load. It is never mutated, because every update replaces
     * currentSelection with a copy instead of editing the shared map.
     */
    private var originalSelection: Map<GameOption, Boolean> = emptyMap()

    private var currentSelection: Map<GameOption, Boolean> = emptyMap()

    /**
     * Groups keep the order in which their first option was seen during loading.
     */
    private var groupedOptions: Map<GameOption.Group, HashSet<GameOption>> = emptyMap()

    /**
     * Only decides whether refreshView lists the groups in reverse order.
     */
    private val expanded = AtomicBoolean(false)

    fun setView(view: NotificationOptionsView) {
        this.view = view
    }

    /**
     * True once any option differs from its loaded value. Switching an option back to its loaded
     * value makes it false again.
     */
    override fun hasChanges(): Boolean {
        return currentSelection.any { (option, value) ->
            originalSelection[option] != value
        }
    }

    override fun toggleExpanded() {
        expanded.set(expanded.get().not())
        refreshView()
    }

    /**
     * Options already at the target value are skipped. Push options are gathered into one bit map
     * and sent in a single call, while the others are written to preferences one by one. Example:
     * with A (push bit 3, on), B (preference, on) and C (push, off), setAllOptions(false) sends
     * {3=false}, writes B as false and leaves C unchanged.
     */
    override fun setAllOptions(value: Boolean) {
        val groupedPushOptionBits = HashMap<Int, Boolean>()
        val updatedSelection = currentSelection.toMutableMap()

        for (option in updatedSelection.keys) {
            if (updatedSelection[option] == value) {
                continue
            }
            updatedSelection[option] = value
            when (option.isPush) {
                true -> {
                    groupedPushOptionBits[option.pushBit] = value
                }

                false -> {
                    sharedPreferences?.edit()?.putBoolean(option.preferencesKey, value)?.apply()
                }
            }
        }

        if (groupedPushOptionBits.isNotEmpty()) {
            pushHandler?.let { pushNotificationsHandler ->
                view?.applyPushBits(groupedPushOptionBits, pushNotificationsHandler)
            }
        }
        currentSelection = updatedSelection
        refreshView()
    }

    /**
     * currentSelection is updated and redrawn even when the push reader or the preferences are
     * missing, so the screen can show a value that was never stored.
     */
    override fun setOptionValue(option: GameOption, value: Boolean) {
        val updatedSelection = currentSelection.toMutableMap().apply {
            put(option, value)
        }
        when (option.isPush) {
            true -> {
                val applyHandler = pushHandler
                if (applyHandler != null) {
                    val pushBit = option.pushBit
                    view?.applyPushBits(mapOf(pushBit to value), applyHandler)
                }
            }

            false -> {
                sharedPreferences?.let { preferences ->
                    preferences.edit()?.putBoolean(option.preferencesKey, value)?.apply()
                    // Turning off one of these three options also passes that option's own fixed
                    // value to setSelectedWorldId.
                    if (option == GameOption.PLAYER_NOTIFICATION_HERO_SKILL_REMINDER && !value) {
                        gameModel?.setSelectedWorldId(114)
                    } else if (option == GameOption.PLAYER_NOTIFICATION_DAILY_REWARD && !value) {
                        gameModel?.setSelectedWorldId(116)
                    } else if (option == GameOption.PLAYER_NOTIFICATION_FREE_GIFT && !value) {
                        gameModel?.setSelectedWorldId(117)
                    }
                }
            }
        }
        currentSelection = updatedSelection
        refreshView()
    }

    override fun bind(gameModel: Session?, sharedPreferences: PreferenceStore, pushHandler: GameOptionReader?) {
        this.gameModel = gameModel
        this.sharedPreferences = sharedPreferences
        this.pushHandler = pushHandler
        loadOptionsState()
        refreshView()
    }

    /**
     * The order matters: clear, permission banner, select-all row, one section per group, then
     * submit. The select-all flag is true when no option is false, which includes the case of no
     * options at all.
     */
    override fun refreshView() {
        val presenterView = view
        if (presenterView != null) {
            presenterView.clearSections()
            presenterView.addPermissionSection()
            presenterView.addSelectAllSection(
                currentSelection.values.contains(false).not()
            )
            val groups = when (expanded.get()) {
                true -> groupedOptions.keys.reversed()
                false -> groupedOptions.keys
            }
            groups.forEach { group ->
                presenterView.addGroupSection(
                    group,
                    groupedOptions[group]?.toList().orEmpty().sorted(),
                    currentSelection
                )
            }
            presenterView.submitSections()
        }
    }

    /**
     * The preferences and push reader stay stored.
     */
    override fun onDestroyView() {
        view = null
        gameModel = null
    }

    override fun attachObserver(o: MvpView) {
        setView(o as NotificationOptionsView)
    }

    private fun loadOptionsState() {
        val sharedPreferencesValues = mutableMapOf<GameOption, Boolean>()
        val nextGroupedOptions = mutableMapOf<GameOption.Group, HashSet<GameOption>>()
        // Notification-group options that are not available are left out of both maps.
        GameOption.values().filter { it.group.isNotificationGroup }.forEach { option ->
            if (option.isAvailable.not()) return@forEach
            sharedPreferencesValues[option] = computeOptionValue(option)
            val options = nextGroupedOptions.getOrPut(option.group) { hashSetOf() }
            options.add(option)
        }
        originalSelection = sharedPreferencesValues
        currentSelection = sharedPreferencesValues
        groupedOptions = nextGroupedOptions
    }

    private fun computeOptionValue(option: GameOption): Boolean {
        return when {
            // Without a view or preferences every option loads as off. A push option is on only
            // when the reader exists and reports it enabled. Any other option falls back to its
            // default when no preference is saved.
            view == null -> false
            sharedPreferences == null -> false
            option.isPush ->
                pushHandler?.isEnabled(option) == true

            else ->
                sharedPreferences?.getBoolean(option.preferencesKey, option.isDefaultEnabled) ?: false
        }
    }
}
