/*
 * Decodes a grouped-reports response by first running the inherited RequestResponse extractor on
 * the same object. It then turns the "Data" dictionary into a fresh BkServerData and reads the
 * counts of reports before and after. The capitalised "Data" key matches the @Extract name on the
 * model's data field, and an absent key leaves data as it was.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerReportsByGroups$$ModelExtractor<T extends BkServerReportsByGroups> extends RequestResponse$$ModelExtractor<T> {

    @Override
    public void extract(T t, NSObject object, INSExtractor extractor, ExtractionContext dateConverter) {
        super.extract(t, object, extractor, dateConverter);
        if(object instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)object;
            NSObject obj = dict.get("Data");
            if(obj != null) {
                t.data = new BkServerData();
                (new BkServerData$$ModelExtractor()).extract(t.data, obj, extractor, dateConverter);
            }

            t.reportsBeforeCount = extractor.getInt(dict, "reportsBeforeCount", t.reportsBeforeCount);
            t.reportsAfterCount = extractor.getInt(dict, "reportsAfterCount", t.reportsAfterCount);
        }

    }
}
