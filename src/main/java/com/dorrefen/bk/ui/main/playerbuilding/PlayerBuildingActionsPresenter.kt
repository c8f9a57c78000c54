/*
 * Rebuilds the player-building screen from the presenter's inherited state each time
 * clearViewState runs. It pushes request status, building dialog and details, upgrade results, an
 * optional gemstone count and an action list to the view in a fixed order. It does nothing when no
 * view is attached. The action lists are static and shared by every instance.
 */
package com.dorrefen.bk.ui.main.playerbuilding

import app.errors.SchedulerProvider
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingPresenter
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter.DropChance

class PlayerBuildingActionsPresenter(schedulerProvider: SchedulerProvider) : AbstractPlayerBuildingDetailedPresenter<PlayerBuildingPresenterView>(schedulerProvider), PlayerBuildingCallbacks {

    override fun clearViewState() {
        view?.let {
            it.onStop2()
            // Copied into locals so the null check below can smart-cast them.
            val habitat = habitat
            val name = identifier
            if (habitat != null && name != null) {
                // A missing player still shows the status, with 0 gold.
                val points = player?.gold ?: 0
                it.showRequestStatus(habitat, name, points)
            }
            // Every building-dependent call is skipped when no building is loaded.
            building?.let { building ->
                it.showBuildingDialog(building, upgradeInfo)
                it.selectBuilding(getDescriptionId(building))
                it.showDetailsFor(upgradeInfo, building.primaryKey)
            }
            // An empty list is passed when no data exists, so handleResult is always called.
            it.handleResult(upgradeData ?: PlayerBuildingUpgradeList())

            // A null flag or a null resource array counts as false here.
            if (defaultValues?.featureGemstoneHall == true && building?.storeResourceArray?.isNotEmpty() == true) {
                it.showBuildingId(gemstoneExchangeUtils?.getGemstoneCount() ?: 0)
            }

            // The action list is chosen by the highest store resource type of the building
            val actions = when(building?.storeResourceArray?.maxOrNull()) {
                // For example, store resources [3, 10, 8] give a maximum of 10 and select
                // actionsType10. An empty or null array, or any other maximum, gives null.
                8 -> actionsType8
                10 -> actionsType10
                11 -> actionsType11
                else -> null
            }

            // A missing habitat passes -1 as its id.
            it.showBuildings(actions, buildGoToMap(habitat), habitat?.id2 ?: -1)
            it.showSections()
        }
    }

    companion object {

        /**
         * Each entry is built from an icon, a title, a button label and a target name. Type 8 has
         * two GoToMap entries that differ only in icon and title.
         */
        private val actionsType8 = listOf(
                DropChance(DrawableIds.ic_map_type8, StringIds.action_map_type8_title, StringIds.action_button_go, "GoToMap"),
                DropChance(DrawableIds.ic_map_type8_alt, StringIds.action_map_type8_alt_title, StringIds.action_button_go, "GoToMap"),
                DropChance(DrawableIds.ic_keep, StringIds.action_keep_title, StringIds.action_button_open, "GoToKeep"),
                DropChance(DrawableIds.ic_shop_type8, StringIds.action_shop_type8_title, StringIds.action_button_open, "GoToShop")
        )

        private val actionsType10 = listOf(
                DropChance(DrawableIds.ic_keep_type10, StringIds.action_keep_type10_title, StringIds.action_button_build, "GoToKeep"),
                DropChance(DrawableIds.ic_keep, StringIds.action_keep_title, StringIds.action_button_go, "GoToKeep"),
                DropChance(DrawableIds.ic_event_building_type10, StringIds.action_event_building_type10_title, StringIds.action_button_open, "GoToEventBuilding"),
                DropChance(DrawableIds.ic_shop_type10, StringIds.action_shop_type10_title, StringIds.action_button_open, "GoToShop")
        )

        /**
         * This list has three entries, while the other two have four.
         */
        private val actionsType11 = listOf(
                DropChance(DrawableIds.ic_arsenal_type11, StringIds.action_arsenal_type11_title, StringIds.action_button_build, "GoToArsenal"),
                DropChance(DrawableIds.ic_library_type11, StringIds.action_library_type11_title, StringIds.action_button_research, "GoToLibrary"),
                DropChance(DrawableIds.ic_shop_type11, StringIds.action_shop_type11_title, StringIds.action_button_open, "GoToShop")
        )
    }
}
