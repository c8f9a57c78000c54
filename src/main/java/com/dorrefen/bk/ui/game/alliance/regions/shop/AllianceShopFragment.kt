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
import regions.AllianceShopItem

class AllianceShopFragment :
    BaseMvpFragment<AllianceShopPresenterApi, AllianceShopView>(),
    AllianceShopView {
    /**
     * Sections accumulate here as the presenter calls the show methods and reach the adapter only
     * in hideLoading, so one refresh builds the whole list before it is shown.
     */
    private val sectionList = ArrayList<Section>()

    override fun getLogTag(): String =
        "AllianceShopFragment"

    override fun createPresenter(): AllianceShopPresenterApi =
        AllianceShopPresenter()

    override fun createView(): AllianceShopView = this

    override fun createMenuAction(): MenuConfig {
        // Returning false for any other id leaves that menu item for other handlers to process.
        return MenuConfig(MenuResources.alliance_shop) { item: MenuItem ->
            var result = true
            val id = item.itemId
            if (id == MenuIds.action_refresh) {
                contentHelper.refreshSections()
            } else if (id == MenuIds.action_sort) {
                presenter?.onToggleSort()
            } else {
                result = false
            }
            result
        }
    }

    override val sectionType: Int
        get() = SECTION_TYPE

    override val titleResId: Int
        get() = StringIds.alliance_shop

    override fun getResourceBarType(): Int {
        // Only the feature flag decides the resource bar type; with it off, 0 is returned.
        return if (GameSession2.instance.defaultValues.featureRelevantResourcesInTopBar) 11 else 0
    }

    override fun addFabButtons(fabContainer: ViewGroup, inflater: LayoutInflater) {
        super.addFabButtons(fabContainer, inflater)

        contentHelper.addButton(
            FabContent(
                BUTTON_INDEX_ADD,
                presenter?.getShopListener(),
                DrawableIds.bk_ic_list_favorite,
                inflater,
                fabContainer,
            ),
        )
        // The add button is enabled as soon as it is created, while the refresh button's state is
        // set only through setEnabled.
        contentHelper.setItemEnabled(BUTTON_INDEX_ADD, true)

        contentHelper.addButton(
            FabContent(
                BUTTON_INDEX_REFRESH,
                { notifyRefresh() },
                DrawableIds.ic_refresh,
                inflater,
                fabContainer,
            ),
        )
    }

    /**
     * Only the refresh button follows the enabled state; the add button is left as it is.
     */
    override fun setEnabled(enabled: Boolean) {
        contentHelper.setItemEnabled(BUTTON_INDEX_REFRESH, enabled)
    }

    override fun refreshGameData() {
        // The shop is requested only while the game session is valid, so a refresh without a valid
        // session changes nothing.
        if (FragmentUtils.isSessionConnected(session)) {
            presenter?.showShop(
                GameSession2.instance.gameModel,
                GameSession2.instance.defaultValues,
                session?.allianceShopSource,
            )
        }
    }

    override fun showTreasuryDeposit(
        player: Player2,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        calculationsPauseStart: BkDeviceDate?,
    ) {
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

    override fun showOffers(purchasedItemList: MutableList<AllianceShopItem?>) {
        sectionList.add(
            AllianceShopPurchasedListSection.create(purchasedItemList),
        )
    }

    override fun showItems(
        allianceShopItemList: List<AllianceShopItem?>,
        purchaseShopOfferAction: ResultCallback<Any?>,
    ) {
        sectionList.add(
            AllianceShopListSection.create(
                allianceShopItemList,
                purchaseShopOfferAction,
            ),
        )
    }

    override fun showCount(count: Int) {
        setCount(count)
    }

    override fun hideLoading() {
        // The adapter is given a snapshot array of everything gathered so far; later additions are
        // not seen until this is called again.
        contentHelper.setSections(*sectionList.toTypedArray())
    }

    override fun setLoading(loading: Boolean) {
        contentHelper.setLoadingVisible(0, loading)
    }

    override fun showNoItems() {
        // Clearing is the only reset of the accumulated list; without it each refresh would append
        // its sections after the previous ones.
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
        showInfo(1437)
    }

    private fun openSubFragment() {
        pushFragment(AllianceDepositsFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the list when the view is torn down keeps sections built for a destroyed view
        // from being shown again when the view is recreated.
        showNoItems()
    }

    override fun showDate(deadline: BkDeviceDate) {
        val activity = activity
        // Without an attached activity no dialog is shown, because both the dialog and the date
        // formatting need it.
        activity?.let { activity ->
            AlertDialogFactory.Builder()
                .title(StringIds.dialog_title)
                .datePicker(deadline) {
                    this@AllianceShopFragment.formatDeadline(
                        activity,
                        it,
                    )
                }
                .positiveButton(StringIds.game_fragment_demands_more_accept)
                .context(activity).show()
        }
    }

    private fun formatDeadline(
        activity: FragmentActivity,
        date: BkDeviceDate,
    ): String {
        return getString(StringIds.alliance_shop_item_time_left_choose, date.format(activity))
    }

    companion object {
        /**
         * The two button indices are the keys addButton and setItemEnabled share, so they must
         * stay distinct.
         */
        private const val SECTION_TYPE = 3
        private const val BUTTON_INDEX_ADD = 2
        private const val BUTTON_INDEX_REFRESH = 0
    }
}
