/*
 * Shows favorite regions as `MainCell` rows, turning each `FavoriteRegionModel` into a
 * `RegionItem` subclass chosen by its type. `items` and the constructor's `regions` list share
 * indexes, so a selected row position maps directly to the region handed to `openRegionAction`.
 * All subclasses share the same title, icon, diplomacy image and divider logic in
 * `RegionItem.bind`, and differ only in how the subtitle is formatted.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import regions.RegionViewModel

class FavoriteRegionsSection(
    regions: List<FavoriteRegionModel>,
    private val isOwnAlliance: Boolean,
    private val playerId: Int,
    private val openRegionAction: ResultCallback<RegionViewModel>
) : Section() {
    private var items: List<RegionItem> = emptyList()

    init {
        val items = ArrayList<RegionItem>()
        for ((i, region) in regions.withIndex()) {
            // The flag passed on is true for every row except the final one. `RegionItem` stores
            // it as `isLast` and hands it to `setContentVisible`.
            val isLastItem = i == regions.size - 1
            // The `when` must cover every `Type` value. A new type needs its own branch and item
            // class here.
            val item = when (region.type) {
                FavoriteRegionModel.Type.PENDING -> PendingRegionItem(
                    region.region, playerId, !isLastItem
                )
                FavoriteRegionModel.Type.CAPTURED -> CapturedRegionItem(
                    region.region, playerId, !isLastItem
                )
                FavoriteRegionModel.Type.OTHER -> OtherRegionItem(
                    region.region, playerId, isOwnAlliance, !isLastItem
                )
            }
            items.add(item)
        }
        this.items = items
        // The listener indexes the original `regions` list, which relies on `items` being built in
        // the same order.
        setSelectionListener { openRegionAt(regions, it) }
    }

    private fun openRegionAt(regions: List<FavoriteRegionModel>, position: Int) {
        // Throws if the position is outside `regions`.
        val region = regions[position].region
        openRegionAction.onResult(region)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val item = items[position]
        item.bind(cell, context)
    }

    override fun getItem(position: Int): Any {
        val item = items[position]
        return item.item
    }

    override fun headerResId(): Int {
        return StringIds.cb
    }

    override fun itemCount2(): Int {
        return items.size
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "FavoriteRegionsSection"
    }

    /**
     * Each row's title, icon, diplomacy image, subtitle and divider are bound to a `MainCell` from
     * one `RegionViewModel`. Subclasses supply only the subtitle.
     */
    private abstract class RegionItem protected constructor(
        protected val region: RegionViewModel,
        protected val playerId: Int,
        private val isLast: Boolean
    ) {
        private val resourceMgr: ResourceManager = ResourceManager.getInstance()

        abstract fun getDescription(context: Context?, resourceManager: ResourceManager): String
        fun bind(cell: ICell, context: Context?) {
            val mainCell = cell as MainCell
            val name: String? = region.regionName
            if (name != null) {
                mainCell.setTitle(name)
            }
            // The left image depends only on whether the region is occupied.
            if (region.isOccupied) {
                mainCell.setImageRes(DrawableIds.D1)
            } else {
                mainCell.setImageRes(DrawableIds.G6)
            }
            // A `playerId` of -1 skips the right image entirely. Otherwise the image is shown when
            // the region has no info or its `regionId` differs from `playerId`, and it is picked
            // by `region.count`.
            if (playerId != -1) {
                val regionInfo = region.regionInfo
                if (regionInfo == null || regionInfo.regionId != playerId) {
                    mainCell.setRightImage(
                        DiplomacyUtils.getDiplomacyTitleRes(
                            region.count
                        )
                    )
                }
            }
            // The `!!` in subclasses throws if the formatted string comes back null.
            mainCell.setSubtitle(getDescription(context, resourceMgr))
            mainCell.setContentVisible(isLast, true)
        }

        /**
         * Exposes the wrapped region, which `getItem` returns for the row.
         */
        val item: Any
            get() = region
    }

    private class CapturedRegionItem(
        region: RegionViewModel,
        playerId: Int,
        isLast: Boolean
    ) : RegionItem(region, playerId, isLast) {
        override fun getDescription(context: Context?, resourceManager: ResourceManager): String {
            // A slot of -1 shows the plain display name. Any other slot is formatted into `vu`.
            return if (region.slot == -1) {
                region.displayName
            } else {
                resourceManager.getFormattedStringFromContext(
                    context,
                    StringIds.vu,
                    region.slot
                )!!
            }
        }
    }

    private class OtherRegionItem(
        region: RegionViewModel,
        playerId: Int,
        private val isOwnAlliance: Boolean,
        isLast: Boolean
    ) : RegionItem(region, playerId, isLast) {
        override fun getDescription(context: Context?, resourceManager: ResourceManager): String {
            // The slot-only `vu` text is used only outside the own alliance, with a real
            // `playerId`, and when the region info's `regionId` equals that player. Every other
            // case falls through to `wu` with slot and name.
            if (!isOwnAlliance && playerId != -1) {
                val regionInfo = region.regionInfo
                if (regionInfo != null && regionInfo.regionId == playerId) {
                    return resourceManager.getFormattedStringFromContext(
                        context,
                        StringIds.vu,
                        region.slot
                    )!!
                }
            }
            return resourceManager.getFormattedStringFromContext(
                context,
                StringIds.wu,
                region.slot,
                region.displayName
            )!!
        }
    }

    private class PendingRegionItem(
        region: RegionViewModel,
        playerId: Int,
        isLast: Boolean
    ) : RegionItem(region, playerId, isLast) {
        override fun getDescription(context: Context?, resourceManager: ResourceManager): String {
            // Unlike `OtherRegionItem`, there is no -1 check here. A match of `regionId` against
            // `playerId` alone selects `vu`, and anything else uses `wu`.
            return if (region.regionInfo != null && region.regionInfo!!
                    .regionId == playerId
            ) {
                resourceManager.getFormattedStringFromContext(
                    context,
                    StringIds.vu,
                    region.slot
                )!!
            } else {
                resourceManager.getFormattedStringFromContext(
                    context,
                    StringIds.wu,
                    region.slot,
                    region.displayName
                )!!
            }
        }
    }
}
