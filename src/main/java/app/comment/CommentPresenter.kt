/*
 * Keeps the state of one welveRa comment and drives a CommentView through viewing, editing and
 * saving it. commentText holds the last saved text while currentText holds the text being edited,
 * and updateView pushes currentText with the length limit, nick, date and edit flag. Saving goes
 * through sendComment to service.copyBridge with the last known change time, and the reply lands
 * in onBridgeLoaded. A reply saying the comment was already edited asks the user to confirm, and
 * resendComment then sends currentText again with the server's change date. onResult should supply
 * the net handler factory before any send, since it is passed to copyBridge as stored.
 */
package app.comment

import app.callback2.Action
import app.errors.ClipboardHistory
import com.dorrefen.bk.model.GameSession2
import app.net.parse.RxNetHandlerFactory
import app.welvera.WelveRaApi
import app.welvera.WelveRaNetworkApi
import mvp.MvpView
import com.dorrefen.bk.model.server.BkServerWelveRa
import com.dorrefen.bk.model.server.BkWelveRaInfo
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.common.model.BkDeviceDate
import com.dorrefen.bk.util.collections.ArrayUtils

class CommentPresenter : CommentContract {
    private var view: CommentView? = null
    private val service: WelveRaApi
    /**
     * Current RxNetHandlerFactory instance to execute async operations.
     */
    private var netHandlerFactory: RxNetHandlerFactory? = null
    /**
     * Max allowed comment length.
     */
    private var defaultLength: Int = 0
    /**
     * Used to indicate whether presenter is in edit mode or not.
     */
    private var editMode: Boolean = false
    /**
     * Player nick, comment is related to.
     */
    private var playerNick: String? = null
    /**
     * Last saved comment text; cancelEdit and buildSupportInfo read this, not currentText.
     */
    private var commentText: String
    /**
     * Current comment text being edited.
     */
    private var currentText: String
    /**
     * The change date of the comment.
     */
    private var changeDate: BkDeviceDate? = null
    /**
     * Id of player, comment is related to.
     */
    private var playerId: Int = 0
    /**
     * The commented support bridge id.
     */
    private var welveRaId: Int = 0
    /**
     * Change timestamp of the comment, -1 if unknown.
     */
    private var changeTime: Long
    /**
     * Passed to copyBridge unchanged on every send.
     */
    private var pendingType: String? = null

    /**
     * -1 marks the change time and ids as unknown until initComment or a server reply sets them.
     */
    init {
        this.service = WelveRaNetworkApi()
        this.commentText = ""
        this.currentText = ""
        this.changeTime = -1L
        this.playerId = -1
        this.welveRaId = -1
    }

    override fun initComment(defaultValues: DefaultValues, comment: String, changeTime: Long, playerId: Int, nick: String?, bgId: Int, pendingType: String?) {
        this.defaultLength = defaultValues.welveRaCommentLength
        this.commentText = comment
        this.currentText = comment
        this.changeTime = changeTime
        // A change time of -1 leaves changeDate null, so the view gets no date.
        changeDate = if (changeTime != -1L) BkDeviceDate.fromMillisAdjusted(changeTime, GameSession2.getInstance()) else null
        this.playerId = playerId
        this.playerNick = nick
        welveRaId = bgId
        this.pendingType = pendingType
        updateView()
    }

    /**
     * Appends the first clipboard history entry to the given text, e.g. "abc" plus entry "xyz"
     * gives "abcxyz"; with no entry nothing changes and the view is not refreshed.
     */
    override fun appendDefaultText(currentComment: String) {
        val clipboard = ClipboardHistory.getEntries()
        val clipboardItem = ArrayUtils.firstOrNull(clipboard)
        if (clipboardItem != null) {
            currentText = currentComment + clipboardItem
            updateView()
        }
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun attachObserver(view: MvpView?) {
        setView(view as CommentView?)
    }

    fun setView(aView: CommentView?) {
        view = aView
    }

    override fun onDestroyView() {
        view = null
    }

    override fun validateComment(currentComment: String) {
        // Stores the text in clipboard history and passes a callback that refreshes the view.
        ClipboardHistory.addEntry(currentComment) { handleCancelled(this) }
    }

    override fun cancelEdit() {
        // Flips editMode rather than clearing it, and drops unsaved edits by restoring the saved
        // text.
        editMode = !editMode
        currentText = commentText
        updateView()
    }

    override fun updateComment(currentComment: String) {
        // Sends the last known change time along with the text; a reply of "comment already
        // edited" leads to the confirmation path in onBridgeLoaded.
        sendComment(currentComment, changeTime)
    }

    override fun toggleEdit() {
        editMode = !editMode
        updateView()
    }

    fun updateView() {
        view?.showComment(currentText, defaultLength, playerNick, changeDate, editMode)
    }

    /**
     * Handles the server response to a comment update.
     *
     * @param bridge object providing support bridge information.
     */
    private fun onBridgeLoaded(bridge: BkServerWelveRa) {
        val requestInfo = bridge.requestInformation
        val message = requestInfo?.message
        val info = bridge.welveRaInfo
        // Exact string match on the server message.
        if (message == "comment already edited") {
            val nick = requestInfo?.commentPlayerNick ?: ""
            val action = Action { resendComment(bridge, this@CommentPresenter) }
            // Confirming runs resendComment with this reply.
            view?.showConfirmation(nick, action)
        }
        else if (message != null) {
            view?.showError(message)
        } else {
            // A null text from the server is stored as an empty string.
            commentText = if (info.commentText != null) info.commentText else ""
            currentText = commentText
            changeTime = info.commentChangeDate
            changeDate = if (changeTime != -1L) BkDeviceDate.fromMillisAdjusted(changeTime, GameSession2.getInstance()) else null
            playerId = info.commentPlayerId
            playerNick = info.commentPlayerNick
            // Flips edit mode and refreshes the view with the saved values.
            toggleEdit()
        }
    }

    /**
     * Built from the saved state, so unsaved edits in currentText are left out.
     */
    override fun buildSupportInfo(): BkWelveRaInfo {
        val info = BkWelveRaInfo()
        info.commentText = commentText
        info.commentChangeDate = changeTime
        info.commentPlayerId = playerId
        info.commentPlayerNick = playerNick
        return info
    }

    /**
     * Used to send new comment to the server.
     *
     * @param newText    updated comment text.
     * @param oldChangeTs old change timestamp.
     */
    private fun sendComment(newText: String, oldChangeTs: Long) {
        // currentText is set first, so resendComment sends this same text again.
        currentText = newText
        service.copyBridge(netHandlerFactory, newText, oldChangeTs, welveRaId, pendingType, { handleBridgeLoaded(this, it as BkServerWelveRa) },
            { e -> handleError(this, e as Throwable) })
    }

    companion object {

        /**
         * Error handler method.
         *
         * @param presenter holder of error.
         * @param error     the request error.
         */
        private fun handleError(presenter: CommentPresenter, error: Throwable) {
            // Falls back to toString when the error has no message.
            presenter.view?.showError(error.message ?: error.toString())
        }

        /**
         * Cancel callback.
         *
         * @param presenter the presenter.
         */
        private fun handleCancelled(presenter: CommentPresenter) {
            presenter.updateView()
        }

        private fun handleBridgeLoaded(presenter: CommentPresenter, bridge: BkServerWelveRa) {
            presenter.onBridgeLoaded(bridge)
        }

        private fun resendComment(bridge: BkServerWelveRa, presenter: CommentPresenter) {
            // Uses the server's change date so the resend carries the newer timestamp; without
            // request information it sends -1.
            val changeDate = if (bridge.requestInformation != null) bridge.requestInformation.welveRaChangeDate else -1L
           presenter.sendComment(presenter.currentText, changeDate)
        }
    }
}
