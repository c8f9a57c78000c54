/*
 * Extends the BkServerOrder extractor, filling the base fields first and then reading the unit
 * count, unit id and per-unit duration from the same dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerUnitOrder$$ModelExtractor<T extends BkServerUnitOrder> extends BkServerOrder$$ModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        // Runs before the dictionary check, so the base extractor handles its own fields and its
        // own non-dictionary case.
        super.extract(model, source, e, c);
        boolean sourceIsDict = source instanceof NSDictionary;
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        model.orderAmount = e.getInt(sourceDict, "orderAmount", model.orderAmount);
        model.unitId = e.getInt(sourceDict, "unitId", model.unitId);
        model.durationPerUnitInSeconds = e.getInt(sourceDict, "durationPerUnitInSeconds", model.durationPerUnitInSeconds);
    }
}
