/*
 * Presenter that holds the invited-friends list, sorts it and pushes it to the attached view.
 * setData has to run before setSorting can notify, because notifyView reads the lateinit alliance
 * and currentSorting. Without an attached view, setSorting changes nothing.
 */
package friends

import mvp.MvpView
import com.dorrefen.bk.model.InvitedFriends
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.OwnAlliance

class FriendsPresenter : FriendsPresenterContract {

    private var view: FriendsView? = null
    private var friends: InvitedFriends
    private lateinit var alliance: OwnAlliance
    private lateinit var currentSorting: InvitedFriends.Sorting

    init {
        friends = InvitedFriends()
    }

    override fun setSorting(sorting: InvitedFriends.Sorting) {
        // With no view attached, the sort is neither applied nor saved.
        if (view != null) {
            friends = friends.sortedBy(sorting)
            this.currentSorting = sorting
            InvitedFriends.saveSorting(sorting)
            notifyView()
        }
    }

    override fun setData(session: Session, alliance: OwnAlliance) {
        this.alliance = alliance

        currentSorting = InvitedFriends.sorting

        val newFriends = session.database.invitedFriends
        // The new data replaces the old list, which is then sorted by the saved order that
        // InvitedFriends.sorting returns.
        friends = friends.replaceAll(newFriends)
        friends = friends.sortedBy(currentSorting)
        notifyView()
    }

    override fun onDestroyView() {
        // Clears the held list and detaches the view, so later sort calls are ignored.
        friends.clear()
        view = null
    }

    private fun notifyView() {
        val v = view
        v?.showFriends(friends, alliance, currentSorting)
    }

    fun setView(view: FriendsView?) {
        this.view = view
    }

    override fun attachObserver(view: MvpView?) {
        setView(view as FriendsView?)
    }
}
