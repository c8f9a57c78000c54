/*
 * Extraction hook for NotificationLanguage models from property-list data; when the input is not
 * an NSDictionary it returns at once and leaves the model untouched.
 */
package com.dorrefen.bk.activity;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class NotificationLanguage$$ModelExtractor<T extends NotificationLanguage> implements IModelExtractor<T> {
    @Override public void extract(T model, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
        if (!(nsObject instanceof NSDictionary)) {
            return;
        }

        NSDictionary nsDict = (NSDictionary) nsObject;
        throw null;
    }
}
