/*
 * Shows a rename form for one alliance forum thread and returns the new title to the caller. The
 * thread id comes from the arguments built by createArgs, and onLoadData passes it to the
 * presenter. The presenter calls back showNameError with the current title, which puts an editable
 * section on screen. The rename button hands the typed topic to the presenter, whose success
 * callback showDescriptionError ends the screen with the new title.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.forum.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.support.DrawableIds
import app.support.StringIds
import app.forum.compose.CreateForumThreadSection

class ForumThreadSettingsFragment : BaseFragment<ForumSettingsView, ForumSettingsInputView>(), ForumSettingsInputView {

    /**
     * Stays null until showNameError runs, so a button tap before the title has loaded shows the
     * empty-title message.
     */
    private var renameDialog: CreateForumThreadSection? = null

    override fun getTitleResId(): Int = StringIds.forumThreadSettingsTitle

    override fun getLogTag(): String = "ForumThreadSettingsFragment"

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // slot 2 holds the rename button
        contentHelper.addFab(FabContent(
                2,
                ::submitTitle,
                DrawableIds.renameFabIcon,
                inflater,
                fabContainer
        ))
    }

    override fun onLoadData() {
        val gameSession = session?.session
        val action = arguments?.getString("threadId")
        // Nothing loads, and no section ever appears, unless the session is connected and both the
        // game session and the thread id argument are present.
        if (FragmentUtils.isSessionConnected(session) && gameSession != null && action != null) {
            presenter?.showForumTitle(gameSession.database, action)
        }
    }

    override fun createPresenter(): ForumSettingsView {
        val actions = schedulerProvider
        return ForumThreadSettingsPresenter(actions)
    }

    override fun createView(): ForumSettingsInputView = this

    override fun showNameError(previousTitle: String) {
        // Index 2 is the fab slot used in onSetupModalRecyclerView. Both numbers must stay in step or
        // the wrong button is toggled.
        this.renameDialog = CreateForumThreadSection(previousTitle) { waiting ->
            contentHelper.setVisibleAt(
                    2,
                    waiting
            )
        }
        // Each call builds a fresh section and replaces the content with it, so text typed into an
        // earlier section is lost.
        renameDialog?.let { contentHelper.setSections(it) }
    }

    private fun submitTitle() {
        val commitText = renameDialog?.topic
        // A null or zero-length topic shows a snackbar and sends no request. Whitespace such as "
        // " still passes, because TextUtils.isEmpty only checks the length.
        if (commitText != null && !TextUtils.isEmpty(commitText)) {
            presenter?.showForumDescription(commitText)
        } else {
            showSnackbarText(getString(StringIds.emptyTitleError))
        }
    }

    /**
     * Ends the screen with RESULT_OK and puts the submitted title in the result under
     * "new_thread_title".
     */
    override fun showDescriptionError(newTitle: String) {
        val data = Intent()
        data.putExtra("new_thread_title", newTitle)
        finishWithResult(Activity.RESULT_OK, data)
    }

    companion object {

        @JvmStatic
        fun createArgs(threadId: String): Bundle {
            // The key "threadId" must match the one onLoadData reads, or nothing loads.
            val bundle = Bundle(1)
            bundle.putString("threadId", threadId)
            return bundle
        }

    }
}
