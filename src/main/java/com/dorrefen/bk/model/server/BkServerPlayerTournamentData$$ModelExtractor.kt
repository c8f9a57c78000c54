/*
 * Builds the four arrays of a BkServerPlayerTournamentData from a dictionary whose keys each hold
 * a property-list array. Each key is handled the same way and on its own. A missing key leaves its
 * field untouched. A present key replaces the field with a new array of default elements, and each
 * element is then filled by the item extractor from the item at the same index. A non-dictionary
 * input changes nothing.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import extraction.ExtractionContext
import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor

open class `BkServerPlayerTournamentData$$ModelExtractor`<T : BkServerPlayerTournamentData> : IModelExtractor<T> {
    override fun extract(instance: T, obj: NSObject, extractor: INSExtractor, context: ExtractionContext) {
        if (obj is NSDictionary) {
            val root: NSDictionary = obj

            var entry: NSObject? = root.get("PlayerTournamentInfo")
            if (entry != null) {
                // The value must be an NSArray. Any other type makes this cast throw
                // ClassCastException, and the keys after it are then never read.
                val array = entry as NSArray
                val items = array.array
                val itemExtractor = `BkTournamentInfo$$ModelExtractor`<BkTournamentInfo>()
                // Sizing the array from count() and filling it by index keeps element i paired
                // with item i. For example, three items give three BkTournamentInfo objects, and
                // an empty array gives an empty field, not a null one.
                instance.playerTournament = Array(array.count()) { BkTournamentInfo() }
                items.forEachIndexed { index, nsObject ->
                    itemExtractor.extract(instance.playerTournament?.get(index)!!, nsObject, extractor, context)
                }
            }

            entry = root.get("PlayerTournamentYield")
            if (entry != null) {
                val array = entry as NSArray
                val items = array.array
                val itemExtractor = `BkTournamentYield$$ModelExtractor`<BkTournamentYield>()
                instance.playerTournamentYield = Array(array.count()) { BkTournamentYield() }
                items.forEachIndexed { index, nsObject ->
                    itemExtractor.extract(instance.playerTournamentYield?.get(index)!!, nsObject, extractor, context)
                }
            }

            entry = root.get("PlayerTournamentRank")
            if (entry != null) {
                val array = entry as NSArray
                val items = array.array
                val itemExtractor = `RankElement$$ModelExtractor`<RankElement>()
                instance.playerTournamentRank = Array(array.count()) { RankElement() }
                items.forEachIndexed { index, nsObject ->
                    itemExtractor.extract(instance.playerTournamentRank?.get(index)!!, nsObject, extractor, context)
                }
            }

            entry = root.get("PlayerTournamentHistory")
            if (entry != null) {
                val array = entry as NSArray
                val items = array.array
                val itemExtractor = `BkTournamentHistory$$ModelExtractor`<BkTournamentHistory>()
                instance.playerTournamentHistory = Array(array.count()) { BkTournamentHistory() }
                // Uses the same index pairing as the other three keys, written here as a plain
                // index loop over items.
                for (i in items.indices) {
                    itemExtractor.extract(instance.playerTournamentHistory?.get(i)!!, items[i], extractor, context)
                }
            }
        }
    }
}
