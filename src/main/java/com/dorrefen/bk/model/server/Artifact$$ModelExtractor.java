/*
 * Copies artifact fields from a property-list dictionary into an Artifact after the parent
 * extractor fills the shared model fields. Each getter receives the current field value as its
 * default, so keys absent from the dictionary leave the object unchanged. Input that is not a
 * dictionary is handled by the parent alone.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class Artifact$$ModelExtractor<T extends Artifact> extends AbstractModelObject$$ModelExtractor<T> {



    @Override
    public void extract(T into, NSObject object, INSExtractor extractor,
                        ExtractionContext context) {
        super.extract(into, object, extractor, context);
        if (object instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary) object;
            // The percentage is read from two keys, unscaled digits and scale, matching the pair
            // Artifact.toPlist writes.
            into.percentage = extractor.getBigDecimal(plist, "percentageInt", "percentageScale", into.percentage);
            into.target = extractor.getInt(plist, "target", into.target);
            into.type = extractor.getInt(plist, "type", into.type);
            into.occurrenceType = extractor.getInt(plist, "occurrenceType", into.occurrenceType);
        }
    }
}
