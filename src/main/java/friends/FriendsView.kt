package friends

import com.dorrefen.bk.model.InvitedFriends
import com.dorrefen.bk.model.alliance.OwnAlliance
import mvp.MvpView

/**
 * The friends screen as its presenter sees it.
 */
interface FriendsView : MvpView {

    fun showFriends(friends: InvitedFriends, alliance: OwnAlliance, currentSorting: InvitedFriends.Sorting)

    fun loadFriends()
}
