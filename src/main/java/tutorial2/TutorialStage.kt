/*
 * Base for each tutorial stage: subclasses fill queue and set stepCount in their init. Callers
 * then drain the queue with advance, query hasNextStep and count finished steps with
 * incrementProgress. computeState moves from pending to exhausted to finished, and markFinished
 * jumps straight to finished. Stages compare by the identifier looked up from STEP_IDS, and create
 * maps stage numbers to subclasses.
 */
package tutorial2

import com.dorrefen.bk.model.Session
import tutorial.TutorialStep
import java.util.LinkedList

abstract class TutorialStage(val stepId: Int) {

    /**
     * Looked up during construction, before subclass init runs. A stepId outside 0..11 throws
     * ArrayIndexOutOfBoundsException, which create avoids by mapping -1 to 0.
     */
    val identifier = STEP_IDS[stepId]

    // state: 0 = steps pending, 2 = queue exhausted, 3 = finished
    private var state: Int = 0
    private var progress: Int = 0
    protected var stepCount: Int = 0
    protected val queue = LinkedList<TutorialStep>()

    /**
     * State 0 stays 0 while steps remain and becomes 2 once the queue is empty; state 2 or 3
     * becomes 3. For example, with one step, advance returns it, the next advance returns null in
     * state 2, and the one after moves to 3.
     */
    private fun computeState() = if (state == 0) {
        if (queue.isEmpty()) {
            2
        } else {
            0
        }
    } else {
        3
    }

    /**
     * With remove true, state 0 removes the head and state 2 empties the queue; with remove false nothing is
     * changed, so the same call serves as a peek.
     */
    private fun takeStep(currentState: Int, remove: Boolean) = when (currentState) {
        0 -> {
            if (remove) {
                queue.poll()
            } else {
                queue.peek()
            }
        }
        2 -> {
            if (remove) {
                clearQueue()
            }
            null
        }
        else -> {
            null
        }
    }

    var currentStep: TutorialStep? = null
        private set

    fun advance(): TutorialStep? {
        state = computeState()
        val step = takeStep(state, true)
        currentStep = step
        return step
    }

    private fun clearQueue() {
        queue.clear()
    }

    fun markFinished() {
        state = 3
    }

    fun isComplete(): Boolean {
        // A stage with no steps has stepCount 0 and so never reports complete. With 3 steps, it is
        // complete after exactly 3 increments, but not after a fourth.
        return progress > 0 && progress == stepCount
    }

    override fun equals(other: Any?): Boolean =
            if (other != null && other is TutorialStage) identifier == other.identifier else false

    override fun hashCode() = identifier.hashCode()

    /**
     * The computed state is not stored. In state 2 this computes 3 and so returns false without
     * clearing the queue.
     */
    fun hasNextStep() = takeStep(computeState(), false) != null

    // stage 11 is the final stage
    fun isFinished()= state == 3 || stepId == 11

    fun incrementProgress() {
        progress++
    }


    companion object {
        fun create(stepId: Int, session: Session): TutorialStage? {
            when (stepId) {
                -1 -> return GeneralInformationStep(0)
                0 -> return GeneralInformationStep(stepId)
                1 -> return ProductionStartStep(stepId, session)
                2 -> return ProductionRewardStep(stepId, session)
                3 -> return ProductionCompleteStep(stepId, session)
                4 -> return TaskListStep(stepId, session)
                5 -> return RecruitmentStartStep(stepId, session)
                6 -> return RecruitmentCompleteStep(stepId, session)
                7 -> return RecruitmentRewardStep(stepId, session)
                8 -> return RaidStartStep(stepId, session)
                9 -> return AttackStartStep(stepId, session)
                10 -> return RaidRewardStep(stepId, session)
                11 -> return EndStep(stepId)
                else -> return null
            }
        }

        fun isRaidContinue(stepId: Int): Boolean {
            return stepId == 9
        }

        fun isRaidReward(stepId: Int): Boolean {
            return stepId == 10
        }

        private val STEP_IDS = arrayOf("generalInformation", "productionStart", "productionFreeUpgrade", "productionComplete", "productionReward", "recruitmentStart", "recruitmentComplete", "recruitmentReward", "raidStart", "raidContinue", "raidReward", "finish")

    }
}
