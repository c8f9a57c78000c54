/*
 * Fills one RankElement from a property-list dictionary; the RankElementArrayResponse extractor
 * calls it for every entry of its rank arrays. Anything other than an NSDictionary leaves the
 * element unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RankElement$$ModelExtractor<T extends RankElement> implements IModelExtractor<T> {

	@Override
	public void extract(T instance, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext extractionContext) {
		if (nsObject instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) nsObject;
			instance.id = nsExtractor.getInt(dict, "id", instance.id);
			// The key nick fills playerNick and the key name fills allianceName, so player entries
			// and alliance entries set different fields.
			instance.playerNick = nsExtractor.getString(dict, "nick", instance.playerNick);
			instance.allianceName = nsExtractor.getString(dict, "name", instance.allianceName);
			instance.type = nsExtractor.getString(dict, "type", instance.type);
			instance.row = nsExtractor.getInt(dict, "row", instance.row);
			instance.rank = nsExtractor.getInt(dict, "rank", instance.rank);
			instance.quantifier = nsExtractor.getInt(dict, "quantifier", instance.quantifier);
			instance.trend = nsExtractor.getInt(dict, "trend", instance.trend);
			instance.currentPoints = nsExtractor.getInt(dict, "currentPoints", instance.currentPoints);

		}
	}

}
