package tutorial2

import app.unit.UnitRecruitingFragment
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.ui.game.castle.CastleFragment
import com.dorrefen.bk.ui.game.castle.CastleViewArgs
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment
import com.dorrefen.bk.ui.start.tutorial.ViewTag
import tutorial.Result.RegionResult
import tutorial.Result.TextResult
import tutorial.TutorialStep
import tutorial.TutorialTag

/**
 * Stage "recruitmentStart", as the production start: the castle points at the keep, the keep's detail screen at
 * its Swordman row's button (BuildingUnitsSection), then the recruiting screen that the tutorial opens for the
 * Swordman (tutorialUnit, tutorialAmount) at its recruit button; once recruited, the screen tells the tutorial
 * and goes back. Empty without the keep or the unit.
 */
class RecruitmentStartStep(stepId: Int, session: Session) : TutorialStage(stepId) {
    companion object {}

    init {
        queue.addAll(createSteps(session))
        stepCount = queue.size
    }

    private fun createSteps(session: Session): Collection<TutorialStep> {
        val result = ArrayList<TutorialStep>(3)
        val keep = TutorialUtils.findBuilding("Keep", session)
        val swordman = TutorialUtils.findUnit("Swordman")
        if (keep != null && swordman != null) {
            result.add(TutorialStep.Builder().setTarget(CastleFragment::class.java, CastleViewArgs.createDefaultArgs())
                    .addSteps(TextResult.create(keep.computeBaseIdentifier()))
                    .setNotTouchable().setAnimated()
                    .setNextTag("tutorial2018.recruitmentStart.1").build())

            result.add(TutorialStep.Builder().setTarget(BuildingDetailFragment::class.java, BuildingDetailFragment.argumentsFor(keep))
                    .addSteps(RegionResult.createWithFlag(TutorialTag.ofUnit(swordman, false), false))
                    .setBlocking().setAnimated()
                    .setNextTag("tutorial2018.recruitmentStart.2").build())

            val arguments = UnitRecruitingFragment.createArgs(swordman)
            arguments.putInt("tutorialUnit", swordman.primaryKey)
            arguments.putInt("tutorialAmount", 1)
            result.add(TutorialStep.Builder().setTarget(UnitRecruitingFragment::class.java, arguments)
                    .addSteps(RegionResult.createFlagged(TutorialTag.of(ViewTag.FAB_START)))
                    .setBlocking().setNextTag("tutorial2018.recruitmentStart.3").build())
        }
        return result
    }
}
