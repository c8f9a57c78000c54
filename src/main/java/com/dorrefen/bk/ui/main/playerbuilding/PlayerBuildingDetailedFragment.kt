/*
 * Shows the detail screen of one player building, with the fragment serving as its own presenter
 * view. The presenter it creates calls back into showBuildingId and showBuildings, and each call
 * appends a section to the screen. The recognised building types are four fixed resourceTypeServer
 * strings, and both the top-bar count and the store menu throw on any other value. The two menu
 * handlers each check the tapped item's id and claim only their own item.
 */
package com.dorrefen.bk.ui.main.playerbuilding

import android.app.Activity
import android.view.MenuItem
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.gemstone.exchange.GemstoneExchangeFragment
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingBaseFragment
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter.DropChance
import app.ui.base.MenuConfig
import app.support.MenuIds
import app.support.MenuResources

class PlayerBuildingDetailedFragment :
    PlayerBuildingBaseFragment<PlayerBuildingCallbacks, PlayerBuildingPresenterView>(),
    PlayerBuildingPresenterView {

    override fun getTopBarResourceCount(): Int
        {
            // When the feature flag is off this returns 0 for any type, so an unknown type does
            // not throw here.
            if (!GameSession2.getInstance().getDefaultValues().featureRelevantResourcesInTopBar) {
                return 0
            }
            return when (resourceTypeServer) {
                "GlobalRubyStore" -> 8
                "GlobalSapphireStore" -> 9
                "GlobalEmeraldStore" -> 10
                "GlobalEventBuilding" -> 0
                else -> throw DumbDeveloperException("Incorrect using of the class. Use only available mIdentifier.")
            }
        }

    /**
     * Each handler returns true only for its own item id and false for any other item.
     */
    override fun createActions(): Array<MenuConfig?>
        = arrayOf(
            MenuConfig(MenuResources.storeMenu) { menuItem ->
                handleStoreMenuItem(menuItem)
            },
            MenuConfig(MenuResources.closeMenu) { menuItem ->
                handleCloseMenuItem(menuItem)
            }
        )

    override fun getLogTag(): String =
        "PlayerBuildingDetailedFragment"

    override fun createPresenter(): PlayerBuildingCallbacks {
        return PlayerBuildingActionsPresenter(schedulerProvider)
    }

    /**
     * The fragment returns itself, so presenter output arrives at the show methods below.
     */
    override fun createView(): PlayerBuildingPresenterView {
        return this
    }

    override fun showBuildingId(buildingId: Int) {
        // Each call adds another section, so a repeated call adds a duplicate.
        sections.add(
            GemstoneExchangeSection(buildingId) {
                // This is set before the modal activity starts, so it is already in place when
                // this fragment stops.
                setResetOnStop(false)
                startActivity(
                    ModalActivity.IntentBuilder
                        .from(requireActivity())
                        .build(GemstoneExchangeFragment::class.java)
                )
            }
        )
    }

    override fun showBuildings(
        buildings: List<DropChance>?,
        goToBuildingsMap: Map<String, Building?>,
        habitatId: Int
    ) {
        // If createSection returns null, the elvis return skips the add; a null key from the
        // callback becomes an empty string before the RESULT_OK intent is built.
        sections.add(DropChanceOverviewSection.createSection(buildings) {
            activity?.setResult(
                Activity.RESULT_OK,
                buildGoToIntent(
                    it ?: "",
                    goToBuildingsMap,
                    habitatId
                )
            )
        } ?: return)
    }

    companion object {
        /**
         * These are extension functions, so they can read fragment members such as
         * resourceTypeServer.
         */
        private fun PlayerBuildingDetailedFragment.handleStoreMenuItem(item: MenuItem?): Boolean {
            return if (item?.itemId == MenuIds.storeItem) {
                // These are the same four types as in getTopBarResourceCount, and any other type
                // throws.
                val infoId = when (resourceTypeServer) {
                    "GlobalRubyStore" -> 1102
                    "GlobalSapphireStore" -> 1659
                    "GlobalEmeraldStore" -> 1689
                    "GlobalEventBuilding" -> 1249
                    else -> throw DumbDeveloperException("Incorrect using of the class. Use only available mIdentifier.")
                }
                showInfoMessage(infoId)
                true
            } else {
                false
            }
        }

        private fun PlayerBuildingDetailedFragment.handleCloseMenuItem(item: MenuItem?): Boolean {
            return if (item?.itemId == MenuIds.closeItem) {
                // With no attached activity, nothing closes but the item still counts as handled.
                activity?.finish()
                true
            } else {
                false
            }
        }
    }
}
