/*
 * Fills a SpecialAbility's order, type and unit amount modifier map from a property-list
 * dictionary, after the superclass extractor has filled the inherited fields.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class SpecialAbility$$ModelExtractor<T extends SpecialAbility> extends AbstractModelObject$$ModelExtractor<T> {
    @Override
    public void extract(T modelObject, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        super.extract(modelObject, nsObject, extractor, extractionContext);
        if (nsObject instanceof NSDictionary) {
            NSDictionary nsDict = (NSDictionary) nsObject;

            // Each getter receives the field's current value as its default, so a missing key
            // leaves the field as it was; input that is not an NSDictionary leaves all three
            // fields untouched.
            modelObject.order = extractor.getInt(nsDict, "order", modelObject.order);

            modelObject.type = extractor.getInt(nsDict, "type", modelObject.type);

            modelObject.unitAmountModifierValueMap = extractor.getMapOfStringBigDecimalFrom(nsDict, "unitAmountModifierValueMap", modelObject.unitAmountModifierValueMap);

        }
    }
}
