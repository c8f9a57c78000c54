/*
 * Shows the alliance shop as a list of sections built by the presenter, plus two floating buttons.
 * After onLoadData asks AllianceShopPresenter for the shop, the presenter calls the show methods.
 * Each of those appends a section to sectionList in call order, and hideLoading then hands the
 * whole list to the content helper. showNoItems empties the list, and onDestroyView calls it so
 * that a rebuilt view starts empty. A DataUpdatedEvent reloads the shop, and the menu items and
 * the refresh button forward refresh and sort requests to the presenter.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.callback2.ResultCallback
import app.section.Section
import app.sections3.AllianceShopListSection
import app.sections3.AllianceShopPurchasedListSection
import app.sections3.TreasuryDepositSection
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceDepositsFragment
import com.dorrefen.bk.ui.game.alliance.sections.AllianceShopHeaderSection
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import com.dorrefen.common.model.BkDeviceDate
import events.DataUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import regions.AllianceShopItem

class AllianceShopFragment :
    BaseMvpFragment<RegionShopView, RegionShopPurchaseView>(),
    RegionShopPurchaseView {
    /**
     * Holds the sections collected between a showNoItems call and the next hideLoading; their
     * order here is the order in which they appear on screen.
     */
    private val sectionList = ArrayList<Section>()

    override fun getLogTag(): String =
        "AllianceShopFragment"

    override fun createPresenter(): RegionShopView =
        AllianceShopPresenter()

    override fun createView(): RegionShopPurchaseView = this

    override fun createMenuAction(): MenuConfig {
        // The handler returns true only for refresh and sort, so any other item is reported as
        // unhandled and left to other menu handlers.
        return MenuConfig(MenuResources.alliance_shop) { item: MenuItem ->
            var result = true
            val id = item.itemId
            if (id == MenuIds.action_refresh) {
                refresh()
            } else if (id == MenuIds.action_sort) {
                presenter?.toggleSortOrder()
            } else {
                result = false
            }
            result
        }
    }

    override fun getTabType(): Int = SECTION_TYPE

    override fun getTitleResId(): Int = StringIds.alliance_shop

    fun getResourceBarType(): Int {
        // Gives 11 when the defaults enable relevant resources in the top bar, and 0 otherwise.
        return if (GameSession2.getInstance().defaultValues.featureRelevantResourcesInTopBar) 11 else 0
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        super.onSetupRecyclerView(fabContainer, inflater)

        // The button at BUTTON_INDEX_ADD takes its click listener from the presenter and is shown
        // at once; if there is no presenter yet, the listener is null.
        contentHelper.addFab(
            FabContent(
                BUTTON_INDEX_ADD,
                presenter?.getShopListener(),
                DrawableIds.bk_ic_list_favorite,
                inflater,
                fabContainer,
            ),
        )
        contentHelper.setVisibleAt(BUTTON_INDEX_ADD, true)

        // The refresh button is added without being made visible; setEnabled decides whether it is
        // visible and setLoading decides its tint.
        contentHelper.addFab(
            FabContent(
                BUTTON_INDEX_REFRESH,
                { notifyRefresh() },
                DrawableIds.ic_refresh,
                inflater,
                fabContainer,
            ),
        )
    }

    override fun setEnabled(enabled: Boolean) {
        contentHelper.setVisibleAt(BUTTON_INDEX_REFRESH, enabled)
    }

    override fun onLoadData() {
        // Nothing is requested while the session is disconnected, so the sections on screen stay
        // as they are.
        if (FragmentUtils.isSessionConnected(session)) {
            presenter?.showShop(
                GameSession2.getInstance().gameState,
                GameSession2.getInstance().defaultValues,
                session?.session,
            )
        }
    }

    override fun subscribesToEvents(): Boolean = true

    // The session's update after a purchase (AllianceShopChangedEvent) brings the player's medals
    // and gold; the shop is shown again with them.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun showPeriod(
        player: Player2,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        calculationsPauseStart: BkDeviceDate?,
    ) {
        // Tapping the treasury deposit section pushes AllianceDepositsFragment through
        // openSubFragment.
        sectionList.add(
            TreasuryDepositSection(
                player,
                nextCycleCalculationWindowEndTime,
                calculationsPauseStart,
                StringIds.alliance_shop_treasury_deposit,
            ) { openSubFragment() },
        )
    }

    private fun notifyRefresh() {
        presenter?.refreshShop()
    }

    override fun showOffers(purchasedItemList: List<AllianceShopItem>) {
        // createSection can return null, and in that case no section is added for the purchased
        // items.
        AllianceShopPurchasedListSection.createSection(purchasedItemList)?.let { sectionList.add(it) }
    }

    override fun showItems(
        allianceShopItemList: List<AllianceShopItem>,
        purchaseShopOfferAction: ResultCallback<Int>,
    ) {
        AllianceShopListSection.createSection(
            allianceShopItemList,
            purchaseShopOfferAction,
        )?.let { sectionList.add(it) }
    }

    override fun showCount(count: Int) {
        setBadge(count)
    }

    override fun hideLoading() {
        // Replaces the displayed sections with everything collected in sectionList, so every show
        // call for one load must come before this one.
        contentHelper.setSections(*sectionList.toTypedArray())
    }

    override fun setLoading(loading: Boolean) {
        contentHelper.setTinted(BUTTON_INDEX_REFRESH, loading)
    }

    override fun showNoItems() {
        // This is the only place the collected sections are dropped; the screen keeps showing its
        // sections until the next hideLoading.
        sectionList.clear()
    }

    override fun showDateOffset(
        date: BkDeviceDate?,
        medalCount: Int,
    ) {
        sectionList.add(
            AllianceShopHeaderSection(medalCount, date) { openInfoDialog() },
        )
    }

    private fun openInfoDialog() {
        showInfoMessage(1437)
    }

    private fun openSubFragment() {
        pushFragment(AllianceDepositsFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        showNoItems()
    }

    override fun showDate(deadline: BkDeviceDate) {
        val activity = activity
        // With no attached activity the dialog is skipped; create may also return null, and then
        // nothing is shown.
        activity?.let { activity ->
            AlertDialogFactory.Builder()
                .setTitleResId(StringIds.dialog_title)
                .setDate(deadline) {
                    // The date formatter receives an untyped value and casts it back to
                    // BkDeviceDate before formatting it.
                    this@AllianceShopFragment.formatDeadline(
                        activity,
                        it as BkDeviceDate,
                    )
                }
                .setPositiveButtonResId(StringIds.game_fragment_demands_more_accept)
                .create(activity)?.show()
        }
    }

    private fun formatDeadline(
        activity: FragmentActivity,
        date: BkDeviceDate,
    ): String {
        return getString(StringIds.alliance_shop_item_time_left_choose, date.formatRemaining())
    }

    companion object {
        private const val SECTION_TYPE = 3
        /**
         * These indices identify each floating button in the content helper's addFab, setVisibleAt
         * and setTinted calls.
         */
        private const val BUTTON_INDEX_ADD = 2
        private const val BUTTON_INDEX_REFRESH = 0
    }
}
