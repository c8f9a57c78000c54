/*
 * Fills a ranking response. The request-response extractor runs first, then the allianceRanks and
 * playerRanks arrays are each turned into RankElement arrays, one new element per entry, using a
 * single RankElement extractor per array. An absent key leaves its field as it was, and the ranks
 * field is not set here.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RankElementArrayResponse$$ModelExtractor<T extends RankElementArrayResponse> extends RequestResponse$$ModelExtractor<T> {
	@Override
	public void extract(T instance, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext extractionContext) {
		super.extract(instance, nsObject, nsExtractor, extractionContext);
		if (nsObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) nsObject;
			NSObject allianceRanks = dict.get("allianceRanks");
			if (allianceRanks != null) {
				// The value must be an NSArray; anything else fails this cast with
				// ClassCastException.
				NSArray ranks = (NSArray) allianceRanks;
				NSObject[] array = ranks.getArray();
				RankElement$$ModelExtractor extractor = new RankElement$$ModelExtractor<>();
				// The array is sized from count() and filled by index from getArray(), so the
				// result keeps the server's order.
				instance.allianceRanks = new RankElement[ranks.count()];
				for (int i = 0; i < array.length; i++) {
					instance.allianceRanks[i] = new RankElement();
					extractor.extract(instance.allianceRanks[i], array[i], nsExtractor, extractionContext);
				}
			}
			NSObject playerRanks = dict.get("playerRanks");
			if (playerRanks != null) {
				NSArray ranks = (NSArray) playerRanks;
				NSObject[] array = ranks.getArray();
				RankElement$$ModelExtractor extractor = new RankElement$$ModelExtractor<>();
				instance.playerRanks = new RankElement[ranks.count()];
				for (int i = 0; i < array.length; i++) {
					instance.playerRanks[i] = new RankElement();
					extractor.extract(instance.playerRanks[i], array[i], nsExtractor, extractionContext);
				}
			}
		}
	}
}
