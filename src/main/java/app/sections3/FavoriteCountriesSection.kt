/*
 * Lists favorite countries, with each row drawn by a binder chosen once in init from the entry's
 * type. Captured countries show how many regions they have. Other countries show their alliance
 * name and a diplomacy image relative to the alliance given to the section. Binders are mapped
 * from the input list, so they share its indices. bindCell and getItem index binders by position,
 * while taps index the original list to pass the country number to openCountryAction.
 */
package app.sections3

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.StringIds
import app.support.DrawableIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.ui.game.alliance.countries.models.FavoriteCountry
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils

class FavoriteCountriesSection(
    countries: List<FavoriteCountry>,
    private val alliance: OwnAlliance?,
    private val openCountryAction: ResultCallback<Int>
) : Section() {

    private var binders: List<CellBinder> = emptyList()

    init {
        // Only CAPTURED entries get CapturedCountryBinder; every other type uses
        // FavoriteCountryBinder.
        binders = countries.map { favCountry ->
            if (favCountry.type == FavoriteCountry.Type.CAPTURED) {
                CapturedCountryBinder(favCountry.regionCountry)
            } else {
                FavoriteCountryBinder(favCountry.regionCountry, alliance)
            }
        }
        setSelectionListener {
            // This reads the constructor's countries list rather than binders; the two have the
            // same size and order because binders is mapped from it.
            openCountry(countries[it].regionCountry.countryNumber)
        }
    }

    override fun getItem(position: Int): Any? {
        // Both binder types ignore the position argument and return the country they were built
        // with.
        return binders[position].getItem(position)
    }

    private fun openCountry(countryNumber: Int) {
        openCountryAction.onResult(countryNumber)
    }

    override fun headerResId(): Int {
        return StringIds.Za
    }

    override fun itemCount2(): Int {
        return binders.size
    }

    override fun sectionName(): String {
        return "FavoriteCountriesSection"
    }

    override fun cellClass(position: Int): Class<out ICell?> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        binders[position].bind(cell, position, context)
    }

    private class CapturedCountryBinder(
        private val country: RegionCountry
    ) : CellBinder {
        override fun bind(cell: ICell, position: Int, context: Context?) {
            (cell as MainCell).run {
                setImageRes(DrawableIds.E1)
                setTitle(country.name)
                // The subtitle carries the number of regionInfos; for example, a country with 3
                // regions formats Au with 3.
                setSubtitle(
                    ResourceManager.getInstance().getFormattedStringFromContext(
                        context,
                        StringIds.Au,
                        country.regionInfos.size
                    )
                )
            }
        }

        override fun getItem(position: Int) = country
    }

    private class FavoriteCountryBinder(
        private val country: RegionCountry,
        private val alliance: OwnAlliance?
    ) : CellBinder {
        override fun bind(cell: ICell, position: Int, context: Context?) {
            (cell as MainCell).run {
                setImageRes(DrawableIds.G6)
                setTitle(country.name)
                // A country without an alliance gets an empty subtitle.
                setSubtitle(country.alliance?.name ?: "")

                // Because run is inline, this return exits bind, so countries without an alliance
                // get no right image.
                val otherAlliance = country.alliance ?: return
                // The relation is taken from the country's alliance toward the section's alliance,
                // which may itself be null.
                val relationType = otherAlliance.getRelation(alliance, false)
                setRightImage(DiplomacyUtils.getDiplomacyTitleRes(relationType))
            }
        }

        override fun getItem(position: Int) = country
    }

    /**
     * Lets each row carry its own drawing and item lookup, so rows of different types can sit in
     * one section.
     */
    private interface CellBinder {
        fun bind(cell: ICell, position: Int, context: Context?)
        fun getItem(position: Int): Any?
    }

    companion object
}
