package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import java.util.Collections
import app.log.Logger
import app.support.MenuIds
import app.errors.CompareUtils

/**
 * A list of LordStatusModel items.
 * Provides sorting and filtering functions.
 *
 * @property ascending The sorting order for the list
 */
class LordStatusModelList : Iterable<LordStatusModel> {
    interface SortingStrategy {
        /**
         * Returns a comparator for sorting the list
         *
         * @param ascending The sorting order. `true` is the default.
         * @param args The arguments to sort by
         *
         * @return the comparator
         */
        fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel>
    }

    /**
     * @property code The unique identifier for each value
     * @property menuResource The related menu resource
     */
    enum class Sorting(val code: Int, val menuResource: Int) : SortingStrategy {
        QUALITY(0, MenuIds.sortByQuality) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                return Comparator { first, second -> compareByQuality(ascending, first, second) }
            }

            private fun compareByQuality(ascending: Boolean, first: HeroListItem, second: HeroListItem): Int {
                // Arguments are swapped, so a higher level sorts first when ascending; order
                // breaks ties.
                val compareResult = CompareUtils.compareNullableIntegers(second.level, first.level)
                val result = if (compareResult == 0) {
                    CompareUtils.compareInts(first.order, second.order)
                } else {
                    compareResult
                }
                // Descending negates the whole result, including the order tie-break.
                return result * if (ascending) 1 else -1
            }
        },
        PIECES_TILL_UNLOCK(1, MenuIds.sortByPiecesTillUnlock) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                return Comparator { first, second -> compareByPieces(ascending, first, second) }
            }

            private fun compareByPieces(ascending: Boolean, first: HeroListItem, second: HeroListItem): Int {
                // Fewest missing pieces come first when ascending; ties fall back to higher level,
                // then order.
                var result = CompareUtils.compareInts(first.count, second.count)
                if (result == 0) {
                    result = CompareUtils.compareNullableIntegers(second.level, first.level)
                }
                return (if (result == 0) {
                    CompareUtils.compareInts(first.order, second.order)
                } else {
                    result
                }) * if (ascending) 1 else -1
            }
        },
        NAME(2, MenuIds.sortByName) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                return Comparator { first, second -> compareByName(ascending, first, second) }
            }

            private fun compareByName(ascending: Boolean, first: HeroListItem, second: HeroListItem): Int {
                return CompareUtils.compareNames(first, second) * if (ascending) 1 else -1
            }
        },
        UPGRADABLE(3, MenuIds.sortByUpgradable) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                // Reuses the name ordering; UPGRADABLE has no comparator of its own.
                return NAME.comparator(ascending, args)
            }
        },
        EDUCATION(4, MenuIds.sortByEducation) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                return Comparator { first, second -> compareByEducation(ascending, first, second) }
            }

            private fun compareByEducation(ascending: Boolean, first: HeroListItem, second: HeroListItem): Int {
                // Arguments are swapped, so a higher iconRes comes first when ascending;
                // LordStatusModel fills iconRes from hero.level.
                var result = CompareUtils.compareInts(second.iconRes, first.iconRes)
                if (result == 0) {
                    result = CompareUtils.compareNullableIntegers(second.level, first.level)
                }
                return (if (result == 0) {
                    CompareUtils.compareInts(first.order, second.order)
                } else {
                    result
                }) * if (ascending) 1 else -1
            }
        },
        NATIONALITY(5, MenuIds.sortByNationality) {
            override fun comparator(ascending: Boolean, vararg args: Any?): Comparator<in LordStatusModel> {
                return Comparator { first, second ->
                    compareByNationality(
                        ascending,
                        first,
                        second
                    )
                }
            }

            private fun compareByNationality(ascending: Boolean, first: HeroListItem, second: HeroListItem): Int {
                // Titles are compared in natural order; ties fall back to higher level, then
                // order.
                var result = CompareUtils.compareNullableStrings(first.title, second.title)
                if (result == 0) {
                    result = CompareUtils.compareNullableIntegers(second.level, first.level)
                }
                return (if (result == 0) {
                    CompareUtils.compareInts(first.order, second.order)
                } else {
                    result
                }) * if (ascending) 1 else -1
            }
        };

        companion object SortingLookup {
            /**
             * Codes are persisted in shared preferences, so existing values must stay stable. An
             * unknown code throws, and loadSavedSorting does not catch it.
             */
            fun findByCode(code: Int): Sorting {
                return when (code) {
                    0 -> QUALITY
                    1 -> PIECES_TILL_UNLOCK
                    2 -> NAME
                    3 -> UPGRADABLE
                    4 -> EDUCATION
                    5 -> NATIONALITY
                    else -> throw IllegalArgumentException("no value has the value of: $code")
                }
            }

            /**
             * Throws if no entry uses the given menu id.
             */
            fun findByMenuResource(menuResource: Int): Sorting {
                return entries.find { it.menuResource == menuResource }
                    ?: throw IllegalArgumentException("no sorting value for given menu")
            }
        }
    }

    companion object SortingPreferences {
        /**
         * Looks up the user-selected preference for sorting the Heroes overview.
         *
         * @return The stored sorting value or a default value if no sorting is saved.
         */
        fun loadSavedSorting(): Sorting {
            val resource = ResourceManager.getInstance()
            // A missing preference yields QUALITY's code.
            val code = resource.defaultPreferences.getInt(
                "PREF_LORDS_OVERVIEW_SORTING_OPTION",
                Sorting.QUALITY.code
            )
            val sorting = Sorting.SortingLookup.findByCode(code)

            // check if we have to fall back
            val hasUpgradableHeroes =
                GameSession2.getInstance().defaultValues.featureUpgradeableHeroesSorting
            val hasNationality = GameSession2.getInstance().defaultValues.featureLordCountryFlag

            // A sorting whose feature is disabled falls back to QUALITY. The stored preference is
            // left unchanged, so it takes effect again once the feature is enabled.
            return if (sorting.code == Sorting.UPGRADABLE.code && !hasUpgradableHeroes ||
                sorting.code == Sorting.NATIONALITY.code && !hasNationality
            ) {
                Sorting.QUALITY
            } else {
                sorting
            }
        }

        /**
         * Stores the sorting preference for the Heroes overview.
         *
         * @param sorting The sorting preference to save.
         */
        fun saveSorting(sorting: Sorting) {
            val resource = ResourceManager.getInstance()
            // apply() writes to disk asynchronously, but later reads in this process already see
            // the new value.
            resource.defaultPreferences.edit()
                .putInt("PREF_LORDS_OVERVIEW_SORTING_OPTION", sorting.code)
                .apply()
        }
    }

    private var items: MutableList<LordStatusModel>

    /**
     * Read only by sortedCopy. Filtering does not carry it over.
     */
    private var ascending = true

    constructor() {
        items = ArrayList()
    }

    constructor(heroStatusList: List<LordStatusModel>) {
        // Copies the input, so later changes to heroStatusList do not reach this list.
        this.items = heroStatusList.toMutableList()
    }

    constructor(t: LordStatusModel) {
        items = ArrayList()
        items.add(t)
    }

    /**
     * Used by sortedCopy so that sorting never reorders this instance. Carries over the current
     * direction.
     */
    private constructor(list: LordStatusModelList, ascending: Boolean) {
        items = ArrayList(list.items)
        this.ascending = ascending
    }

    /**
     * Adds a new object to the list.
     *
     * @param t The new object to add.
     *
     */
    fun add(t: LordStatusModel) {
        items.add(t)
    }

    /**
     * Filter the list
     *
     * @param query The string query to match
     *
     * @return A new copy of the list, containing only the matching items
     */
    fun filterByName(query: CharSequence): LordStatusModelList {
        // Case-insensitive substring match on the name. An empty query matches every item.
        val filtered = this.filter { (it.hero.getName() ?: "").contains(query, true) }
        return LordStatusModelList(filtered) // the sorting order is not carried over
    }

    /**
     * Returns a new copy sorted based on the given sorting strategy.
     *
     * @param sorting The sorting strategy to use.
     * @param args The arguments to sort by.
     *
     * @return A copy of the list sorted by the selected strategy.
     */
    fun sortedCopy(sorting: SortingStrategy, vararg args: Any?): LordStatusModelList {
        val list = LordStatusModelList(this, ascending)
        var comparator: Comparator<in LordStatusModel>? = null
        // A ClassCastException from the strategy is only logged, and the copy is returned in its
        // current order.
        try {
            comparator = sorting.comparator(ascending, *args)
        } catch (e: ClassCastException) {
            Logger.tag("LordStatusModelList")
                .d("You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>")
        }
        if (comparator != null) {
            // Collections.sort is stable, so items that compare equal keep their relative order.
            Collections.sort(list.items, comparator)
        }

        return list
    }

    /**
     * Toggles the sorting order for the list.
     */
    fun toggleOrder() {
        // Only affects later sortedCopy calls. The current item order is not changed.
        ascending = !ascending
    }

    /**
     * Returns the item at the specified index.
     *
     * @param index The index of the item to return.
     *
     * @return The item at the specified index.
     */
    operator fun get(index: Int): LordStatusModel {
        return items[index]
    }

    /**
     * Checks if the list is not empty.
     *
     * @return `true` if the list contains at least one item, `false` otherwise.
     */
    fun isNotEmpty(): Boolean {
        return !items.isEmpty()
    }

    /**
     * Checks if the list is empty.
     *
     * @return `true` if the list contains no items, `false` otherwise.
     */
    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun iterator(): Iterator<LordStatusModel> = items.iterator()

    fun size(): Int = items.size
}
