/*
 * Fills one SpecialPackageRewards element of the taskRewards or dailyRewards arrays from a
 * dictionary, reading its reward map and its task title key and arguments. Non-dictionary input
 * leaves the element unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTrackableEventClientInfo$SpecialPackageRewards$$ModelExtractor<T extends BkServerTrackableEventClientInfo.SpecialPackageRewards> implements IModelExtractor<T> {

    @Override
    public void extract(T model, NSObject source, INSExtractor e, ExtractionContext c) {
        boolean sourceIsDict = source instanceof NSDictionary;
        if (!sourceIsDict) return;
        NSDictionary sourceDict = (NSDictionary) source;
        // Unlike in the button extractor, the plist key names here match the field names one to
        // one.
        model.rewards = e.getMapOfStringIntFrom(sourceDict, "rewards", model.rewards);
        model.taskTitleLocKey = e.getString(sourceDict, "taskTitleLocKey", model.taskTitleLocKey);
        model.taskTitleLocArgs = e.getStringArray(sourceDict, "taskTitleLocArgs", model.taskTitleLocArgs);
    }
}
