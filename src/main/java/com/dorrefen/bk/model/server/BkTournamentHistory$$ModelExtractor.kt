/*
 * Copies a tournament history entry's id, title and image keys, end date, score, rank and history
 * type from a dictionary into bkObject, returning early for any other node type. Each read passes
 * the current field value as its default, so initial values such as the historyType of "last3" are
 * what get offered as defaults.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject

import galvodex.internal.IModelExtractor
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `BkTournamentHistory$$ModelExtractor`<T : BkTournamentHistory> : IModelExtractor<T> {
    override fun extract(bkObject: T, node: NSObject, extractor: INSExtractor, ctx: ExtractionContext) {
        if (node !is NSDictionary) return
        bkObject.id = extractor.getInt(node, "id", bkObject.id)
        bkObject.titleLocKey = extractor.getString(node, "titleLocKey", bkObject.titleLocKey)
        bkObject.imageKey = extractor.getString(node, "imageKey", bkObject.imageKey)
        bkObject.endDate = extractor.getDeviceDate(node, "endDate", bkObject.endDate, ctx)
        // score is read with getLong to match its Long property, while rank uses getInt.
        bkObject.score = extractor.getLong(node, "score", bkObject.score)
        bkObject.rank = extractor.getInt(node, "rank", bkObject.rank)
        bkObject.historyType = extractor.getString(node, "historyType", bkObject.historyType)
    }
}
