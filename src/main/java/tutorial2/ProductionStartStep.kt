/*
 * Queues two steps that lead from the castle to the lumberjack. The first is an animated,
 * non-touchable text step naming the building by computeBaseIdentifier. The second is a blocking
 * step on its detail screen that waits for the start button. Without a lumberjack, as on a
 * disconnected session, the stage is empty.
 */
package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import app.support.StringIds
import tutorial.Result.RegionResult
import tutorial.Result.TextResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class ProductionStartStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}
    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val steps = ArrayList<TutorialStep>(2)
        val lumberJack = TutorialUtils.findBuilding("Lumberjack", session)
        // Both steps are gated on the building alone, and the bundle from argumentsFor goes to
        // setTarget as it is returned.
        val argumentsFor = if (lumberJack == null) null else BuildingDetailFragment.argumentsFor(lumberJack)

        if (lumberJack != null) {
            steps.add(
                    TutorialStep.Builder().setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                            .addSteps(TextResult.create(lumberJack.computeBaseIdentifier()))
                            .setOffsetX(StringIds.tutorialProductionStart1).setNotTouchable().setAnimated()
                            .setNextTag("tutorial2018.productionFacilityStart.1").build())

            steps.add(
                    TutorialStep.Builder().setTarget(BuildingDetailFragment::class.java, argumentsFor)
                            .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.FAB_START)))
                            .setBlocking().setNextTag("tutorial2018.productionFacilityStart.2").build())
        }
        // Either 0 or 2 steps, depending only on whether the lumberjack was found.
        return steps
    }
}
