package friends

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.model.InvitedFriends
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.alliance.OwnAlliance

/**
 * What the friends screen asks of its presenter.
 */
interface FriendsPresenterContract : ViewLifecycle {

    fun setSorting(sorting: InvitedFriends.Sorting)

    fun setData(session: Session, alliance: OwnAlliance)
}
