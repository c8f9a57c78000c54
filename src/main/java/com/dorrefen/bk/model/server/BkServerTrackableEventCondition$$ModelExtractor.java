/*
 * Fills a BkServerTrackableEventCondition from a dictionary using its value, identifier and
 * comparison keys; a non-dictionary source leaves the model untouched.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTrackableEventCondition$$ModelExtractor<T extends BkServerTrackableEventCondition> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        boolean sourceIsDict = source instanceof NSDictionary;
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        // value is an Integer, so it goes through getIntObject, which keeps a boxed result that
        // can be null.
        model.value = e.getIntObject(sourceDict, "value", model.value);
        model.identifier = e.getString(sourceDict, "identifier", model.identifier);
        model.comparison = e.getString(sourceDict, "comparison", model.comparison);
    }
}
