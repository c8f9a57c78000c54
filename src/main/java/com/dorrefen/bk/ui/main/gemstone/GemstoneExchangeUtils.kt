/*
 * Builds the gemstone exchange offers from the player's buildings and answers questions about them
 * for the screen. requestResources loads the player's buildings in the background and pairs each
 * with its global building. It takes the market rates from the gemstone hall and makes one
 * ExchangeItem for each ruby, sapphire or emerald store that has a rate. It then replaces
 * exchangeItems and signals onSuccess or onError. getEmptyMessageRes and getGemstoneCount read
 * exchangeItems, so they reflect a load only after onSuccess; before that they see an empty list.
 */
package com.dorrefen.bk.ui.main.gemstone

import android.util.SparseArray
import android.util.SparseIntArray
import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.SchedulerProvider
import app.model.collections.GameModel
import app.support.StringIds
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.main.gemstone.exchange.ExchangeItem
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils

class GemstoneExchangeUtils(
    private val session: Session,
    private val gameModel: GameModel,
    private val disposables: io.reactivex.disposables.CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    private val onSuccess: Action,
    private val onError: ResultCallback<Throwable>
) {
    /**
     * Replaced in one step at the end of each load, so readers never see a list that is only
     * partly built.
     */
    var exchangeItems: List<ExchangeItem> = emptyList()
    /**
     * Each store's target resource is put here with 0 during a load; nothing in this class raises
     * those values.
     */
    var storeAmounts = SparseIntArray()
    /**
     * Keyed by target resource id; each inner map goes from source resource id to the exchange
     * rate.
     */
    var marketRates: SparseArray<SparseIntArray> = SparseArray()
    /** The amounts the player selected to exchange, keyed by resource id. */
    var selectedResources = SparseIntArray()

    private fun hasAffordableOffer(): Boolean =
        exchangeItems.any { it.exchangeFromAvailableAmount >= it.exchangeTo.rate && (it.exchangeTo.availableAmount / it.exchangeTo.rate) > 0 }

    private fun hasShortage(): Boolean =
        exchangeItems.any { it.exchangeFromAvailableAmount < it.exchangeTo.rate }

    private fun hasUnpricedItem(): Boolean =
        exchangeItems.any { (it.exchangeTo.availableAmount / it.exchangeTo.rate) <= 0 }

    /**
     * The first matching check wins; with no items every any() is false, so the result is 0, as it
     * is before the first load.
     */
    fun getEmptyMessageRes(): Int {
        return if (hasAffordableOffer()) {
            StringIds.Ac
        } else if (hasShortage()) {
            StringIds.ki
        } else if (hasUnpricedItem()) {
            StringIds.Dc
        } else 0
    }

    /**
     * The gems the player holds that the hall can exchange: the amount of each distinct source
     * resource of the offered exchanges, summed; 0 before the first load.
     */
    fun getGemstoneCount(): Int =
        exchangeItems.distinctBy { it.exchangeFromResourceId }.sumOf { it.exchangeFromAvailableAmount }

    fun requestResources() {
        val player = session.player

        val globalBuildings = gameModel.globalBuildings
        val resourceTypes = gameModel.resources
        val playerBuildingIds = player.playerBuildingArray

        // Loading and the map block run on the subscribeOn scheduler, so the fields below are
        // written there; only the callbacks move to firstWidget.
        disposables.add(session.database
            .loadPlayerBuildings(*playerBuildingIds)
            .subscribeOn(schedulerProvider.thirdWidget)
            .map { playerBuildings: List<PlayerBuilding> ->

                val allPlayerBuildingPairs = playerBuildings.map { playerBuilding ->
                    val globalBuilding = PlayerBuildingUtils.findFirstGlobalBuilding(
                        listOf(playerBuilding),
                        globalBuildings
                    )
                    // The global building is null when no match is found; later null checks skip
                    // such pairs.
                    Pair(playerBuilding, globalBuilding)
                }

                val exchanges = mutableListOf<ExchangeItem>()

                // first take the market rates from the gemstone hall, if there is one
                allPlayerBuildingPairs.find { it.second?.computeBaseIdentifier() == "GlobalGemstoneHall" }?.second?.marketRateDictionary?.let { marketRates = it }
                // Only the three store identifiers pass, and each passing store can become one
                // offer.
                allPlayerBuildingPairs.filter {
                    when(it.second?.computeBaseIdentifier()) {
                        "GlobalRubyStore", "GlobalSapphireStore", "GlobalEmeraldStore" -> true
                        else -> false
                    }
                }.forEach {
                    val playerBuilding = it.first
                    val globalBuilding = it.second

                    if (globalBuilding != null && playerBuilding != null && globalBuilding.hasStoreResources()) {
                        val exchangeToResourceId = playerBuilding.resourceType
                        val exchangeToResource = playerBuilding.getGameResource(gameModel)
                        val exchangeToIcon = exchangeToResource?.iconId ?: 0
                        val resourceIdToMarketRate: SparseIntArray? = marketRates[exchangeToResourceId]
                        // Skips this store, as continue would, when the hall gave no rate for its
                        // resource.
                        if (resourceIdToMarketRate == null || resourceIdToMarketRate.size() == 0) return@forEach
                        // SparseIntArray keeps its keys in ascending order, so only the lowest
                        // source resource id is used.
                        val exchangeFromResourceId = resourceIdToMarketRate.keyAt(0)
                        val exchangeRate = resourceIdToMarketRate.get(exchangeFromResourceId)
                        val exchangeToAmount = globalBuilding.storeAmount
                        // Free store space in source units: store size 100, held 60, rate 5 gives
                        // (100 − 60) × 5 = 200.
                        val exchangeToAmountAvailable = (exchangeToAmount - playerBuilding.amount) * exchangeRate
                        // The player's amount of the source resource comes from whichever building
                        // holds it, or 0 if none does.
                        val exchangeFromResourcePlayerBuilding = allPlayerBuildingPairs.find { result ->
                            result.first.resourceType == exchangeFromResourceId
                        }?.first
                        val exchangeFromResourceAmount = exchangeFromResourcePlayerBuilding?.amount ?: 0

                        val exchangeFromResource = resourceTypes.findById(exchangeFromResourceId) as GameResource?
                        val exchangeFromIcon = exchangeFromResource?.iconId ?: 0

                        exchanges.add(
                            ExchangeItem(
                                exchangeFromResourceId,
                                exchangeFromResourceAmount,
                                exchangeFromIcon,
                                ExchangeItem.ExchangeToItem(
                                    exchangeToResourceId,
                                    exchangeRate,
                                    exchangeToAmountAvailable,
                                    exchangeToIcon
                                )
                            )
                        )
                        storeAmounts.put(exchangeToResourceId, 0)
                    } else if (globalBuilding?.computeBaseIdentifier() == "GlobalGemstoneHall") {
                        //update rates, if not before
                        marketRates = globalBuilding.marketRateDictionary
                    }
                }

                // The offers are built in a local list and published only once the whole pass is
                // done.
                exchangeItems = exchanges
                // The buildings pass through unchanged; the success callback does not use them.
                playerBuildings
            }
            .observeOn(schedulerProvider.firstWidget)
            .subscribe(
                {
                    onSuccess.call()
                },
                {
                    // Load and mapping errors both end here; exchangeItems keeps its previous
                    // value.
                    onError.accept(it)
                }
            ))

    }

    companion object
}
