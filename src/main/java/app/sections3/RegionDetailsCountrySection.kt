/*
 * Shows the country that a region belongs to as one cell with the country's name and its number of
 * regions, and opens the country details by country number when the cell is selected.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class RegionDetailsCountrySection(
    private val regionCountry: RegionCountry,
    private val openCountryDetailsAction: (countryNumber: Int) -> Unit
) : SimpleSection() {

    init {
        setSelectionListener {
            // The number is read from regionCountry at click time and passed to the callback.
            val countryNumber = regionCountry.countryNumber
            openCountryDetailsAction.invoke(countryNumber)
        }
    }

    override fun headerResId(): Int {
        return StringIds.region_country_header
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, ctx: Context?) {
        val cell = cell as MainCell
        cell.setImageRes(DrawableIds.icon_country)
        cell.setTitle(regionCountry.name)
        cell.setSubtitle(
            ResourceManager.getInstance().getFormattedStringFromContext(
                ctx,
                StringIds.country_region_count_format,
                regionCountry.regionInfos.size
            )
        )
    }

    override fun sectionName(): String {
        return "RegionDetailsCountrySection"
    }

    override fun item(): RegionCountry {
        return regionCountry
    }
}
