/*
 * Copies integer width and height from a dictionary into a BkServerSize, passing each field's
 * current value as the fallback. It implements IModelExtractor directly rather than extending a
 * response extractor, so no base extraction runs, and an input that is not a dictionary changes
 * nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerSize$$ModelExtractor<T extends BkServerSize> implements IModelExtractor<T> {
	public BkServerSize$$ModelExtractor() {
	}

	@Override
	public void extract(T to, NSObject from, INSExtractor extractor, ExtractionContext context) {
		if (from instanceof NSDictionary) {
			NSDictionary object = (NSDictionary) from;
			to.width = extractor.getInt(object, "width", to.width);
			to.height = extractor.getInt(object, "height", to.height);
		}
	}
}
