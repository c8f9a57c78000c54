/*
 * Fills a battle party from a dictionary. The nested "habitatDictionary" value goes to
 * BkServerReportHabitat's extractor, and then battleType and the unit and loss maps are read.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReportBattleParty$$ModelExtractor<T extends BkServerReportBattleParty> implements IModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      NSObject value;
      value = dict.get("habitatDictionary");
      // A present key always builds a new habitat object; an absent key keeps the current one.
      if (value != null) {
        object.habitatDictionary = new BkServerReportHabitat();
        IModelExtractor<BkServerReportHabitat> itemExtractor = new BkServerReportHabitat$$ModelExtractor
        <>
        ();
        // The raw value is handed on, so the habitat extractor does its own dictionary check.
        itemExtractor.extract(object.habitatDictionary, value, extractor, context);
      }
      object.battleType = extractor.getInt(dict, "battleType", object.battleType);
      // Unit and loss maps use the same SparseIntArray read, which maps int keys to int values.
      object.unitDictionary = extractor.getSparseIntArray(dict, "unitDictionary", object.unitDictionary);
      object.lossDictionary = extractor.getSparseIntArray(dict, "lossDictionary", object.lossDictionary);
    }
  }
}
