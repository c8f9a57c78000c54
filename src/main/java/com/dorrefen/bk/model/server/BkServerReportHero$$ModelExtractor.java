/*
 * Reads only the heroId key of a hero dictionary into a BkServerReportHero, passing the field's
 * current value along, and does nothing for non-dictionary input.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReportHero$$ModelExtractor<T extends BkServerReportHero> implements IModelExtractor<T> {

    @Override
    public void extract(T t, NSObject object, INSExtractor extractor, ExtractionContext dateConverter) {
        if(object instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)object;
            t.heroId = extractor.getInt(dict, "heroId", t.heroId);
        }

    }
}
