/*
 * Hosts the recall settings screen and serves as the ResourceView for a
 * RecallSettingsPresenterImpl. onLoadData hands the game data and the session to the presenter.
 * The presenter then calls back clearSections, the two add methods and showSections to build the
 * list. A choice in either section goes to the presenter's showTab, which saves the mode and calls
 * closeWithResult.
 */
package app.view

import android.content.Intent
import app.support.StringKeys
import app.section.Section
import app.ui.base.BaseFragment
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2

class RecallSettingsFragment : BaseFragment<HabitatView, ResourceView>(), ResourceView {

    /**
     * Sections collect here between clearSections and showSections; the order in which they are
     * added is the order they are shown.
     */
    private val sections = ArrayList<Section>()

    override fun getLogTag(): String {
        return "RecallUnitsSettingsFragment"
    }

    override fun getTitleResId(): Int {
        return StringKeys.recallUnitsSettingsTitle
    }

    override fun createPresenter(): HabitatView {
        return RecallSettingsPresenterImpl()
    }

    override fun createView(): ResourceView {
        return this
    }

    override fun addRecallUnitsSection(selectedMode: Int) {
        sections.add(RecallUnitsSettingsSection.create(selectedMode) {onRecallUnitsSelected(it)})
    }


    /**
     * The non-null assertion throws if a section ever reports null; both sections shown here pass
     * only 0, 1 or 2.
     */
    private fun onRecallUnitsSelected(recalledUnitMode: Int?) {
        (presenter as HabitatView?)?.showTab(recalledUnitMode!!)
    }

    override fun clearSections() {
        sections.clear()
    }

    override fun showSections() {
        // The list is copied into an array and spread, so setSections receives the sections in the
        // order they were added.
        this.contentHelper.setSections(*sections.toTypedArray())
    }

    override fun closeWithResult() {
        val intent = Intent()
        // -1 is the value of Android's Activity.RESULT_OK; the intent carries no extras.
        finishWithResult(-1, intent)
    }

    override fun addRecallLordsSection(hasRecallableLords: Boolean, selectedMode: Int) {
        sections.add(
            RecallLordsSettingSection(hasRecallableLords, selectedMode) {onRecallLordsSelected(it)})
    }

    private fun onRecallLordsSelected(integer: Int?) {
        (presenter as HabitatView?)?.showTab(integer!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the list after the view is destroyed keeps old sections from being added again
        // when the view is rebuilt.
        clearSections()
    }

    override fun onLoadData() {
        // With no session the presenter is never called, so no sections are built or shown.
        val currentGameSession = session ?: return
        (presenter as HabitatView?)?.showHabitatDetails(
            GameSession2.getInstance().defaultValues,
            GameSession2.getInstance().gameState,
            currentGameSession.session,
            ResourceManager.getInstance().defaultPreferences
        )
    }

    companion object {
    }
}
