package com.dorrefen.bk.ui.game.castle.building

import androidx.core.util.forEach
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.habitat.HabitatUnitList
import com.dorrefen.bk.model.habitat.HabitatUnitOrder
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.Transit
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.Knowledge
import app.model.collections.BuildingList
import app.model.collections.GameModel
import app.model.collections.ModifierList
import app.model.collections.SortedObjectList
import app.model.collections.UnitList

/**
 * Calculates the volumes of all subjects (research, units, buildings) in a habitat and relates
 * these to the storage capability of the habitat.
 */
object SubjectDistributionCalculator {

    /**
     * Carries two research sums out of knowledgeVolumes; see the return there for which sum goes
     * into which field.
     */
    private data class HabitatSubjectsAmount(
        val previousSubjectsSum: Int,
        val currentSubjectsSum: Int
    )

    /**
     * Compute the different volumes of subjects in the [habitat] together with the
     * [building]'s storeAmount as modified by the [modifiers].
     */
    @JvmStatic
    fun computeDistribution(
        habitat: OwnedHabitat,
        building: Building,
        modifiers: ModifierList,
        gameModel: GameModel
    ): SubjectDistribution {
        val unitVolumes = countUnitVolume(habitat, gameModel.units)
        val subjectsAmount = knowledgeVolumes(habitat, gameModel.knowledge)

        val preVolume = subjectsAmount.previousSubjectsSum
        val curVolume = subjectsAmount.currentSubjectsSum

        val buildingVolumes = countBuildingVolume(habitat, gameModel.buildingList)

        /**
         * The store amount passes through the modifiers under the "Building" key with type 2
         * before it is returned.
         */
        val storeAmount = modifiers.applyModifiedValue(
            "Building",
            2,
            building.storeAmount,
        )

        return SubjectDistribution(
            units = unitVolumes,
            buildings = buildingVolumes,
            researches = curVolume,
            previousHabitatSubjects = preVolume,
            storeAmount = storeAmount
        )
    }

    private fun knowledgeVolumes(
        habitat: OwnedHabitat,
        knowledgeList: SortedObjectList
    ): HabitatSubjectsAmount {
        // Only the first resolved building is used as the factory; if there is none, every
        // research lands in otherSubjectsSum.
        val factory = habitat.buildings.toList().firstOrNull()

        val researches = knowledgeList.filterIsInstance<Knowledge>().filter { knowledge ->
            knowledge.isKnownBy(habitat)
        }

        // Split the researches by whether the factory building lists them
        var previousSubjectsSum = 0
        var otherSubjectsSum = 0
        researches.forEach { knowledge ->
            if (factory?.knowledgeFactoryArray?.contains(knowledge.id) == true) {
                previousSubjectsSum += knowledge.volumeAmount
            } else {
                otherSubjectsSum += knowledge.volumeAmount
            }
        }

        // Queued knowledge orders are counted even though they are not researched yet; an id
        // missing from knowledgeList adds 0.
        val currentSubjectsSum = habitat.knowledgeOrders.sumOf {
            (knowledgeList.findById(it.typeId) as Knowledge?)?.volumeAmount ?: 0
        }

        // The first field gets previousSubjectsSum, so previousHabitatSubjects holds researches the
        // factory lists, while researches holds the unlisted ones plus every queued
        // knowledge order.
        return HabitatSubjectsAmount(
            previousSubjectsSum,
            otherSubjectsSum + currentSubjectsSum
        )
    }

    private fun countUnitVolume(
        habitat: OwnedHabitat,
        unitList: UnitList
    ): Int {
        val leads = HabitatUnitList().apply {
            addAll(habitat.remoteUnitGroups)
            // Only the first local unit group is added; it may be null, which map turns into a
            // null entry that the sum skips.
            add(habitat.localUnitGroups.first)
        }.map { it?.unitAmounts }

        // 1. Units that this habitat controls
        // 1.1 that are simply present in this habitat
        var unitVolumesSummed = leads.sumOf { unitArray ->
            var sum = 0
            // Note that the structure of the units is: key = unitID, value = amount
            unitArray?.forEach { index, value ->
                sum += unitVolume(unitList, index, value)
            }
            sum
        }
        // 1.2 that are counted in the cumulated troops of the habitat's missions
        habitat.missions.sumUnitConsumption().forEach { key, value ->
            unitVolumesSummed += unitVolume(unitList, key, value)
        }

        // 2. Units this habitat controls while being away from this habitat
        // 2.1 They attack another habitat
        // 2.2 They defend another habitat
        // 2.3 They transport resources from this habitat
        val includedMovements = listOf(
            Transit.MovementType.OUTGOING_ATTACK,
            Transit.MovementType.RETURNING_ATTACKER,
            Transit.MovementType.OUTGOING_DEFENCE,
            Transit.MovementType.RETURNING_DEFENSE,
            Transit.MovementType.OUTGOING_TRANSPORT,
            Transit.MovementType.RETURNING_TRANSPORT
        )
        // Only attack, defence and transport movements in both directions are counted; any other
        // movement type adds nothing.
        unitVolumesSummed += habitat.activeTransitList.filter {
            it.movementType in includedMovements
        }.mapNotNull { transit ->
            transit.unitCounts
        }.sumOf { unitArray ->
            var sum = 0
            // Note that the structure of the units is: key = unitID, value = amount
            unitArray.forEach { index, value ->
                sum += unitVolume(unitList, index, value)
            }
            sum
        }
        // 3. Units only being ordered by this habitat
        unitVolumesSummed += habitat.unitOrders.sumOf {
            // Units still on order already count toward the volume, just like units that are
            // present.
            unitVolume(unitList, (it as HabitatUnitOrder).typeId, it.amount)
        }

        return unitVolumesSummed
    }

    private fun countBuildingVolume(
        habitat: OwnedHabitat,
        buildingList: BuildingList
    ): Int {

        val buildingIdsInQueue = mutableListOf<Int?>()

        // First, get the volume for all buildings in the queue
        val buildingVolumesInQueue = habitat.upgradeOrders
            .groupBy { (it as UpgradableBuildingOrder).building?.primaryKey }
            .map {
                // Keys are recorded so a building with a queued upgrade is not counted again
                // below; a key with several upgrades is counted once, using the first upgrade's
                // buildingId.
                buildingIdsInQueue.add(it.key)
                // An upgrade whose buildingId is not in buildingList adds 0.
                (it.value.first() as UpgradableBuildingOrder).building?.volumeAmount ?: 0
            }.sum()

        // Then, get the volume for all buildings not in the queueIds
        val buildingVolumes = habitat.buildings.toList(buildingList)
            .filterNot { building ->
                buildingIdsInQueue.contains(building.primaryKey)
            }.sumOf { building ->
                building.volumeAmount
            }

        return buildingVolumesInQueue + buildingVolumes
    }

    private fun unitVolume(unitList: UnitList, index: Int, value: Int): Int {
        // An unknown unit id counts each unit as volume 1 rather than 0, so 5 units of an unlisted
        // id add 5.
        return value * ((unitList.findById(index) as AbstractUpgradeableModelObject?)?.volumeAmount ?: 1)
    }


    /**
     * Holds the single volumes of different subjects.
     */
    data class SubjectDistribution(
        val units: Int,
        val buildings: Int,
        val researches: Int,
        val previousHabitatSubjects: Int,
        val storeAmount: Int,
    )
}
