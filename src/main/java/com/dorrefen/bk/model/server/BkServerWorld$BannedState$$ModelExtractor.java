/*
 * Fills a BkServerWorld.BannedState from a dictionary: the warning level, the ban's start and end
 * dates (read with the extraction context) and the ban note. It writes package-private fields, so
 * it must stay in this package; non-dictionary input changes nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorld$BannedState$$ModelExtractor<T extends BkServerWorld.BannedState> implements IModelExtractor<T> {
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.warnLevel = extractor.getInt(dict, "warnLevel", t.warnLevel);
			t.startBanDate = extractor.getDeviceDate(dict, "startBanDate", t.startBanDate, ctx);
			t.endBanDate = extractor.getDeviceDate(dict, "endBanDate", t.endBanDate, ctx);
			t.banNote = extractor.getString(dict, "banNote", t.banNote);
		}
	}
}
