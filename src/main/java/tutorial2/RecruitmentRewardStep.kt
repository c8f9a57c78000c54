/*
 * When the recruitment task exists and is completed, the stage queues three steps in order (the
 * tasks button on the castle, then the task row and the accept button, both as overlays), each
 * naming the tag of what follows; otherwise nothing is queued, and stepCount matches the queue's
 * size.
 */
package tutorial2

import android.view.Gravity
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentReward", as the production's reward (TaskListStep): the castle's tasks button, the row of
 * the completed recruitment task and its accept button, which claims the reward. Empty unless the task is
 * completed.
 */
class RecruitmentRewardStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    /**
     * stepCount must be set after addAll, or it would miss the steps just queued.
     */
    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(3)
        val taskRecruitUnits = TutorialUtils.findTask("task.TutorialRecruitUnits", session)
        // A missing or uncompleted task yields an empty list, so the stage has no steps.
        if (taskRecruitUnits != null && taskRecruitUnits.isCompleted) {
            result.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.FAB_TASKS_EVENTS), false))
                    .setNotTouchable()
                    .setGravity(Gravity.BOTTOM)
                    .setAnimated()
                    .setNextTag("tutorial2018.FinishTaskA.1").build())
            // The row is located through the task itself; like the accept step, it sets no target
            // screen and runs as an overlay.
            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.ofTask(taskRecruitUnits), false))
                    .setBlocking().setNextTag("tutorial2018.FinishTaskA.2").build())
            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_ACCEPT)))
                    .setTag(taskRecruitUnits.eventName)
                    .setBlocking().setNextTag("tutorial2018.FinishTaskA.3").build())
        }
        return result
    }
}
