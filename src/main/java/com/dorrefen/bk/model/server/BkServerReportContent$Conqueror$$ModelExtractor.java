/*
 * Copies the nick, id and points keys of a conqueror dictionary into a
 * BkServerReportContent.Conqueror, and leaves the object unchanged when given anything other than
 * a dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReportContent$Conqueror$$ModelExtractor<T extends BkServerReportContent.Conqueror> implements IModelExtractor<T> {

    @Override
    public void extract(T t, NSObject object, INSExtractor extractor, ExtractionContext dateConverter) {
        if(object instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)object;
            t.nick = extractor.getString(dict, "nick", t.nick);
            t.id = extractor.getInt(dict, "id", t.id);
            t.points = extractor.getInt(dict, "points", t.points);
        }

    }
}
