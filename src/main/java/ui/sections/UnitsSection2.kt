/*
 * Extends BuildingUnitsSection with a header menu that switches the units display between list and
 * grid. Every other constructor argument goes straight to the superclass.
 */
package ui.sections

import app.callback2.FormattedText
import app.callback2.ResultCallback
import app.model.collections.ModifierList
import app.support.MenuIds
import app.support.MenuResources
import app.ui.base.MenuConfig

import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.Unit

class UnitsSection2(habitat: OwnedHabitat, building: Building,
                    modifiers: ModifierList, unitListEntry: Map.Entry<Unit, Integer>,
                    extraHeroUnitIds: IntArray, habitatRows: MutableList<com.dorrefen.bk.model.server.PlayerBuilding>?, listMode: Boolean,
                    changeUnitsDisplayOptionAction: ResultCallback<Any?>,
                    openDetailFragmentAction: ResultCallback<Any?>, openRecruitingFragmentAction: FormattedText<Any?, Any?>, knowledgeAction: ResultCallback<Any?>) : BuildingUnitsSection(habitat, building, modifiers, unitListEntry, extraHeroUnitIds, habitatRows, openDetailFragmentAction, openRecruitingFragmentAction, knowledgeAction) {
    /**
     * Kept only so that headerCell can tick the matching menu entry.
     */
    private val listMode: Boolean
    private val changeUnitsDisplayOptionAction: ResultCallback<Any?>

    override fun headerCell(): MenuConfig =
            MenuConfig(MenuResources.units_display_options,
                { item ->
                    changeUnitsDisplayOptionAction.onResult(item.getItemId() == MenuIds.showAsList)
                    // Every click is consumed, and the callback receives true only when showAsList
                    // was picked.
                    true
                },
                { menu -> menu.findItem(if (listMode) MenuIds.showAsList else MenuIds.showAsGrid).setChecked(true) })

    init {
        this.listMode = listMode
        this.changeUnitsDisplayOptionAction = changeUnitsDisplayOptionAction
    }
}
