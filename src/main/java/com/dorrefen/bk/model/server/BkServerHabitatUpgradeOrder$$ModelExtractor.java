/*
 * Fills a habitat upgrade order from a property-list dictionary, running the base order extractor
 * first and then reading the upgrade id and destination habitat.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.INSExtractor;

public class BkServerHabitatUpgradeOrder$$ModelExtractor<T extends BkServerHabitatUpgradeOrder> extends BkServerOrder$$ModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        super.extract(instance, obj, extractor, context);
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            instance.upgradeId = extractor.getInt(root, "upgradeId", instance.upgradeId);
            // The field's current value, -1 unless preset, is passed as the getter's default.
            instance.destinationHabitat = extractor.getInt(root, "destinationHabitat", instance.destinationHabitat);

        }
    }
}
