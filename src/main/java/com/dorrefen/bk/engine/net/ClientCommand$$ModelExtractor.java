/*
 * Copies the message, isLocalized and action entries of a property-list dictionary into a
 * ClientCommand. Any other element type leaves the model unchanged.
 */
package com.dorrefen.bk.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class ClientCommand$$ModelExtractor<T extends ClientCommand> implements IModelExtractor<T> {
    @Override
    public void extract(T model, NSObject elementObject, INSExtractor queries, ExtractionContext extractionContext) {
        if (elementObject instanceof NSDictionary) {
            NSDictionary rootObject = (NSDictionary) elementObject;
            // Each lookup passes the field's current value as its default, so a missing key keeps
            // what the model already holds, e.g. action stays 0.
            model.serverMessage = (String) queries.getString((NSDictionary) rootObject, "message", model.serverMessage);
            model.isLocalized = (boolean) queries.getBoolean((NSDictionary) rootObject, "isLocalized", model.isLocalized);
            model.action = (int) queries.getInt((NSDictionary) rootObject, "action", model.action);
        }
    }
}
