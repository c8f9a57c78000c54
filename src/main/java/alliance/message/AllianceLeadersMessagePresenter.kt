/*
 * Sends one message to the leaders of a single alliance. loadTargets resolves the alliance from
 * the first target id, stores its leader ids and asks the view to show the alliance name. onResult
 * stores the network handler factory. submit sends only once both the handler factory and the
 * leader ids are present, and closes the view with a result when the send completes. The view is
 * held only between attachObserver and onDestroyView.
 */
package alliance.message

import app.discussion.DiscussionRequests
import app.discussion.DisposableContainer
import app.forum.compose.CreateMessageContract
import app.forum.compose.CreateMessageView
import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.alliance.Alliance

class AllianceLeadersMessagePresenter : CreateMessageContract {
    private val messageSender: DisposableContainer = DiscussionRequests()
    private var view : CreateMessageView? = null
    private var handlerFactory: RxNetHandlerFactory? = null
    private var alliance: Alliance? = null
    private var memberIds : IntArray? = null


    private fun onSendComplete() {
        view?.closeWithResult()
    }

    override fun onResult(handlerFactory: RxNetHandlerFactory) {
        this.handlerFactory = handlerFactory
    }

    override fun submit(title: String, content: String) {
        // Copying the mutable fields into locals lets the null checks smart-cast them for the
        // call.
        val handlerFactory = handlerFactory
        val memberIds = memberIds
        if (handlerFactory != null && memberIds != null) {
            messageSender.fetchForIds(handlerFactory, memberIds, title, content) { onSendComplete() }
        }
    }

    override fun loadTargets(database: Database, targetIds: IntArray?) {
        // Only the first id is used. A null or empty array leaves alliance and memberIds null, so
        // the view gets a null name and submit sends nothing.
        alliance = targetIds
                ?.getOrNull(0)
                ?.let { database.getAlliance(it) }

        memberIds = alliance?.getLeaderIds()

        updateView()
    }

    private fun updateView() {
        view?.showTextInput(alliance?.getName())
    }


    override fun attachObserver(view: MvpView?) {
        this.view = view as CreateMessageView?
    }

    override fun onDestroyView() {
        view = null
    }


}
