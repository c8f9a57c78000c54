/*
 * Shows a single comment, switching between a read-only section and an editable
 * EditCommentSection. The presenter drives the screen: onLoadData hands the Bundle arguments to
 * initComment, and the presenter calls back showComment, showError, showConfirmation and
 * showLoadingState. The editing flag, set from showComment's editable value, decides the toolbar
 * save menu, the FAB icon and action, and what back does. When leaving outside edit mode, the
 * presenter's info is packed into a result Intent; createArguments and parseResult let the calling
 * screen build the arguments and read that result with the same keys.
 */
package app.comment

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import app.sections3.WelveRaCommentSection
import app.support.DrawableIds
import app.support.LayoutIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.BkWelveRaInfo
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import com.dorrefen.common.model.BkDeviceDate
import app.log.Logger

/**
 * Support bridge comment fragment that allows copying and editing a comment.
 */
class WelveRaCommentFragment : BaseFragment<CommentPresenter, CommentView>(), CommentView {

    /**
     * Kept so save and clear can reach the current text; released in onDestroy.
     */
    private var commentSection: EditCommentSection? = null
    /**
     * Read by createMenuAction, which is why setEditing updates the toolbar after changing it.
     */
    private var editing = false

    override fun getLogTag(): String = "WelveRaCommentFragment"

    override fun createPresenter(): CommentPresenter = CommentPresenter()

    override fun createView(): CommentView = this

    override fun getLayoutId(): Int = LayoutIds.recycler_content

    override fun createMenuAction(): MenuConfig? {
        // Save appears only while editing; null means no menu.
        return if (editing) MenuConfig(MenuResources.saveMenu) { onMenuItemSelected(it) } else null
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == MenuIds.save) {
            presenter?.let {
                // Without a section an empty string is saved.
                val text = commentSection?.text ?: ""
                it.updateComment(text)
            }
            true
        } else false
    }

    private fun setEditing(editing: Boolean) {
        this.editing = editing
        updateToolbar()
        // While editing the FAB clears the text; otherwise it asks the presenter to toggle edit
        // mode.
        val iconResId = if (editing) DrawableIds.icClear else DrawableIds.icEdit
        val labelResId = if (editing) StringIds.clear else StringIds.edit
        val action = if (editing) {
            Action { clearComment(this) }
        } else {
            Action { onDeleteConfirmed(this) }
        }
        // 2 is the FAB id that onSetupModalRecyclerView adds.
        contentHelper.setFab(2, iconResId, getString(labelResId), action)
    }

    override fun onBackPressed(): Boolean {
        // While editing, back cancels the edit and is consumed instead of leaving the screen.
        return if (editing) {
            presenter?.cancelEdit()
            true
        } else {
            val supportInfo = presenter?.buildSupportInfo()
            // -1 is Activity.RESULT_OK; with no presenter, buildIntent receives null and puts null
            // extras.
            activity?.setResult(-1, buildIntent(supportInfo))
            super.onBackPressed()
        }
    }

    private fun clearComment(bridgeCommentFragment: WelveRaCommentFragment) {
        commentSection?.clearText()
    }

    private fun onDeleteConfirmed(bridgeCommentFragment: WelveRaCommentFragment) {
        presenter?.toggleEdit()
    }

    private fun onCommentChanged(comment: String?) {
        // Wired to the section's copy menu item; a null comment throws here.
        presenter?.validateComment(comment!!)
    }

    private fun onCommentSaved(comment: String?) {
        // Wired to the section's paste menu item with the current text.
        presenter?.appendDefaultText(comment!!)
    }

    /**
     * The dialog and button values are ignored; only the action given to showConfirmation runs.
     */
    private fun runOkAction(action: Action, dialog: DialogInterface, which: Int) {
        action.call()
    }

    override fun onSetupModalRecyclerView(container: ViewGroup, inflater: LayoutInflater) {
        super.onSetupModalRecyclerView(container, inflater)
        try {
            // Id 2 matches the id setEditing uses; any exception is logged and the screen
            // continues without the FAB.
            contentHelper.addFab(FabContent(2, null, 0, inflater, container))
            contentHelper.setVisibleAt(2, true)
        } catch (e: Exception) {
            Logger.tag("WelveRaCommentFragment").error(e)
        }
    }

    override fun onLoadData() {
        val arguments = arguments
        // Missing arguments fall back to an empty comment and -1 for the timestamp and ids, while
        // nick and bridge key may stay null.
        val commentText = arguments?.getString("comment", "") ?: ""
        val commentChangeDate = arguments?.getLong("commentChangeTimestamp", -1L) ?: -1L
        val commentPlayerId = arguments?.getInt("commentPlayerId", -1) ?: -1
        val commentPlayerNick = arguments?.getString("commentPlayerNick")
        val habitatId = arguments?.getInt("habitatId", -1) ?: -1
        val bridgeKey = arguments?.getString("bridgeKey")
        presenter?.initComment(GameSession2.getInstance().defaultValues, commentText, commentChangeDate, commentPlayerId, commentPlayerNick, habitatId, bridgeKey)
    }

    override fun showLoadingState() {
        showLoading(ResourceManager.getInstance().getStringFromContext(context, StringIds.loading))
    }

    /**
     * Tells the player that the comment is loading, as a short note over the screen.
     */
    private fun showLoading(message: String) {
        showSnackbarText(message)
    }

    override fun showError(message: String) {
        activity?.let {
            AlertDialogFactory.Builder()
                .setCancelable(true)
                .setMessageText(message)
                .setPositiveButtonResId(StringIds.ok)
                .create(it)
                .show()
        }
    }

    override fun showComment(comment: String, maxLength: Int, playerNick: String?, lastComment: BkDeviceDate?, editable: Boolean) {
        // A new section is created on each call, replacing the stored reference.
        val section = EditCommentSection(comment, maxLength, ResultCallback(this::onCommentChanged), ResultCallback(this::onCommentSaved))
        commentSection = section
        if (editable) {
            contentHelper.setSections(section)
        } else {
            // The header is formatted from the comment length and the limit, e.g. 12 and 200 for a
            // 12-character comment with maxLength 200.
            val header = ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.commentLengthFormat, comment.length, maxLength)
            contentHelper.setSections(WelveRaCommentSection(header, comment, playerNick, lastComment))
        }
        // Called after the sections are set so the menu and FAB match the shown mode.
        setEditing(editable)
    }

    override fun showConfirmation(playerNick: String, okAction: Action) {
        activity?.let {
            val message = getString(StringIds.commentConfirmation, playerNick)
            // OK runs okAction; the neutral cancel button only closes the dialog.
            val listener = DialogInterface.OnClickListener { dialog, which -> runOkAction(okAction, dialog, which) }
            AlertDialogFactory.Builder()
                .setCancelable(true)
                .setMessageText(message)
                .setPositiveButton(StringIds.ok, listener)
                .setNeutralButtonResId(StringIds.cancel)
                .create(it)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        commentSection = null
    }

    companion object {
        @JvmStatic
        fun createArguments(text: String?, changeTimestamp: Long, playerId: Int, playerNick: String?, bridgeKey: String?, habitatId: Int): Bundle {
            return buildArguments(text, changeTimestamp, playerId, playerNick, bridgeKey, habitatId)
        }

        @JvmStatic
        fun parseResult(data: Intent): BkWelveRaInfo {
            return parseArguments(data)
        }

        /**
         * Only four fields are returned; bridge key and habitat id are not part of the result.
         */
        private fun buildIntent(info: BkWelveRaInfo?): Intent {
            val intent = Intent()
            intent.putExtra("comment", info?.commentText)
            intent.putExtra("commentChangeTimestamp", info?.commentChangeDate)
            intent.putExtra("commentPlayerId", info?.commentPlayerId)
            intent.putExtra("commentPlayerNick", info?.commentPlayerNick)
            return intent
        }

        private fun buildArguments(text: String?, changeTimestamp: Long, playerId: Int, playerNick: String?, bridgeKey: String?, habitatId: Int): Bundle {
            // Capacity 6 matches the six keys put below.
            val args = Bundle(6)
            args.putString("comment", text ?: "")
            args.putLong("commentChangeTimestamp", changeTimestamp)
            args.putInt("commentPlayerId", playerId)
            args.putString("commentPlayerNick", playerNick)
            args.putInt("habitatId", habitatId)
            args.putString("bridgeKey", bridgeKey)
            return args
        }

        private fun parseArguments(intent: Intent): BkWelveRaInfo {
            val info = BkWelveRaInfo()
            info.commentText = intent.getStringExtra("comment")
            // Missing values read as 0 here, unlike the -1 defaults used in onLoadData.
            info.commentChangeDate = intent.getLongExtra("commentChangeTimestamp", 0L)
            info.commentPlayerId = intent.getIntExtra("commentPlayerId", 0)
            info.commentPlayerNick = intent.getStringExtra("commentPlayerNick")
            return info
        }
    }
}
