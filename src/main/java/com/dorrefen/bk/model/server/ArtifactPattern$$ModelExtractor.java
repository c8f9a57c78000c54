/*
 * Reads an artifact pattern's percentage from a property-list dictionary after the parent
 * extractor fills the shared model fields. The value comes from the unscaled-digits and scale keys
 * that ArtifactPattern.toPlist writes, and the existing percentage is the default when they are
 * absent.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class ArtifactPattern$$ModelExtractor<T extends ArtifactPattern> extends AbstractModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T into, NSObject object, INSExtractor extractor,
                        ExtractionContext context) {
        super.extract(into, object, extractor, context);
        if (object instanceof NSDictionary) {
            NSDictionary planetDict = (NSDictionary) object;
            into.percentage = extractor.getBigDecimal(planetDict, "percentageInt", "percentageScale", into.percentage);
        }
    }
}
