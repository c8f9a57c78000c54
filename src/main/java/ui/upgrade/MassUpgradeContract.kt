package ui.upgrade

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.ext.PreferenceStore

/**
 * What the mass upgrade filter screen asks of its presenter.
 */
interface MassUpgradeContract : ViewLifecycle {

    fun setQueueOnly(queueOnly: Boolean)

    fun loadPreferences(uniquePreferenceKey: String, sharedPreferences: PreferenceStore)
}
