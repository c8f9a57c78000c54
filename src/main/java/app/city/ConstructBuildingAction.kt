/*
 * Provides the fixed drawable ids, a dialog argument and the callbacks that one upgrade choice
 * needs through the PremiumUpgradeFactory methods, handing the interactor and both result
 * callbacks back unchanged. The habitat and knowledge decide the cost that getLevel reports.
 * moveTo passes the chosen coordinates and the confirm action on to the controller's knowledge
 * research prompt.
 */
package app.city

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

class ConstructBuildingAction(private val interactor: UpgradeRequester, private val view: CastleActionController?, private val habitat: OwnedHabitat, private val knowledge: Knowledge, private val successAction: ResultCallback<*>, private val failureAction: ResultCallback<*>) : PremiumUpgradeFactory {

    override fun getX(): Int {
        return DrawableIds.Q6
    }

    override fun getY(): Int {
        return DrawableIds.S6
    }

    override fun getCount(): Int {
        return DrawableIds.O6
    }

    override fun getPlayer(): ResultCallback<*>? {
        return successAction
    }

    override fun getStatus(): UpgradeRequester? {
        return interactor
    }

    override fun getAlliance(): ResultCallback<*>? {
        return failureAction
    }

    override fun getRegion(): DialogArgs? {
        return DialogArgs(StringKeys.w0)
    }

    override fun getName(): String? {
        return ""
    }

    override fun getId(): Int {
        return 0
    }
    override fun isActive(): Boolean {
        return false
    }

    override fun getLevel(): Int {
        // The knowledge's build speed-up cost is returned only when the habitat can use its
        // specialization; otherwise -1 is returned in its place.
        return if (habitat.canUseSpecialization()) knowledge.buildSpeedupCost else -1
    }
    override fun isLocked(): Boolean {
        return false
    }
    override fun isVisible(): Boolean {
        return false
    }

    override fun moveTo(x: Int, y: Int, okAction: Action) {
        // With no controller nothing is shown and okAction is never run.
        view?.showKnowledgeResearchPrompt(knowledge, x, y, okAction)
    }
}
