/*
 * Fills BkServerSilverTradingSettings from a response. The base RequestResponse extraction runs
 * first; then, when the input is an NSDictionary, it reads the next trade time and the activation
 * end as dates using the context, plus the habitat id array and the player's gold, each with the
 * field's current value passed as the fallback.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class BkServerSilverTradingSettings$$ModelExtractor<T extends BkServerSilverTradingSettings> extends RequestResponse$$ModelExtractor<T> {
	public BkServerSilverTradingSettings$$ModelExtractor() {
	}

	@Override
	public void extract(T to, NSObject from, INSExtractor extractor, ExtractionContext context) {
		super.extract(to, from, extractor, context);
		if (from instanceof NSDictionary) {
			NSDictionary object = (NSDictionary) from;
			to.nextTradeTime = extractor.getDeviceDate(object, "nextTradeTime", to.nextTradeTime, context);
			to.habitatArray = extractor.getIntArray(object, "habitatArray", to.habitatArray);
			to.activatedUntil = extractor.getDeviceDate(object, "activatedUntil", to.activatedUntil, context);
			to.playerGold = extractor.getInt(object, "playerGold", to.playerGold);
		}
	}
}
