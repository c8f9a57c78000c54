/*
 * Fills a BkServerResource from a property-list dictionary, reading four integer keys and one
 * device date, each named like its field.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerResource$$ModelExtractor<T extends BkServerResource> implements IModelExtractor<T> {
    @Override
    public void extract(T model, NSObject root, INSExtractor extractor, ExtractionContext context) {
        // A root that is not a dictionary leaves every field as it was.
        if (root instanceof NSDictionary) {
            NSDictionary nsDictionary = (NSDictionary) root;
            model.amount = extractor.getInt(nsDictionary, "amount", model.amount);
            model.resourceId = extractor.getInt(nsDictionary, "resourceId", model.resourceId);
            model.storeAmount = extractor.getInt(nsDictionary, "storeAmount", model.storeAmount);
            model.generateAmount = extractor.getInt(nsDictionary, "generateAmount", model.generateAmount);
            // The date read is the only one given the extraction context, which the extractor
            // receives alongside the key and the current value.
            model.lastUpdate = extractor.getDeviceDate(nsDictionary, "lastUpdate", model.lastUpdate, context);
        }
    }
}
