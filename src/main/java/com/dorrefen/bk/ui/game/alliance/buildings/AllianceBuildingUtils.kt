/*
 * Builds reactive loads and display rows for an alliance's buildings and treasury. Database reads
 * run in fromCallable on the io scheduler, and results move to the main scheduler.
 * getAllianceResourceList chains updateTreasuryReference into getBuildingResources. That builds a
 * HabitatResourceMap by pairing the stored values of the first alliance building with another
 * building's store dictionary. The map feeds canUpgradeTreasury, getResourceItems and the
 * upgrade-cost chain, while getRemainingDeposit checks the player's points against the default
 * deposit tiers. The item builders turn resource ids into rows of an icon and formatted amount and
 * capacity text for BkValuesView.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import android.util.SparseIntArray
import app.errors.SchedulerProvider
import app.model.collections.GameModel
import app.model.collections.GlobalBuildingForAllianceList
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.Resource
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.AllianceBuildingWithResources
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.bk.view.BkValuesView.ValueItem
import game.text.TextFormats
import io.reactivex.Observable
import io.reactivex.Maybe
import java.util.LinkedList

/**
 * Holds no state; every helper lives in the companion object and reads from the passed session and
 * model or the GameSession2 singleton.
 */
abstract class AllianceBuildingUtils {
    /**
     * Result of getAllianceBuildingData; both fields null means there was no session or model, or
     * no stored buildings.
     */
    data class AllianceBuildingData(
        val allianceBuilding: AllianceBuilding? = null,
        val allianceBuildingUpgrade: AllianceBuildingUpgrade? = null
    )

    companion object {
        /**
         * The building emitted by updateTreasuryReference supplies the store dictionary for each
         * resource map, and each map is delivered on the main scheduler.
         */
        fun getAllianceResourceList(
            session: Session,
            gameModel: GameModel,
            schedulerProvider: SchedulerProvider
        ): Observable<HabitatResourceMap> {
            return updateTreasuryReference(gameModel, session, schedulerProvider)
                .flatMap {
                    getBuildingResources(
                        session,
                        schedulerProvider,
                        it
                    ).observeOn(schedulerProvider.mainScheduler)
                }
        }

        fun updateTreasuryReference(
            gameModel: GameModel,
            session: Session,
            schedulerProvider: SchedulerProvider
        ): Observable<AllianceBuilding> {
            // The first name is read when this method is called, not when the Observable is
            // subscribed, so later changes to the alliance's names are not seen by this stream.
            val ids = session.player.alliance2.allianceBuildingNames
            val headquarters =
                ids.getOrNull(0)
            // Falls back to an empty AllianceBuildingWithResources when there is no first name or
            // no row, because fromCallable may not return null; the callable thus always yields
            // one building for the flatMap.
            return Observable.fromCallable {
                if (headquarters != null) {
                    session.database.getAllianceBuildings(arrayOf(headquarters)).firstOrNull() as AllianceBuildingWithResources?
                } else {
                    null
                } ?: AllianceBuildingWithResources()
            }
                .subscribeOn(schedulerProvider.ioScheduler)
                .observeOn(schedulerProvider.mainScheduler)
                .flatMap(AllianceBuildingUtilsCompanionUpdateTreasuryReferenceClosure2(gameModel))
        }

        /**
         * Subscribes on the io scheduler and leaves the observe scheduler to the caller.
         */
        internal fun getBuildingResources(
            session: Session,
            schedulerProvider: SchedulerProvider,
            building: AllianceBuilding
        ) = Observable
            .fromCallable {
                val resourceMap = HabitatResourceMap()
                val allianceBuildingIds = session.player.alliance2.allianceBuildingNames

                // A null database result counts as no buildings.
                val allianceBuildings = session.database.getAllianceBuildings(allianceBuildingIds)
                    .orEmpty()
                // Stored values always come from the first building in the player's list,
                // whichever building supplies the dictionary; with no buildings, or with no
                // dictionary, the map comes back empty.
                val skyscraper = (allianceBuildings.firstOrNull() as AllianceBuildingWithResources?)?.resourceArray ?: return@fromCallable resourceMap
                val storeResourceDictionary = building.storeResourceDictionary ?: return@fromCallable resourceMap
                // One Resource per dictionary key; e.g. keys 1 and 2 give a map holding only
                // resources 1 and 2, each built from the first building's stored value and the
                // dictionary value for that key.
                for (index in 0 until storeResourceDictionary.size()) {
                    val resourceId = storeResourceDictionary.keyAt(index)
                    val resource = Resource()
                    resource.init(
                        resourceId, skyscraper[resourceId], storeResourceDictionary[resourceId], 0
                    )
                    resourceMap.setResource(resourceId, resource)
                }
                resourceMap
            }
            .subscribeOn(schedulerProvider.ioScheduler)

        /**
         * True only when the map holds resource 7, its stored amount is below its capacity and the
         * player still has deposit allowance; a null map gives false.
         */
        fun canUpgradeTreasury(habitatResources: HabitatResourceMap?, player: Player2): Boolean {
            val treasury: Resource? = habitatResources?.getResource(7)

            return (treasury != null && treasury.storedAmount < treasury.capacity && canDeposit(player))
        }

        fun canDeposit(player: Player2) = getRemainingDeposit(player) > 0

        /**
         * Returns the global entry for the earliest stored building whose buildingID the global
         * list knows; an empty list or no match gives null.
         */
        fun findFirstBuilding(
            allianceBuildings: List<AllianceBuildingWithResources>,
            allianceBuildingsList: GlobalBuildingForAllianceList
        ): AllianceBuilding? {
            for (buildingId in allianceBuildings) {
                val allianceBuilding =
                    allianceBuildingsList.findById(buildingId.buildingID) as AllianceBuilding?
                if (allianceBuilding != null) {
                    return allianceBuilding
                }
            }
            return null
        }

        @JvmStatic
        fun getAllianceBuildingData(
            session: Session?,
            gameModel: GameModel?,
            schedulerProvider: SchedulerProvider
        ): Maybe<AllianceBuildingData> {
            // Without a session or model it emits empty data at once instead of erroring.
            return if (session == null || gameModel == null) {
                Maybe.just(AllianceBuildingData())
            } else Maybe.just(session.player.alliance2.allianceBuildingNames)
                .subscribeOn(schedulerProvider.mainScheduler)
                .flatMap { allianceBuildingIds ->
                    if (!ArrayUtils.isEmpty(allianceBuildingIds)) {
                        // A null database result becomes an empty list, and an empty name array
                        // skips the query.
                        @Suppress("UNCHECKED_CAST")
                        val allianceBuildings =
                            (session.database.getAllianceBuildings(allianceBuildingIds) ?: ArrayList<AllianceBuildingWithResources>()) as List<AllianceBuildingWithResources>
                        Maybe.just(allianceBuildings)
                    } else {
                        Maybe.just(ArrayList<AllianceBuildingWithResources>())
                    }
                }
                .flatMap { allianceBuildings ->
                    var allianceBuilding: AllianceBuilding? = null
                    var upgrade: AllianceBuildingUpgrade? = null
                    // Both lookups only run when at least one building was stored; the upgrade is
                    // the first row found for the player's upgrade names.
                    if (allianceBuildings.isNotEmpty()) {
                        allianceBuilding = findFirstBuilding(
                            allianceBuildings,
                            gameModel.allianceBuildings
                        )
                        val allianceBuildingUpgradeIds =
                            session.player.alliance2.allianceBuildingUpgradeNames
                        val allianceBuildingUpgradeList = session.database.getAllianceBuildingUpgrades(
                            *allianceBuildingUpgradeIds
                        )
                        // With no upgrade in progress the list is empty and the upgrade stays null.
                        upgrade = allianceBuildingUpgradeList.firstOrNull() as AllianceBuildingUpgrade?
                    }
                    Maybe.just(
                        AllianceBuildingData(
                            allianceBuilding,
                            upgrade
                        )
                    )
                }
        }

        /**
         * Picks the deposit allowance for the player's point tier, then subtracts what the player
         * has already deposited.
         */
        fun getRemainingDeposit(player: Player2): Int {
            val resourceDictionary = GameSession2.getInstance().defaultValues.depositResourceDictionary
            // With an empty dictionary the allowance starts and stays at 0, so the result is just
            // minus the deposit counter and canDeposit is false.
            var nextRemaining = if (resourceDictionary.size() == 0) 0 else resourceDictionary.valueAt(
                0
            )
            val points = player.points
            // we are looping until -1 as we are comparing two successive elements in the body
            for (index in 0 until resourceDictionary.size() - 1) {
                // SparseIntArray keys ascend, so the last threshold the points strictly exceed
                // decides, and the value one slot after it is used. Example: tiers {0:100,
                // 500:200, 1000:300} with 700 points set 200 at index 0 and then 300 at index 1. 0
                // points keep 100, and a deposit counter of 50 turns the 300 into 250.
                if (points > resourceDictionary.keyAt(index)) {
                    nextRemaining =
                        resourceDictionary.valueAt(index + 1)
                }
            }
            // Can be negative when the deposit counter exceeds the current tier value; callers only test
            // it for being above 0.
            return nextRemaining - player.allianceTreasuryDepositCounter
        }

        /**
         * Emits one HabitatBuilding made by the closure from the resource map of nextBuilding. It
         * completes without emitting when there is no next building or it has no build costs.
         */
        fun getUpgradeCostContainer(
            session: Session,
            nextBuilding: AllianceBuilding?,
            currentBuilding: AllianceBuilding,
            gameModel: GameModel,
            currentUpgrades: AllianceBuildingUpgradeList,
            schedulerProvider: SchedulerProvider
        ): Observable<HabitatBuilding> {
            val buildCostResources =
                nextBuilding?.buildResourceDictionary
            // Read once here and handed to the closure, not re-read per emission.
            val testThousandSeparator =
                GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews
            return if (nextBuilding != null && buildCostResources != null && buildCostResources.size() > 0) {
                // The map pairs nextBuilding's store dictionary with the first stored building's
                // values, not with currentBuilding's.
                getBuildingResources(session, schedulerProvider, nextBuilding)
                    .subscribeOn(schedulerProvider.ioScheduler)
                    .observeOn(schedulerProvider.mainScheduler)
                    .map(
                        AllianceBuildingUtilsCompanionGetUpgradeCostContainerClosure(
                            gameModel,
                            buildCostResources,
                            testThousandSeparator,
                            nextBuilding,
                            currentUpgrades,
                            currentBuilding
                        )
                    )
            } else {
                Observable.empty()
            }
        }

        /**
         * @param gameModel the game object
         * @param allianceBuilding the alliance building holding the stored resource amounts
         */
        fun getUpgradeCostItems(
            newAllianceBuilding: AllianceBuilding?,
            gameModel: GameModel?,
            allianceBuilding: AllianceBuildingWithResources
        ): List<BkValuesView.ValueItem> = LinkedList<BkValuesView.ValueItem>()
            .also { items ->
                val resourceManager = ResourceManager.getInstance()
                // These returns leave getUpgradeCostItems itself, handing back the empty list when
                // there is no new building or it has no store dictionary.
                if (newAllianceBuilding == null) return items
                val resourceCapArray =
                    newAllianceBuilding.storeResourceDictionary ?: return items

                // Rows follow the new building's store dictionary keys; a null gameModel skips
                // every row, and an id missing from the model's resources skips that row.
                for (index in 0 until resourceCapArray.size()) {
                    val resourceId = resourceCapArray.keyAt(index)
                    gameModel ?: continue

                    val gameResource = gameModel.resources?.findById(resourceId) as GameResource?

                    gameResource ?: continue

                    // An identifier "Wood" looks up the drawable "wood_icon"; a null identifier
                    // looks up "_icon".
                    val iconName = gameResource.identifier?.lowercase().orEmpty()
                    val iconDrawableId = resourceManager.getDrawableId("${iconName}_icon")

                    // stored amount and capacity (capacity falls back to 0)
                    val currentAmountStored = allianceBuilding.resourceArray[resourceId]
                    val formattedAmount =
                        resourceManager.formatNumberWithSeparator(currentAmountStored.toLong())

                    val currentCapStored =
                        newAllianceBuilding.storeResourceDictionary?.get(resourceId)
                    val formattedCap =
                        resourceManager.formatNumberWithSeparator(currentCapStored?.toLong() ?: 0)


                    // Joins the stored amount and the new cap into one display text.
                    val formattedResourceString = TextFormats.formatStringPairAlt(
                        formattedAmount,
                        formattedCap
                    )

                    // Unlike getResourceItems, these rows also carry the resource name as a
                    // tooltip.
                    items.add(
                        ValueItem()
                            .setIcon2(iconDrawableId)
                            .setText2(formattedResourceString)
                            .setTooltip(gameResource.getName())
                    )
                }
            }


        internal fun getResourceItems(
            gameModel: GameModel?,
            resourceMap: HabitatResourceMap,
            costs: SparseIntArray
        ): List<ValueItem> {
            val genericResources = LinkedList<ValueItem>()
            val resourceManager = ResourceManager.getInstance()

            // Only the keys of costs are read: they choose which resources get a row, in ascending
            // key order, and the cost amounts themselves are not shown.
            for (index in 0 until costs.size()) {
                val resId = costs.keyAt(index)
                val gameResource = gameModel?.resources?.findById(resId) as GameResource?
                gameResource ?: continue

                val iconName = gameResource.identifier?.lowercase().orEmpty()
                val iconDrawableId = resourceManager.getDrawableId("${iconName}_icon")

                // Ids the map lacks are skipped, so a cost for a resource the building does not
                // store gets no row.
                val playerResource = resourceMap.getResource(resId)
                val playerResourceString = playerResource ?: continue

                val formattedAmount: String =
                    resourceManager.formatNumberWithSeparator(playerResourceString.amount.toLong())

                // The text shows the map's amount and capacity for that resource, not the cost.
                val formattedCap =
                    resourceManager.formatNumberWithSeparator(playerResourceString.capacity.toLong())

                val formattedResourceString: CharSequence =
                    TextFormats.formatStringPairAlt(formattedAmount, formattedCap)

                genericResources.add(
                    ValueItem().setIcon2(iconDrawableId)
                        .setText2(formattedResourceString)
                )
            }
            return genericResources
        }
    }
}
