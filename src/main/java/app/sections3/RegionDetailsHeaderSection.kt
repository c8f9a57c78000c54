/*
 * Builds the header section of a region detail screen. A region info row always comes first, and a
 * favorite toggle row follows only when `featureFavouriteRegions` is on. Rows are held as
 * `HeaderItem` implementations, so cell class, binding and item lookup all dispatch by position
 * into `headerItems`. The header also supplies a menu from `MenuResources.b0`: `h1` passes the
 * region to `copyLinkAction`, and `c1` passes its alliance. `updateMenu` shows `c1` only when that
 * alliance exists.
 */
package app.sections3

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import regions.RegionViewModel
import ui.cells.InfoCell

class RegionDetailsHeaderSection(
    private val region: RegionViewModel,
    isFavorite: Boolean,
    habitatBuilding: HabitatBuilding?,
    private val copyLinkAction: ResultCallback<Any?>,
    changeFavoriteSelection: ResultCallback<Boolean>
) : Section() {
    private val defaultValues: DefaultValues = GameSession2.getInstance().getDefaultValues()
    private val headerItems: MutableList<HeaderItem> = ArrayList()

    init {
        // The same flag decides the info row's divider, which is shown only when the toggle row
        // follows it.
        val showFavoriteRegionToggle: Boolean = defaultValues.featureFavouriteRegions
        headerItems.add(
            RegionInfoItem(
                region, habitatBuilding, defaultValues,
                showFavoriteRegionToggle
            )
        )
        if (showFavoriteRegionToggle) {
            headerItems.add(FavoriteToggleItem(isFavorite, changeFavoriteSelection))
        }
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == MenuIds.h1) {
            copyLinkAction.onResult(region)
            return true
        } else if (itemId == MenuIds.c1) {
            val regionInfo = region.regionInfo
            // Passes null to the callback when the region has no info or no alliance.
            copyLinkAction.onResult(regionInfo?.alliance)
            return true
        }
        // Ids other than `h1` and `c1` return false, which leaves the click unconsumed.
        return false
    }

    private fun updateMenu(menu: Menu) {
        val mShowHomeRegion = menu.findItem(MenuIds.c1)
        // The visibility test matches the null case of the `c1` click handler.
        mShowHomeRegion.isVisible = (region.regionInfo?.alliance != null)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val item = headerItems[position]
        item.bind(cell, context)
    }

    override fun getItem(position: Int): Any {
        // The position is forwarded, but neither item type uses it.
        return headerItems[position].getItem(position)
    }

    override fun headerResId(): Int {
        return StringIds.sl
    }

    override fun headerCell(): MenuConfig {
        return MenuConfig(
            MenuResources.b0,
            {
                onMenuItemClick(it)
            },
            {
                updateMenu(it)
            }
        )
    }

    override fun itemCount2(): Int {
        return headerItems.size
    }

    override fun cellClass(position: Int): Class<*> {
        return headerItems[position].getCellClass()
    }

    override fun sectionName(): String {
        return "RegionDetailsHeaderSection"
    }

    private interface HeaderItem {
        fun getCellClass(): Class<*>

        fun bind(cell: ICell, context: Context?)

        fun getItem(position: Int): Any
    }

    private class RegionInfoItem(
        private val region: RegionViewModel,
        private val details: HabitatBuilding?,
        private val defaultValues: DefaultValues,
        private val showDivider: Boolean
    ) : HeaderItem {
        private val resourceManager: ResourceManager = ResourceManager.getInstance()

        override fun bind(cell: ICell, context: Context?) {
            val infoCell = cell as InfoCell
            val builder = InfoCell.InfoCellBuilder(DrawableIds.G6, region.regionName)
            val dependencies = details?.dependencies
            // Dependency values are set only for a non-empty list.
            if (dependencies != null && !dependencies.isEmpty()) {
                builder.setValues(dependencies)
            }
            val regionInfo = region.regionInfo
            // A missing region info shows 0 points. The thousand-separator choice comes from the
            // server defaults.
            val points = (regionInfo?.points ?: 0).toLong()
            val formattedPoints: String = resourceManager.formatNumberWithOptions(
                points,
                defaultValues.featureThousandSeparatorDetailViews
            )
            builder.setSubtitle(
                resourceManager.getFormattedStringFromContext(
                    context,
                    StringIds.sd,
                    formattedPoints
                )
            )
            // A missing info also yields -1. So `stateCode` 2 shows `nj` inside `mj`, and a
            // missing info or id -1 shows `ge` inside `mj`. Any other region gets no detail line.
            val regionId = regionInfo?.regionId ?: -1
            if (regionInfo != null && regionInfo!!.stateCode == 2) {
                val state = resourceManager.getStringFromContext(context, StringIds.nj)
                builder.setDetail(resourceManager.getFormattedStringFromContext(context, StringIds.mj, state))
            } else if (regionId == -1) {
                val state =
                    resourceManager.getStringFromContext(context, StringIds.ge)
                builder.setDetail(resourceManager.getFormattedStringFromContext(context, StringIds.mj, state))
            }
            infoCell.bind(builder)
            // A divider is shown only when the favorite toggle row follows.
            infoCell.setContentVisible(showDivider, false)
        }

        override fun getCellClass(): Class<*> {
            return InfoCell::class.java
        }

        override fun getItem(position: Int): Any {
            return region
        }
    }

    private class FavoriteToggleItem(
        private val isFavorite: Boolean,
        private val onChangeFavorite: ResultCallback<Boolean>
    ) : HeaderItem {
        override fun bind(cell: ICell, context: Context?) {
            val mainCell = cell as MainCell
            val title: String =
                ResourceManager.getInstance().getStringFromContext(context, StringIds.fg)
            mainCell.setTitle(title)
            // The checkbox starts from the constructor value and reports changes through
            // `onChangeFavorite`.
            mainCell.setCheckBox(isFavorite, onChangeFavorite)
        }

        override fun getCellClass(): Class<*> {
            return MainCell::class.java
        }

        override fun getItem(position: Int): Any {
            // The returned item key depends on the favorite state, so it differs between checked
            // and unchecked.
            return StringUtils.formatPath2(StringIds.fg, isFavorite)
        }
    }
}
