/*
 * Fills a RequestInformation from a property-list dictionary. It reads paymentAmount, message,
 * habitatName, habitatId, url, welveRaChangeDate and commentPlayerNick under keys that match the
 * field names. A non-dictionary element leaves the model as it was.
 */
package com.dorrefen.bk.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RequestInformation$$ModelExtractor<T extends RequestInformation> implements IModelExtractor<T> {
    @Override
    public void extract(T model, NSObject elementObject, INSExtractor queries, ExtractionContext extractionContext) {
        if (elementObject instanceof NSDictionary) {
            NSDictionary rootObject = (NSDictionary) elementObject;
            // The field's current value is the fallback. An absent paymentAmount therefore stays
            // -1, an absent habitatId stays 0, and absent strings stay null.
            model.paymentAmount = (int) queries.getInt((NSDictionary) rootObject, "paymentAmount", model.paymentAmount);
            model.message = (String) queries.getString((NSDictionary) rootObject, "message", model.message);
            model.habitatName = (String) queries.getString((NSDictionary) rootObject, "habitatName", model.habitatName);
            model.habitatId = (int) queries.getInt((NSDictionary) rootObject, "habitatId", model.habitatId);
            model.url = (String) queries.getString((NSDictionary) rootObject, "url", model.url);
            // Read as a long. When the key is missing, the field keeps its initial -1.
            model.welveRaChangeDate = (long) queries.getLong((NSDictionary) rootObject, "welveRaChangeDate", model.welveRaChangeDate);
            model.commentPlayerNick = (String) queries.getString((NSDictionary) rootObject, "commentPlayerNick", model.commentPlayerNick);
        }
    }
}
