/*
 * Holds a fixed copy of alliance clashes and splits them into titled sections for display. groupBy
 * hands a fresh, empty section list to the chosen Grouping's createSelector. That returns a
 * closure that finds or creates the section for each clash and records new ones in the list, while
 * Kotlin's groupBy buckets the clashes under those sections. The same Grouping's arrange then
 * sorts the clashes inside each section and, for round, region and player grouping, orders the
 * sections into a sorted map. Section subclasses only supply localized titles through
 * ResourceManager.
 */
package com.dorrefen.bk.model.alliance

import android.content.Context
import collection.ClashCollection
import app.errors.CompareUtils
import app.model.collections.ModelItemList
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager

/**
 * Represents AllianceClashes on alliance level
 */
class AllianceClashes(clashes: Iterable<AllianceClash>): Iterable<AllianceClash>, ClashCollection {

    /**
     * Filled from the constructor argument in init with a new list, so iteration and grouping see
     * the clashes as they were at construction.
     */
    private var clashes: List<AllianceClash> = listOf()

    companion object {}

    init {
        this.clashes = clashes.toList()
    }

    /**
     * Starts with no clashes; grouping such an instance yields an empty map.
     */
    constructor() : this(listOf())

    override fun iterator(): Iterator<AllianceClash> {
        return clashes.iterator()
    }

    /**
     * Implements group's logic.
     */
    interface Grouping {
        /**
         * Creates a selector that maps each [AllianceClash] to its section.
         *
         * The [sections] list is shared with the selector: sections it creates are added to it,
         * and existing matching sections are reused.
         */
        fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section
        /**
         * Sorts the items of each section and, for some groupings, the sections themselves.
         */
        fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>>
    }

    /**
     * General grouping used to organize results in sections
     */
    enum class Group(val id: Int) : Grouping {

        /**
         * Puts every clash into one Ungrouped section. groupBy passes an empty list, so the
         * Ungrouped added here is the first entry the selector keeps returning. Items end up
         * ordered by event date, then habitat display name.
         */
        DATE(0) {
            override fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section {
                if (sections.isEmpty()) {
                    sections.add(Ungrouped())
                }

                return {
                    sections.first()
                }
            }
            override fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>> {
                 return sortGroupItems(groupedItems, descending)
            }
        },

        /**
         * One section per safeRounds value, created on first sight and appended to the shared
         * list. For example, clashes with 2, 1 and 2 rounds give BattleRound(2) and then
         * BattleRound(1), and the third clash reuses the first section.
         */
        BATTLE_ROUNDS(1) {
            override fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section {
                return { allianceClash ->

                    val currentSection = sections.find {
                        if (it is BattleRound) {
                            it.round == allianceClash.safeRounds
                        } else {
                            false
                        }
                    } ?: BattleRound(allianceClash.safeRounds).apply {
                        sections.add(this)
                    }

                    currentSection
                }
            }

            override fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>> {
                // Items are sorted by date then name, and sections by round number. For example,
                // rounds 3 and 1 come out as 1, 3 when the flag is true and as 3, 1 when it is
                // false.
                return sortGroups(sortGroupItems(groupedItems, descending), descending) { first, second ->
                    val br1 = first as BattleRound
                    val br2 = second as BattleRound
                    br1.round.compareTo(br2.round)
                }
            }
        },

        /**
         * One section per habitat region id. Its name comes from the regions list, or falls back
         * to an empty name when the list has no entry for that id.
         */
        REGIONS(2) {
            override fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section {
                // The caller must pass at least two args, and the second must be a ModelItemList of regions.
                // Otherwise this throws before any clash is grouped.
                val regions = args[1] as ModelItemList
                return { allianceClash ->
                    val sectionRegionId = allianceClash.habitat.regionId
                    val section = sections.find {
                        if (it is RegionGroup) {
                            it.regionId == sectionRegionId
                        } else {
                            false
                        }
                    } ?: RegionGroup(sectionRegionId, regions.findById(sectionRegionId)?.getName().orEmpty()).apply{
                        sections.add(this)
                    }

                    section
                }
            }

            override fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>> {
                return sortGroups(sortGroupItems(groupedItems, descending), descending) { first, second ->
                    val r1 = first as RegionGroup
                    val r2 = second as RegionGroup
                    // toSortedMap treats a zero comparison as the same key, so regions with equal
                    // names are ordered by id to keep them as separate entries.
                    r1.name.compareTo(r2.name).let { if (it != 0) it else r1.regionId.compareTo(r2.regionId) }
                }
            }
        },

        /**
         * One section per id of the habitat's current player; the section keeps the player name
         * seen on the first clash for that id.
         */
        PLAYER(3) {
            override fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section {
                return { allianceClash ->

                    val player = allianceClash.habitat.currentPlayer

                    val section = sections.find{
                        if (it is PlayerGroup) {
                            it.playerId == player.id
                        } else {
                            false
                        }
                    } ?: PlayerGroup(player.id, player.name).apply {
                        sections.add(this)
                    }

                    section
                }
            }

            override fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>> {
                return sortGroups(sortGroupItems(groupedItems, descending), descending) { first, second ->
                    val p1 = first as PlayerGroup
                    val p2 = second as PlayerGroup
                    p1.name.compareTo(p2.name)
                }
            }
        },

        /**
         * Uses the same single Ungrouped section as DATE, but items are ordered by habitat display
         * name first and event date second.
         */
        ALPHABETICAL(4) {

            override fun createSelector(sections: MutableList<Section>, vararg args: Any?): (element: AllianceClash) -> Section {
                if (sections.isEmpty()) {
                    sections.add(Ungrouped())
                }

                return {
                    sections.first()
                }
            }

            override fun arrange(groupedItems: Map<Section, List<AllianceClash>>, descending: Boolean): Map<Section, List<AllianceClash>> {
                return sortGroupItems(groupedItems, descending) { item1, item2 ->
                    compareNameThenDate(item1, item2)
                }
            }

                    // Event date only breaks ties between names that CompareUtils reports as
                    // equal.
                    private fun compareNameThenDate(h: AllianceClash, h1: AllianceClash): Int {
                        var foundDifference = CompareUtils.compareNullableStrings(h.habitat.displayName, h1.habitat.displayName)
                        if (foundDifference == 0) {
                            foundDifference = CompareUtils.compareDates(h.eventDate, h1.eventDate)
                        }
                        return foundDifference
                    }
        };

        companion object {
            @JvmStatic
            fun find(groupByIndex: Int): Group {
                return values().find {
                    it.id == groupByIndex
                } ?: throw IllegalStateException("Unknown sorting group: $groupByIndex")
            }
        }

        /**
         * Default item order for DATE, BATTLE_ROUNDS, REGIONS and PLAYER: event date first, with
         * habitat display name used only on equal dates.
         */
        private fun compareDateThenName(h: AllianceClash, h1: AllianceClash): Int {
            var foundDifference = CompareUtils.compareDates(h.eventDate, h1.eventDate)
            if (foundDifference == 0) {
                foundDifference = CompareUtils.compareNullableStrings(h.habitat.displayName, h1.habitat.displayName)
            }
            return foundDifference
        }

        /**
         * Returns a new map sorted by section through toSortedMap. When isAsc is true the
         * comparator is used as given; otherwise its arguments are swapped to reverse the order.
         * Sections the comparator reports as equal share one key, and the list of the later entry
         * replaces the earlier one.
         */
        protected fun sortGroups(groupedItems: Map<Section, List<AllianceClash>>, isAsc: Boolean, comparator: (first: Section, second: Section) -> Int): Map<Section, List<AllianceClash>> {
            val finalSortFunction = { element1: Section, element2: Section ->
                    if (isAsc) {
                        comparator(element1, element2)
                    } else {
                        comparator(element2, element1)
                    }
            }
            return groupedItems.toSortedMap(finalSortFunction)
        }

        protected fun sortGroupItems(groupedItems: Map<Section, List<AllianceClash>>,
                           descending: Boolean,
                           comparator: java.util.Comparator<AllianceClash> = java.util.Comparator { item1,
                                                                                                      item2 ->
                                                        compareDateThenName(item1, item2)
                                                    }): Map<Section, List<AllianceClash>>
                                                        {
                    // Each section's list is copied before sorting, so the input map's lists stay
                    // untouched. Each copy is sorted by the comparator, then reversed when
                    // descending is false. The result is a HashMap, so section order is only fixed
                    // later by sortGroups. DATE and ALPHABETICAL skip that step because they have
                    // a single section.
                    val groupSorter = HashMap<Section, List<AllianceClash>>()
                    for ((key, value) in groupedItems) {
                        val list = value.toMutableList()
                        list.sortWith(comparator)
                        if (!descending) {
                            list.reverse()
                        }
                        groupSorter[key] = list
                    }
                    return groupSorter
        }
    }

    /**
     * Base class for grouping clashes
     */
    abstract class Section {
        /**
         * Each subclass builds its display title from localized strings through ResourceManager's
         * singleton.
         */
        abstract fun title(context: Context): String
    }

    /**
     * A data class, so two sections with the same round are equal map keys.
     */
    data class BattleRound(val round: Int) : Section() {
        override fun title(context: Context): String {
            return ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.BATTLE_ROUND, round)
        }
    }

    data class RegionGroup(val regionId: Int, val name: String) : Section() {
        override fun title(context: Context): String {
            return ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.regionGroup, name)
        }
    }

    data class PlayerGroup(val playerId: Int, val name: String) : Section() {
        override fun title(context: Context): String {
            return ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.playerGroup, name)
        }
    }

    /**
     * Not a data class, so separate instances are different keys. The DATE and ALPHABETICAL
     * selectors reuse the single instance held in the shared list to keep all clashes in one
     * group.
     */
    class Ungrouped : Section() {
        override fun title(context: Context): String {
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.ungrouped)
        }
    }

    /**
     * Groups [AllianceClash] results in [Map] with [Section] as key and results as [List] of [AllianceClash]'s .
     */
    fun groupBy(grouping: Grouping, sortType: Boolean, vararg args: Any): Map<Section, List<AllianceClash>> {

        // A new list on every call, so sections from an earlier grouping are never reused; the
        // selector fills it as clashes are seen.
        val groups = mutableListOf<Section>()

        // Kotlin's groupBy keeps sections in first-seen order, but arrange always returns a newly
        // built map whose order is set by the grouping. The flag is passed on as arrange's
        // descending argument.
        return this.toList().groupBy(grouping.createSelector(groups, *args)).run {
            grouping.arrange(this, sortType)
        }
    }
}
