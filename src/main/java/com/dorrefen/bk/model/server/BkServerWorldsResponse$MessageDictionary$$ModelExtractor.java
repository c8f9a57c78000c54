/*
 * Fills a BkServerWorldsResponse.MessageDictionary from a dictionary: the link, the kill flag, the
 * text and an optional nested maxClientVersion. Each scalar getter receives the field's current
 * value with its key.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorldsResponse$MessageDictionary$$ModelExtractor<T extends BkServerWorldsResponse.MessageDictionary> implements IModelExtractor<T> {
	@SuppressWarnings("unchecked")
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.link = extractor.getString(dict, "link", t.link);
			t.kill = extractor.getBoolean(dict, "kill", t.kill);
			NSObject versionValue = dict.get("maxClientVersion");
			// MaxClientVersion is built only for a present key; without it the field stays null
			// and isClientVersionAllowed sets no version limit.
			if (versionValue != null) {
				t.maxClientVersion = new BkServerWorldsResponse.MessageDictionary.MaxClientVersion();
				IModelExtractor versionExtractor = new BkServerWorldsResponse$MessageDictionary$MaxClientVersion$$ModelExtractor();
				versionExtractor.extract(t.maxClientVersion, versionValue, extractor, ctx);
			}
			t.text = extractor.getString(dict, "text", t.text);
		}
	}
}
