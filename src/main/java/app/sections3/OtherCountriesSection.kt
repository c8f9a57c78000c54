/*
 * Lists region countries, each showing a country icon, the country name, its alliance name and a
 * diplomacy icon for that alliance's relation to the own alliance. An anonymous ItemProvider
 * exposes the countries list to ListSection, and the selection listener registered in init
 * resolves a tapped row to its country and passes the countryNumber to countryDetailAction. The
 * sort header menu exists only when sorting is non-null; it checks the item for the current
 * sorting and forwards any chosen item id to sortingViewListener, always reporting it as handled.
 */
package app.sections3

import androidx.appcompat.widget.Toolbar
import app.callback2.ResultCallback
import android.view.Menu
import android.content.Context
import android.view.MenuItem
import app.section.ItemProvider
import app.section.SelectionCallback
import app.sections.base.ListSection
import app.support.DrawableIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils

class OtherCountriesSection(
    private val countries: List<RegionCountry>,
    private val allianceRelations: OwnAlliance?,
    private val sorting: RegionCountry.Sorting?,
    private val sortingViewListener: SelectionCallback,
    private val countryDetailAction: (Int) -> Unit
) : ListSection<RegionCountry>(object : ItemProvider<RegionCountry> {
    override fun size(): Int = countries.size

    override fun get(index: Int): RegionCountry = countries[index]
}) {

    override fun headerResId(): Int = StringIds.otherCountriesHeader

    // A null sorting gives no header menu at all, so neither the sort listener nor the check
    // callback is set up.
    override fun headerCell(): MenuConfig? = when (sorting) {
        null -> null
        else -> MenuConfig(
                MenuResources.countrySorting,
                Toolbar.OnMenuItemClickListener { menuItem: MenuItem ->
                    sortingViewListener.onSelected(menuItem.itemId)
                    true
                },
                ResultCallback<Menu> { menu: Menu ->
                    menu.findItem(sorting.menuResource).isChecked = true
                }
        )
    }

    override fun bindMainCell(cellPrimary: MainCell, country: RegionCountry?, context: Context?, position: Int) {
        // A null country leaves the cell exactly as it was handed in.
        country?.let {

            cellPrimary.setImageRes(DrawableIds.country)
            cellPrimary.setTitle(country.name)
            // A country without an alliance gets an empty subtitle and no diplomacy image.
            cellPrimary.setSubtitle(country.alliance?.name ?: "")
            country.alliance?.let { alliance ->
                cellPrimary.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(alliance.getRelation(allianceRelations, false)))
            }
        }
    }

    private fun onCountryClick(position: Int) {
        // The cast throws if the item at this position is not a RegionCountry.
        val country = getDataItem(position) as RegionCountry
        countryDetailAction(country.countryNumber)
    }

    init {
        setSelectionListener { position ->
            onCountryClick(position)
        }
    }

    override fun sectionName(): String = "OtherCountriesSection"

    companion object
}
