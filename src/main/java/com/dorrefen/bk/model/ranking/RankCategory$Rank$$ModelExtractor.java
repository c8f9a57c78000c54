/*
 * Fills a RankCategory.Rank from a plist dictionary, reading each extracted field under its own
 * key. descriptionLocKey has no key and is never set here, and input that is not a dictionary
 * changes nothing.
 */
package com.dorrefen.bk.model.ranking;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RankCategory$Rank$$ModelExtractor<T extends RankCategory.Rank> implements IModelExtractor<T> {
	@Override
	public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
		// Each read is given the field's current value, so a fresh Rank passes -1 for quantifier,
		// subjectId, row and rank, and 0 for trend and world.
		if (nsObject instanceof NSDictionary) {
			NSDictionary nsDictionary = (NSDictionary) nsObject;
			// public int RankCategory.Rank.world
			model.world = extractor.getInt(nsDictionary, "world", model.world);
			// public String RankCategory.Rank.type
			model.type = extractor.getString(nsDictionary, "type", model.type);
			// public int RankCategory.Rank.quantifier
			model.quantifier = extractor.getInt(nsDictionary, "quantifier", model.quantifier);
			// public int RankCategory.Rank.subjectId
			model.subjectId = extractor.getInt(nsDictionary, "subjectId", model.subjectId);
			// public String RankCategory.Rank.subjectType
			model.subjectType = extractor.getString(nsDictionary, "subjectType", model.subjectType);
			// public int RankCategory.Rank.row
			model.row = extractor.getInt(nsDictionary, "row", model.row);
			// public int RankCategory.Rank.rank
			model.rank = extractor.getInt(nsDictionary, "rank", model.rank);
			// public int RankCategory.Rank.trend
			model.trend = extractor.getInt(nsDictionary, "trend", model.trend);
		}
	}
}
