/*
 * Renders a sectioned list of lords. Each row's subtitle and optional action button depend on the
 * status of its model, and the section header can carry a sort menu. The base class's bindCell
 * calls bindLordStatus once per row, but only when the list is non-empty. bindLordStatus sets the
 * title, subtitle and icon, and for some statuses it adds an image button whose tap goes to
 * onTravelButtonAction. getItem returns a per-row value for the list, and headerCell returns a
 * menu configuration only when hasSortMenu is set. The speed-up and country-sort flags are
 * computed once at construction, so later changes to the session defaults or sorting are not seen.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.section.SelectionCallback
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.Separator
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.DescendingSort
import com.dorrefen.bk.ui.main.heroes.overview.GarrisonStatus
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LockedStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.ui.main.heroes.overview.LordTransitStatus
import com.dorrefen.bk.ui.main.heroes.overview.ReturningStatus
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.FlagResolver
import game.text.StringUtils

open class AvailableLordsListSection(
    private val titleResId: Int,
    lordStatusModels: LordStatusModelList,
    private val sorting: LordStatusModelList.Sorting? = null,
    private val hasSortMenu: Boolean = false,
    private val sortingViewListener: SelectionCallback? = null,
    openLordDetailViewAction: (Hero) -> Unit,
    protected val onTravelButtonAction: (Hero, LordStatus) -> Unit,
    private val travelButtonEnabled: Boolean = true
) : LordStatusListSection(lordStatusModels, openLordDetailViewAction) {

    private val heroFinishTransitCost = GameSession2.getInstance().getDefaultValues().heroFinishTransitCost
    /**
     * Speed-up needs both the feature flag and a positive finish cost. For example, a cost of 0
     * hides every speed-up button even when the feature is on.
     */
    private val speedUpEnabled =
        GameSession2.getInstance().getDefaultValues().featureSpeedUpMovingHero && heroFinishTransitCost > 0
    val game = ResourceManager.getInstance()
    /**
     * One builder is shared by every bind call, so the locked branch must clear it before each
     * row.
     */
    private val textBuilder = StringBuilder()
    /**
     * This is true only when a sorting was given and it is the country sort. A null sorting gives
     * false.
     */
    private val countryFlagSorting =
        sorting != null && sorting.menuResource == MenuIds.sort_country

    val isHeroSpeedUpEnabled: Boolean get() = speedUpEnabled

    override fun headerResId(): Int = titleResId

    override fun sectionName(): String = "AvailableLordsListSection"

    override fun bindLordStatus(lordStatusModel: LordStatusModel, cell: MainCell, position: Int, context: android.content.Context?) {
        var subtitle: String
        // Each status type picks the subtitle. Ascending and habitat rows get a travel button,
        // transit and returning rows may get a speed-up button, and descending and garrison rows
        // get none. Any other status type throws.
        when (val status = lordStatusModel.status()) {
            is AscendingSort -> {
                subtitle = game.getStringFromContext(context, StringIds.ascending_status)
                // Travel Button
                val text = game.getStringFromContext(context, StringIds.travel)
                // The travel and speed-up buttons share one callback and pass the row's status
                // with the lord, so the receiver tells the actions apart by status type.
                cell.setImageButton(DrawableIds.travel_button, text) {
                    onTravelButtonAction(lordStatusModel.lord(), status)
                }
            }
            is DescendingSort -> subtitle = game.getStringFromContext(context, StringIds.descending_status)
            is HabitatStatus -> {
                subtitle = status.habitat.displayName
                // Travel Button
                val text = game.getStringFromContext(context, StringIds.travel)
                cell.setImageButton(DrawableIds.travel_button, text) {
                    onTravelButtonAction(lordStatusModel.lord(), status)
                }
            }
            is GarrisonStatus -> subtitle = status.habitat.displayName
            is LordTransitStatus -> {
                subtitle = game.getFormattedStringFromContext(
                    context, StringIds.moving_status_format, status.habitat.displayName,
                    status.arrivalDate.formatRemaining()
                )

                // The speed-up button is only offered while speedUpEnabled holds. Without it, a
                // moving row shows only its destination and remaining time.
                if (speedUpEnabled) {
                    // Speedup Button
                    val text = game.getStringFromContext(context, StringIds.speed_up)
                    cell.setImageButton(DrawableIds.speed_up_button, text) {
                        onTravelButtonAction(lordStatusModel.lord(), status)
                    }
                }
                // Rows of lords that are moving, and likewise returning rows, call selectItem with
                // their own position.
                selectItem(position)
            }
            is ReturningStatus -> {
                subtitle = game.getFormattedStringFromContext(
                    context, StringIds.returning_status_format,
                    status.arrivalDate.formatRemaining()
                )

                if (speedUpEnabled) {
                    // Speedup Button
                    val text = game.getStringFromContext(context, StringIds.speed_up)
                    cell.setImageButton(DrawableIds.speed_up_button, text) {
                        onTravelButtonAction(lordStatusModel.lord(), status)
                    }
                }
                selectItem(position)
            }
            is LockedStatus -> {
                // Without this clear, each locked row would also show the requirement text of
                // every earlier locked row.
                textBuilder.clear()
                // A separator follows every requirement, including the last. Two requirements give
                // "req1", separator, "req2", separator.
                for (requirement in status.pieces) {
                    textBuilder
                        .append(
                            ResourceManager.getInstance().getFormattedStringFromContext(
                                context, StringIds.locked_requirement_format, requirement.collectedPieces,
                                requirement.requiredPieces, lordStatusModel.lord().getName(context!!)
                            )
                        )
                        .append(Separator.ENTRY)
                }

                subtitle = textBuilder.toString()

                // The flag is appended right after the trailing separator.
                if (countryFlagSorting){
                    val countryFlagEmodji =
                        FlagResolver.getFlagByCountryName(lordStatusModel.lord().clientInfo.originCountry)

                    subtitle += countryFlagEmodji
                }
            }
            else -> throw DumbDeveloperException("Unsupported status: $status")
        }

        // Some sortings replace the status subtitle
        if (sorting != null && sorting.menuResource == MenuIds.sort_country && lordStatusModel.status() !is LockedStatus) {
            // The lowercased origin country is passed as the string key and the raw origin as the
            // default. For example, "Norway" is looked up as "norway".
            val countryName =
                game.getStringOrDefault(context, lordStatusModel.lord().clientInfo.originCountry.lowercase(), lordStatusModel.lord().clientInfo.originCountry)

            val countryFlagEmodji =
                FlagResolver.getFlagByCountryName(lordStatusModel.lord().clientInfo.originCountry)

            // Non-locked rows lose their status subtitle here under country sorting. Locked rows
            // were excluded above, so they keep their requirement text with the flag suffix.
            subtitle = "$countryName$countryFlagEmodji"
        }

        cell.setTitle(lordStatusModel.lord().getName(context!!))
        cell.setSubtitle(subtitle)


        cell.setImageRes(lordStatusModel.lord().getIconId())
    }

    override fun getItem(position: Int): Any? {
        // An empty list yields the empty-list string id, which matches the single placeholder row
        // the base class counts.
        if (lordStatusModels.isEmpty()) {
            return StringIds.empty_list
        }

        val lordStatusModel = lordStatusModels[position]
        // Moving and returning rows return NO_HEADER. Every other row is formatted from its model,
        // the sorting and the country-flag flag.
        return when (lordStatusModel.status()) {
            is LordTransitStatus, is ReturningStatus -> NO_HEADER
            else -> StringUtils.formatPath3(lordStatusModel, sorting, countryFlagSorting)
        }
    }

    override fun headerCell(): MenuConfig? =
        if (hasSortMenu) {
            // A click forwards the menu item id to the listener, or does nothing if the listener
            // is null, and returns true to mark the click handled.
            MenuConfig(MenuResources.lord_overview_menu, { menuItem: MenuItem ->
                sortingViewListener?.onSelected(menuItem.itemId)
                true
            }, {menu: Menu ->
                sorting?.let { menu.findItem(it.menuResource).isChecked = true }

                // The min-level item is shown only when its feature flag is on and travel buttons
                // are enabled. The base-stats item depends only on travel buttons, and the country
                // item only on its feature flag. Safe calls skip items missing from the menu.
                val isMinLevelToUpgradeHeroesSortingValid =
                    GameSession2.getInstance().getDefaultValues().featureUpgradeableHeroesSorting
                val isCountryFlagSortingEnabled = GameSession2.getInstance().getDefaultValues().featureLordCountryFlag
                val countrySortMenuItem =
                    menu.findItem(MenuIds.sort_country)
                val minLevelSortMenuItem =
                    menu.findItem(MenuIds.sort_min_level)
                val baseStatsSortMenuItem =
                    menu.findItem(MenuIds.sort_base_stats)

                minLevelSortMenuItem?.isVisible =
                    isMinLevelToUpgradeHeroesSortingValid && travelButtonEnabled

                baseStatsSortMenuItem?.isVisible =
                    travelButtonEnabled

                countrySortMenuItem?.isVisible =
                    isCountryFlagSortingEnabled
            })
        } else null
}
