/*
 * Queues two steps on the lumberjack's detail screen: a persistent message closed with OK, then a
 * blocking step that waits for the back button. Both depend on the lumberjack being found, so
 * without it, or without a connected session, the stage is empty.
 */
package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import app.support.StringIds
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class ProductionCompleteStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(2)
        val lumberJack = TutorialUtils.findBuilding("Lumberjack", session)
        // argumentsFor is called only for a found building. A null bundle skips both steps
        // together, so the stage has either 0 or 2 steps.
        val bundle = if (lumberJack == null) null else BuildingDetailFragment.argumentsFor(lumberJack)
        if (bundle != null) {
            result.add(TutorialStep.Builder()
                    .setTarget(BuildingDetailFragment::class.java, bundle)
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                    .setOffsetX(StringIds.tutorialProductionComplete4).setPersistent()
                    .setNextTag("tutorial2018.productionFacilityComplete.4").build())
            result.add(TutorialStep.Builder()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.BUTTON_BACK), false))
                    .setBlocking()
                    .setNextTag("tutorial2018.productionFacilityComplete.5").build())
        }
        return result
    }
}
