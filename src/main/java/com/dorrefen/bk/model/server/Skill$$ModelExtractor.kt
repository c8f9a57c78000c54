/*
 * Copies a Skill's own plist fields from a dictionary into an existing object, after the base
 * extractor has filled the inherited fields. Each read passes the field's present value as its
 * fallback, so a key missing from the dictionary leaves that field unchanged. Input that is not a
 * dictionary gets only the base extraction.
 */
package com.dorrefen.bk.model.server

import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.`AbstractModelObject$$ModelExtractor`
import galvodex.internal.INSExtractor
import extraction.ExtractionContext

open class `Skill$$ModelExtractor`<T : Skill> : `AbstractModelObject$$ModelExtractor`<T>() {
  override fun extract(`object`: T, extractor: NSObject, modelExtractor: INSExtractor, context: ExtractionContext) {
    // Base fields are extracted first, so this subclass only adds to them.
    super.extract(`object`, extractor, modelExtractor, context)
    if (extractor is NSDictionary) {
      val dict = extractor
      `object`.subclass = modelExtractor.getString(dict, "subclass", `object`.subclass)
      `object`.modifier = modelExtractor.getInt(dict, "modifier", `object`.modifier)
      `object`.type = modelExtractor.getString(dict, "type", `object`.type)
      `object`.area = modelExtractor.getString(dict, "area", `object`.area)
      `object`.key = modelExtractor.getString(dict, "key", `object`.key)
      // Percentage is rebuilt from two keys, matching Skill.toPlist: an unscaled integer and a
      // scale, so 12.5 arrives as 125 with scale 1.
      `object`.percentage = modelExtractor.getBigDecimal(dict, "percentageInt", "percentageScale", `object`.percentage)
      `object`.upgradeGroup = modelExtractor.getString(dict, "upgradeGroup", `object`.upgradeGroup)
      `object`.value = modelExtractor.getInt(dict, "value", `object`.value)
      `object`.unitFactoryArray = modelExtractor.getIntArray(dict, "unitFactoryArray", `object`.unitFactoryArray)
    }
  }
}
