/*
 * Lists the regions next to a country, with one RegionViewModel per row. A row whose
 * regionInfo.regionId equals countryId gets the country-region subtitle and, when showAssignments
 * is set, either an occupation subtitle with its completion date or an add-region button. Every
 * other row gets a region-and-country subtitle and a diplomacy image chosen by region.count. Both
 * the row click and the add button report the row's RegionViewModel.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.OccupiedRegionsInfo
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import regions.RegionViewModel

class CountryAdjacentRegionsListSection(
    private val regions: RegionsList,
    private val occupiedRegions: List<OccupiedRegionsInfo>,
    private val showAssignments: Boolean,
    private val allowAddRegion: Boolean,
    private val countryId: Int,
    regionCellClicked: ResultCallback<RegionViewModel>,
    private val addRegionToCountryAction: ResultCallback<RegionViewModel>
) : Section() {

    private val formatter: ResourceManager = ResourceManager.getInstance()

    init {
        // Every element of regions is cast to RegionViewModel, both here and in bindCell.
        setSelectionListener { i -> regionCellClicked.onResult(regions.getAt(i) as RegionViewModel) }
    }

    override fun headerResId(): Int {
        return StringIds.adjacent_regions_header
    }

    override fun itemCount2(): Int {
        return regions.size()
    }

    override fun getItem(position: Int): Any {
        return regions.getAt(position)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, ctx: Context?) {
        val cell = cell as MainCell
        val region = regions.getAt(position) as RegionViewModel
        val title = region.regionName
        if (title != null) {
            cell.setTitle(title)
        }
        var subtitle: String
        val regionInfo = region.regionInfo
        // A countryId of -1 never matches, so with -1 every row takes the other-country branch.
        val isCurrentCountryRegion = countryId != -1 && regionInfo?.regionId == countryId
        subtitle = if (isCurrentCountryRegion) {
            formatter.getFormattedStringFromContext(ctx, StringIds.country_region_format, region.slot)
        } else {
            formatter.getFormattedStringFromContext(
                ctx, StringIds.region_country_format, region.slot,
                region.displayName
            )
        }
        cell.setImageRes(DrawableIds.icon_region)
        if (isCurrentCountryRegion) {
            // Regions of this country show their assignment state or the add button.
            if (showAssignments) {
                val occupiedTypeInfo = occupiedRegions.find { it.id == region.id }
                val completeDate = occupiedTypeInfo?.completionDate
                var buttonTitle: String? = null
                var rightAction: Action? = null
                if (occupiedTypeInfo != null && completeDate != null) {
                    // Occupied rows that have a completion date are selected during binding, so
                    // their selection state is set again from the data on each bind.
                    selectItem(position)
                    // Only types 1, 2 and 3 have a text. Any other type, including 0, throws
                    // IllegalStateException through error(), so an entry with a completion date
                    // must carry one of those three types.
                    val poRes = when (occupiedTypeInfo.type) {
                        1 -> StringIds.region_occupied_type1_format
                        2 -> StringIds.region_occupied_type2_format
                        3 -> StringIds.region_occupied_type3_format
                        else -> error("Unsupported type ${occupiedTypeInfo.type}")
                    }
                    subtitle = ResourceManager.getInstance().getFormattedStringFromContext(
                        ctx, poRes,
                        completeDate.formatShort()
                    )
                } else if (allowAddRegion && (occupiedTypeInfo == null || occupiedTypeInfo.type != 0)) {
                    rightAction = Action { addRegionToCountryAction.onResult(region) }
                    buttonTitle = formatter.getStringFromContext(ctx, StringIds.add_region_to_country)
                }
                // This is called even when the title and action are both still null, for example
                // on an occupied row with a date.
                cell.setImageButton(DrawableIds.icon_add_region, buttonTitle, rightAction)
            }
        } else {
            // Rows of other countries get a diplomacy image from region.count and never a button.
            cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        }
        // This may be the occupation text that replaced the default subtitle above.
        cell.setSubtitle(subtitle)
        cell.setContentVisible(position < itemCount2() - 1, true)
    }

    override fun sectionName(): String {
        return "CountryAdjacentRegionsListSection"
    }
}
