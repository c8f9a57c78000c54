package app.priterix

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.ext.PreferenceStore

/**
 * What the hero notification screen asks of its presenter.
 */
interface PriteRixPresenterContract : ViewLifecycle {

    fun loadPreferences(uniquePreferenceKey: String, sharedPreferences: PreferenceStore, heroId: Int)

    fun setReminderEnabled(isEnabled: Boolean)

    fun isReminderChanged(): Boolean
}
