package app.comment

import app.callback2.ActionCallback
import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.server.BkWelveRaInfo
import com.dorrefen.bk.model.server.DefaultValues

/**
 * Presenter of the comment screen of a bridge: it holds the saved and the edited text and sends
 * the edit to the server.
 */
interface CommentContract : ViewLifecycle, ActionCallback {
    fun initComment(defaultValues: DefaultValues, comment: String, changeTime: Long, playerId: Int, nick: String?, bgId: Int, pendingType: String?)

    fun appendDefaultText(currentComment: String)

    fun validateComment(currentComment: String)

    fun cancelEdit()

    fun updateComment(currentComment: String)

    fun toggleEdit()

    fun buildSupportInfo(): BkWelveRaInfo
}
