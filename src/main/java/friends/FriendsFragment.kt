/*
 * Screen that lists invited friends and lets the user pick one, invite more, open requests, or
 * refresh and re-sort the list. Loading goes onLoadData or the refresh menu, then loadFriends,
 * then presenter.setData. The presenter answers through showFriends, which rebuilds the sections,
 * stores the sort order and invalidates the options menu. Picking a friend closes the screen with
 * that friend's id as the result.
 */
package friends

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import app.invite.InviteHeaderSection
import app.invite.FriendsInviteFragment
import app.listeners.FriendsRewardsFragment
import app.sections3.FriendsEmptySection
import app.sections3.FriendsListSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringKeys
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.InvitedFriends
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.BkInvitedFriend
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.alliance.sections.FriendsActionsSection

class FriendsFragment : BaseFragment<FriendsPresenterContract, FriendsView>(), FriendsView {

    /**
     * The sort order currently shown; showFriends sets it, and the menu code reads it to check the
     * active item and to ignore reselecting it.
     */
    private var sorting = InvitedFriends.Sorting.POINTS

    override fun getLogTag(): String {
        return "FriendsFragment"
    }

    override fun showFriends(friends: InvitedFriends,
                             alliance: OwnAlliance, currentSorting: InvitedFriends.Sorting) {
        // FriendsEmptySection is added only when there are no friends; otherwise null is passed in
        // its place, and the list section is added in both cases.
        contentHelper.setSections(
                InviteHeaderSection(),
                if (friends.isEmpty())
                    FriendsEmptySection()
                else null,
                FriendsListSection.createSection(friends, alliance) { this.onFriendSelected(it as BkInvitedFriend) },
                FriendsActionsSection.create(::onInviteNewFriend, ::onFriendRequests, ::onHelpRequested)
        )

        sorting = currentSorting
        // Invalidating the options menu asks the activity to rebuild it, so the menu can show the
        // sorting just stored.
        activity?.invalidateOptionsMenu()
    }

    private fun onFriendSelected(friend: com.dorrefen.bk.model.server.BkInvitedFriend) {
        val friendId = Intent()
                .putExtra("playerId", friend.friendId)
        // The result is RESULT_OK with the friend id stored under the extra "playerId".
        finishWithResult(Activity.RESULT_OK, friendId)
    }

    private fun onInviteNewFriend() {
        val builder = ModalActivity.IntentBuilder.from(this)
        startActivity(builder.build(FriendsInviteFragment::class.java))
    }

    private fun onFriendRequests() {
        val builder = ModalActivity.IntentBuilder.from(this)
        startActivity(builder.build(FriendsRewardsFragment::class.java))
    }

    private fun onHelpRequested() {
        showInfoMessage(948)
    }

    override fun createActions(): Array<MenuConfig?> {
        return arrayOf(
                MenuConfig(MenuResources.refresh) { this.onRefreshSelected(it) },
                MenuConfig(MenuResources.sorting, { this.onSortingSelected(it) }, { this.prepareMenu(it) })
        )
    }

    private fun onRefreshSelected(item: MenuItem): Boolean {
        // Returns true only for the refresh id, and only then reloads.
        if (item.itemId == MenuIds.action_refresh) {
            loadFriends()
            return true
        }
        return false
    }

    private fun onSortingSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Reselecting the active sort returns false. A menu id that fromMenuResource does not map
        // returns false. A missing presenter also returns false.
        if (itemId != sorting.menuResource) {
            // This local shadows the field; the field changes only later, when the presenter calls
            // back into showFriends.
            val sorting = InvitedFriends.Sorting.fromMenuResource(item.itemId) ?: return false
            presenter?.setSorting(sorting)
            return presenter != null
        }
        return false
    }

    private fun prepareMenu(menu: Menu) {
        // The hidden sort item is always hidden, and the item for the current sort is checked.
        menu.findItem(MenuIds.action_sort_hidden).isVisible = false
        menu.findItem(sorting.menuResource).isChecked = true
    }

    override fun onLoadData() {
        loadFriends()
    }

    override fun loadFriends() {
        // Nothing loads without a connected session; otherwise the presenter gets the session and
        // the player's alliance.
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let { s ->
                presenter?.setData(s.session, s.session.player.alliance2)
            }
        }
    }

    override fun createPresenter(): FriendsPresenterContract {
        return FriendsPresenter()
    }

    override fun createView(): FriendsView {
        return this
    }

    override fun getTitleResId(): Int {
        return StringKeys.friends
    }

    companion object
}
