/*
 * Fills a BkWelveRaInfo from a dictionary: two dates, plus a comment text with its change time,
 * author id and nick.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkWelveRaInfo$$ModelExtractor<T extends BkWelveRaInfo> implements IModelExtractor<T> {
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			// The date getters here receive no ExtractionContext, unlike the world extractors; the
			// model declares these fields with shouldApplyTimeDelta = false.
			t.nextBattleDate = extractor.getDeviceDate(dict, "nextBattleDate", t.nextBattleDate);
			t.customStartDate = extractor.getDeviceDate(dict, "customStartDate", t.customStartDate);
			t.commentText = extractor.getString(dict, "commentText", t.commentText);
			t.commentChangeDate = extractor.getLong(dict, "commentChangeDate", t.commentChangeDate);
			t.commentPlayerId = extractor.getInt(dict, "commentPlayerId", t.commentPlayerId);
			t.commentPlayerNick = extractor.getString(dict, "commentPlayerNick", t.commentPlayerNick);
		}
	}
}
