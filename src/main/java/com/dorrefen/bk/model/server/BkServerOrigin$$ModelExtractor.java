/*
 * Reads an origin's x and y integers from a property-list dictionary, passing each field's current
 * value as the default; a non-dictionary input changes nothing.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerOrigin$$ModelExtractor<T extends BkServerOrigin> implements IModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            instance.x = extractor.getInt(root, "x", instance.x);
            instance.y = extractor.getInt(root, "y", instance.y);

        }
    }
}
