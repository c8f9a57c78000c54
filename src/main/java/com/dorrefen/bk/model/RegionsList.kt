/*
 * Holds Region entries and hands out sorted copies ordered by one of five Sorting constants. Each
 * constant carries a code stored in default preferences, a menu id and, for the first four, an
 * ascending flag kept in the enum constant and read each time two entries are compared, so it is
 * shared by every user of that constant. CAPTURED_DATE has a fixed direction and ignores
 * setAscending. sortedCopy sorts a copy and leaves this list alone, while getItems hands out the
 * backing list itself. loadSorting restores both the constant and its stored direction, applying
 * the direction to that shared constant.
 */
package com.dorrefen.bk.model

import app.errors.CompareUtils
import app.support.MenuIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.util.collections.ArrayUtils
import java.util.Collections
import app.log.Logger

class RegionsList : Iterable<Region> {

    //region Sorting

    enum class Sorting(val code: Int, val menuResource: Int) : Sorter {
        /**
         * Sorts by lowercased region name; a null name compares below any non-null one.
         */
        NAME(0, MenuIds.regionsSortName) {
            private var _isSortingAscending = false

            private fun compare(lhs: Region, rhs: Region): Int {
                // Example: "alpha" against "Beta" becomes "alpha" against "beta", which is
                // negative; with the default false flag it is multiplied by -1, so "Beta" comes
                // first.
                return compareValues(lhs.regionName?.lowercase(), rhs.regionName?.lowercase()) * if (_isSortingAscending) 1 else -1
            }

            override fun comparator(vararg args: Any): Comparator<Region> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }

            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Compares slot with the arguments swapped (o2 before o1), then applies the flag's
         * multiplier.
         */
        HABITAT_PERCENTAGE(1, MenuIds.regionsSortHabitatPercentage) {
            private var _isSortingAscending: Boolean = false

            private fun compare(o1: Region, o2: Region): Int {
                val order = CompareUtils.compareInts(o2.slot, o1.slot)
                // Ties on slot fall back to the lowercased name order, which the flag does not
                // flip.
                return if (order == 0) compareValues(o1.regionName?.lowercase(), o2.regionName?.lowercase()) else order * if (_isSortingAscending) 1 else -1
            }

            override fun comparator(vararg args: Any): Comparator<Region> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }

            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Compares displayName ignoring case, then applies the flag; ties fall back to the region
         * name without the flag.
         */
        OWNER_ALLIANCE_NAME(2, MenuIds.regionsSortOwnerAllianceName) {
            private var _isSortingAscending = false

            private fun compare(o1: Region, o2: Region): Int {
                // Example: "abc" against "ABD" compares as "abc" against "abd", so it is negative
                // before the flag is applied.
                val order = o1.displayName.compareTo(o2.displayName, ignoreCase = true)
                return if (order == 0) compareValues(o1.regionName?.lowercase(), o2.regionName?.lowercase()) else order * if (_isSortingAscending) 1 else -1
            }

            override fun comparator(vararg args: Any): Comparator<Region> {
                return Comparator { o1, o2 -> compare(o1, o2) }
            }

            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Compares count in lhs, rhs order, unlike HABITAT_PERCENTAGE, which swaps its arguments.
         */
        DIPLOMACY(3, MenuIds.regionsSortDiplomacy) {
            private var _isSortingAscending = false

            private fun compare(lhs: Region, rhs: Region): Int {
                // Equal counts give 0 and fall through to the unflipped name order.
                val order = CompareUtils.compareInts(lhs.count, rhs.count)
                return if (order == 0) {
                    // If diplomacy is equal, fall back to the name order.
                    compareValues(lhs.regionName?.lowercase(), rhs.regionName?.lowercase())
                } else order * if (_isSortingAscending) 1 else -1
                // If diplomacy is not equal, sort by diplomacy in the order we are sorting.
            }

            override fun comparator(vararg args: Any): Comparator<Region> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }

            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Has menu id 0 rather than a MenuIds entry, and no ascending flag.
         */
        CAPTURED_DATE(4, 0) {
            private fun compare(o1: Region, o2: Region): Int {
                // Dates are compared with the arguments swapped and never multiplied, so this
                // direction is fixed; ties go to the lowercased name.
                val order = CompareUtils.compareDates(o2.date, o1.date)
                return if (order == 0) compareValues(o1.regionName?.lowercase(), o2.regionName?.lowercase()) else order
            }

            override fun comparator(vararg args: Any): Comparator<Region> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }

            // Does nothing, so loadSorting and any other caller cannot change this order's
            // direction.
            override fun setAscending(ascending: Boolean) {}
        };


        companion object {

            /**
             * @param menuResource of the menu id.
             * @return the corresponding sorting
             * @throws IllegalArgumentException if no menu exists with the given id.
             */
            fun fromMenuResource(menuResource: Int): Sorting {

                // Returns the first constant in declaration order whose menu id matches, or throws
                // when none does.
                val values = Sorting.values()

                for (sortingValue in values) {
                    if (sortingValue.menuResource == menuResource) {
                        return sortingValue
                    }
                }

                throw IllegalArgumentException("no sorting value for given menu")
            }

            fun fromCode(code: Int): Sorting {
                // Codes 0 to 4 match the values given to each constant; anything else throws,
                // including a stored preference value outside that range.
                return when (code) {
                    0 ->
                        NAME
                    1 ->
                        HABITAT_PERCENTAGE
                    2 ->
                        OWNER_ALLIANCE_NAME
                    3 ->
                        DIPLOMACY
                    4 ->
                        CAPTURED_DATE
                    else ->
                        // unknown sorting
                        throw IllegalArgumentException("no value has the value of: $code")
                }
            }
        }
    }

    interface Sorter {
        fun setAscending(ascending: Boolean)
        fun comparator(vararg args: Any): Comparator<Region>
    }

    //endregion Sorting

    private var regions: MutableList<Region>

    /**
     * Copies into a new list, so sorting the copy leaves the source's order alone while both share
     * the same Region objects.
     */
    private constructor(list: RegionsList) {
        regions = ArrayList(list.regions)
    }

    constructor() {
        this.regions = ArrayList()
    }

    /**
     * Takes a copy, so later changes to the caller's list are not seen here.
     */
    constructor(regions: List<Region>) {
        this.regions = ArrayList(regions)
    }

    fun addItem(item: Region) {
        regions.add(item)
    }

    /**
     * Appends in the given order without checking for regions with the same id.
     */
    fun addAll(regionsInfoList: List<Region>) {
        regions.addAll(regionsInfoList)
    }

    fun sortedCopy(sorting: Sorter, vararg args: Any): RegionsList {
        val sorted = RegionsList(this)

        // If the cast throws ClassCastException, the error is logged and the copy is returned in
        // its unsorted order.
        val comparator: Comparator<Region>? = try {
            sorting.comparator(*args) as Comparator<Region>
        } catch (e: ClassCastException) {
            Logger.tag("RegionsList").error(DumbDeveloperException("You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"), "You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>")
            null
        }

        if (comparator != null) {
            // Collections.sort is stable, so regions that compare equal keep their insertion
            // order.
            Collections.sort(sorted.regions, comparator)
        }
        return sorted
    }

    private fun matchesId(id: Int, region: Region): Boolean {
        return region.id == id
    }

    fun clear() {
        regions.clear()
    }

    fun findById(id: Int): Region? {
        // Returns the first region with a matching id, or null when none matches.
        return ArrayUtils.firstMatch(regions) { region -> matchesId(id, region as Region) } as Region?
    }

    fun getAt(index: Int): Region {
        // The index must lie in 0 until size(), or the list throws IndexOutOfBoundsException.
        return regions[index]
    }

    fun isEmpty(): Boolean {
        return regions.isEmpty()
    }

    override fun iterator(): Iterator<Region> {
        return regions.iterator()
    }

    fun getItems(): MutableList<Region> {
        // Returns the backing list itself, so changes made through it change this RegionsList too.
        return regions
    }

    fun size(): Int {
        return regions.size
    }

    companion object {
        /**
         * Either returns a constant or throws from fromCode, so null is never returned here.
         */
        fun loadSorting(): Sorting? {
            val defaultPreferences = ResourceManager.getInstance().defaultPreferences
            val sorting = Sorting.fromCode(defaultPreferences.getInt("PREF_REGIONS_OVERVIEW_SORTING_OPTION", Sorting.NAME.code))
            // Sets the flag on the shared enum constant, so every comparator made from it follows
            // the stored direction from now on.
            sorting.setAscending(defaultPreferences.getBoolean("PREF_REGIONS_OVERVIEW_SORTING_ORDER", false))
            return sorting
        }

        fun saveSorting(sorting: Sorting) {
            // Writes only the code; the direction is stored by saveSortingOrder, and apply writes
            // to disk in the background.
            ResourceManager.getInstance().defaultPreferences.edit()
                    .putInt("PREF_REGIONS_OVERVIEW_SORTING_OPTION", sorting.code)
                    .apply()
        }

        fun loadSortingOrder(): Boolean {
            val defaultPreferences = ResourceManager.getInstance().defaultPreferences
            // Reads the same key that loadSorting applies, defaulting to false.
            return defaultPreferences.getBoolean("PREF_REGIONS_OVERVIEW_SORTING_ORDER", false)
        }

        fun saveSortingOrder(ascending: Boolean) {
            ResourceManager.getInstance().defaultPreferences.edit()
                    .putBoolean("PREF_REGIONS_OVERVIEW_SORTING_ORDER", ascending)
                    .apply()
        }
    }
}
