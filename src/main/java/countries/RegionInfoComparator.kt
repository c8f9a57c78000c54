package countries

import com.dorrefen.bk.model.server.BkRegion

/**
 * Orders a country's regions: the capital region first, then by name.
 */
class RegionInfoComparator<T : BkRegion> {

    fun capitalFirst(capitalRegionId: Int): Comparator<T> =
        compareBy<T> { it.id != capitalRegionId }
            .thenBy(String.CASE_INSENSITIVE_ORDER) { it.getName() ?: "" }
}
