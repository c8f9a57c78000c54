/*
 * Fills a HabitatUpgrade from a property-list node once the superclass extractor has filled the
 * inherited fields. Each read passes the field's current value as the default, so a key that is
 * absent leaves that field unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Extractor for {@link HabitatUpgrade}.
 *
 */
public class HabitatUpgrade$$ModelExtractor<T extends HabitatUpgrade> extends AbstractUpgradeableModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T object, NSObject plist, INSExtractor extractor, ExtractionContext exctractionContext) {
        super.extract(object, plist, extractor, exctractionContext);
        // A node that is not a dictionary stops here, after the superclass step, and the
        // upgrade-specific fields keep their values.
        if (! (plist instanceof NSDictionary)) return;
        NSDictionary values = (NSDictionary) plist;
        object.maximumHabitatDistance = extractor.getInt(values, "maximumHabitatDistance", object.maximumHabitatDistance);
        object.expandRadiusSumAmount = extractor.getInt(values, "expandRadiusSumAmount", object.expandRadiusSumAmount);
        object.habitatAmount = extractor.getInt(values, "habitatAmount", object.habitatAmount);
        object.requiredKnowledgeArray = extractor.getIntArray(values, "requiredKnowledgeArray", object.requiredKnowledgeArray);
        object.listBoundary = extractor.getInt(values, "listBoundary", object.listBoundary);
        // The plist key "buildResourceDictionary_2" fills buildSapphireDictionary, matching the
        // name in the field's @Extract annotation.
        object.buildSapphireDictionary = extractor.getSparseIntArray(values, "buildResourceDictionary_2", object.buildSapphireDictionary);
    }
}
