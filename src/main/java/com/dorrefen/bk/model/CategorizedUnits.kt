package com.dorrefen.bk.model

import com.dorrefen.bk.ext.exception.CombatTypeNotAvailableException
import com.dorrefen.bk.model.server.Unit

class CategorizedUnits {

    private val categories: MutableList<Category> = ArrayList()
    /**
     * Counts addUnit calls with flagged true, not unit amounts.
     */
    var selectedCount: Int = 0
        private set
    /**
     * Counts addUnit calls, not unit amounts. addAllCategories leaves both counters unchanged.
     */
    var totalCount: Int = 0
        private set

    /**
     * Adds a unit to the collection. The unit is added to the specified category, which is created
     * if it doesn't already exist.
     *
     * @param unit unit to be added.
     * @param amount unit amount.
     * @param flagged if the unit should be marked as flagged.
     */
    fun addUnit(unit: Unit, amount: Int, flagged: Boolean) {
        val existingCategory = categories.firstOrNull {
            it.combatType == unit.combatType.orEmpty()
        }
        // A null combat type is stored under an empty category name.
        val category = existingCategory ?: Category(unit.combatType.orEmpty()).also { categories.add(it) }
        category.addUnit(unit, amount, flagged)
        totalCount++
        if (flagged) {
            selectedCount++
        }
    }

    /**
     * Merges the categorized units instance with this instance.
     */
    fun addAllCategories(categorizedUnits: CategorizedUnits) {
        // Categories are appended as they are, so a combat type may end up twice. getCategory then
        // returns the first one.
        categories.addAll(categorizedUnits.getCategories())
    }

    /**
     * Retrieves unit category for the specified combat type.
     *
     * @throws CombatTypeNotAvailableException if the categorized units collection cannot find the requested category.
     */
    fun getCategory(category: String): Category {
        return categories.firstOrNull {
            it.combatType == category
        } ?: throw CombatTypeNotAvailableException("Combat type $category is not available")
    }

    /**
     * Returns whether the first unit with the given id is flagged; false if there is no such unit.
     */
    fun hasUnitWithId(defenderUnitId: Int): Boolean {
        // Returns the flag of the first matching entry, so an unflagged match gives false even if
        // a later entry with the same id is flagged.
        for (category in categories) {
            for (entry in category.getUnits()) {
                if (entry.unit.id == defenderUnitId) {
                    return entry.flagged
                }
            }
        }
        return false
    }

    /**
     * Sorts the well defined categories using the provided comparator.
     */
    fun sortCategories(combatTypeComparator: Comparator<String>) {
        // Sorts in place, which also reorders any list already returned by getCategories.
        categories.sortWith { o1, o2 -> combatTypeComparator.compare(o1.combatType, o2.combatType) }
    }

    /**
     * @return a list of well defined Category
     */
    fun getCategories(): List<Category> {
        // Returns the backing list itself, so it reflects later adds and sorts.
        return categories
    }

    /**
     * Only name is in the constructor, so equals and hashCode ignore the units.
     */
    data class Category(private val name: String) {
        val combatType: String
            get() = name
        private val units: MutableList<UnitEntry> = ArrayList()

        class UnitEntry(val unit: Unit, val amount: Int, val flagged: Boolean, val position: Int)

        fun getName(): String {
            return name
        }

        fun getUnits(): List<UnitEntry> {
            return units
        }

        /**
         * Callers that omit position get 0.
         */
        fun addUnit(unit: Unit, amount: Int, flagged: Boolean, position: Int = 0) {
            units.add(UnitEntry(unit, amount, flagged, position))
        }
    }

}
