/*
 * Copies a ranking category's name, subject type, default rank type and rank types from a plist
 * dictionary into a RankCategory. It builds the nested Rank through the Rank extractor. Input that
 * is not a dictionary leaves the model unchanged.
 */
package com.dorrefen.bk.model.ranking;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RankCategory$$ModelExtractor<T extends RankCategory> implements IModelExtractor<T> {
	@Override
	public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
		if (nsObject instanceof NSDictionary) {
			NSDictionary nsDictionary = (NSDictionary) nsObject;
			// public String RankCategory.name
			model.name = extractor.getString(nsDictionary, "name", model.name);
			// public String RankCategory.subjectType
			model.subjectType = extractor.getString(nsDictionary, "subjectType", model.subjectType);
			// public String RankCategory.defaultRankType
			model.defaultRankType = extractor.getString(nsDictionary, "defaultRankType", model.defaultRankType);
			// public String[] RankCategory.rankTypes
			model.rankTypes = extractor.getStringArray(nsDictionary, "rankTypes", model.rankTypes);
			// public RankCategory.Rank RankCategory.rank
			NSObject nsObject_rank = nsDictionary.get("rank");
			// Only a present rank key creates a Rank, which replaces any existing one.
			// onFinishedExtracting is not called here; the array response extractor calls it.
			if (nsObject_rank != null) {
				model.rank = new RankCategory.Rank();
				Object model_rank = model.rank;
				IModelExtractor<? super RankCategory.Rank> modelExtractor_rank = new RankCategory$Rank$$ModelExtractor<>();
				modelExtractor_rank.extract((RankCategory.Rank) model_rank, nsObject_rank, extractor, context);
			}
		}
	}
}
