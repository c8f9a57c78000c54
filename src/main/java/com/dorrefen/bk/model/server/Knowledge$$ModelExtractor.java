/*
 * Fills a Knowledge's habitat-type, required-knowledge and modifier id arrays from a property-list
 * dictionary, after the superclass extractor has handled the inherited fields. Each absent key
 * keeps the array's current value, and a node that is not a dictionary ends the method after the
 * superclass step.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Extractor for {@link Knowledge}.
 *
 */
public class Knowledge$$ModelExtractor<T extends Knowledge> extends AbstractUpgradeableModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T object, NSObject plist, INSExtractor extractor, ExtractionContext exctractionContext) {
        super.extract(object, plist, extractor, exctractionContext);
        if (! (plist instanceof NSDictionary)) return;
        NSDictionary values = (NSDictionary) plist;
        object.habitatTypeArray = extractor.getIntArray(values, "habitatTypeArray", object.habitatTypeArray);
        object.requiredKnowledgeArray = extractor.getIntArray(values, "requiredKnowledgeArray", object.requiredKnowledgeArray);
        object.modifierArray = extractor.getIntArray(values, "modifierArray", object.modifierArray);
    }
}
