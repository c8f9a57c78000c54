/*
 * Supplies the PremiumUpgradeFactory values for one building: drawable ids, a string key, the
 * building id as the name, and callbacks returned as given. isActive compares the building's base
 * key with the numbered prefixes of the listed upgrade keys, and isLocked follows a stored
 * preference. moveTo shows the gold upgrade prompt through the optional controller.
 */
package app.city

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.ui.game.castle.CastleActionController
import dialog.DialogArgs

class UpgradeBuildingAction(private val interactor: UpgradeRequester, private val building: AbstractUpgradableBuildingModelObject, private val view: CastleActionController?, private val upgrades: Array<String>, private val successAction: ResultCallback<*>, private val failureAction: ResultCallback<*>) : PremiumUpgradeFactory {

    override fun moveTo(x: Int, y: Int, okAction: Action) {
        view?.showGoldUpgradePrompt(x, y, okAction)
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

    // Active unless an upgrade key in the same hundreds group as the building is already listed
    override fun isActive(): Boolean {
        // The text before the first dash of each key is parsed, and keys without a numeric prefix
        // are dropped; for example, keys "1203-a" and "x-5" with base key 1250 give group 12 on
        // both sides, so the action is inactive.
        val groupListed = upgrades.map { x -> x.split('-').firstOrNull() }
                .mapNotNull { it?.toIntOrNull() }
                .map { y -> y / 100 }
                .contains(building.baseKey / 100)
        return !groupListed
    }

    override fun getLevel(): Int {
        return -1
    }

    override fun isLocked(): Boolean {
        // Reads the default preferences; when the flag was never stored, the result is true.
        return ResourceManager.getInstance().getDefaultPreferences().getBoolean("areActionFeedbackEnabled", true)
    }

    override fun isVisible(): Boolean {
        return false
    }

    override fun getName(): String? {
        return building.id.toString()
    }

    override fun getId(): Int {
        return StringKeys.zt
    }

    override fun getX(): Int {
        return DrawableIds.q0
    }

    override fun getY(): Int {
        return DrawableIds.v0
    }

    override fun getCount(): Int {
        return DrawableIds.p0
    }

    override fun getRegion(): DialogArgs {
        return DialogArgs(StringKeys.y0)
    }

    companion object
}
