/*
 * Copies the two base keys of a server plist dictionary into an AbstractModelObject, the same keys
 * its plistItem writes. AbstractUpgradeableModelObject$$ModelExtractor calls this first, then
 * reads its own keys.
 */
package com.dorrefen.bk.model.habitat;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Fills the primary key and identifier; a missing key keeps the field's current value.
 */
public class AbstractModelObject$$ModelExtractor<T extends AbstractModelObject> implements IModelExtractor<T> {

    @Override
    public void extract(T modelObject, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        // A plist value that is not a dictionary leaves the object as it was rather than failing.
        if (nsObject instanceof NSDictionary) {
            NSDictionary nsDict = (NSDictionary) nsObject;
            modelObject.primaryKey = extractor.getInt(nsDict, "primaryKey", modelObject.primaryKey);
            modelObject.identifier = extractor.getString(nsDict, "identifier", modelObject.identifier);
        }
    }
}
