/*
 * Keeps the reminder state for one hero and persists opt-outs as a set of ignored hero ids in a
 * preference store. loadPreferences must run first: it stores the key prefix, store and hero id
 * that setReminderEnabled later uses, reads both flags, snapshots the enabled flag and redraws the
 * view. Later toggles write through to the store without redrawing, and isReminderChanged compares
 * against the snapshot.
 */
package app.priterix

import mvp.MvpView
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.ui.main.gameoptions.GameOption

class PriteRixPresenter
    : PriteRixPresenterContract {

    private var view: PriteRixView? = null
    private var sharedPreferences: PreferenceStore? = null
    private var heroId: Int = 0
    private var uniquePreferenceKey: String? = null
    private var ignoredHeroIds: MutableSet<String>? = null
    private var isReminderEnabled = true
    private var isReminderVisible = true
    private var wasReminderEnabled = true
    // Rows are rebuilt from scratch so a repeated load does not stack duplicate sections.
    private fun refreshView() {
        view?.clearRows()
        view?.addReminderRow(isReminderEnabled, isReminderVisible)
        view?.commitRows()
    }

    override fun loadPreferences(
        uniquePreferenceKey: String,
        sharedPreferences: PreferenceStore,
        heroId: Int
    ) {
        this.uniquePreferenceKey = uniquePreferenceKey
        this.sharedPreferences = sharedPreferences
        this.heroId = heroId
        // Visibility follows the global game option for this reminder, not the per-hero set.
        isReminderVisible = sharedPreferences.getBoolean(
            GameOption.PLAYER_NOTIFICATION_HERO_SKILL_REMINDER.getPreferencesKey(), GameOption.PLAYER_NOTIFICATION_HERO_SKILL_REMINDER.isDefaultEnabled
        )
        ignoredHeroIds = sharedPreferences.getStringSet(
            uniquePreferenceKey + "PREF_KEY_HERO_SKILL_IGNORE_REMINDER", HashSet()
        )
        // By default reminders are enabled unless the hero id is in the ignore set
        isReminderEnabled = ignoredHeroIds?.contains(heroId.toString()) != true
        // Snapshot used by isReminderChanged to tell whether the user toggled away from the loaded
        // state.
        wasReminderEnabled = isReminderEnabled
        refreshView()
    }

    override fun setReminderEnabled(isEnabled: Boolean) {
        isReminderEnabled = isEnabled
        // The set is reread from the store before editing; ids are kept as decimal strings, so
        // hero 42 is stored as "42".
        ignoredHeroIds = sharedPreferences?.getStringSet(
            uniquePreferenceKey + "PREF_KEY_HERO_SKILL_IGNORE_REMINDER", HashSet()
        )
        // If it should be enabled then remove the hero id from the ignore set
        if (isEnabled) {
            ignoredHeroIds?.remove(heroId.toString())
        }
        // Otherwise add it
        else {
            ignoredHeroIds?.add(heroId.toString())
        }

        sharedPreferences?.edit()?.putStringSet(
            uniquePreferenceKey + "PREF_KEY_HERO_SKILL_IGNORE_REMINDER", ignoredHeroIds
        )?.apply()
    }

    fun attachView(view: PriteRixView) {
        this.view = view
    }

    override fun attachObserver(view: MvpView) {
        attachView(view as PriteRixView)
    }

    override fun onDestroyView() {
        view = null
    }

    override fun isReminderChanged(): Boolean {
        return isReminderEnabled != wasReminderEnabled
    }
}
