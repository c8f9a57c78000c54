/*
 * Fills a ButtonHolder from one dictionary element of the buttonList array, mapping plist keys
 * onto fields whose names differ. It leaves label and type alone; the calling extractor invokes
 * onFinishedExtracting afterwards to derive type from link.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTrackableEventClientInfo$ButtonHolder$$ModelExtractor<T extends BkServerTrackableEventClientInfo.ButtonHolder> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        boolean sourceIsDict = source instanceof NSDictionary;
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        // Plist key and field name differ here and for two other keys: "textLocKey" feeds
        // textIdKey, "iconKey" feeds iconIdKey and "dismissesEvent" feeds shouldDismissEvent.
        model.textIdKey = e.getString(sourceDict, "textLocKey", model.textIdKey);
        model.iconIdKey = e.getString(sourceDict, "iconKey", model.iconIdKey);
        model.link = e.getString(sourceDict, "link", model.link);
        model.shouldDismissEvent = e.getBoolean(sourceDict, "dismissesEvent", model.shouldDismissEvent);
        model.goToAction = e.getString(sourceDict, "goToAction", model.goToAction);
    }
}
