/*
 * Extracts a ranking category list response. The parent extractor reads the base response fields
 * first, then the rankCategories array is read. Each element becomes a new RankCategory filled by
 * one shared category extractor. Each element gets onFinishedExtracting right after its fields are
 * read, so its subject type is resolved before the response is used.
 */
package com.dorrefen.bk.model.ranking;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RankCategoryArrayResponse$$ModelExtractor<T extends RankCategoryArrayResponse> extends RequestResponse$$ModelExtractor<T> {
	@Override
	public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
		super.extract(model, nsObject, extractor, context);
		if (nsObject instanceof NSDictionary) {
			NSDictionary nsDictionary = (NSDictionary) nsObject;
			// public RankCategory[] RankCategoryArrayResponse.rankCategories
			NSObject nsObject_rankCategories = nsDictionary.get("rankCategories");
			// A missing key leaves rankCategories as it was, and a value that is not an array
			// throws ClassCastException at the cast.
			if (nsObject_rankCategories != null) {
				NSArray nsArray_rankCategories = (NSArray) nsObject_rankCategories;
				NSObject[] nsObjects_rankCategories = nsArray_rankCategories.getArray();
				IModelExtractor<? super RankCategory> modelExtractor_rankCategories = new RankCategory$$ModelExtractor<>();
				model.rankCategories = new RankCategory[nsArray_rankCategories.count()];
				for (int i = 0; i < nsObjects_rankCategories.length; ++i) {
					model.rankCategories[i] = new RankCategory();
					Object model_rankCategories = model.rankCategories[i];
					modelExtractor_rankCategories.extract((RankCategory) model_rankCategories, nsObjects_rankCategories[i], extractor, context);
					((RankCategory) model_rankCategories).onFinishedExtracting();
				}
			}
		}
	}
}
