/*
 * Shows the mass upgrade filter as a list of sections that MassUpgradePresenter builds through
 * this view. When data loads, the presenter gets a preference key prefix and the preference store,
 * reads the saved queue-only flag and asks for sections to be cleared, added and shown. Ticking
 * the checkbox passes the new value back through applyFilter to the presenter, which saves it.
 */
package ui.upgrade

import app.support.StringKeys
import app.callback2.ResultCallback
import app.section.Section
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import java.util.LinkedList

class MassUpgradeFilterSelectionFragment : BaseFragment<MassUpgradeContract, MassUpgradeView>(),
        MassUpgradeView {

    private val sections = LinkedList<Section>()

    /**
     * Reading this property finishes the fragment with result code -1 each time, then returns
     * true.
     */
    override val isStandalone: Boolean
        get() {
            finishWithResultCode(-1)
            return true
        }

    override fun createPresenter(): MassUpgradeContract {
        return MassUpgradePresenter()
    }

    override fun createView(): MassUpgradeView? {
        return this
    }

    override fun getLogTag(): String {
        return "MassUpgradeFilterSelectionFragment"
    }

    /**
     * Restores user settings for mass upgrade filtering
     */
    override fun onLoadData() {
        // Loads only with a connected session and an existing presenter; otherwise nothing is
        // shown.
        if (FragmentUtils.isSessionConnected(session)) {
            val session = this.session
            if (session != null) {
                val presenter = this.presenter
                if (presenter != null) {
                    // The session prefix scopes the saved flag to that session.
                    val varID = session.session.prefix
                    val sharedPreferences = ResourceManager.getInstance().defaultPreferences
                    presenter.loadPreferences(varID, sharedPreferences)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return StringKeys.massUpgradeFilterLayout
    }

    override fun addFreeUpgradeSection(queueOnly: Boolean) {
        sections.add(FreeUpgradeQueueSection(queueOnly, ResultCallback<Boolean> { bb -> applyFilter(bb) }))
    }

    override fun updateSections() {
        // Copied to an array to pass as varargs.
        val sectionArray = sections.toTypedArray()
        contentHelper.setSections(*sectionArray)
    }

    override fun clearSections() {
        sections.clear()
    }

    /**
     * Passes the queue-only choice of the checkbox to the presenter.
     *
     * @param queueOnly true if only the upgrade queue is selected
     */
    private fun applyFilter(queueOnly: Boolean) {
        presenter?.setQueueOnly(queueOnly)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the sections so a new view starts from an empty list.
        clearSections()
    }

    companion object {

    }
}
