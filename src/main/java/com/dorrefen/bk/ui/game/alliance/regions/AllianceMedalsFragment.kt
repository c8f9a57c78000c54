/*
 * Shows the player's alliance medal screen as a list of sections built through a view/presenter
 * exchange. Loading asks AllianceMedalsPresenter for data, and the presenter calls back into this
 * fragment, which acts as its own view. Those callbacks first clear the list, then append one
 * section each, and finally hideProgress hands the collected sections to contentHelper. A
 * DataUpdatedEvent repeats the whole load, and destroying the view empties the list.
 */
package com.dorrefen.bk.ui.game.alliance.regions

import android.view.MenuItem
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.regions.shop.AllianceShopFragment
import com.dorrefen.bk.ui.game.alliance.sections.CurrentMedalCountSection
import com.dorrefen.bk.ui.game.alliance.sections.TotalEarnedMedalsSection
import com.dorrefen.common.model.BkDeviceDate
import org.greenrobot.eventbus.Subscribe
import events.DataUpdatedEvent
import app.sections3.AllianceShopActionsSection
import app.sections3.OwnMedalOverviewSection
import org.greenrobot.eventbus.ThreadMode
import regions.MedalSnapshot
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds

class AllianceMedalsFragment : BaseMvpFragment<RegionsMenuView, RegionRangeView>(), RegionRangeView
{
    // The view callbacks fill this between showEmpty and hideProgress. The order of appends is the
    // order shown on screen, so rendering before the last append would drop sections.
    private val sections: MutableList<Section> = ArrayList()

    override fun getLogTag(): String
    {
        return TAG
    }

    override fun getTabType(): Int
    {
        return 3
    }

    override fun getTitleResId(): Int
    {
        return StringIds.alliance_medals
    }

    fun getTopBarResources(): Int
    {
        return if (GameSession2.getInstance().getDefaultValues().featureRelevantResourcesInTopBar) 11 else 0
    }

    override fun createMenuAction(): MenuConfig?
    {
        return MenuConfig(MenuResources.menu_alliance_medals, this::onMenuItemSelected)
    }

    override fun createPresenter(): RegionsMenuView
    {
        return AllianceMedalsPresenter()
    }

    override fun onLoadData()
    {
        // Loading is skipped while the session is disconnected, so the screen keeps whatever it
        // last rendered.
        if (FragmentUtils.isSessionConnected(session))
        {
            // The presenter reads the player and medal data itself and answers through the
            // RegionRangeView callbacks below.
            presenter?.showRegionsMenu(context, GameSession2.getInstance().getGameState())
        }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean
    {
        // Only the info action is consumed. Returning false leaves every other item to the
        // remaining menu handlers.
        return if (item.itemId == MenuIds.action_info)
        {
            showInfoMessage(1432)
            true
        } else
        {
            false
        }
    }

    override fun showList(allianceMedals: List<MedalSnapshot>)
    {
        sections.add(OwnMedalOverviewSection(allianceMedals))
    }

    override fun setStart(start: Int, date: Int)
    {
        sections.add(
            TotalEarnedMedalsSection(
                start,
                date
            )
        )
    }

    override fun setEnd(end: Int, mutation: Int)
    {
        sections.add(CurrentMedalCountSection.create(end, mutation))
    }

    override fun showDateRange(
        player: Player2,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        lastCycleCalculationTimeEndTime: BkDeviceDate?
    )
    {
        // The section gets the navigation and info callbacks, so its actions can open deposits,
        // open the shop, or show an info message for a chosen id.
        sections.add(
            AllianceShopActionsSection(
                player,
                nextCycleCalculationWindowEndTime,
                lastCycleCalculationTimeEndTime,
                this::showBuildings,
                this::showShop,
                this::onSelectedId
            )
        )
    }

    override fun showEmpty()
    {
        // The presenter calls this first on each update, so repeated loads replace the sections
        // rather than duplicate them.
        sections.clear()
    }

    override fun hideProgress()
    {
        // Renders the accumulated sections. It has to come after every append for all of them to
        // appear.
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Clearing after the view is gone means a later load starts from an empty list.
        showEmpty()
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") eventDataUpdated: DataUpdatedEvent)
    {
        // Delivered on the main thread, so the reload and the view callbacks it triggers run on
        // the UI thread.
        onLoadData()
    }

    override fun createView(): RegionRangeView
    {
        // Returns the fragment itself as the RegionRangeView that the presenter calls back into.
        return this
    }

    private fun showBuildings()
    {
        showFragment(AllianceDepositsFragment())
    }

    private fun showShop()
    {
        showFragment(AllianceShopFragment())
    }

    private fun onSelectedId(id: Int)
    {
        showInfoMessage(id)
    }

    companion object
    {
        private const val TAG: String = "AllianceMedalsFragment"
    }
}
