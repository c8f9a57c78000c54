/*
 * Fills a TriggeredEffect's own fields from a plist dictionary, after the upgradeable base
 * extractor has set the inherited ones. Each read passes the field's current value as its
 * fallback, so absent keys keep the defaults. The keys match those written by
 * TriggeredEffect.toPlist.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractUpgradeableModelObject$$ModelExtractor`
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `TriggeredEffect$$ModelExtractor`<T : TriggeredEffect> : `AbstractUpgradeableModelObject$$ModelExtractor`<T>() {
  override fun extract(`object`: T, extractor: NSObject, modelExtractor: INSExtractor, context: ExtractionContext) {
    super.extract(`object`, extractor, modelExtractor, context)
    if (extractor is NSDictionary) {
      val dict = extractor
      `object`.type = modelExtractor.getString(dict, "type", `object`.type)
      `object`.basedOn = modelExtractor.getString(dict, "basedOn", `object`.basedOn)
      `object`.timeframe = modelExtractor.getInt(dict, "timeframe", `object`.timeframe)
      // The resource map is read as a SparseIntArray. If the key is absent, the current value,
      // which may be null, is kept.
      `object`.generateResourceDictionary = modelExtractor.getSparseIntArray(dict, "generateResourceDictionary", `object`.generateResourceDictionary)
    }
  }
}
