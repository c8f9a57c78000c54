package com.dorrefen.bk.animations

import android.graphics.Rect
import app.support.GameSession
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatCollection
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.habitat.Transit
import com.dorrefen.common.model.BkDeviceDate

/**
 * Provides [Transit]s to animate in a prioritized order limiting the maximum number
 * of visible arrows by mapTroopMovementsLimit.
 */
class TransitCursor(context: GameSession) {
    /**
     * The slots of the visible arrows. The constant mapTroopMovementsLimit
     * defines the maximum amount of arrows which should be displayed at the same time.
     * A negative limit creates no slots.
     */
    private val movementSlots: ArrayList<MovementSlot> = ArrayList()

    /**
     * The [Transit]s which will be animated.
     */
    private var scheduledTransits: List<Transit> = emptyList()
    private val gameSession: GameSession

    /**
     * The index of the current [Transit] in [scheduledTransits] which will be returned by
     * the [nextTransit] call.
     */
    private var nextIndex = 0

    /**
     * List of [PublicHabitat] IDs of the user which are under attack.
     */
    private val attackedHabitatIds = ArrayList<Int>()

    class MovementSlot {
        var busy: Boolean = false
        val area: Rect = Rect()

        fun release() {
            busy = false
            area.setEmpty()
        }
    }

    /**
     * Releases all slots, or creates them if there are none yet.
     */
    private fun resetSlots() {
        if (!movementSlots.isEmpty()) {
            for (slot in movementSlots) {
                slot.release()
            }
        } else {
            // 0..limit is inclusive, so limit+1 slots are created. For example, a limit of 5 gives
            // 6 slots. Slots are created only once, so a later change of the limit does not resize
            // them.
            val limit = GameSession2.getInstance().defaultValues.mapTroopMovementsLimit
            if (limit >= 0) {
                for (x in 0..limit) {
                    movementSlots.add(MovementSlot())
                }
            }
        }
    }

    /**
     * Appropriately inserts the transit into the collection.
     *
     *
     * This method fixes, multiple visible arrows between the same habitats by limiting
     * the amount to only one arrow. In addition the priority order is preserved. This is
     * done by only inserting if there is no collision or the currently inserted transit
     * had a lower priority than the new one.
     */
    private fun insertByPriority(transits: MutableList<Transit>, newTransit: Transit) {
        // Types missing from priorityOfTransit get -1 and are never scheduled.
        val newPriority = this.priorityOfTransit(newTransit)
        // Exit early if no priority can be found.
        if (newPriority == -1) {
            return
        }

        // Find a transit which duplicates the new transit.
        val duplicate = transits.firstOrNull {
            (it.sourceHabitat != null && it.sourceHabitat == newTransit.sourceHabitat) &&
                    (it.attackerHabitat != null && it.attackerHabitat == newTransit.attackerHabitat) ||
                    (it.sourceHabitat != null && it.sourceHabitat == newTransit.attackerHabitat) &&
                    (it.attackerHabitat != null && it.attackerHabitat == newTransit.sourceHabitat)
        }
        // If a transit is found, check if this one has a higher priority.
        if (duplicate != null) {
            // Replace the transit if the new one has a higher priority or
            //  if it has the same priority and is an earlier transit.
            val currentPriority = priorityOfTransit(duplicate)
            // A missing arrival time counts as 0, so on equal priority such a transit replaces a
            // dated duplicate.
            if ((currentPriority < newPriority)
                    || (currentPriority == newPriority)
                    && (duplicate.arrivalTime?.time ?: 0L) > (newTransit.arrivalTime?.time ?: 0L)) {
                // Remove the transit with lower priority.
                transits.remove(duplicate)
                // Add the new transit with higher priority.
                transits.add(newTransit)
            }
        } else {
            // Add the new transit to the array.
            transits.add(newTransit)
        }
    }

    /**
     * Schedules the given transits according to priority and date.
     */
    private fun scheduleTransits(transits: List<Transit>) {
        val scheduledTransits = ArrayList<Transit>()

        // Select only those transits with a given departure time.
        val availableTransits = transits.filter {
            it.departureTime != null
        }

        // Insert available transits into the 'scheduledTransits' using the 'insertByPriority' method.
        availableTransits.forEach { insertByPriority(scheduledTransits, it) }

        // Sort by descending priority.
        if (scheduledTransits.size > 1) {
            // sortWith is stable, so equal priorities keep insertion order. For example,
            // priorities 9, 11, 9 sort to 11, 9, 9.
            scheduledTransits.sortWith { o1, o2 -> compareValues(priorityOfTransit(o2), priorityOfTransit(o1)) }
        }

        this.resetSlots()
        this.scheduledTransits = scheduledTransits
        this.loadAttackedHabitats()
    }

    /**
     * Reschedules only those scheduled transits which have not arrived yet.
     */
    private fun rescheduleActive() {
        val activeTransits = scheduledTransits.filter { this.isUpcoming(it) }
                .toMutableList<Transit>()
        this.scheduleTransits(activeTransits)
    }

    /**
     * Checks the slot at nextIndex only against busy slots with a lower index. hasNextTransit
     * keeps the schedule within mapTroopMovementsLimit, so nextIndex stays within the limit+1
     * slots. A colliding slot keeps its area but stays not busy.
     */
    fun tryReserveSlot(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val slot = movementSlots[nextIndex]
        slot.area.set(left, top, right, bottom)
        for (x in 0 until nextIndex) {
            val compareSlot = movementSlots[x]
            if (compareSlot.busy && Rect.intersects(compareSlot.area, slot.area)) {
                // Collides with an already reserved slot.
                return false
            }
        }
        slot.busy = true
        return true
    }

    fun hasNextTransit(): Boolean {
        // If more transits are scheduled than the limit allows, nothing is returned at all.
        if (scheduledTransits.size <= GameSession2.getInstance().defaultValues.mapTroopMovementsLimit && nextIndex < scheduledTransits.size) {
            // The first transit that has already arrived ends this pass and rebuilds the schedule
            // from the upcoming ones.
            if (!this.isUpcoming(scheduledTransits[nextIndex])) {
                rescheduleActive()
                return false
            }
            return true
        }
        return false
    }

    fun nextTransit(): Transit {
        // There is no bounds check; call this only after hasNextTransit returned true.
        return scheduledTransits[nextIndex++]
    }

    fun resetIndex() {
        nextIndex = 0
    }


    /**
     * Collects the IDs of all habitats of the current player which are under attack
     * into [attackedHabitatIds].
     */
    fun loadAttackedHabitats() {
        this.attackedHabitatIds.clear()
        // When disconnected, the list stays empty and no habitat counts as attacked.
        if (gameSession.session.isConnected) {
            for (habitat in gameSession.session.player.habitats2.filter { gameSession.session.player.habitats2.underAttack.contains(it.id2) }) {
                attackedHabitatIds.add(habitat.id2)
            }
        }
    }

    private fun priorityOfTransit(transit: Transit): Int {
        return when (transit.type) {
            Transit.Type.ATTACKER -> 11
            Transit.Type.DEFENSE -> 10
            Transit.Type.TRANSPORT -> 9
            Transit.Type.SPY -> 8
            Transit.Type.RETURN_ATTACKER -> 7
            Transit.Type.RETURN_DEFENSE -> 6
            Transit.Type.RETURN_TRANSPORT -> 5
            Transit.Type.RETURN_SPY -> 1
            else -> -1
        }
    }

    private fun isUpcoming(transit: Transit): Boolean {
        // A missing arrival time counts as already arrived.
        return (transit.arrivalTime?.time ?: 0L) > BkDeviceDate.now().time
    }

    /**
     * Drops the schedule, the attacked habitats and the reserved slots, so no troop sprites are
     * drawn until [loadPrivateTransits] runs again.
     */
    fun deactivate() {
        scheduledTransits = emptyList()
        resetIndex()
        attackedHabitatIds.clear()
        resetSlots()
    }

    fun isHabitatAttacked(targetHabitat: PublicHabitat): Boolean {
        return attackedHabitatIds.contains(targetHabitat.id2)
    }

    fun loadPrivateTransits() {
        if (gameSession.session.isConnected) {
            val playerHabitats: HabitatCollection = gameSession.session.player.habitats2

            // Keeps transits leaving a player habitat, plus returning transits whose attacker
            // habitat belongs to the player. && binds tighter than ||.
            val transits = playerHabitats.flatMap {
                it.activeTransits
                        .filter { transit ->
                            playerHabitats.containsHabitat(transit.sourceHabitat)
                                    || playerHabitats.containsHabitat(transit.attackerHabitat)
                                    && transit.isReturning
                        }
            }
            this.scheduleTransits(transits)
        }
    }

    init {
        this.gameSession = context
    }

    companion object {
    }
}
