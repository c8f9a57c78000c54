/*
 * Fills a Product from a property-list dictionary, mapping server keys onto its fields, such as
 * identifier to mSku and subscriptionState to mState. The nested clientInfo dictionary is handed
 * to its own extractor. Input that is not an NSDictionary leaves the product unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class Product$$ModelExtractor<T extends Product> implements IModelExtractor<T> {

  @Override
  public void extract(T instance, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext extractionContext) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      instance.mSku = nsExtractor.getString(dict, "identifier", instance.mSku);
      instance.mSort = nsExtractor.getInt(dict, "sort", instance.mSort);
      instance.mTags = nsExtractor.getStringArray(dict, "tags", instance.mTags);
      instance.mShouldDisplayBenefitBadge = nsExtractor.getBoolean(dict, "displayBenefitBadge", instance.mShouldDisplayBenefitBadge);
      instance.isSubscription = nsExtractor.getBoolean(dict, "isSubscription", instance.isSubscription);
      instance.active = nsExtractor.getBoolean(dict, "active", instance.active);
      instance.passPackageIdentifier = nsExtractor.getString(dict, "passPackageIdentifier", instance.passPackageIdentifier);
      instance.subscriptionIdentifier = nsExtractor.getString(dict, "subscriptionIdentifier", instance.subscriptionIdentifier);
      NSObject clientInfo = dict.get("clientInfo");
      // A fresh BkSubscriptionClientInfo is created and filled only when the key is present.
      // Otherwise the existing clientInfo, null by default, is kept.
      if(clientInfo != null) {
        instance.clientInfo = new BkSubscriptionClientInfo();
        new BkSubscriptionClientInfo$$ModelExtractor().extract(instance.clientInfo, clientInfo,
          nsExtractor, extractionContext);
      }
      instance.mState = nsExtractor.getString(dict, "subscriptionState", instance.mState);

    }
  }

}
