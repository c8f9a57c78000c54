/*
 * Static helpers that turn a country's active benefits, game orders and triggered effects into
 * display data. findCountryForHabitat locates the region country whose extraIds contain a
 * habitat's region id. getCountryBenefitIds and resolveCountryBenefit follow that country's active
 * benefit ids through the session database's activeCountryBenefits to Benefit entries in the game
 * model. The display builders walk build-resource dictionaries by index, look each resource up in
 * the game model, compare costs with an alliance resource map and append ValueItems, converting
 * durations from seconds to milliseconds before formatting.
 */
package app.attack

import android.content.Context
import app.model.collections.GameModel
import app.support.DrawableIds
import time.DurationFormatter
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.BuildingKeyList
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.GameOrder
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Modifier
import com.dorrefen.bk.model.server.TriggeredEffect
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.view.BkValuesView.ValueItem
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * There is no instance state; every helper lives in the companion object and works only from its
 * arguments and the ResourceManager singleton.
 */
abstract class CountryBenefitHelper {

    companion object {

        /**
         * Each active benefit id is looked up in activeCountryBenefits, and entries that cannot be
         * resolved are dropped, as are benefits missing from the game model and modifiers equal to
         * -1, so the returned array can be shorter than activeBenefitIds.
         */
        fun getCountryBenefitIds(
            habitat: OwnedHabitat?,
            session: Session?,
            gameModel: GameModel?,
        ): IntArray {
            val country = findCountryForHabitat(session, habitat)
            val currentPlayerAllianceId = habitat?.currentPlayer?.alliance?.id
            // The current player's alliance id is compared with the country's flags value. Any
            // difference, including only one side being null, gives an empty array, while both
            // being null falls through to the else branch, where a null country also ends in an
            // empty array.
            return if (currentPlayerAllianceId != country?.flags) {
                intArrayOf()
            } else {
                country
                    ?.activeBenefitIds
                    ?.map { countryBenefitId ->
                        session?.database?.activeCountryBenefits?.firstOrNull { it.id == countryBenefitId }
                    }
                    ?.mapNotNull { it?.benefit }
                    ?.mapNotNull { gameModel?.benefitList?.findById(it) as Benefit? }
                    ?.map { it.modifier }
                    ?.filter { it != -1 }
                    ?.toIntArray()
                    ?: intArrayOf()
            }
        }

        /**
         * The list holds at most one item: the modifier of upgradedBenefit, or nothing when the
         * benefit is null, its modifier is -1 or the modifier is not found. With a null context
         * the text and tooltip are null but the icon is still set.
         */
        fun getModifierDisplayValues(
            context: Context?,
            upgradedBenefit: Benefit?,
            gameModel: GameModel,
        ): List<ValueItem> {
            val modifiers = LinkedList<ValueItem>()
            if (upgradedBenefit != null && upgradedBenefit.modifier != -1) {
                val modifier =
                    gameModel.modifiers.findById(upgradedBenefit.modifier) as Modifier?
                if (modifier != null) {
                    val description = context?.let { modifier.getDisplayName(it) }
                    modifiers.add(
                        ValueItem()
                            .setIcon2(modifier.iconResource)
                            .setText2(description)
                            .setTooltip(description),
                    )
                }
            }
            return modifiers
        }

        fun createBuildingUpgradeInfo(
            context: Context?,
            currentBenefit: Benefit?,
            upgradedBenefit: Benefit?,
            allianceResourceList: HabitatResourceMap,
            gameModel: GameModel,
            currentUpgrades: CountryBenefitUpgradeList,
            overrideUpgradeCondition: Boolean = false,
        ): HabitatBuilding? {
            // A missing benefit, a missing cost dictionary or an empty one all yield null, so
            // benefits without build costs produce no building.
            if (currentBenefit == null) return null
            val buildResources = currentBenefit.buildResourceDictionary ?: return null
            if (buildResources.size() <= 0) return null

            val resourceManager = ResourceManager.getInstance()
            val gameResourcesList = gameModel.resources
            // A LinkedHashMap keeps the cost rows in the dictionary's index order.
            val resourceMap = buildResources.size().let { initialCapacity ->
                LinkedHashMap<Int, Triple<String, String, Boolean>>(initialCapacity)
            }
            for (i in 0 until buildResources.size()) {
                val resourceId = buildResources.keyAt(i)
                // Resources unknown to the game model or absent from the alliance map are skipped,
                // so the map can hold fewer entries than the dictionary.
                val gameResource = gameResourcesList.findById(resourceId) as GameResource? ?: continue
                val cost = buildResources.valueAt(i)
                val resourceContainer = allianceResourceList.getResource(resourceId) ?: continue
                val formattedCost = resourceManager.formatNumber(cost.toLong())
                // Keyed by resource id, as the cost rows read them; the triple holds
                // formatted cost, display name and whether the alliance has enough.
                resourceMap[resourceId] =
                    Triple(formattedCost, gameResource.getName().orEmpty(), cost <= resourceContainer.amount)
            }
            val buildDuration = DurationFormatter.format(
                TimeUnit.SECONDS.toMillis(currentBenefit.buildDuration.toLong()),
            )

            // The last entry of currentUpgrades is treated as the running upgrade, and its benefit
            // id is resolved in the game model so levels can be compared.
            val currentUpgrade = currentUpgrades.last() as CountryBenefitUpgrade?
            val currentReadableId = currentUpgrade?.benefit?.id
            val currentModifier = currentReadableId?.let { gameModel.benefitList.findById(it) as Benefit? }

            val upgradeLevel = upgradedBenefit?.getUpgradedBenefit(currentUpgrades)

            // Upgrade state code: 1 running upgrade covers it, 0 already reached, 3 upgradable, 2 otherwise
            val level = when {
                // Branches are tried in order, so a running upgrade at or above this level wins
                // over all others. Example with currentBenefit at level 2: a running upgrade at
                // level 3 gives 1; no upgrades and upgradedBenefit at level 2 gives 0;
                // upgradedBenefit at level 1 whose getUpgradedBenefit result is level 4 gives 3.
                !currentUpgrades.isEmpty() &&
                        currentModifier != null &&
                        currentBenefit.level <= currentModifier.level -> 1

                upgradedBenefit != null && currentBenefit.level <= upgradedBenefit.level -> 0

                upgradeLevel != null && currentBenefit.level != upgradeLevel.level -> 3

                else -> 2
            }

            return HabitatBuilding(
                currentBenefit,
                resourceMap,
                buildDuration,
            ).apply {
                // The modifier row comes from upgradedBenefit when overrideUpgradeCondition is
                // set, and from currentBenefit otherwise.
                dependencies = getModifierDisplayValues(
                    context,
                    if (overrideUpgradeCondition) upgradedBenefit else currentBenefit,
                    gameModel,
                )
                this.level = level
            }
        }

        fun findCountryForHabitat(
            session: Session?,
            habitat: PublicHabitat?,
        ): RegionCountry? {
            // A null habitat falls back to -1. The first country whose extraIds contain the id
            // wins, and null is returned when none does.
            val habitatRegionId = habitat?.regionId ?: -1
            return session?.database?.regionCountries?.find {
                it?.extraIds?.contains(habitatRegionId) == true
            }
        }

        fun getOrderDisplayValues(
            gameOrder: GameOrder?,
            gameModel: GameModel?,
            allianceResourceList: HabitatResourceMap,
        ): MutableList<ValueItem> {
            val values = LinkedList<ValueItem>()
            val resourceManager = ResourceManager.getInstance()
            // Without an order or cost dictionary no cost rows are added, but a non-null order
            // still gets its duration row.
            gameOrder?.buildResourceDictionary?.let { buildResources ->
                for (i in 0 until buildResources.size()) {
                    val resourceId = buildResources.keyAt(i)
                    val gameResource = gameModel
                        ?.resources
                        ?.findById(resourceId) as GameResource?
                        ?: continue

                    // The drawable is looked up by the resource identifier, lowercased in the
                    // default locale, with _icon appended.
                    val id = (gameResource.identifier ?: "").lowercase(Locale.getDefault()) + "_icon"
                    val resourceImageRes = resourceManager.getDrawableId(id)

                    val allianceResource = allianceResourceList.getResource(resourceId)
                    // A resource missing from the alliance map counts as 0, so any positive cost
                    // for it is shown unhighlighted.
                    val allowance = allianceResource?.amount ?: 0

                    val cost = buildResources.get(resourceId)
                    val formattedCost = resourceManager.formatNumberWithSeparator(
                        buildResources.get(resourceId).toLong(),
                    )
                    values.add(
                        ValueItem()
                            .setIcon2(resourceImageRes)
                            .setText2(formattedCost)
                            .setHighlighted(cost <= allowance),
                    )
                }
            }
            // The duration row is appended after all cost rows.
            gameOrder?.let {
                val buildDuration = DurationFormatter.format(
                    TimeUnit.SECONDS.toMillis(it.buildDuration.toLong()),
                )
                values.add(
                    ValueItem()
                        .setIcon2(DrawableIds.durationIcon)
                        .setText2(buildDuration),
                )
            }
            return values
        }

        /**
         * An unknown effect, or one with no generate dictionary, yields an empty list. Resources
         * unknown to the game model are skipped.
         */
        fun getEffectDisplayValues(effectId: Int, gameModel: GameModel?): MutableList<ValueItem> {
            val values = LinkedList<ValueItem>()
            val resourceManager = ResourceManager.getInstance()
            (gameModel
                ?.effects
                ?.findById(effectId) as TriggeredEffect?)
                ?.let { effect ->
                    effect.generateResourceDictionary?.let { resources ->
                        for (i in 0 until resources.size()) {
                            val resourceId = resources.keyAt(i)
                            val resource = gameModel
                                .resources
                                .findById(resourceId) as GameResource?
                                ?: continue
                            val identifier = (resource.identifier ?: "").lowercase(Locale.getDefault()) + "_icon"
                            val imageRes = resourceManager.getDrawableId(identifier)
                            val formattedAmount = resourceManager.formatNumberWithSeparator(resources.get(resourceId).toLong())
                            values.add(
                                ValueItem()
                                    .setIcon2(imageRes)
                                    .setText2(formattedAmount),
                            )
                        }
                        // The timeframe row is added only when the effect has a resource
                        // dictionary, even if that dictionary is empty.
                        val duration = DurationFormatter.format(
                            TimeUnit.SECONDS.toMillis(effect.timeframe.toLong()),
                        )
                        values.add(
                            ValueItem()
                                .setIcon2(DrawableIds.buildTimeIcon)
                                .setText2(duration),
                        )
                    }
                }
            return values
        }

        /**
         * A null order or cost dictionary counts as affordable, and a resource missing from the
         * alliance map counts as 0. Example: a cost of 500 against 300 held returns false.
         */
        fun canAffordOrder(order: GameOrder?, allianceResourceList: HabitatResourceMap): Boolean {
            return order?.buildResourceDictionary?.let {
                for (i in 0 until it.size()) {
                    val id = it.keyAt(i)
                    val resource = allianceResourceList.getResource(id)
                    val allowance = resource?.amount ?: 0
                    if (it.get(id) > allowance) {
                        // Because let is inline, this returns from canAffordOrder itself at the
                        // first shortfall.
                        return false
                    }
                }
                true
            } ?: true
        }

        /**
         * Tries findMatchingBenefit over the country's active benefit keys first, then falls back
         * to findBenefitByOrder with the benefit's order. Null comes back when the country is null
         * or neither lookup finds a benefit. Unlike getCountryBenefitIds, no alliance check is
         * made here.
         */
        fun resolveCountryBenefit(
            session: Session,
            gameModel: GameModel,
            benefit: Benefit?,
            country: RegionCountry?,
        ): Benefit? {
            var countryBenefit: Benefit? = null
            // Active benefit ids with no entry in activeCountryBenefits are dropped before the
            // keys are wrapped in a BuildingKeyList.
            val benefitKeys = country?.activeBenefitIds?.map { id ->
                session.database.activeCountryBenefits.find { it.id == id }
            }?.filterNotNull()?.map { it.benefit }?.toIntArray()?.let { BuildingKeyList(it) }
            countryBenefit = benefitKeys?.findMatchingBenefit(
                gameModel,
                benefit,
            )
            if (countryBenefit == null && benefit != null) {
                countryBenefit = benefitKeys?.findBenefitByOrder(
                    gameModel,
                    benefit.order,
                )
            }
            return countryBenefit
        }
    }
}
