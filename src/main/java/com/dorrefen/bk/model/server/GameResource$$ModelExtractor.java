/*
 * Reads a GameResource from a property-list node. The superclass extractor fills the shared model
 * fields, then a dictionary node supplies order, the one field this subclass adds, under the key
 * GameResource.toPlist writes.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class GameResource$$ModelExtractor<T extends GameResource> extends AbstractModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T resource, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        super.extract(resource, nsObject, extractor, extractionContext);
        if (nsObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary)nsObject;
            resource.order = extractor.getInt(dictionary, "order", resource.order);
        }
    }
}
