/*
 * Fills a BkServerTransit from a dictionary: two sparse int maps, habitat and unit ids, a transit
 * type, a string id and two times. The two times are the only fields whose read needs the
 * ExtractionContext, which is passed through to getDeviceDate. Non-dictionary input leaves every
 * field at its current value.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTransit$$ModelExtractor<T extends BkServerTransit> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        boolean sourceIsDict = source instanceof NSDictionary;
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        // Both are sparse maps from int keys to int values, and the field's current content is
        // passed in as the default.
        model.unitDictionary = e.getSparseIntArray(sourceDict, "unitDictionary", model.unitDictionary);
        model.resourceDictionary = e.getSparseIntArray(sourceDict, "resourceDictionary", model.resourceDictionary);
        // The int fields start at -1 in the model, and that -1 is what getInt receives as the
        // default for each key.
        model.destinationHabitat = e.getInt(sourceDict, "destinationHabitat", model.destinationHabitat);
        model.sourceHabitat = e.getInt(sourceDict, "sourceHabitat", model.sourceHabitat);
        model.departureTime = e.getDeviceDate(sourceDict, "departureTime", model.departureTime, c);
        model.destinationETA = e.getDeviceDate(sourceDict, "destinationETA", model.destinationETA, c);
        model.transitType = e.getInt(sourceDict, "transitType", model.transitType);
        model.id = e.getString(sourceDict, "id", model.id);
        model.slowestUnitId = e.getInt(sourceDict, "slowestUnitId", model.slowestUnitId);
    }
}
