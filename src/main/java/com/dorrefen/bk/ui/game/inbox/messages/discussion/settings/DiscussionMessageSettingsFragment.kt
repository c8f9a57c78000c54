/*
 * A settings screen for a single discussion. Its id travels in the argument bundle built by
 * create, and once a game session is available the fragment initializes the presenter with the
 * default preferences, the session and that id. The presenter later calls addNotificationsSection,
 * which appends a notification switch row whose toggle is forwarded to setBusy.
 */
package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings

import android.os.Bundle
import com.dorrefen.bk.ext.ResourceManager
import app.support.StringIds
import app.contract.BaseSettingsFragment
import app.contract.NotificationSwitchRow

class DiscussionMessageSettingsFragment : BaseSettingsFragment<SettingsPresenterContract, SettingsViewContract>(),
    SettingsViewContract {

    override fun createPresenter() = DiscussionMessageSettingsPresenter(schedulerProvider)

    override fun getViewContract() = this

    /**
     * Initialization is skipped if either the session or the discussion id is missing, for example
     * when the fragment was not built through create.
     */
    override fun onSessionAvailable() {
        val session = gameSession?.session
        val discussionId = arguments?.getString(KEY_DISCUSSION_ID)
        if (session != null && discussionId != null) {
            (presenter as? SettingsPresenterContract)?.let {
                it.initialize(
                    ResourceManager.getInstance().defaultPreferences,
                    session,
                    discussionId
                )
            }
        }
    }

    override fun addNotificationsSection(
        enabled: Boolean, pushEnabled: Boolean
    ) {
        settingRows().add(
            NotificationSwitchRow(
                StringIds.notifications,
                enabled, pushEnabled,
                { (presenter as? SettingsPresenterContract)?.setBusy(it) }
            )
        )
    }

    override fun getLogTag() = "DiscussionMessageSettingsFragment"

    override fun getContentType() = 2

    companion object {

        private const val KEY_DISCUSSION_ID = "discussionId"

        @JvmStatic
        fun create(discussionId: String) = DiscussionMessageSettingsFragment().apply {
            arguments = Bundle(1).apply {
                putString(KEY_DISCUSSION_ID, discussionId)
            }
        }
    }

}
