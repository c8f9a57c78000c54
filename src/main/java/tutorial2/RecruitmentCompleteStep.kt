package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentComplete", as the production's last stage: on the keep's detail screen (where the
 * recruited units are listed) an OK, then the back button. Empty without the keep.
 */
class RecruitmentCompleteStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(2)
        val keep = TutorialUtils.findBuilding("Keep", session)
        if (keep != null) {
            result.add(TutorialStep.Builder()
                    .setTarget(BuildingDetailFragment::class.java, BuildingDetailFragment.argumentsFor(keep))
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                    .setPersistent()
                    .setNextTag("tutorial2018.recruitmentComplete.1").build())
            result.add(TutorialStep.Builder()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.BUTTON_BACK), false))
                    .setBlocking()
                    .setNextTag("tutorial2018.recruitmentComplete.2").build())
        }
        return result
    }
}
