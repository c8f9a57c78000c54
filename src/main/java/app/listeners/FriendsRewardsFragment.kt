/*
 * Screen that lists friend-invite rewards. It creates a FriendsRewardsPresenter, asks it to
 * refresh when data loads, and receives the resulting list back through setItems, acting as its
 * own ItemsListener view. The menu either toggles section display or flips the presenter's sort
 * order, which pushes the list again. Each render puts an info section first, whose action opens
 * the invite screen in a modal activity, followed by one list section per invite.
 */
package app.listeners

import android.view.MenuItem
import app.section.Section
import app.sections3.FriendsRewardInfoSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.MenuConfig
import friendinvite.FriendInvite
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.game.alliance.sections.FriendsRewardsListSection
import java.util.LinkedList
import formatting.NameFormatter
import app.invite.FriendsInviteFragment
import com.dorrefen.bk.ui.ModalActivity

class FriendsRewardsFragment : BaseFragment<RefreshListener, ItemsListener>(), ItemsListener {

    override fun createView(): ItemsListener {
        return this
    }

    override fun createPresenter(): RefreshListener {
        return FriendsRewardsPresenter()
    }

    override fun getTitleResId(): Int {
        return StringIds.friendsRewards
    }

    /**
     * Loading goes entirely through the presenter; if none is attached, the refresh is skipped.
     */
    override fun onLoadData() {
        val refresh = presenter as RefreshListener?
        refresh?.onRefresh()
    }

    override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.friendsRewards) { item -> this.onRewardsMenuItemSelected(item) }
    }

    private fun onRewardsMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MenuIds.toggleSections) {
            contentHelper.toggleSections()
        } else if (item.itemId == MenuIds.sortOrder) {
            val refresh = presenter as RefreshListener?
            refresh?.toggleSortOrder()
        } else {
            return false
        }
        // Unknown items return false so the menu can pass them on; a handled item reports true
        // only while a presenter is set.
        return presenter != null
    }

    override fun getLogTag(): String {
        return "FriendsRewardsFragment"
    }

    private fun showFriendInviteDialog() {
        // The request code is passed to startActivityForResult so the modal's result can be
        // matched to this call.
        startActivityForResult(ModalActivity.IntentBuilder.from(this).build(FriendsInviteFragment::class.java), FRIENDINVITE_REQUESTCODE)
    }

    override fun setItems(friendInviteYieldList: List<*>) {
        val sections = LinkedList<Section>()
        sections.add(FriendsRewardInfoSection { this.showFriendInviteDialog() })
        val resourceManager = ResourceManager.getInstance()
        // The cast relies on the presenter delivering only FriendInvite elements; a null ids list
        // is spread as no format arguments at all.
        for (invite in friendInviteYieldList as List<FriendInvite>) {
            val amount = NameFormatter.format(invite.clientName)
            val description = resourceManager.getFormattedStringFromContext(context, resourceManager.getStringId(amount), *(invite.ids?.toTypedArray() ?: emptyArray()))

            sections.add(FriendsRewardsListSection(invite, description!!))
        }
        contentHelper.setSections(*sections.toTypedArray())
    }

    companion object {

        private const val FRIENDINVITE_REQUESTCODE = 948
    }
}
