/*
 * Extends the available-upgrades section with a header menu for a display option. The checked
 * entry in that menu comes from the flag given at construction. Picking an entry reports true to
 * the callback only for the enabled entry, and false for any other item.
 */
package app.sections

import app.callback2.ResultCallback
import android.view.Menu
import android.view.MenuItem
import app.model.collections.ModifierList
import app.support.MenuIds
import app.support.MenuResources
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.Knowledge

class BuildingUpgradeSection(currentHabitat: OwnedHabitat,
                             building: List<Building>,
                             globalBuildingModifiers: ModifierList,
                             index: Int,
                             private val displayOptionChecked: Boolean,
                             upgradeAction: ResultCallback<Building>,
                             cellClickAction: ResultCallback<Building>,
                             knowledgeAction: ResultCallback<Knowledge>,
                             private val changeBuildingsDisplayOptionAction: ResultCallback<Any?>)
    : AvailableUpgradesSection(currentHabitat, building, globalBuildingModifiers, index, upgradeAction, cellClickAction, knowledgeAction) {

    /**
     * Always consumes the click and leaves displayOptionChecked unchanged; the new choice goes
     * only to the callback.
     */
    private fun onDisplayOptionSelected(item: MenuItem): Boolean {
        changeBuildingsDisplayOptionAction.onResult(item.itemId == MenuIds.displayOptionEnabled)
        return true
    }

    private fun checkDisplayOption(menu: Menu) {
        // Exactly one entry is checked: the enabled one when the flag is true, otherwise the
        // disabled one. The menu must contain both ids, because the found item is used without a
        // null check.
        val item = menu.findItem(if (displayOptionChecked) MenuIds.displayOptionEnabled else MenuIds.displayOptionDisabled)
        item.isChecked = true
    }

    override fun headerCell(): MenuConfig {
        return MenuConfig(MenuResources.displayOptions, { item -> this.onDisplayOptionSelected(item) }, { menu1 ->
            this.checkDisplayOption(menu1)
        })
    }
}
