/*
 * Reads the android version limit of a MaxClientVersion from a dictionary, passing its current
 * value. That value is -1 on a new instance, which isClientVersionAllowed treats as no limit.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorldsResponse$MessageDictionary$MaxClientVersion$$ModelExtractor<T extends BkServerWorldsResponse.MessageDictionary.MaxClientVersion> implements IModelExtractor<T> {
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.android = extractor.getInt(dict, "android", t.android);
		}
	}
}
