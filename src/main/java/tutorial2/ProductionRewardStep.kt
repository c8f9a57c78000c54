/*
 * Queues at most one step: a non-touchable message on the lumberjack's detail screen that
 * highlights the region tagged by the building's previousLevel.
 */
package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment
import app.support.StringIds
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class ProductionRewardStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(1)
        val lumberJack = TutorialUtils.findBuilding("Lumberjack", session)
        val bundle = if (lumberJack != null) BuildingDetailFragment.argumentsFor(lumberJack) else null
        val building = lumberJack?.previousLevel
        // All three conditions must hold: the lumberjack is found, its arguments are built, and
        // its previousLevel is present with level exactly 2. Any other level, such as 1 or 3,
        // leaves the stage empty with stepCount 0.
        if (bundle != null && building != null && building.level == 2) {
            result.add(TutorialStep.Builder()
                    .setTarget(BuildingDetailFragment::class.java, bundle)
                    .setOffsetX(StringIds.tutorialProductionComplete3).setNotTouchable()
                    .addSteps(RegionResult.createFlagged(TutorialTag.ofBuilding(building)))
                    .setNextTag("tutorial2018.productionFacilityComplete.3")
                    .build())
        }
        return result
    }
}
