/*
 * Hosts the hero skill reminder screen as the view half of a presenter pair. On load it reads the
 * hero id and name from its arguments and asks the presenter to load preferences under the session
 * token. The presenter then clears, adds and commits rows through this view in that order.
 * Sections collect in a pending list and reach the screen only on commit.
 */
package app.priterix

import app.callback2.ResultCallback
import android.app.Activity
import android.os.Bundle
import app.section.Section
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import java.util.LinkedList

class PriteRixFragment
    : BaseFragment<PriteRixPresenterContract, PriteRixView>(),
    PriteRixView {

    // Checkbox toggles are forwarded to the presenter, which persists them.
    private val reminderCheckListener = ResultCallback<Boolean> { checked -> applyReminderChange(checked) }

    private var heroName: String = ""
    private val pendingRows = LinkedList<Section>()

    private fun applyReminderChange(checked: Boolean) {
        presenter?.setReminderEnabled(checked)
    }

    // When the presenter reports that the reminder differs from its loaded value, the activity
    // result is set to OK before deferring to the base behaviour.
    override val isStandalone: Boolean get() {
        return if (presenter?.isReminderChanged() == true) {
            activity?.setResult(Activity.RESULT_OK)
            super.isStandalone
        } else {
            super.isStandalone
        }
    }

    override fun createView(): PriteRixView = this

    override fun getLogTag(): String = "PriteRixFragment"

    override fun createPresenter(): PriteRixPresenterContract = PriteRixPresenter()

    override fun onLoadData() {
        val arguments = arguments
        // Loading needs a connected session and arguments; otherwise nothing is requested and no
        // rows appear.
        if (FragmentUtils.isSessionConnected(this@PriteRixFragment.session) && arguments != null) {
            val heroId = arguments.getInt(KEY_PLAYER_HERO_ID)
            heroName = arguments.getString(KEY_HERO_NAME, "")
            val session = this@PriteRixFragment.session ?: return
            presenter?.loadPreferences(session.session.token, ResourceManager.getInstance().defaultPreferences, heroId)
        }
    }

    override fun addReminderRow(isReminderEnabled: Boolean, isReminderVisible: Boolean) {
        pendingRows.add(
            LordsNotificationsSection(
                isReminderEnabled,
                isReminderVisible,
                reminderCheckListener
            )
        )
    }

    override fun commitRows() {
        contentHelper.setSections(*pendingRows.toTypedArray())
    }

    fun getHeroName(): String = heroName

    override fun clearRows() {
        pendingRows.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearRows()
    }

    companion object {

        private const val KEY_PLAYER_HERO_ID = "ARG_PLAYER_HERO_ID"
        private const val KEY_HERO_NAME = "ARG_HERO_NAME"

        /**
         * Builds the argument bundle holding the two keys that onLoadData reads.
         */
        fun newInstance(playerHeroId: Int, heroName: String): Bundle {
            val arguments = Bundle(2)
            arguments.putInt(KEY_PLAYER_HERO_ID, playerHeroId)
            arguments.putString(KEY_HERO_NAME, heroName)
            return arguments
        }
    }
}
