/*
 * Builds the attack stage of the tutorial from a connected session. It starts with an OK prompt on
 * the current habitat's castle. If the habitat holds the needed troops and a free habitat nearby
 * is found, it goes on to a map highlight of that target, the attack button on its info screen,
 * one send-attack step per unit type and a final start button. The steps are queued once in init,
 * and stepCount records how many there are. When a check fails, the stage holds only the first
 * step.
 */
package tutorial2

import android.view.Gravity
import app.habitat.info.HabitatInfoFragment
import app.support.StringIds
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class AttackStartStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}
    init {
        // A disconnected session leaves the queue empty and stepCount at 0, so hasNextStep is
        // false and isComplete can never become true.
        if (session.isConnected) {
            queue.addAll(createSteps(session))
            stepCount = queue.size
        }
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(7)
        val currentHabitat = session.habitatList
        // Asks for one of each unit. Unknown identifiers are dropped, so the map holds 0 to 3
        // entries, kept in argument order with Swordman first.
        val unitAmounts = TutorialUtils.unitAmounts(1, "Swordman", "Archer", "Pushcart")
        val closestFreeHabitat: PublicHabitat?
        var someError = true
        // At least two of the three units must resolve, and each resolved one must be present with
        // at least 1 in the habitat. For example, if Pushcart is unknown but one Swordman and one
        // Archer are present, the stage continues.
        if (!unitAmounts.isEmpty() && unitAmounts.size >= 2 && TutorialUtils.hasRequiredUnits(currentHabitat, unitAmounts)) {
            someError = false
        }
        val shouldShowTapBlock1 = TutorialStep.Builder()
                .setTarget(CastleFragment::class.java, CastleViewArgs.createHabitatArgs(currentHabitat, session))
                .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                .setOffsetX(StringIds.tutorialAttackStart2)
                .setNextTag("tutorial2018.AttackStart.2")
        if (!someError) {
            closestFreeHabitat = session.database.findClosestFreeHabitat(currentHabitat)
            if (closestFreeHabitat == null) {
                someError = true
            }
        } else {
            closestFreeHabitat = null

        }
        // The OK step is added before the error branch, so a failed stage still has exactly one
        // step.
        result.add(shouldShowTapBlock1.build())

        if (!someError) {
            // Besides asserting non-null, this lets the compiler treat closestFreeHabitat as
            // non-null in the builders below.
            closestFreeHabitat!!
            // The castle shows the map first: the stage's first step (above) shows on the castle that the
            // tasks close towards, which keeps its view, so the habitat is looked up on the map from here.
            result.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createHabitatArgs(currentHabitat, session))
                    .addSteps(Result.HabitatResult(closestFreeHabitat))
                    .setOffsetX(StringIds.tutorialAttackStart3)
                    .setNotTouchable()
                    .setGravity(Gravity.TOP)
                    .setAnimated()
                    .setNextTag("tutorial2018.AttackStart.3").build())
            result.add(TutorialStep.Builder()
                    .setTarget(HabitatInfoFragment::class.java, HabitatInfoFragment.createArguments(closestFreeHabitat.id2, true))
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.FAB_ATTACK), false))
                    .setBlocking()
                    .setAnimated()
                    .setNextTag("tutorial2018.AttackStart.4").build())

            // Iteration follows the insertion order of the map from unitAmounts, so the steps come
            // out as Swordman (5), Archer (6), Pushcart (7), skipping any unit that did not
            // resolve. Full success gives 7 steps, which matches the list's capacity.
            for ((key, value) in unitAmounts) {
                when (key.identifier) {
                    "Archer" -> result.add(TutorialUtils.createAttackStep(StringIds.tutorialAttackStart6, "tutorial2018.AttackStart.6", currentHabitat, closestFreeHabitat, key, value))
                    "Swordman" -> result.add(TutorialUtils.createAttackStep(StringIds.tutorialAttackStart5, "tutorial2018.AttackStart.5", currentHabitat, closestFreeHabitat, key, value))
                    "Pushcart" -> result.add(TutorialUtils.createAttackStep(StringIds.tutorialAttackStart7, "tutorial2018.AttackStart.7", currentHabitat, closestFreeHabitat, key, value))
                    else -> throw DumbDeveloperException("Forgot to add new unit here")
                }
            }
            result.add(TutorialStep.Builder()
                    .setBlocking()
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.FAB_START)))
                    .setNextTag("tutorial2018.AttackStart.8").build())

            return result
        } else {
            return result
        }
    }
}
