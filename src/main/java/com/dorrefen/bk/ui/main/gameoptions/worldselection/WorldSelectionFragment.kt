/*
 * Lists the game worlds on a screen and hands the chosen world's id back to the calling activity.
 * The presenter fills the screen by calling addAvailableWorlds and addWorld, which only queue
 * sections. applyActions then pushes them to contentHelper, and clearActions empties the queue
 * before a rebuild. A click in the available-worlds section goes to the presenter, the view's
 * selectWorld records the id and marks it in the session's worlds, and finishWithResult returns
 * that id. Search and sorting menu entries exist only when the session defaults enable world-list
 * sorting.
 */
package com.dorrefen.bk.ui.main.gameoptions.worldselection

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.widget.SearchView
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkServerWorld

class WorldSelectionFragment : BaseFragment<WorldSelectionPresenterApi, WorldSelectionView>(), WorldSelectionView {
    /**
     * Sections wait here until applyActions; since add never replaces, a rebuild without
     * clearActions first would show every section twice.
     */
    private val pendingActions = mutableListOf<Section>()

    /** The world last chosen, handed back in the result so the start screen can select it. */
    private var selectedWorldId = -1

    override fun getLogTag(): String = "WorldSelectionFragment"
    override fun getTitleResId(): Int = StringIds.eu
    override fun loginCompletable() = this@WorldSelectionFragment.session?.let(GameSession::create)
    override fun translationRequest() = this@WorldSelectionFragment.session?.session?.textProvider

    override fun createPresenter(): WorldSelectionPresenterApi = WorldSelectionPresenter(schedulerProvider)
    override fun createView(): WorldSelectionView = this

    override fun applyActions() {
        // Spreads the queue as varargs without emptying it, so clearing stays the caller's job.
        contentHelper.setSections(*pendingActions.toTypedArray())
    }

    override fun clearActions() {
        pendingActions.clear()
    }

    override fun finishWithResult() {
        // The session is paused before the activity returns RESULT_OK with the chosen world's id
        // and finishes.
        this@WorldSelectionFragment.session?.session?.setPaused(true)
        // getWorldId reads this extra; it is still -1 if selectWorld never ran.
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_WORLD_ID, selectedWorldId))
        activity?.finish()
    }

    override fun addAvailableWorlds(availableWorlds: List<BkServerWorld>) {
        // The click goes through the presenter rather than straight to selectWorld.
        pendingActions.add(AvailableWorldSection(availableWorlds) { notifyWorldSelected(it) })
    }

    override fun addWorld(world: BkServerWorld, isActive: Boolean) {
        pendingActions.add(ActiveWorldSection(world, isActive))
    }

//region Menu

    override fun createActions(): Array<MenuConfig>? {
        // With the flag off no actions are returned, so neither search nor sorting is offered.
        return if (GameSession2.getInstance().defaultValues.featureWorldListSorting) {
            arrayOf(
                MenuConfig(MenuResources.search,
                    ::ignoreMenuItem,
                    ::setupSearchView),
                MenuConfig(MenuResources.sorting, ::onMenuItemClicked)
            )
        } else null
    }

    private fun setupSearchView(menu: Menu) {
        val searchItem = menu.findItem(MenuIds.search)
        // The cast requires the search menu item to declare a SearchView as its action view,
        // otherwise it throws ClassCastException.
        val searchView = searchItem.actionView as SearchView
        searchView.setOnCloseListener(this::onSearchClosed)
        searchView.setOnQueryTextListener(QueryListener())
    }

    private fun onSearchClosed(): Boolean {
        // An empty query resets the filter; returning false lets SearchView keep its default close
        // handling.
        presenter?.setFilterQuery("")
        return false
    }

    private fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            MenuIds.scrollToTop -> contentHelper.scrollToTop()
            MenuIds.clearSelection -> presenter?.clearSelection()
            else -> {
                // Any id other than the two above is treated as a sort option: the item is checked
                // and its id becomes the sort key.
                menuItem.isChecked = true
                presenter?.setSorting(menuItem.itemId)
            }
        }
        return true
    }

    private fun ignoreMenuItem(item: MenuItem) = false

//endregion

    override fun onLoadData() {
        // Without a session nothing is attached and the list stays empty.
        this@WorldSelectionFragment.session?.let { session ->
            presenter?.attachWorlds(session.worlds, session.accountManager)
        }
    }

    override fun getSession(): Session? {
        return this@WorldSelectionFragment.session?.session
    }

    /**
     * The start screen's world box opens this screen before any world session exists.
     */
    override fun isSessionRequired(): Boolean = true

    private fun notifyWorldSelected(world: BkServerWorld) {
        presenter?.selectWorld(world)
    }

    override fun selectWorld(selectedWorld: BkServerWorld) {
        // Stored as an Int because the result extra and the session's selectWorld both take this
        // value.
        selectedWorldId = selectedWorld.id.toInt()
        this@WorldSelectionFragment.session?.worlds?.selectWorld(selectedWorldId)
    }

    companion object {
        private const val EXTRA_WORLD_ID = "worldId"

        /** The id of the world chosen on this screen, read from its result; -1 when none. */
        @JvmStatic
        fun getWorldId(data: Intent?): Int = data?.getIntExtra(EXTRA_WORLD_ID, -1) ?: -1
    }

    /**
     * Both submitting and every text change push the query, so the list filters while the player
     * types.
     */
    private inner class QueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            presenter?.setFilterQuery(query)
            return true
        }

        override fun onQueryTextChange(query: String): Boolean {
            presenter?.setFilterQuery(query)
            return true
        }
    }
}
