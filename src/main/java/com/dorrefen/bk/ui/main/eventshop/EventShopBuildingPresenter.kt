/*
 * Drives the event shop building screen: it loads the shop listing over the network, turns the
 * server's offers into sorted AllianceShopItem lists and pushes them, with the building data, to
 * the view. showProgress starts the first load. Every response from loading, buying an offer or
 * paying for an update goes through applyResponse, which stores the expiration, the offers and the
 * optional purchase history, then rebuilds the view in clearViewState. The expiration time also
 * schedules a reload on the main thread, which onDestroyView cancels. Requests go through
 * EventShopNetworkRequests and are skipped while the handler factory is null.
 */
package com.dorrefen.bk.ui.main.eventshop

import android.os.Handler
import android.os.Looper
import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.CompareUtils
import app.errors.SchedulerProvider
import app.net.parse.RxNetHandlerFactory
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.habitat.HabitatResources
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.server.BkEventShopOffer
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter
import com.dorrefen.common.model.BkDeviceDate
import regions.AllianceShopItem
import java.util.LinkedList

class EventShopBuildingPresenter(schedulerProvider: SchedulerProvider): AbstractPlayerBuildingDetailedPresenter<EventShopInventoryView>(schedulerProvider), EventShopView {
    /**
     * Bound to the main looper, so the scheduled reload runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * The same Runnable instance is posted and later removed, which lets onDestroyView cancel
     * every pending reload at once.
     */
    private val refreshTask = Runnable { loadEventShop() }

    /**
     * Returns an action that, when run, opens the paid update prompt.
     */
    override fun getCompletionAction(): Action? {
        return Action { showUpdateCosts() }
    }

    companion object {
        /**
         * A fixed set of navigation entries, passed to showOffers on every rebuild together with
         * the map action and the habitat id.
         */
        private val navigationItems = listOf(
            AbstractPlayerBuildingDetailedPresenter.DropChance(DrawableIds.B2, StringIds.ut, StringIds.a4, "GoToFarm"),
            AbstractPlayerBuildingDetailedPresenter.DropChance(DrawableIds.V, StringIds.z5, StringIds.Z3, "GoToMap"),
            AbstractPlayerBuildingDetailedPresenter.DropChance(DrawableIds.p0, StringIds.tt, StringIds.a4, "GoToEventShop"),
            AbstractPlayerBuildingDetailedPresenter.DropChance(DrawableIds.S0, StringIds.o3, StringIds.Z3, "GoToMap"))
    }

    private var expirationDate: BkDeviceDate? = null
    private val shopRequests: EventShopActionListener = EventShopNetworkRequests()
    private var shopOffers: List<AllianceShopItem> = listOf()
    /**
     * The last listing's offers, built into rows at each view update: whether an offer is
     * affordable follows the event currency of the latest building data, which may come after the listing.
     */
    private var offerArray: Array<BkEventShopOffer>? = null
    private var purchasedOffers: List<AllianceShopItem> = listOf()
    /**
     * Sort direction for the offer list, flipped by toggleSortOrder; the purchase history does not
     * use it.
     */
    private var ascending: Boolean = true

    /**
     * Until this runs, netHandlerFactory may be null, and every request method then does nothing.
     */
    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        netHandlerFactory = rxNetHandlerFactory
    }

    /**
     * Plays the purchase sound before sending the purchase request for this offer id. The reply
     * shows the Mi message and is then applied like a listing load.
     */
    override fun setCurrency(offerId: Int) {
        SoundManager.playPurchase()
        netHandlerFactory?.let {
            shopRequests.onPurchaseRequested(it, offerId) { response -> onPurchaseResponse(response as BkServerResponse?) }
        }
    }

    private fun showUpdateCosts() {
        // Missing defaults give a cost of 0 and no premium popup, and the player's gold defaults
        // to 0.
        val eventShopUpdateCosts = defaultValues?.eventShopUpdateCosts ?: 0
        val premiumPopup = defaultValues?.featureAndroidPremiumPopup?: false
        // The view decides whether to run the confirm action, which sends the refresh request
        // charged at this cost.
        view?.purchaseItem(
            eventShopUpdateCosts, player?.getGold() ?:0, premiumPopup,
            Action { requestUpdate(eventShopUpdateCosts) })
    }

    private fun requestUpdate(flatCurrencyCosts: Int) {
        purchaseOffer(flatCurrencyCosts, { response -> onUpdateResponse(response as BkServerResponse?) }, { error -> onUpdateFailure(error as Throwable) })
    }

    /**
     * The superclass work runs first, then the shop listing is fetched.
     */
    override fun showProgress() {
        super.showProgress()
        loadEventShop()
    }

    private fun onUpdateResponse(response: BkServerResponse?) {
        SoundManager.playSuccess()
        applyResponse(response!!)
    }

    /**
     * Only the paid update request has a failure callback, and that callback hands the error to
     * the view; listing and purchase requests pass none.
     */
    private fun onUpdateFailure(error: Throwable) {
        view?.onFailure(error)
    }

    private fun onPurchaseResponse(response: BkServerResponse?) {
        view?.showMessage(StringIds.Mi)
        applyResponse(response!!)
    }

    private fun purchaseOffer(
        flatCurrencyCosts: Int, responseAction: ResultCallback<Any?>,
        failureAction: ResultCallback<Any?>
    ) {
        netHandlerFactory?.let {
            shopRequests.onPurchaseConfirmed(it, flatCurrencyCosts, responseAction, failureAction)
        }
    }

    private fun loadEventShop() {
        netHandlerFactory?.let {
            shopRequests.onPurchaseCancelled(it) { response -> onLoadResponse(response as BkServerResponse?) }
        }
    }

    private fun onLoadResponse(response: BkServerResponse?) = applyResponse(response!!)

    private fun applyResponse(response: BkServerResponse) {
        // Only the first listing is read. A response without a listing keeps the previous
        // expiration date, while offerArray is replaced even by null.
        val listing = response.data?.eventShopListing?.firstOrNull()
        // A date already in the past gives a negative delay, which Handler clamps to zero, so the
        // reload is queued at once.
        listing?.expirationTime?.let {
            expirationDate = it
            // postDelayed takes a delay in milliseconds, so the wait is the time left until the
            // date's absolute moment.
            handler.postDelayed(refreshTask, it.time - System.currentTimeMillis())
        }
        offerArray = response.data?.eventShopOfferArray
        // The history is rebuilt only while the feature flag is on, sorted by type 2 in descending
        // order; otherwise the previous list stays.
        if (defaultValues?.featureEventShopLastPurchases == true) {
            purchasedOffers = buildOffers(
                queueSize, response.data?.eventShopPurchasedOffer,
                2, false) }
        clearViewState()
    }

    /**
     * Runs after every response and each sort toggle. It rebuilds shopOffers from the stored array
     * with the current queueSize and direction, then pushes each part of the screen to the view,
     * ending with showSections.
     */
    override fun clearViewState() {
        shopOffers = buildOffers(queueSize, offerArray, 1, ascending)
        view?.onStop2()
        val mapObject = habitat
        val habitat = identifier
        // The request status is shown only when both habitat and identifier are set.
        if (mapObject != null && habitat != null) {
            view?.showRequestStatus(mapObject, habitat, player?.getGold() ?: 0)
        }
        building?.let {
            view?.showBuildingDialog(it, upgradeInfo)
            view?.selectBuilding(getDescriptionId(it))
            view?.showDetailsFor(upgradeInfo, it.primaryKey)
        }
        // A missing upgrade list is replaced by an empty PlayerBuildingUpgradeList.
        view?.handleResult(upgradeData ?: PlayerBuildingUpgradeList())
        view?.showItems(expirationDate, shopOffers)
        view?.showCategories(purchasedOffers)
        // Without a habitat, the id passed is -1.
        view?.showOffers(navigationItems,
            buildGoToMap(mapObject), mapObject?.getId2()?:-1
        )
        view?.showSections()
    }

    override fun toggleSortOrder() {
        ascending = !ascending
        clearViewState()
    }

    override fun onDestroyView() {
        handler.removeCallbacks(refreshTask)
        super.onDestroyView()
    }

    /**
     * queueSize is passed in as balance, and an offer counts as affordable when balance is at
     * least its price.
     */
    fun buildOffers(
            balance: Int,
            offers: Array<BkEventShopOffer>?,
            sortType: Int,
            ascending: Boolean)
            : List<AllianceShopItem> {
        val baseOffers = LinkedList<AllianceShopItem>()
        offers?.forEach { item ->
            val enoughFunds = balance >= item.price
            // The identifier is the part of content before the first '.', or the whole string when
            // there is no dot. It is looked up among resources first, then among units.
            val rawBuildingId = item.content?.substringBefore('.')
            val resource = (gameModel?.resources
                    ?.findByIdentifier(rawBuildingId) as GameResource?)
            val unit = gameModel?.units?.findByIdentifier(rawBuildingId) as Unit?
            if (resource != null) {
                baseOffers.add(AllianceShopItem(
                    item.id, resource.nameRes,
                    resource.iconRes, item.amount, item.price,
                    item.alreadyPurchased, enoughFunds,
                    false, item.purchaseDate))
            } else if (unit != null) {
                baseOffers.add(AllianceShopItem(
                    item.id, unit.nameRes, unit.iconRes,
                    item.amount, item.price,
                    item.alreadyPurchased, enoughFunds, false,
                    item.purchaseDate))
            }
        }
        return sortOffers(baseOffers, sortType, ascending)
    }

    private fun sortOffers(
        baseOffers: List<AllianceShopItem>,
        sortType: Int, ascending: Boolean
    ): List<AllianceShopItem> {
        return when (sortType) {
            // by amount; the direction follows the presenter's current sort order
            1 -> {
                // Example: amounts 5, 2, 9 sort to 2, 5, 9, and with ascending false the result is
                // the reversed view 9, 5, 2. Equal amounts keep their input order before the
                // reversal.
                val sorted = baseOffers.sortedBy { it.amount }
                if (!this.ascending) {
                    sorted.asReversed()
                } else {
                    sorted
                }
            }
            // by rank in the requested direction
            2 ->
                baseOffers.sortedWith { o1, o2 ->
                    CompareUtils.compare(o1.purchaseSortKey, o2.purchaseSortKey, ascending)
                }
            else -> {
                // Any other type throws, so callers may pass only 1 or 2.
                throw IllegalStateException(
                    "Unsupported sort type: $sortType")
            }
        }
    }
}
