/*
 * Reads the fields shared by every order, completion date, duration factor, duration in seconds
 * and id, and serves as the superclass extractor that the habitat upgrade and knowledge order
 * extractors call first.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerOrder$$ModelExtractor<T extends BkServerOrder> implements IModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            // The completion date alone needs the extraction context.
            instance.complete = extractor.getDeviceDate(root, "complete", instance.complete, context);
            instance.durationFactor = extractor.getDouble(root, "durationFactor", instance.durationFactor);
            instance.durationInSeconds = extractor.getInt(root, "durationInSeconds", instance.durationInSeconds);
            instance.id = extractor.getString(root, "id", instance.id);

        }
    }
}
