/*
 * Fills a BkServerWorld.Status with its numeric id and description from a dictionary, passing each
 * field's current value along with its key; non-dictionary input changes nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorld$Status$$ModelExtractor<T extends BkServerWorld.Status> implements IModelExtractor<T> {
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			t.id = extractor.getInt(dict, "id", t.id);
			t.description = extractor.getString(dict, "description", t.description);
		}
	}
}
