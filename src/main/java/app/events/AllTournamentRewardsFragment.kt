/*
 * Shows the alliance tournament yield entries as a list of reward sections, acting as the view of
 * its own TournamentRewardsPresenterImpl. onLoadData reads the yields from the connected session's
 * database and hands them to the presenter, which pushes them back through showCollection, where
 * each entry becomes one TournamentRewardListSection. The toolbar offers a help message, expanding
 * or collapsing sections, and reversing the list order through the presenter while keeping the
 * scroll position.
 */
package app.events

import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringKeys
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ui.game.alliance.sections.TournamentRewardListSection
import tournament2.TournamentYieldEntry
import java.util.LinkedList

class AllTournamentRewardsFragment : BaseMvpFragment<CollectionConsumer<TournamentYieldEntry>, CollectionListener<TournamentYieldEntry>>(), CollectionListener<TournamentYieldEntry> {
    override fun createView(): CollectionListener<TournamentYieldEntry> =
        this

    override fun createPresenter(): CollectionConsumer<TournamentYieldEntry> {
        return TournamentRewardsPresenterImpl()
    }

    override fun getTabType(): Int = 3

    override fun getLogTag(): String =
        "AllTournamentRewardsFragment"

    override fun getTitleResId2(): Int = StringKeys.points_rewards

    override fun onLoadData() {
        val currentGameSession = session
        // Loading needs a connected, non-null session and an existing presenter; if either is
        // missing, nothing is loaded and the shown list stays as it was.
        if (FragmentUtils.isSessionConnected(currentGameSession) && currentGameSession != null) {
            val presenterImpl = presenter
            if (presenterImpl != null) {
                val yieldEntries =
                    currentGameSession.session.database.allianceTournamentYieldsList
                presenterImpl.setCollection(yieldEntries)
            }
        }
    }

    override fun showCollection(tournamentYieldsList: Collection<TournamentYieldEntry>) {
        val sectionList = LinkedList<Section>()
        for (tournamentYieldEntry in tournamentYieldsList) {
            // The premium flag is read from the current session for each entry, and a missing
            // session counts as not premium.
            sectionList.add(TournamentRewardListSection(tournamentYieldEntry, session?.session?.isPremium == true))
        }
        // An empty collection passes no sections at all to setSections.
        val sections = sectionList.toTypedArray()
        contentHelper.setSections(*sections)
    }

    override fun createActions(): Array<MenuConfig> = arrayOf(
        MenuConfig(MenuResources.ic_info) { item -> this.onHelpMenuItemClick(item) },
        MenuConfig(MenuResources.ic_more) { item -> this.onToolbarMenuItemClick(item) }
    )

    private fun onHelpMenuItemClick(item: MenuItem): Boolean {
        // Only the help item id is claimed here; any other id returns false.
        if (item.itemId == MenuIds.tab_help) {
            showInfoMessage(1434)
            return true
        }
        return false
    }

    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId
        // Expand shares the final return with refresh, so it too reports handled only when a
        // presenter exists.
        if (id == MenuIds.expand) {
            contentHelper.toggleSections()
        } else if (id == MenuIds.refresh) {
            var startPosition = 0
            val recyclerView = contentHelper.getRecyclerView()
            val layoutManager = recyclerView?.layoutManager
            if (layoutManager != null) {
                // The cast assumes the recycler uses a LinearLayoutManager; any other layout
                // manager throws here.
                startPosition =
                    (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }

            // The position is captured before toggleSortOrder reorders the sections, then restored
            // afterwards.
            presenter?.toggleSortOrder()
            contentHelper.scrollToPosition(startPosition)
        } else {
            // Ids other than expand and refresh are reported as unhandled.
            return false
        }
        // Reports handled only when a presenter exists to act on toggleSortOrder.
        return presenter != null
    }

    companion object
}
