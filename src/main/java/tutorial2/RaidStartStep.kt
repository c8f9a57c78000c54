package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "raidStart": the raid begins on the castle screen of the current habitat, whose OK prompt
 * the player confirms; the next stage (AttackStartStep, "raidContinue") picks the target and the
 * units from there. Empty without a connected session.
 */
class RaidStartStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        if (session.isConnected) {
            queue.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createHabitatArgs(session.habitatList, session))
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                    .setPersistent()
                    .setNextTag("tutorial2018.AttackStart.1").build())
            stepCount = queue.size
        }
    }
}
