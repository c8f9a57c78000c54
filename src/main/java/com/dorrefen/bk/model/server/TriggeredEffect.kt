/*
 * A triggered effect model that adds a type, a basis, a timeframe and a resource-generation map to
 * the upgradeable base model. toPlist writes these fields under the keys its extractor reads. It
 * has no resources to resolve, so resolveReferences does nothing.
 */
package com.dorrefen.bk.model.server

import android.util.SparseIntArray
import app.errors.PlistConverter
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import galvodex.Extract

class TriggeredEffect : AbstractUpgradeableModelObject() {

  @Extract
  var generateResourceDictionary: SparseIntArray? = null
  @Extract
  var type: String = ""
  @Extract
  var basedOn: String = ""
  /**
   * Stays -1 unless the timeframe key is present in the extracted dictionary.
   */
  @Extract
  var timeframe: Int = -1

  override fun toPlist(): NSObject {
    val nsDictionary = super.toPlist() as NSDictionary

    nsDictionary.put("type", NSObject.wrap(type))
    nsDictionary.put("basedOn", NSObject.wrap(basedOn))
    nsDictionary.put("timeframe", NSObject.wrap(timeframe))
    // The sparse int map is handed to PlistConverter to become a plist dictionary, mirroring
    // getSparseIntArray in the extractor.
    nsDictionary.put("generateResourceDictionary", PlistConverter.toDictionary(generateResourceDictionary))

    return nsDictionary
  }

  override fun resolveReferences() {

  }
}
