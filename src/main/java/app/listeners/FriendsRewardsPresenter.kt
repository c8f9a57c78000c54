/*
 * Holds the friend-rewards list and pushes it to an attached ItemsListener. A refresh only starts
 * after onResult has supplied a network handler factory. Each response is converted into
 * FriendInvite entries that replace the previous ones, and the view is then notified. The sort
 * flag never reorders the stored list: notifyView hands over either the list itself or a reversed
 * copy.
 */
package app.listeners

import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import friendinvite.FriendInvite
import com.dorrefen.bk.model.server.BkFriendInviteYield
import com.dorrefen.bk.model.server.BkServerFriendsRewards
import com.dorrefen.bk.model.server.BkServerFriendsRewardsData

class FriendsRewardsPresenter : RefreshListener {
    private var netHandlerFactory: RxNetHandlerFactory? = null

    private var rewardsRequest: ActionListener = NetworkRewardsRequest()
    private var view: ItemsListener? = null
    private var ascending = true
    private val entries = ArrayList<FriendInvite>()

    private fun loadRewards() {
        if (netHandlerFactory != null) {
            rewardsRequest.onAction(netHandlerFactory!!) { this.onRewardsLoaded(it as BkServerFriendsRewards) }
        }
    }

    private fun onRewardsLoaded(rewards: BkServerFriendsRewards) {
        val data: BkServerFriendsRewardsData? = rewards.data

        buildEntries(data?.friendInviteYield)

        notifyView()
    }

    private fun buildEntries(models: Array<BkFriendInviteYield>?): List<FriendInvite> {
        // Clearing first means a response with no yield array leaves an empty list instead of
        // stale entries.
        entries.clear()
        if (models != null) {
            for (model in models) {
                entries.add(FriendInvite(model))
            }
        }
        return entries
    }

    /**
     * Only stores the factory; it does not start a load by itself.
     */
    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        if (this.netHandlerFactory !== netHandlerFactory) {
            this.netHandlerFactory = netHandlerFactory
        }
    }

    override fun onRefresh() {
        loadRewards()
    }

    override fun toggleSortOrder() {
        ascending = !ascending
        notifyView()
    }

    private fun notifyView() {
        if (view != null) {
            view!!.setItems(if (ascending) entries else entries.reversed())
        }
    }

    override fun attachObserver(mvpView: MvpView) {
        attachView(mvpView as ItemsListener)
    }

    fun attachView(listener: ItemsListener) {
        view = listener
    }

    /**
     * Dropping the view means later responses and sort toggles are ignored until a view is
     * attached again.
     */
    override fun onDestroyView() {
        view = null
    }
}
