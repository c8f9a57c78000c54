/*
 * Reads a GlobalBuilding from a property-list node. The superclass extractor fills the inherited
 * upgradable-building fields, then a dictionary node supplies storage, modifiers, market rates and
 * eventShopItems, each lookup handed the field's current value. These five keys are the ones
 * GlobalBuilding.toPlist writes.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class GlobalBuilding$$ModelExtractor<T extends GlobalBuilding> extends AbstractUpgradableBuildingModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        super.extract(model, nsObject, extractor, extractionContext);
        // Any other node type leaves these five fields unchanged.
        if (nsObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)nsObject;
            model.storeAmount = extractor.getInt(dictionary, "storeAmount", model.storeAmount);
            model.storeResourceArray = extractor.getIntArray(dictionary, "storeResourceArray", model.storeResourceArray);
            model.modifierArray = extractor.getIntArray(dictionary, "modifierArray", model.modifierArray);
            model.marketRateDictionary = extractor.getSparseArrayWithSparseIntArray(dictionary, "marketRateDictionary", model.marketRateDictionary);
            model.eventShopItems = extractor.getInt(dictionary, "eventShopItems", model.eventShopItems);
        }
    }
}
