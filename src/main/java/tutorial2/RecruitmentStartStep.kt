package tutorial2

import com.dorrefen.bk.model.Session
import tutorial.Result.RegionResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentStart": the player recruits one of each unit the raid stage later sends
 * (see AttackStartStep). Each step waits for the unit's recruit button, which BuildingUnitsSection
 * tags with TutorialTag.ofUnit(unit, false). Units the game state does not know are skipped.
 */
class RecruitmentStartStep(i: Int, session: Session) : TutorialStage(i) {
    companion object {}

    init {
        if (session.isConnected) {
            queue.addAll(createSteps())
            stepCount = queue.size
        }
    }

    private fun createSteps(): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(3)
        for (identifier in arrayOf("Swordman", "Archer", "Pushcart")) {
            val unit = TutorialUtils.findUnit(identifier) ?: continue
            result.add(TutorialStep.Builder().setOverlay()
                    .addSteps(RegionResult.createFlagged(TutorialTag.ofUnit(unit, false)))
                    .setBlocking()
                    .setNextTag("tutorial2018.recruitmentStart." + (result.size + 1)).build())
        }
        return result
    }
}
