/*
 * Parses a ranking category list from a plist root into a new response, and rankCategories stays
 * null when the root has no such key.
 */
package com.dorrefen.bk.model.ranking;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public class RankCategoryArrayResponse extends RequestResponse {
    @Extract
    public RankCategory[] rankCategories;

    /**
     * Entry point for extraction
     */
    public static RankCategoryArrayResponse fromObject(NSObject root) {
        return GalvoDex.extractFrom(root).into(new RankCategoryArrayResponse());
    }
}
