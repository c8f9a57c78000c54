package app.comment

import app.callback2.Action
import com.dorrefen.common.model.BkDeviceDate
import mvp.MvpView

/**
 * The comment screen: it shows the comment, read-only or in an edit section, and the dialogs of
 * the edit.
 */
interface CommentView : MvpView {
    fun showLoadingState()

    fun showError(message: String)

    fun showComment(comment: String, maxLength: Int, playerNick: String?, lastComment: BkDeviceDate?, editable: Boolean)

    fun showConfirmation(playerNick: String, okAction: Action)
}
