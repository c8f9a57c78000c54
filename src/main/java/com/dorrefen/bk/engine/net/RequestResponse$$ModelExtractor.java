/*
 * Populates a RequestResponse from a property-list dictionary. The clientCommand and
 * requestInformation entries are handed to their own extractors, and info is read directly. A
 * nested object is created only when its key is present. Absent keys leave those fields as they
 * were, which is null on a fresh response.
 */
package com.dorrefen.bk.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class RequestResponse$$ModelExtractor<T extends RequestResponse> implements IModelExtractor<T> {
    @Override
    public void extract(T model, NSObject elementObject, INSExtractor queries, ExtractionContext extractionContext) {
        if (elementObject instanceof NSDictionary) {
            NSDictionary rootObject = (NSDictionary) elementObject;
            {
                NSObject objectValue = rootObject.objectForKey("clientCommand");
                if (objectValue != null) {
                    {
                        // A fresh ClientCommand starts with its field defaults, and its extractor
                        // uses them as fallbacks for any missing keys.
                        model.clientCommand = new ClientCommand();
                        ClientCommand$$ModelExtractor<ClientCommand> instance = new ClientCommand$$ModelExtractor<>();
                        instance.extract(model.clientCommand, objectValue, queries, extractionContext);
                    }
                }
            }
            {
                NSObject objectValue = rootObject.objectForKey("requestInformation");
                // If the value is present but not a dictionary, a new RequestInformation is still
                // assigned. It keeps its initial values, e.g. paymentAmount -1.
                if (objectValue != null) {
                    {
                        model.requestInformation = new RequestInformation();
                        RequestInformation$$ModelExtractor<RequestInformation> instance = new RequestInformation$$ModelExtractor<>();
                        instance.extract(model.requestInformation, objectValue, queries, extractionContext);
                    }
                }
            }
            // Uses info's current value as default, so a missing key leaves it null on a new
            // response.
            model.info = (String) queries.getString((NSDictionary) rootObject, "info", model.info);
        }
    }
}
