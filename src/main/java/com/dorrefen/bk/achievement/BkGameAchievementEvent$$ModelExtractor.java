/*
 * Copies values from a property-list dictionary into the public fields of a BkGameAchievementEvent
 * or a subclass of it. Input that is not an NSDictionary leaves the model unchanged. Otherwise
 * each field is overwritten in turn by the typed getter that matches its Java type.
 */
package com.dorrefen.bk.achievement;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/** Provides extraction implementation for fields annotated with {@link Extract}. */
public class BkGameAchievementEvent$$ModelExtractor<T extends BkGameAchievementEvent> implements IModelExtractor<T> {
    @Override public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
        if (!(nsObject instanceof NSDictionary)) {
            return;
        }

        NSDictionary nsDict = (NSDictionary) nsObject;
        // Each key equals the field's name, and the field's current value is passed as the last
        // argument of its getter.
        model.achievementId = extractor.getString(nsDict, "achievementId", model.achievementId);
        model.name = extractor.getString(nsDict, "name", model.name);
        model.keyPath = extractor.getString(nsDict, "keyPath", model.keyPath);
        model.predicate = extractor.getString(nsDict, "predicate", model.predicate);
        model.isCompleted = extractor.getBoolean(nsDict, "isCompleted", model.isCompleted);
        model.percentage = extractor.getFloat(nsDict, "percentage", model.percentage);
        model.resourceId = extractor.getInt(nsDict, "resourceId", model.resourceId);
        model.googleCode = extractor.getString(nsDict, "googleCode", model.googleCode);
    }
}
