/*
 * Shows one requirements section per habitat building for an alliance building and turns taps on
 * those sections into upgrade requests. The fragment is its own view: the presenter it creates
 * binds with the session, the game state and the building id from the arguments, and later calls
 * back into showBuildings and showMessage. Binding happens in onLoadData, which runs again on
 * every DataUpdatedEvent, so the sections are rebuilt from fresh data. The menu toggles the
 * sections or asks the presenter to refresh, and deposit actions open the alliance deposits
 * screen.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import app.callback2.Action
import android.os.Bundle
import android.view.MenuItem
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList
import com.dorrefen.bk.ui.game.castle.building.allupgrades.RequirementsSection
import events.DataUpdatedEvent
import org.greenrobot.eventbus.ThreadMode
import app.support.MenuIds
import app.support.MenuResources
import app.section.Section
import org.greenrobot.eventbus.Subscribe
import java.util.LinkedList

class AllAllianceBuildingUpgradesFragment : BaseMvpFragment<CastleUpdate, CastleModel>()
    , CastleModel {
    override fun getLogTag(): String = "AllAllianceBuildingUpgradesFragment"

    override fun getTabType(): Int = 3

    override fun createMenuAction(): MenuConfig? {
        return MenuConfig(MenuResources.allAllianceBuildingUpgrades, ::onMenuItemClicked)
    }

    override fun subscribesToEvents(): Boolean = true

    /**
     * Any DataUpdatedEvent triggers a full reload on the main thread, which binds the presenter
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun onLoadData() {
        val arguments: Bundle? = arguments
        // With no connected session or no arguments nothing is bound, and the current sections
        // stay on screen.
        if (FragmentUtils.isSessionConnected(session) && arguments != null) {
            // This key is written by newInstance; if the key is absent, Bundle.getInt returns 0.
            val allianceBuildingPrimaryId: Int = arguments.getInt("ARG_BUILDING_PRIMARY")
            session?.let { bkContext ->
                presenter?.let { currentPresenter ->
                    currentPresenter.onResult(requestHolder)
                    currentPresenter.bind(
                        bkContext.session,
                        GameSession2.getInstance().gameState,
                        allianceBuildingPrimaryId
                    )
                }
            }
        }
    }

    override fun createPresenter(): CastleUpdate {
        return AllAllianceBuildingUpgradesPresenter(schedulerProvider = schedulerProvider)
    }

    override fun createView(): CastleModel? {
        return this
    }

    override fun showBuildings(
        player: Player2,
        buildingDataContainerList: List<HabitatBuilding>,
        allianceBuildingUpgrades: AllianceBuildingUpgradeList?
    ) {
        val sections = LinkedList<Section>()

        // Each habitat building produces exactly one section, in the order of the list.
        for (item in buildingDataContainerList) {
            val buildingObject = item.buildingObject
            // The upgrade is looked up only when both the upgrade list and the building object
            // exist; otherwise the section is built with a null upgrade.
            val upgrade: AllianceBuildingUpgrade? = if (allianceBuildingUpgrades != null && buildingObject != null) {
                allianceBuildingUpgrades.findById(buildingObject.id) as AllianceBuildingUpgrade?
            } else {
                null
            }

            sections.add(
                element = RequirementsSection.createForHabitat(
                player,
                null,
                item,
                allianceBuildingUpgrades,
                upgrade,
                null,
                null,
                {
                    // These casts throw if the section passes back an object of another type.
                    onBuildingSelected(
                        abstractUpgradableBuildingModelObject = it as AbstractUpgradableBuildingModelObject,
                    )
                },
                {
                    onUpgradeSelected(
                        anAllianceBuildingUpgrade = it as AllianceBuildingUpgrade,
                    )
                }
            ))
        }
        // The new set of sections replaces whatever was shown before.
        contentHelper.setSections(*sections.toTypedArray())
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        val handled: Boolean
        when (item.itemId) {
            MenuIds.toggleSections -> {
                contentHelper.toggleSections()
            }
            MenuIds.secondaryAction -> {
                presenter?.refreshViewData()
            }
            else -> return false
        }
        // A known item reports handled only when a presenter exists, even though toggleSections
        // has already run.
        handled = presenter != null
        return handled
    }

    private fun onUpgradeSelected(anAllianceBuildingUpgrade: AllianceBuildingUpgrade) {
        presenter?.startAllianceUpgrade(anAllianceBuildingUpgrade)
    }

    private fun onBuildingSelected(abstractUpgradableBuildingModelObject: AbstractUpgradableBuildingModelObject) {
        presenter?.startUpgrade(abstractUpgradableBuildingModelObject)
    }

    /**
     * Each deposit action opens the alliance deposits screen, whatever value enableSpeedUp has.
     */
    override fun getDepositAction(enableSpeedUp: Boolean): Action = Action {
        openDeposits()
    }

    private fun openDeposits() {
        openFragment(AllianceDepositsFragment.newInstance())
    }

    override fun showMessage(messageId: Int) {
        showSnackbarResId(messageId)
    }

    companion object {
        fun newInstance(allianceBuildingPrimaryId: Int): AllAllianceBuildingUpgradesFragment {
            val fragment = AllAllianceBuildingUpgradesFragment()
            val b = Bundle(1)
            // The key must match the one read in onLoadData.
            b.putInt("ARG_BUILDING_PRIMARY", allianceBuildingPrimaryId)
            fragment.arguments = b
            return fragment
        }
    }
}
