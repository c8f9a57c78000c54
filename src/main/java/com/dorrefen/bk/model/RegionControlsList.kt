/*
 * Holds RegionControl entries and hands out sorted copies of them. Each Sorting constant is its
 * own Sorter with a comparator, a code stored in default preferences and a menu id used to map a
 * menu choice back to a constant. The ascending flag lives inside each enum constant, so it is
 * shared by every user of that constant and read each time two entries are compared. sortedCopy
 * copies the list before sorting, so the list it is called on keeps its order. loadSorting
 * restores only the constant; callers apply the stored direction themselves by passing
 * loadSortingOrder to setAscending.
 */
package com.dorrefen.bk.model

import app.errors.CompareUtils
import app.support.MenuIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.util.collections.ArrayUtils
import java.util.Collections
import app.log.Logger
import regions.RegionControl

class RegionControlsList() : Iterable<RegionControl> {
    
    //region Sorting
    
    enum class Sorting(val code: Int, val menuResource: Int) : Sorter {
        /**
         * Compares the controls' value fields with the arguments swapped (o2 before o1), then
         * multiplies by 1 when ascending and -1 otherwise; ties go to name order, which the flag
         * does not flip.
         */
        HABITAT_COUNT(0, MenuIds.regionControlsSortHabitatCount) {
            
            // Starts false, so a fresh constant uses the -1 multiplier until setAscending(true) is
            // called.
            private var _isSortingAscending = false
            
            private fun compare(o1: RegionControl, o2: RegionControl): Int {
                val order = CompareUtils.compare(o2.value, o1.value)
                // Example: equal values give the plain name comparison whether the flag is true or
                // false, so ties always list in the same name direction.
                return if (order == 0) {
                    // If habitat count is equal, fall back to the name order.
                    CompareUtils.compareNames(Named { o1.name }, Named { o2.name })
                } else order * (if (_isSortingAscending) 1 else -1)
                
                // If habitat count is not equal, sort by habitat count in the order we are sorting.
            }
            
            // The arguments are ignored; the comparator reads the flag at compare time, so a later
            // setAscending also changes comparators already handed out.
            override fun comparator(vararg args: Any): Comparator<RegionControl> {
                return Comparator { o1, o2 -> compare(o1, o2) }
            }
            
            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Orders by the control's name only, with the flag deciding the direction.
         */
        ALLIANCE_NAME(1, MenuIds.regionControlsSortAllianceName) {
            
            private var _isSortingAscending = false
            
            private fun compare(lhs: RegionControl, rhs: RegionControl): Int {
                // The multiplier applies to the whole name result, so with the default false flag
                // the name order is reversed.
                return CompareUtils.compareNames(Named { lhs.name }, Named { rhs.name }) * if (_isSortingAscending) 1 else -1
            }
            
            override fun comparator(vararg args: Any): Comparator<RegionControl> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }
            
            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        },
        /**
         * Compares power with the arguments swapped, like HABITAT_COUNT, and breaks ties by name
         * without the flag.
         */
        DIPLOMACY(2, MenuIds.regionControlsSortDiplomacy) {
            
            private var _isSortingAscending = false
            
            private fun compare(lhs: RegionControl, rhs: RegionControl): Int {
                val order = CompareUtils.compare(rhs.power, lhs.power)
                return if (order == 0) {
                    // If diplomacy is equal, fall back to the name order.
                    CompareUtils.compareNames(Named { lhs.name }, Named { rhs.name })
                } else order * if (_isSortingAscending) 1 else -1
                
                // If diplomacy is not equal, sort by diplomacy in the order we are sorting.
            }
            
            override fun comparator(vararg args: Any): Comparator<RegionControl> {
                return Comparator { lhs, rhs -> compare(lhs, rhs) }
            }
            
            override fun setAscending(ascending: Boolean) {
                _isSortingAscending = ascending
            }
        };
        
        companion object {
            
            /**
             * @param menuResource of the menu id.
             * @return the corresponding sorting
             * @throws IllegalArgumentException if no menu exists with the given id.
             */
            fun fromMenuResource(menuResource: Int): Sorting {
                
                // Searches the constants in declaration order and returns the first whose menu id
                // matches.
                val sortingValues = Sorting.values()
                
                for (sortingValue in sortingValues) {
                    if (sortingValue.menuResource == menuResource) {
                        return sortingValue
                    }
                }
                
                // Reached only when no constant carries the given menu id.
                throw IllegalArgumentException("no sorting value for given menu")
            }
            
            fun fromCode(code: Int): Sorting {
                // The codes here match the ones given to each constant; any other code, including
                // one read back from preferences, throws.
                return when (code) {
                    0 -> HABITAT_COUNT
                    
                    1 -> ALLIANCE_NAME
                    
                    2 -> DIPLOMACY
                    
                    else -> {
                        throw IllegalArgumentException("no value has the value of: $code")
                    }
                }
            }
        }
    }
    
    interface Sorter {
        fun comparator(vararg args: Any): Comparator<RegionControl>
        fun setAscending(ascending: Boolean)
    }
    
    //endregion Sorting
    
    private var mControls: MutableList<RegionControl> = ArrayList()
    
    /**
     * Copies the entries into a new list, so sorting the copy leaves the source's order alone
     * while both share the same RegionControl objects.
     */
    private constructor(list: RegionControlsList) : this() {
        mControls = ArrayList(list.mControls)
    }
    
    /**
     * Appends without checking for an entry with the same id.
     */
    fun addItem(t: RegionControl) {
        mControls.add(t)
    }
    
    fun sortedCopy(sorting: Sorter, vararg args: Any): RegionControlsList {
        
        val sorted = RegionControlsList(this)
        
        // If the cast throws ClassCastException, the error is logged and the copy comes back in
        // its unsorted order.
        val comparator = try {
            sorting.comparator(*args) as Comparator<RegionControl>
        } catch (e: ClassCastException) {
            Logger.tag("RegionControlsList").error(DumbDeveloperException("You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"), "You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>")
            null
        }
        
        if (comparator != null) {
            // Collections.sort is stable, so entries that compare equal keep their insertion
            // order.
            Collections.sort(sorted.mControls, comparator)
        }
        
        return sorted
    }
    
    private fun matchesId(id: Int, region: RegionControl): Boolean {
        return region.id == id
    }
    
    fun findById(id: Int): RegionControl? {
        // Returns the first entry with a matching id, or null when none matches.
        return ArrayUtils.firstMatch(mControls) { region -> matchesId(id, region as RegionControl) } as RegionControl?
    }
    
    fun getAt(index: Int): RegionControl? {
        // The index must lie in 0 until size(); otherwise the list throws
        // IndexOutOfBoundsException instead of returning null.
        return mControls[index]
    }
    
    fun hasItems(): Boolean {
        return !mControls.isEmpty()
    }
    
    override fun iterator(): Iterator<RegionControl> {
        return mControls.iterator()
    }
    
    fun size(): Int {
        return mControls.size
    }
    
    companion object {
        
        /**
         * Falls back to HABITAT_COUNT when nothing is stored; a stored code outside 0 to 2 makes
         * fromCode throw.
         */
        fun loadSorting(): Sorting {
            
            val defaultPreferences = ResourceManager.getInstance().defaultPreferences
            // Only the constant is restored here; the direction is not applied to it.
            return Sorting.fromCode(defaultPreferences.getInt("PREF_REGION_DETAIL_SORTING_OPTION", Sorting.HABITAT_COUNT.code))
        }
        
        fun saveSorting(sorting: Sorting) {
            // Writes only the code; the direction is stored separately through saveSortingOrder,
            // and apply writes to disk in the background.
            ResourceManager.getInstance().defaultPreferences.edit()
                    .putInt("PREF_REGION_DETAIL_SORTING_OPTION", sorting.code)
                    .apply()
        }
        
        fun loadSortingOrder(): Boolean {
            val defaultPreferences = ResourceManager.getInstance().defaultPreferences
            // Defaults to false, the same value each constant's flag starts with.
            return defaultPreferences.getBoolean("PREF_REGIONS_DETAIL_SORTING_ORDER", false)
        }
        
        fun saveSortingOrder(ascending: Boolean) {
            ResourceManager.getInstance().defaultPreferences.edit().putBoolean("PREF_REGIONS_DETAIL_SORTING_ORDER", ascending).apply()
        }
    }
}
