/*
 * Holds the free-upgrade queue-only flag and keeps it in a PreferenceStore under a key built from
 * a caller-given prefix. loadPreferences must run first: it stores the prefix and store, reads the
 * flag and rebuilds the view's sections. Until then, setQueueOnly changes only the in-memory
 * value.
 */
package ui.upgrade

import mvp.MvpView
import com.dorrefen.bk.ext.PreferenceStore

class MassUpgradePresenter : MassUpgradeContract {

    private var view: MassUpgradeView? = null

    private var sharedPreferences: PreferenceStore? = null
    private var uniqueKey: String? = null

    private var queueOnly: Boolean = false

    fun setView(aView: MassUpgradeView?) {
        view = aView
    }

    override fun attachObserver(view: MvpView?) {
        setView(view as MassUpgradeView?)
    }

    override fun onDestroyView() {
        view = null
    }

    override fun setQueueOnly(queueOnly: Boolean) {
        this.queueOnly = queueOnly

        // Key is prefix plus a fixed suffix, e.g. "abc" gives
        // "abcPREF_KEY_FREE_UPGRADE_QUEUE_ONLY".
        sharedPreferences?.edit()?.putBoolean(uniqueKey + "PREF_KEY_FREE_UPGRADE_QUEUE_ONLY", queueOnly)?.apply()
    }

    override fun loadPreferences(uniquePreferenceKey: String, sharedPreferences: PreferenceStore) {
        uniqueKey = uniquePreferenceKey
        this.sharedPreferences = sharedPreferences
        // Defaults to false when nothing is saved.
        this.queueOnly = sharedPreferences.getBoolean(uniquePreferenceKey + "PREF_KEY_FREE_UPGRADE_QUEUE_ONLY", false)
        updateView()
    }

    private fun updateView() {
        // Clears before adding so repeated loads do not stack sections, then shows the result.
        view?.clearSections()
        view?.addFreeUpgradeSection(queueOnly)
        view?.updateSections()
    }
}
