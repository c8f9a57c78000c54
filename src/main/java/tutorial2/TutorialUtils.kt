/*
 * Shared helpers for the stages. They look up buildings, tracked gift events and units in the
 * current session and game state, check troop counts in a habitat, and build the send-attack
 * steps. findBuilding and findTask return null when the session is disconnected, and the stages
 * then add no steps.
 */
package tutorial2

import android.view.Gravity
import app.attack2.SendAttackFragment
import app.events3.GiftEvent
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.Unit
import app.log.Logger
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

object TutorialUtils {
    fun hasRequiredUnits(selectedHabitat: OwnedHabitat, unitValues: Map<Unit, Int>): Boolean {
        // Only the first local unit group is checked. If there is none, the habitat counts as
        // having no units, so the result is false.
        val unitGroup = selectedHabitat.localUnitGroups.first
        unitGroup ?: return false
        val array = unitGroup.unitAmounts
        // Each required unit must appear with at least its amount; for example, if 1 Archer is
        // needed and the group holds 3, it passes. An empty requirement map returns true, as all
        // does for no elements.
        return unitValues.all { entry ->
            val unit = entry.key
            val amount = entry.value
            (0 until array.size()).any { idx ->
                array.keyAt(idx) == unit.primaryKey
                        && array.valueAt(idx) >= amount
            }
        }
    }

    fun findBuilding(buildingBaseIdentifier: String, session: Session): Building? {
        val buildingIndex = if (session.isConnected) session.habitatList.buildings else null
        val building = buildingIndex?.findBuildingByIdentifier(GameSession2.getInstance().gameState, buildingBaseIdentifier)
        if (building == null) {
            // The exception is only passed to the logger for its stack trace, not thrown, and the
            // caller still gets null.
            Logger.tag("EventUtils")
                    .d("Could not find building for event: $buildingBaseIdentifier", NullPointerException("Could not find building for event: $buildingBaseIdentifier"))
        }
        return building
    }

    fun findTask(taskName: String, session: Session): GiftEvent? {
        // The first GiftEvent whose eventName matches is returned; other tracking event types are
        // ignored.
        return if (session.isConnected) session.player.trackingEvents.filterIsInstance<GiftEvent>().firstOrNull({ it.eventName == taskName }) else null
    }

    fun findUnit(trackingEvent: String): Unit? {
        return GameSession2.getInstance().gameState.units.findByIdentifier(trackingEvent) as Unit?
    }

    /**
     * Builds the attack-screen step that preselects amount of requiredUnit; i is passed to
     * setOffsetX like the other string ids.
     */
    fun createAttackStep(i: Int, trackingActionMessage: String, selectedHabitat: OwnedHabitat, closestFreeHabitat: PublicHabitat, requiredUnit: Unit, amount: Int): TutorialStep {
        val arguments = SendAttackFragment.createArguments(selectedHabitat.id2, closestFreeHabitat.id2, null)
        // The unit's primaryKey and the amount go into the attack screen's arguments under
        // tutorialUnit and tutorialAmount.
        arguments.putInt("tutorialUnit", requiredUnit.primaryKey)
        arguments.putInt("tutorialAmount", amount)
        val tutorialStep = TutorialStep.Builder()
                .setTarget(SendAttackFragment::class.java, arguments)
                .addSteps(RegionResult.createFlagged(TutorialTag.ofUnit(requiredUnit, true)))
                .setOffsetX(i)
                .setGravity(Gravity.TOP)
                .setNotTouchable()
                .setNextTag(trackingActionMessage)
                .build()
        return tutorialStep
    }

    /**
     * Every identifier that resolves gets the same amount; unknown identifiers are dropped
     * silently, so the map can be smaller than the argument list. A repeated identifier overwrites
     * the same key.
     */
    fun unitAmounts(amount: Int, vararg unitIdentifiers: String): Map<Unit, Int> {
        // mutableMapOf keeps insertion order, and AttackStartStep relies on that order for its
        // step sequence.
        val result = mutableMapOf<Unit, Int>()
        val unitList = GameSession2.getInstance().gameState.units
        unitIdentifiers.forEach {
            val unit = unitList.findByIdentifier(it) as Unit?
            unit?.let {
                result[it] = amount
            }
        }
        return result
    }
}
