/*
 * Answers questions about the units in a CategorizedUnits whose category matches a combat type,
 * and reads and writes integers in a PreferenceStore. hasUsableUnits memoizes its answer in two
 * flags; reset clears them, and isCalculated reports whether an answer is held. Once an answer is
 * cached, later calls return it whatever units or combatType they pass.
 */
package app.combat

import android.util.SparseIntArray
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.CategorizedUnits

class CombatUnitCache {

    private var initialized = false
    private var hasCachedResult = false

    // Values are stored under "<key>-<number>"
    fun getStoredInt(pref: PreferenceStore?, defValue: Int, key: String): Int {
        // defValue only builds the key; a null store or an absent key yields 0.
        return pref?.getInt("$key-$defValue", 0) ?: 0
    }

    // Computed once and cached until reset() is called
    fun hasUsableUnits(units: CategorizedUnits?, combatType: String): Boolean {
        if (!initialized) {
            // True only if some matching category holds a flagged unit; null units give false.
            hasCachedResult = units?.getCategories()?.filter {
                it.combatType == combatType
            }?.any { category -> category.getUnits().any { it.flagged } } ?: false
            initialized = true
        }
        return hasCachedResult
    }

    fun reset() {
        initialized = false
        hasCachedResult = false
    }

    fun storeInt(pref: PreferenceStore?, defValue: Int, key: String, value: Int) {
        pref?.edit()?.putInt("$key-$defValue", value)?.apply()
    }

    // defValue is the percentage of each unit's amount that is counted
    fun calculateLosses(units: CategorizedUnits?, combatType: String, defValue: Int): SparseIntArray {
        val result = SparseIntArray()
        units?.let { categorized ->
            categorized.getCategories().filter {
                it.combatType == combatType
            }.forEach {
                it.getUnits().forEach {
                    // Skips only this unit, like continue; unflagged units get no entry.
                    if (!it.flagged) return@forEach
                    // Truncates toward zero: defValue 25 with amount 10 gives 2.5, stored as 2.
                    val lostUnits = ((defValue.toFloat() / 100) * it.amount).toInt()
                    // A repeated primary key overwrites the earlier entry.
                    result.put(it.unit.primaryKey, lostUnits)
                }
            }
        }

        return result
    }

    fun isCalculated() = initialized


    companion object {

    }
}
