package countries

import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry

/**
 * Orders countries for the country lists: those owned by the given alliance first, then by name.
 */
class RegionCountryComparator {

    fun allianceFirst(allianceId: Int): Comparator<RegionCountry> =
        compareBy<RegionCountry> { it.flags != allianceId }
            .thenBy(String.CASE_INSENSITIVE_ORDER) { it.name }
}
