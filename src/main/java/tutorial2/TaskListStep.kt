/*
 * Queues three steps that lead to the upgrade-lumberjack task's reward. They are the castle's
 * tasks-and-events button, then, in an overlay, the task entry and the accept button tagged with
 * the task's event name. RaidRewardStep follows the same pattern.
 */
package tutorial2

import android.view.Gravity
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import app.support.StringIds
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

class TaskListStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    /**
     * All three steps need an available (completed, so its reward can be accepted) upgrade-lumberjack
     * task; otherwise the stage has no steps.
     */
    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(3)
        val taskUpgradeLumberjack = TutorialUtils.findTask("task.TutorialUpgradeLumberjack", session)
        // findTask yields null when disconnected, so a disconnected session also gives an empty
        // stage with stepCount 0.
        if (taskUpgradeLumberjack != null && taskUpgradeLumberjack.isCompleted) {
            result.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.FAB_TASKS_EVENTS), false))
                    .setOffsetX(StringIds.tutorialTaskList1)
                    .setNotTouchable()
                    .setGravity(Gravity.BOTTOM)
                    .setAnimated()
                    .setNextTag("tutorial2018.TaskList.1").build())

            // Steps 2 and 3 share setOverlay and setBlocking; only the last one carries a tag, the
            // task's eventName.
            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createWithFlag(TutorialTag.ofTask(taskUpgradeLumberjack), false))
                    .setBlocking().setNextTag("tutorial2018.TaskList.2").build())

            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.BUTTON_ACCEPT)))
                    .setTag(taskUpgradeLumberjack.eventName)
                    .setBlocking().setNextTag("tutorial2018.TaskList.3").build())
        }
        return result
    }
}
