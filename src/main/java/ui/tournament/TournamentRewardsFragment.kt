/*
 * Lists the player's tournament yield entries. When the session is connected, onLoadData passes
 * the database's yield list to TournamentRewardsPresenterImpl through setCollection, and
 * showCollection turns whatever collection it receives into one TournamentRewardListSection per
 * entry. An info menu shows a help message, and an actions menu either reloads the list or toggles
 * the presenter's sort order while keeping the scroll position.
 */
package ui.tournament

import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import app.events.CollectionConsumer
import app.events.CollectionListener
import app.events.TournamentRewardsPresenterImpl
import app.section.Section
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import com.dorrefen.bk.ui.game.alliance.sections.TournamentRewardListSection
import tournament2.TournamentYieldEntry
import java.util.LinkedList

class TournamentRewardsFragment : BaseMvpFragment<CollectionConsumer<TournamentYieldEntry>?, CollectionListener<TournamentYieldEntry>?>(), CollectionListener<TournamentYieldEntry> {
    override fun getLayoutId(): Int {
        return StringIds.allTournamentRewardsTitle
    }

    val layoutType: Int
        get() = 3

    override fun createActions(): Array<MenuConfig> {
        return arrayOf(
            MenuConfig(MenuResources.info) { item -> onInfoMenuItemSelected(item) },
            MenuConfig(MenuResources.actions) { item -> onActionMenuItemSelected(item) }
        )
    }

    /**
     * Returns false for item ids it does not handle. Reload and refresh report true only when a
     * presenter exists, although both branches have already run.
     */
    private fun onActionMenuItemSelected(item: MenuItem): Boolean {
        var selected = false
        if (item.itemId == MenuIds.reload) {
            onLoadData()
        } else if (item.itemId == MenuIds.refresh) {
            // The first visible position is read before the sort is toggled and restored
            // afterwards. It falls back to 0 when there is no LinearLayoutManager or nothing is
            // visible.
            val recyclerView = contentHelper.recyclerView
            val lm = recyclerView?.layoutManager as LinearLayoutManager?
            val topViewPosition = lm?.findFirstVisibleItemPosition() ?: 0
            presenter?.toggleSortOrder()
            contentHelper.scrollToPosition(topViewPosition)
        } else {
            return selected
        }
        if (presenter != null) {
            selected = true
        }
        return selected
    }

    override fun getLogTag(): String =
        "AllPlayerTournamentRewardsFragment"

    /**
     * The sections follow the collection's iteration order, and the previous content is replaced
     * completely.
     */
    override fun showCollection(tournamentYieldsList: Collection<TournamentYieldEntry>) {
        val sections: MutableList<Section?> = LinkedList()
        for (tournamentYielEntry in tournamentYieldsList) {
            sections.add(TournamentRewardListSection(tournamentYielEntry, false) as Section?)
        }
        contentHelper.setSections(*sections.toTypedArray<Section?>())
    }

    private fun onInfoMenuItemSelected(item: MenuItem): Boolean {
        val selected = false
        // Returns true only for the help item and false for every other id.
        if (item.itemId == MenuIds.help) {
            showInfoMessage(1864)
            return true
        }
        return selected
    }

    override fun onLoadData() {
        // Nothing loads while the session is disconnected or the presenter is missing, so the
        // previous content stays.
        if (FragmentUtils.isSessionConnected(this@TournamentRewardsFragment.session)) {
            val session = this@TournamentRewardsFragment.session
            val currentPresenter = presenter
            if (session != null && currentPresenter != null) {
                val yields = session.session.getDatabase().getPlayerTournamentYieldsList()
                currentPresenter.setCollection(yields)
            }
        }
    }

    override fun createPresenter(): CollectionConsumer<TournamentYieldEntry> {
        return TournamentRewardsPresenterImpl()
    }

    override fun createView(): CollectionListener<TournamentYieldEntry>? {
        return this
    }
}
