/*
 * Queues the raid reward sequence when the session tracks a GiftEvent named
 * task.TutorialStartRaid. The sequence is a persistent OK message, the tasks-and-events button on
 * the castle, the task's entry in an overlay, then the accept button tagged with the task's event
 * name. Unlike TaskListStep, it does not check that the task is completed. Without the event, the
 * stage is empty.
 */
package tutorial2

import android.view.Gravity
import app.support.StringIds
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class RaidRewardStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(4)
        val taskStartRaid = TutorialUtils.findTask("task.TutorialStartRaid", session)
        // findTask also returns null on a disconnected session, so the four steps are added all
        // together or not at all.
        if (taskStartRaid != null) {
            result.add(TutorialStep.Builder()
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_OK)))
                    .setOffsetX(StringIds.tutorialAttackStart9).setPersistent()
                    .setNextTag("tutorial2018.AttackStart.9").build())
            result.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.FAB_TASKS_EVENTS), false))
                    .setOffsetX(StringIds.tutorialFinishTaskB1)
                    .setNotTouchable()
                    .setGravity(Gravity.BOTTOM)
                    .setAnimated().setNextTag("tutorial2018.FinishTaskB.1").build())

            // The two overlay steps are both blocking: the first targets the raid task's entry,
            // the second the accept button.
            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.ofTask(taskStartRaid), false))
                    .setBlocking().setNextTag("tutorial2018.FinishTaskB.2").build())

            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_ACCEPT)))
                    .setTag(taskStartRaid.eventName)
                    .setBlocking().setNextTag("tutorial2018.FinishTaskB.3").build())
        }
        return result
    }
}
