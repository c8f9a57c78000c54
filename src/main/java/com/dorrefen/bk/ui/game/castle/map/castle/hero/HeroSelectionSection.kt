/*
 * Renders a titled list of lords on top of LordStatusListSection, with a check box on each row for
 * picking the hero to travel with. Each row shows the hero's name and icon, plus a subtitle taken
 * from its status: a fixed string for AscendingSort or the habitat name for HabitatStatus. Only
 * the row whose hero id matches selectedHero is ticked, and toggling any box passes that row's
 * hero to onTravelButtonAction.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero

import android.content.Context
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.habitat.AbstractModelObject
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.ui.main.heroes.sections.LordStatusListSection
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

internal open class HeroSelectionSection(
    private val titleResId: Int,
    lordStatusModels: LordStatusModelList,
    private val selectedHero: Hero?,
    openLordDetailViewAction: (Hero) -> Unit,
    private val onTravelButtonAction: (Hero) -> Unit
) : LordStatusListSection(lordStatusModels, openLordDetailViewAction) {

    override fun bindLordStatus(lordStatusModel: LordStatusModel, cell: MainCell, position: Int, context: Context?) {
        // Only AscendingSort and HabitatStatus are handled; any other status type throws
        // DumbDeveloperException during binding.
        val status = when (val status = lordStatusModel.status) {
            is AscendingSort ->
                ResourceManager.getInstance()
                    .getStringFromContext(context, StringIds.C2)
            is HabitatStatus ->
                status.habitat.displayName
            else ->
                throw DumbDeveloperException("Unsupported status: $status")
        }

        // With selectedHero null, no box is ticked.
        cell.setCheckBox(selectedHero != null && selectedHero.id == lordStatusModel.hero.id ) {
            onTravelButtonAction(lordStatusModel.hero)
        }

        // With a null context the title is set to null.
        cell.setTitle(context?.let { lordStatusModel.hero.getName(it) })
        cell.setSubtitle(status)
        cell.setImageRes(lordStatusModel.hero.getIconId())
    }

    override fun getItem(index: Int): Any {
        val model = lordStatusModels[index]
        // formatPath2 receives the model and whether its hero is the selected one, so the item
        // value for a row depends on the current selection.
        return StringUtils.formatPath2(model, selectedHero != null && model.hero.id == selectedHero.id)
    }

    override fun headerResId(): Int {
        return titleResId
    }

    override fun sectionName(): String {
        return "HeroSelectionSection"
    }
}
