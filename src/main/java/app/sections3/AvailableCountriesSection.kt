/*
 * Shows a list of countries, one row each, with a fixed country icon, the country name and a
 * formatted count of that country's regions. An anonymous item provider over the constructor list
 * supplies the items and their count to the base list section. The init block registers a tap
 * handler that looks up the tapped country and passes its country number to the callback given in
 * the constructor.
 */
package app.sections3

import android.content.Context
import app.section.ItemProvider
import app.sections.base.ListSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Provide a list of all countries in List<RegionCountry> format.
 */
class AvailableCountriesSection(
        private val countries: List<RegionCountry>,
        private val countryDetailAction: (countryNumber: Int) -> Unit
) : ListSection<Any>(object : ItemProvider<Any> {
    /**
     * Reads the constructor list directly, so position must lie within 0 until countries.size.
     */
    override fun get(position: Int): RegionCountry = countries[position]

    override fun size(): Int = countries.size
}) {

    override fun sectionName() = "AvailableCountriesSection"

    init {
        setSelectionListener { position -> onCountryClicked(this, position) }
    }

    override fun headerResId() = StringKeys.available_countries

    override fun bindMainCell(cell: MainCell, item: Any, context: Context, itemSection: Int) {
        // Items arrive typed as Any; an item that is not a RegionCountry fails this cast with a
        // ClassCastException.
        bindCountry(cell, item as RegionCountry?, context, itemSection)
    }

    protected fun bindCountry(cellPrimary: MainCell, country: RegionCountry?, context: Context?, itemSection: Int) {
        if (country != null) {
            cellPrimary.setImageRes(DrawableIds.country)
            cellPrimary.setTitle(country.name)
            // The subtitle fills the country_region_count format with the number of region infos;
            // a country with 3 regions formats with 3.
            cellPrimary.setSubtitle(
                    ResourceManager.getInstance().getFormattedStringFromContext(
                            context,
                            StringKeys.country_region_count,
                            country.regionInfos.size
                    )
            )
        }
    }

    companion object {
        private fun onCountryClicked(section: AvailableCountriesSection, itemSection: Int) {
            // The cast assumes every data item is a RegionCountry, which holds because the
            // provider returns only elements of the countries list.
            val country = section.getDataItem(itemSection) as RegionCountry
            section.countryDetailAction.invoke(country.countryNumber)
        }
    }

}
