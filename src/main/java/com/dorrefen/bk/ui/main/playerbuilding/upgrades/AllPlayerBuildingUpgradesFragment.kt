/*
 * Shows the upgrade requirements for one player building and passes the user's choices to a
 * presenter. onLoadData reads the building id that createArgs stored and asks the presenter for
 * upgrade options. The presenter answers through showUpgradeDetails, which turns each
 * HabitatBuilding into a RequirementsSection. Taps inside a section go back to the presenter
 * through notifyObjectSelected and notifyUpgradeSelected. requestUpgrade, requestBuild and
 * showSpeedUpDialog build the gold confirmation texts, and a DataUpdatedEvent received between
 * onResume and onStop reloads everything.
 */
package com.dorrefen.bk.ui.main.playerbuilding.upgrades

import android.os.Bundle
import android.view.MenuItem
import org.greenrobot.eventbus.EventBus
import events.DataUpdatedEvent
import app.callback2.Action
import app.model.collections.GameModel
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.model.habitat.BuildingList
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.ui.game.castle.building.allupgrades.RequirementsSection
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.goldpopup.GoldPopUp
import java.util.LinkedList

class AllPlayerBuildingUpgradesFragment :
    BaseFragment<UpgradableBuildingView, UpgradePresenterView>(), UpgradePresenterView {
    
    companion object {
        
        /**
         * The key must match the one onLoadData reads. A fragment created without these arguments
         * never loads, because onLoadData needs a non-null arguments bundle.
         */
        fun createArgs(buildingPrimary: Int): Bundle {
            return Bundle(1).apply { putInt("ARG_BUILDING_PRIMARY", buildingPrimary) }
        }
    }
    
    /**
     * For both known ids the result is true only while a presenter exists. toggleExpanded still
     * folds or unfolds the sections when the presenter is null, but it then reports the item as
     * not handled.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            MenuIds.toggleExpanded -> {
                contentHelper.toggleSections()
                presenter != null
            }
            
            MenuIds.refresh -> {
                presenter?.toggleSortOrder()
                presenter != null
            }
            
            else -> false
        }
    }
    
    /**
     * Callers pass the player's owned gold as amount. The plain dialog path ignores amount and
     * uses button.goldCost instead.
     */
    private fun showConfirmDialog(
        title: String,
        message: String,
        amount: Int,
        button: GoldPopUp.ActionButton,
        showGoldPopUp: Boolean,
        okAction: Action
    ) {
        // The gold pop-up shows the owned amount; otherwise a plain confirmation is shown
        if (showGoldPopUp) {
            // Whatever the pop-up reports as clicked is passed to callOkAction, which ignores it.
            castleListener?.showSpeedUpPaymentDialog(title, message, amount, button, null) { clicked ->
                callOkAction(okAction, clicked)
            }
        } else {
            castleListener?.showDialog(title, message, button.goldCost, okAction)
        }
    }
    
    /**
     * okAction runs on every call, whatever value button holds.
     */
    private fun callOkAction(okAction: Action, button: Any?) {
        okAction.call()
    }
    
    /**
     * The message arguments go in this order: building name, level, needed gold, gold label, owned
     * gold, gold label. This order must match the placeholders in StringIds.upgradeMessage.
     */
    override fun requestUpgrade(
        buildingUpgrade: PlayerBuildingUpgrade,
        owned: Int,
        needed: Int,
        showGoldPopUp: Boolean,
        okAction: Action
    ) {
        val manager = ResourceManager.getInstance()
        val gold = manager.getFormattedStringFromContext(context, StringIds.gold)
        val building: GlobalBuilding = buildingUpgrade.building
        val title = manager.getFormattedStringFromContext(context, StringIds.upgradeTitle)
        val text = manager.getFormattedStringFromContext(
        context,
        StringIds.upgradeMessage,
        building.getDisplayName(requireContext()),
        building.level,
        needed,
        gold,
        owned,
        gold
        )
        // The last argument is owned >= needed. For example, owned 50 and needed 120 give false,
        // while owned 120 and needed 120 give true.
        val button = GoldPopUp.ActionButton(DrawableIds.upgradeIcon, StringIds.upgradeButton, needed, owned >= needed)

        showConfirmDialog(title, text, owned, button, showGoldPopUp, okAction)
    }
    
    /**
     * Same flow as requestUpgrade, but with no building, so the message gets only the amounts and
     * the gold labels.
     */
    override fun showSpeedUpDialog(
        owned: Int,
        needed: Int,
        showGoldPopUp: Boolean,
        okAction: Action
    ) {
        val manager = ResourceManager.getInstance()
        val gold = manager.getFormattedStringFromContext(context, StringIds.gold)
        val title = manager.getFormattedStringFromContext(context, StringIds.speedUpTitle)
        val text = manager.getFormattedStringFromContext(context, StringIds.speedUpMessage, needed, gold, owned, gold)
        val button =
            GoldPopUp.ActionButton(DrawableIds.speedUpIcon, StringIds.speedUpButton, needed, owned >= needed)

        showConfirmDialog(title, text, owned, button, showGoldPopUp, okAction)
    }
    
    /**
     * Same flow as requestUpgrade, using the build strings and build icon.
     */
    override fun requestBuild(
        buildingUpgrade: PlayerBuildingUpgrade,
        owned: Int,
        needed: Int,
        showGoldPopUp: Boolean,
        okAction: Action
    ) {
        val manager = ResourceManager.getInstance()
        val gold = manager.getFormattedStringFromContext(context, StringIds.gold)
        val building: GlobalBuilding = buildingUpgrade.building
        val title = manager.getFormattedStringFromContext(context, StringIds.buildTitle)
        val text = manager.getFormattedStringFromContext(context, StringIds.buildMessage, building.getDisplayName(requireContext()), building.level, needed, gold, owned, gold)
        val button = GoldPopUp.ActionButton(DrawableIds.buildIcon, StringIds.buildButton, needed, owned >= needed)

        showConfirmDialog(title, text, owned, button, showGoldPopUp, okAction)
    }
    
    /**
     * Only HabitatBuilding entries of buildingDataContainerList become sections, and other types
     * are skipped. The sections keep the list's order, and if no entry matches, the screen is left
     * with no sections.
     */
    override fun showUpgradeDetails(
        player: Player2,
        buildingDataContainerList: List<*>,
        habitat: OwnedHabitat?,
        buildingList: BuildingList?,
        playerUpgrades: PlayerBuildingUpgradeList?,
        regionUpgrades: RegionBuildingUpgradeList?,
        allianceUpgrades: AllianceBuildingUpgradeList?,
        heroUpgrades: HeroUpgradeList?
    ) {
        val list = LinkedList<Section>()
        buildingDataContainerList.filterIsInstance<HabitatBuilding>().forEach {
            val buildingObject: AbstractModelObject? = it.buildingObject
            // The upgrade is looked up by the building object's id. It stays null when
            // playerUpgrades or the building object is null, or when the lookup finds nothing.
            val upgrade: PlayerBuildingUpgrade? =
                if (playerUpgrades != null && buildingObject != null) (playerUpgrades.findById(buildingObject.id) as PlayerBuildingUpgrade?) else null
            // The two lambdas cast their argument, so a section that passes another type would
            // throw ClassCastException.
            list.add(
                RequirementsSection.createForHabitat(
                    player,
                    habitat,
                    it,
                    playerUpgrades,
                    upgrade,
                    null,
                    null,
                    { object_ -> notifyObjectSelected(object_ as AbstractUpgradableBuildingModelObject) },
                    { building -> notifyUpgradeSelected(building as PlayerBuildingUpgrade) }
                )
            )
        }
        
        // Replaces the sections shown before with the new set.
        contentHelper.setSections(*list.toTypedArray())
    }
    
    /**
     * ThreadMode.MAIN delivers the event on the main thread, so onLoadData can touch the views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }
    
    override fun onResume() {
        super.onResume()
        // EventBus throws if the same subscriber is registered twice. onResume can run again after
        // onPause without onStop, so the check is needed.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
    }
    
    override fun onStop() {
        // The fragment unregisters before super.onStop, so events posted while it is stopped do
        // not trigger a reload.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }
    
    override fun getBuildingItems(building: GlobalBuilding?, playerBuildings: List<PlayerBuilding>, gameModel: GameModel): List<*>? {
        // Builds the rows for the building's resource costs.
        return PlayerBuildingHelper.createResourceRows(context,building,playerBuildings,gameModel)
    }
    
    override fun buildCostFor(
        building: GlobalBuilding,
        currentBuilding: GlobalBuilding,
        playerBuildings: List<PlayerBuilding?>,
        habitat: OwnedHabitat,
        gameModel: GameModel,
        currentUpgrades: PlayerBuildingUpgradeList
    ): HabitatBuilding? {
        // Builds the HabitatBuilding info for one building against the habitat's current state and
        // upgrades, passing false as the last argument.
        return PlayerBuildingHelper.createBuildingInfo(
            context,
            building,
            currentBuilding,
            playerBuildings,
            habitat,
            gameModel,
            currentUpgrades,
            false
        )
    }
    
    override fun onLoadData() {
        val args = arguments
        // Nothing loads without a connected session and arguments. A missing key gives building id
        // 0.
        if (FragmentUtils.isSessionConnected(session) && args != null) {
            val buildingPrimary = args.getInt("ARG_BUILDING_PRIMARY")
            session?.let {
                // Passes both the session's own session object and the GameSession2 singleton.
                presenter?.showUpgradeOptions(it.session,GameSession2.getInstance(),buildingPrimary)
            }
            
        }
    }
    
    private fun notifyUpgradeSelected(upgrade: PlayerBuildingUpgrade) {
        presenter?.displayResult(upgrade)
    }
    
    private fun notifyObjectSelected(object_: AbstractUpgradableBuildingModelObject) {
        presenter?.showUpgradable(object_)
    }
    
    /**
     * The base class's generic order makes the presenter type UpgradableBuildingView and the view
     * type UpgradePresenterView.
     */
    override fun createPresenter(): UpgradableBuildingView {
        return AllPlayerBuildingUpgradesPresenter(getSchedulerProvider())
    }
    
    override fun createView(): UpgradePresenterView {
        return this
    }
    
    override fun showMessage(messageRes: Int) {
        showSnackbarResId(messageRes)
    }
    
    override fun getLogTag(): String {
        return "AllPlayerBuildingUpgradesFragment"
    }
    
    override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.upgradesMenu) { item -> handleMenuItem(item) }
    }
}
