/*
 * Fills a knowledge research order: shared order fields come from the base order extractor first,
 * then knowledgeId is read if the input is a dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerKnowledgeOrder$$ModelExtractor<T extends BkServerKnowledgeOrder> extends BkServerOrder$$ModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, ExtractionContext context) {
        super.extract(instance, obj, extractor, context);
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            instance.knowledgeId = extractor.getInt(root, "knowledgeId", instance.knowledgeId);

        }
    }
}
