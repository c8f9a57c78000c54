/*
 * Presents the alliance medal shop: it loads the listing through AllianceShopRequests, turns
 * server offers into sorted AllianceShopItem lists and pushes them to the attached
 * RegionShopPurchaseView. Every server response goes through applyResponse, which recomputes free
 * medals, schedules the next reload and redraws via refreshView. This covers the first load, timed
 * reloads, purchases and paid refreshes. The two paid actions, refreshing the offers and expanding
 * the list, are wrapped in upgrade factories and handed to PremiumUpgradeHandler, which calls back
 * into the request methods. onResult must supply the network factory before showShop, since each
 * request is skipped while it is null.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop

import app.callback2.Action
import app.callback2.ResultCallback
import android.os.Handler
import android.os.Looper
import org.greenrobot.eventbus.EventBus
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkAllianceShopOffer
import com.dorrefen.bk.model.server.BkServerAllianceShopResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.game.alliance.regions.shop.premium.GoldShopUpgradeFactory
import com.dorrefen.bk.ui.game.alliance.regions.shop.premium.PremiumShopListener
import com.dorrefen.bk.ui.game.alliance.regions.shop.premium.PremiumUpgradeHandler
import com.dorrefen.bk.ui.game.alliance.regions.shop.premium.SimpleShopUpgradeFactory
import com.dorrefen.common.model.BkDeviceDate
import events.AllianceShopChangedEvent
import app.model.collections.GameModel
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import regions.AllianceShopItem
import app.support.StringIds
import app.errors.CompareUtils
import java.util.LinkedList
import kotlin.math.max

class AllianceShopPresenter : RegionShopView {
    /**
     * Null until attachObserver or setView, and again after onDestroyView; every view call is
     * null-safe, so a response arriving without a view only updates state.
     */
    private var view: RegionShopPurchaseView? = null
    /**
     * Set by onResult; while null, loading, buying and both paid requests do nothing.
     */
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var gameModel: GameModel? = null

    private var player: Player2? = null
    private var listingExpiryDate: BkDeviceDate? = null
    /**
     * Unspent alliance medals, never negative; each offer's medal price is compared against it.
     */
    private var freeSlots: Int = 0

    private var defaultValues: DefaultValues? = null

    /**
     * End of the current shop-expansion cooldown; null counts as no cooldown.
     */
    private var cooldownDate: BkDeviceDate? = null
    /**
     * Created only when the session has a player, so without one both paid actions are no-ops.
     */
    private var premiumManager: PremiumUpgradeHandler? = null

    private var startDate: BkDeviceDate? = null
    private var playerStartDate: BkDeviceDate? = null

    /**
     * Bound to the main looper, so the timed reload runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val refreshTask = Runnable { requestShop() }

    private val shopRequests = AllianceShopRequests()
    private var offers: List<AllianceShopItem> = emptyList()
    private var purchasedOffers: List<AllianceShopItem> = emptyList()

    /**
     * Direction for the main offer list only; purchased offers are always sorted descending.
     */
    private var ascending: Boolean = true

    fun setView(view: RegionShopPurchaseView?) {
        this.view = view
    }

    private fun refreshView() {
        // The fragment gathers sections between showNoItems (clear) and hideLoading (show).
        this.view?.showNoItems()
        this.view?.showDateOffset(listingExpiryDate, freeSlots)
        player?.let {
            // Falls back to the current time when the session gave no cycle window end.
            view?.showPeriod(it, this.startDate ?: BkDeviceDate.now(), playerStartDate)
        }
        // The callback receives the chosen offer's count and buys it; the response is applied like
        // any other, then other screens are notified through EventBus.
        this.view?.showItems(this.offers) { count ->
            netHandlerFactory?.let {
                shopRequests.onUseItem(it, count!!) { response ->
                    SoundManager.playPurchase()
                    this.view?.showSnackbarResId(StringIds.offerPurchased)
                    applyResponse(response as BkServerAllianceShopResponse)
                    EventBus.getDefault().post(AllianceShopChangedEvent())
                }
            }
        }
        this.view?.showOffers(this.purchasedOffers)
        this.view?.hideLoading()

        // The expand control is off unless the feature flag is present and true.
        this.view?.setEnabled(this.defaultValues?.featureExpandAllianceShop ?: false)
        this.view?.setLoading(isCooldownOver())
    }

    override fun showShop(gameModel: GameModel, defaultValues: DefaultValues, session: Session?) {
        this.gameModel = gameModel
        this.defaultValues = defaultValues
        this.player = session?.player
        this.startDate = session?.nextCycleCalculationWindowEndTime
        this.playerStartDate = session?.player?.allianceTreasuryEligibleDate
        this.premiumManager = session?.player?.let { PremiumUpgradeHandler(it) }
        // Issues the first load; nothing is requested if onResult has not been called yet.
        this.requestShop()
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    private fun requestShop() {
        netHandlerFactory?.let { shopRequests.onSellItem(it) { response -> applyResponse(response as BkServerAllianceShopResponse) } }
    }

    private fun applyResponse(data: BkServerAllianceShopResponse) {
        // Example: 10 medals with 4 spent gives 6; 3 medals with 5 spent is clamped to 0; no
        // player gives 0.
        this.freeSlots =
            max(0, this.player?.let { it.allianceMedalCount - it.spentAllianceMedalCount } ?: 0)

        val responseData = data.data
        // Only the first listing is used; with none, the previous expiry and cooldown stay in
        // place.
        val listingData = responseData?.allianceShopListing?.firstOrNull()
        if (listingData != null) {
            this.listingExpiryDate = listingData.expirationTime
            this.cooldownDate = listingData.shopExpansionEndTime
            listingData.expirationTime?.let {
                // reload the shop once the current listing has expired
                this.handler.removeCallbacks(this.refreshTask)
                // Removing first keeps at most one pending reload. An already expired listing
                // gives a negative delay, so the reload is queued right away.
                this.handler.postDelayed(this.refreshTask, it.time - BkDeviceDate.now().time)
            }
        }

        this.offers = buildOfferList(
            this.freeSlots,
            responseData?.allianceShopOfferArray,
            1,
            ascendingArg = this.ascending
        )
        // With the feature off, the purchased list keeps its previous value, which starts empty.
        if (this.defaultValues?.featureAllianceShopLastPurchases == true) {
            this.purchasedOffers = buildOfferList(
                this.freeSlots,
                responseData?.allianceShopPurchasedOffer,
                2,
                ascendingArg = false
            )
        }

        refreshView()
    }

    fun buildOfferList(
        freeSlotsArg: Int,
        offers: Array<BkAllianceShopOffer>?,
        sortType: Int,
        ascendingArg: Boolean = true
    ): List<AllianceShopItem> {
        val itemList = LinkedList<AllianceShopItem>()
        if (offers != null) {
            for (offer in offers) {

                // content has the form "<type>.<identifier>"
                val content = offer.content
                // substringBefore and substringAfter return the whole string when there is no dot,
                // so "gold" yields "gold" as both type and identifier. Only the type
                // "allianceResource" marks the item as a resource.
                val type = content?.substringBefore('.')
                val isResource = type != null && type == "allianceResource"

                // Example: 6 free medals and a price of 5 give true; a price of 7 gives false.
                val hasSlots = freeSlotsArg >= offer.medalPrice
                val identifier = content?.substringAfter('.')

                // The same identifier is looked up as both a resource and a unit. A resource match
                // wins, and offers matching neither are left out of the list.
                val resource = this.gameModel?.resources?.findByIdentifier(identifier) as GameResource?
                val unit =
                    this.gameModel?.units?.findByIdentifier(identifier) as com.dorrefen.bk.model.server.Unit?

                if (resource != null) {
                    itemList.add(
                        AllianceShopItem(
                            offer.id,
                            resource.nameRes,
                            resource.iconId,
                            offer.amount,
                            offer.medalPrice,
                            offer.alreadyPurchased,
                            hasSlots,
                            isResource,
                            offer.purchaseDate
                        )
                    )
                } else if (unit != null) {
                    itemList.add(
                        AllianceShopItem(
                            offer.id,
                            unit.nameRes,
                            unit.iconRes,
                            offer.amount,
                            offer.medalPrice,
                            offer.alreadyPurchased,
                            hasSlots,
                            isResource,
                            offer.purchaseDate
                        )
                    )
                }
            }
        }
        // Sort type 1 orders by sortKey and 2 by purchaseSortKey.
        return this.sortOffers(itemList, sortType, ascendingArg)
    }

    /**
     * Re-sorts the cached offers locally without a network call and leaves the purchased list
     * untouched.
     */
    override fun toggleSortOrder() {
        ascending = !ascending
        offers = sortOffers(offers, 1, isAscending = ascending)
        refreshView()
    }

    override fun onDestroyView() {
        this.view = null
        this.premiumManager = null
        // Cancelling the pending reload stops the timer from firing after the view is gone;
        // requests already in flight can still update state.
        handler.removeCallbacks(refreshTask)
    }

    private fun isCooldownOver(): Boolean {
        // True when no cooldown is known or its end has passed.
        return cooldownDate == null || cooldownDate?.before(BkDeviceDate.now()) == true
    }

    /**
     * While the cooldown runs, only its end date is shown and no gold is spent.
     */
    override fun refreshShop() {
        val goldAmount = this.defaultValues?.expandAllianceShopItemsGold ?: 0
        if (isCooldownOver()) startExpandOfferList(
            goldAmount
        ) else {
            this.cooldownDate?.let { this.view?.showDate(it) }
        }
    }


    override fun attachObserver(mvpView: MvpView?) {
        setView(mvpView as RegionShopPurchaseView?)
    }


    override fun getShopListener(): Action {
        // The cost is read when the action runs, not when the listener is created, so a later
        // defaultValues change applies.
        return Action { startUpdateAllianceShop(defaultValues?.allianceShopUpdateCosts ?: 0) }
    }

    /**
     * On success the returned shop is applied directly; failures go to the view.
     */
    private fun startUpdateAllianceShop(goldAmount: Int) {
        val upgradeFactory = SimpleShopUpgradeFactory(
            interactor = PremiumShopListener(::requestUpdateAllianceShop),
            castle = this.view?.castleListener,
            defaultValues = this.defaultValues,
            goldAmount = goldAmount,
            successAction = { response ->
                SoundManager.playSuccess()
                applyResponse(response as BkServerAllianceShopResponse)
                EventBus.getDefault().post(AllianceShopChangedEvent())
            },
            failureAction = { throwable -> this.view?.onError(throwable) })

        premiumManager?.startUpgrade(upgradeFactory)
    }

    /**
     * PremiumShopListener calls this with a code of its own, which is forwarded unchanged to the
     * buy request.
     */
    private fun requestUpdateAllianceShop(
        code: Int,
        successCallback: ResultCallback<Any?>,
        failureCallback: ResultCallback<Any?>
    ) {
        netHandlerFactory?.let {
            shopRequests.onBuyItem(
                it,
                code,
                successCallback,
                failureCallback
            )
        }
    }

    /**
     * Unlike the update flow, success reloads the shop through requestShop instead of reading the
     * response.
     */
    private fun startExpandOfferList(goldAmount: Int) {
        val upgradeFactory = GoldShopUpgradeFactory(
            interactor = PremiumShopListener(::requestExpandOfferList),
            castle = this.view?.castleListener,
            defaultValues = this.defaultValues,
            goldAmount = goldAmount,
            successAction = {
                SoundManager.playSuccess()
                requestShop()
                EventBus.getDefault().post(AllianceShopChangedEvent())
            },
            failureAction = { throwable -> this.view?.onError(throwable) })

        premiumManager?.startUpgrade(upgradeFactory)
    }

    /**
     * Counterpart of requestUpdateAllianceShop for expansion, forwarding the code to the upgrade
     * request.
     */
    private fun requestExpandOfferList(
        code: Int,
        successCallback: ResultCallback<Any?>,
        failureCallback: ResultCallback<Any?>
    ) {
        netHandlerFactory?.let {
            shopRequests.onUpgradeItem(
                it, code, successCallback, failureCallback
            )
        }
    }

    private fun sortOffers(
        offers: List<AllianceShopItem>,
        sortType: Int,
        isAscending: Boolean,
    ): List<AllianceShopItem> {
        // Any sort type other than 1 or 2 throws IllegalStateException.
        return when (sortType) {
            1 -> offers.sortedWith { a, b -> CompareUtils.compare(a.sortKey, b.sortKey, isAscending) }
            2 -> offers.sortedWith { a, b -> CompareUtils.compare(a.purchaseSortKey, b.purchaseSortKey, isAscending) }
            else -> throw IllegalStateException("Unsupported sort type: $sortType")
        }
    }

    companion object
}
