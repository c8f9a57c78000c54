/*
 * Renders a section of locked lords. Each row's subtitle lists collected versus required pieces
 * for every unlock requirement, plus a country flag when the current sorting is the country sort.
 * The base class's bindCell handles the empty case, calls bindLordStatus per row, and uses getItem
 * for the per-row value. headerCell builds the sort menu with the current sort item checked, only
 * when hasSortMenu is set.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.section.SelectionCallback
import app.support.MenuIds
import app.support.MenuResources
import app.support.Separator
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.overview.LockedStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import game.text.StringUtils

class LockedLordsListSection(
    lordStatusModels: LordStatusModelList, currentSoring: LordStatusModelList.Sorting,
    private val hasSortMenu: Boolean, private val sortingViewListener: SelectionCallback,
    openLordDetailViewAction: (Hero) -> Unit
) :
    LordStatusListSection(lordStatusModels, openLordDetailViewAction) {

    private val sorting = currentSoring
    private val textBuilder = StringBuilder()
    /**
     * This is fixed at construction, because the sorting here can never be null.
     */
    private val countryFlagSorting = sorting.menuResource == MenuIds.sort_country

    override fun bindLordStatus(
        lordStatusModel: LordStatusModel,
        cell: MainCell,
        position: Int,
        context: Context?
    ) {
        // Every model in this section must have a LockedStatus. Any other status makes this cast
        // throw ClassCastException.
        val status = lordStatusModel.status() as LockedStatus
        var subtitle: String
        // The builder is a field reused across rows, so clearing it keeps one row's requirements
        // out of the next.
        textBuilder.clear()
        // A separator is appended after every requirement, including the last one.
        for (requirement in status.pieces) {
            textBuilder
                .append(
                    ResourceManager.getInstance().getFormattedStringFromContext(
                        context,
                        StringIds.locked_requirement_format, requirement.collectedPieces,
                        requirement.requiredPieces, lordStatusModel.lord().getName(context!!)
                    )
                )
                .append(Separator.ENTRY)
        }

        subtitle = textBuilder.toString()

        // The flag follows the trailing separator directly, with no separator of its own.
        if (countryFlagSorting) {
            val countryFlagEmodji =
                FlagResolver.getFlagByCountryName(lordStatusModel.lord().clientInfo.originCountry)

            subtitle += countryFlagEmodji
        }
        cell.setTitle(lordStatusModel.lord().getName(context!!))
        cell.setSubtitle(subtitle)
        cell.setImageRes(lordStatusModel.lord().getIconId())
    }

    override fun headerCell(): MenuConfig? =
        if (hasSortMenu) {
            MenuConfig(MenuResources.lord_overview_menu, { menuItem: MenuItem ->
                sortingViewListener.onSelected(menuItem.itemId)
                true
            }, {menu: Menu ->
                menu.findItem(sorting.menuResource).isChecked = true
            })
        } else null

    /**
     * An empty list shows the empty-list text, as in the available-lords section; otherwise a
     * model is needed at every position.
     */
    override fun getItem(position: Int): Any? =
        if (lordStatusModels.isEmpty()) StringIds.empty_list
        else StringUtils.getJoinedString(lordStatusModels[position], countryFlagSorting)

    override fun headerResId(): Int = StringIds.locked_lords

    override fun sectionName(): String = "LockedLordsListSection"
}
