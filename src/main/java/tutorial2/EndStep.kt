/*
 * Queues a single closing step on the castle screen with default arguments, waiting for the OK
 * button. Because it has no session checks, stepCount is always 1. TutorialStage.create uses it
 * for stage 11, which isFinished reports as finished whatever its state.
 */
package tutorial2

import app.support.StringIds
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class EndStep(stepId: Int) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps())
        stepCount = queue.size
    }

    private fun createSteps(): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(1)
        result.add(TutorialStep.Builder()
                .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                .setOffsetX(StringIds.tutorialEnd1)
                .setNextTag("tutorial2018.End.1").build())
        return result
    }
}
