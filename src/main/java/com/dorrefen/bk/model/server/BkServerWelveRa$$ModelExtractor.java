/*
 * Fills a BkServerWelveRa. Base RequestResponse fields come first; then, for a dictionary, it
 * reads the key string, the published flag and the next allowed calculation time, and builds a new
 * BkWelveRaInfo through its own extractor only when "welveRaInfo" is present.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class BkServerWelveRa$$ModelExtractor<T extends BkServerWelveRa> extends RequestResponse$$ModelExtractor<T> {
	public BkServerWelveRa$$ModelExtractor() {
	}

	@Override
	public void extract(T to, NSObject from, INSExtractor extractor, ExtractionContext context) {
		super.extract(to, from, extractor, context);
		if (from instanceof NSDictionary) {
			NSDictionary object = (NSDictionary) from;
			to.key = extractor.getString(object, "key", to.key);
			to.published = extractor.getBoolean(object, "published", to.published);
			// This date read takes no context, in line with shouldApplyTimeDelta = false on
			// nextAllowedCalculationTime. Most date reads in the other extractors here do pass the
			// context.
			to.nextAllowedCalculationTime = extractor.getDeviceDate(object, "nextAllowedCalculationTime", to.nextAllowedCalculationTime);
			NSObject object1 = object.get("welveRaInfo");
			if (object1 != null) {
				to.welveRaInfo = new BkWelveRaInfo();
				new BkWelveRaInfo$$ModelExtractor().extract(to.welveRaInfo, object1, extractor, context);
			}
		}
	}
}
