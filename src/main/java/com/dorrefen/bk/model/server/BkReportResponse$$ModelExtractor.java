/*
 * Extracts a report response. The parent extractor handles the common response fields, then the
 * "Data" entry, when present, is decoded into a fresh BkServerData by its own extractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkReportResponse$$ModelExtractor<T extends BkReportResponse> extends RequestResponse$$ModelExtractor<T> {

	@Override
	public void extract(T into, NSObject object, INSExtractor extractor, ExtractionContext context) {
		super.extract(into, object, extractor, context);
		if (object instanceof NSDictionary) {
			NSDictionary planetDict = (NSDictionary) object;
			NSObject nsobj = planetDict.get("Data");
			if (nsobj != null) {
				// A new object is made only when the key exists, so data keeps its previous value,
				// which is null for a new response, if the dictionary has no Data entry.
				into.data = new BkServerData();
				(new BkServerData$$ModelExtractor<BkServerData>()).extract(
					into.data, nsobj, extractor, context);
			}
		}
	}
}
