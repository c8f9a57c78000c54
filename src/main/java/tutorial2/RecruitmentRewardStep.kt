package tutorial2

import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentReward": back on the castle screen the player opens the tasks and events
 * button, where the reward of the recruitment is collected (as TaskListStep and RaidRewardStep
 * lead there). Empty without a connected session.
 */
class RecruitmentRewardStep(i: Int, session: Session) : TutorialStage(i) {
    companion object {}

    init {
        if (session.isConnected) {
            queue.add(TutorialStep.Builder()
                    .setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                    .addSteps(RegionResult.createWithFlag(TutorialTag.of(ViewTag.FAB_TASKS_EVENTS), false))
                    .setBlocking()
                    .setNextTag("tutorial2018.recruitmentReward.1").build())
            stepCount = queue.size
        }
    }
}
