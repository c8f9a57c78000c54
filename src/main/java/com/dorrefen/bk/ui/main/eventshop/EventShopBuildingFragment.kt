/*
 * Shows the event shop building: purchasable items, purchased items and drop-chance offers, each
 * added as a section by presenter callbacks, plus a floating button that runs the presenter's
 * completionAction. A currency chosen in the item list is forwarded to the presenter. Purchase
 * requests come back through purchaseItem, which shows a payment dialog or an alert and then
 * refreshes the listing. Menu items show an info message, run completionAction or call the
 * presenter's showProgress.
 */
package com.dorrefen.bk.ui.main.eventshop

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import app.ui.base.FabContent
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.ui.main.playerbuilding.DropChanceOverviewSection
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter.DropChance
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingBaseFragment
import com.dorrefen.common.model.BkDeviceDate
import app.callback2.Action
import dialog.DialogArgs
import ui.goldpopup.GoldPopUp
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.sections3.AllianceShopPurchasedListSection
import regions.AllianceShopItem
import regions.PurchasedItem

class EventShopBuildingFragment : PlayerBuildingBaseFragment<EventShopView, EventShopInventoryView>(),
        EventShopInventoryView {

    override fun getContentType() = 12

    override fun getTitleResId() = StringIds.eventShopTitle

    override fun showItems(serverTime: BkDeviceDate?, shopItemList: List<*>) {
        updateToolbar()
        // Only AllianceShopItem entries of the untyped list reach the adapter; the adapter's
        // callback value is cast to Int, so it must be one before it reaches setCurrency.
        sections.add(EventShopAdapter(serverTime, shopItemList.filterIsInstance<AllianceShopItem>()) { currency ->
            onQuantitySelected(currency as Int)
        })
    }

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        super.onSetupModalRecyclerView(fabContainer, inflater)
        val fabContent = FabContent(
                0,
                presenter?.completionAction,
                DrawableIds.eventShopFab,
                inflater,
                fabContainer
        )
        contentHelper.addFab(fabContent)
        // Shows the FAB at position 0 right after it is added.
        contentHelper.setVisibleAt(0, true)
    }


    override fun showCategories(purchasedItemList: List<*>) {
        // No section is added when createSection returns null for the purchased items.
        AllianceShopPurchasedListSection.createSection(purchasedItemList.filterIsInstance<PurchasedItem>())?.let { sections.add(it) }
    }


    override fun getLogTag(): String = "EventShopBuildingFragment"

    //<editor-fold desc="Menu Stuff">
    override fun createActions(): Array<MenuConfig> {
        return arrayOf(
            MenuConfig(MenuResources.buildingInfo, this::onOpenMenuItemSelected),
            MenuConfig(MenuResources.eventShop, this::onShopMenuItemSelected)
        )
    }
    //</editor-fold>

    private fun onQuantitySelected(currency: Int) {
        presenter?.setCurrency(currency)
    }


    override fun purchaseItem(cost: Int, limit: Int, canBePurchased: Boolean, refreshShopListingAction: Action) {
        val title = DialogArgs(StringIds.purchaseTitle)
        val dialogArgs = DialogArgs(StringIds.purchaseMessage, cost, limit)

        // Purchasable items get a payment dialog whose gold button is enabled only when limit >=
        // cost, so cost 50 with limit 40 gives a disabled button; the listing refreshes from the
        // dialog callback, while the alert branch receives the refresh action directly.
        if (canBePurchased) {
            val price = GoldPopUp.ActionButton(
                DrawableIds.gold,
                StringIds.purchaseButton,
                cost,
                limit >= cost
            )

            castleListener?.showSpeedUpPaymentDialogLocalized(title, dialogArgs, limit, price, null) {
                refreshShopListingAction.call()
            }
        } else {
            castleListener?.showAlert(title, dialogArgs, cost, refreshShopListingAction)
        }

    }

    override fun showOffers(
            list: List<DropChance>?,
            goToBuildingsMap: Map<String, Building?>,
            habitatId: Int
    ) {
        // When createSection returns null the function returns without adding anything. The type
        // GoToEventShop runs completionAction. Any other type, with null read as an empty string,
        // finishes with result -1 and an intent built from the building map and habitat id.
        sections.add(DropChanceOverviewSection.createSection(list) { type ->
            if (type == "GoToEventShop") {
                presenter?.completionAction?.call()
            } else {
                finishWithResult(-1, buildGoToIntent(type ?: "", goToBuildingsMap, habitatId))
            }
        } ?: return)
    }

    private fun onOpenMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MenuIds.possibleOffers) {
            showInfoMessage(1874)
            return true
        }
        return false
    }

    private fun onShopMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            MenuIds.shop -> {
                presenter?.completionAction?.call()
                return true
            }
            MenuIds.refresh -> {
                presenter?.showProgress()
                return true
            }
            else -> return false
        }
    }

    override fun createPresenter(): EventShopView = EventShopBuildingPresenter(schedulerProvider)

    override fun createView(): EventShopInventoryView = this

    companion object
}
