/*
 * Queues one centered information step on the castle screen that waits for the OK button. It needs
 * no session, so it always has exactly one step. create returns it both for stage 0 and for -1,
 * and the latter is built with id 0, so both share the identifier generalInformation and compare
 * equal.
 */
package tutorial2

import android.view.Gravity
import app.support.StringIds
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class GeneralInformationStep(stepId: Int) : TutorialStage(stepId) {
    companion object {}
    init {
        queue.addAll(createSteps())
        stepCount = queue.size
    }

    private fun createSteps(): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(1)
        result.add(TutorialStep.Builder()
                .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                .setOffsetX(StringIds.tutorialGeneralInformation1)
                .setGravity(Gravity.CENTER)
                .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                .setNextTag("tutorial2018.generalInformation.1").build())
        return result
    }

}
