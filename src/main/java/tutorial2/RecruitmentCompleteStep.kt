package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentComplete": once the units are ordered the player leaves the building screen,
 * as the production stage does after its upgrade (ProductionCompleteStep's back step). Empty
 * without a connected session.
 */
class RecruitmentCompleteStep(i: Int, session: Session) : TutorialStage(i) {
    companion object {}

    init {
        if (session.isConnected) {
            queue.add(TutorialStep.Builder()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.BUTTON_BACK), false))
                    .setBlocking()
                    .setNextTag("tutorial2018.recruitmentComplete.1").build())
            stepCount = queue.size
        }
    }
}
