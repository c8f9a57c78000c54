/*
 * Reads one habitat unit group from a dictionary: a string id plus integer unit id, amount, source
 * habitat, habitat and battle type.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerHabitatUnit$$ModelExtractor<T extends BkServerHabitatUnit> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // A non-dictionary object leaves every field unchanged.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      instance.id = extractor.getString(dictionary, "id", instance.id);
      // The getters receive the model's -1 defaults for unitId, sourceHabitat, habitat and
      // battleType as fallbacks, while amount starts at 0.
      instance.unitId = extractor.getInt(dictionary, "unitId", instance.unitId);
      instance.amount = extractor.getInt(dictionary, "amount", instance.amount);
      instance.sourceHabitat = extractor.getInt(dictionary, "sourceHabitat", instance.sourceHabitat);
      instance.habitat = extractor.getInt(dictionary, "habitat", instance.habitat);
      instance.battleType = extractor.getInt(dictionary, "battleType", instance.battleType);
    }
  }
}
