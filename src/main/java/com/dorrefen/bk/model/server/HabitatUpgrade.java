/*
 * Models a habitat upgrade as counts, a distance, a boundary, required knowledge ids and a sparse
 * resource-cost map. toPlist writes the same six keys that the matching extractor reads, so data
 * written out can be read back in. loadFromServer fixes the identifier and display name once the
 * data is loaded.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;

import app.errors.PlistConverter;

import galvodex.Extract;

import app.support.StringIds;

public class HabitatUpgrade extends AbstractUpgradeableModelObject {
    @Extract
    public int habitatAmount;

    @Extract
    public int expandRadiusSumAmount;

    @Extract
    public int maximumHabitatDistance;

    @Extract
    public int[] requiredKnowledgeArray;

    @Extract
    public int listBoundary;

    /**
     * The field name and the plist key differ, so the key here must stay in step with toPlist and
     * the extractor.
     */
    @Extract(name = "buildResourceDictionary_2")
    public SparseIntArray buildSapphireDictionary;

    @Override
    public NSObject toPlist() {
        // The cast relies on the superclass returning a dictionary, to which the upgrade's keys
        // are then added.
        NSDictionary result = (NSDictionary)super.toPlist();
        result.put("expandRadiusSumAmount", NSObject.wrap(this.expandRadiusSumAmount));
        result.put("maximumHabitatDistance", NSObject.wrap(this.maximumHabitatDistance));
        result.put("habitatAmount", NSObject.wrap(this.habitatAmount));
        result.put("requiredKnowledgeArray", NSObject.wrap(this.requiredKnowledgeArray));
        result.put("listBoundary", NSObject.wrap(this.listBoundary));
        result.put("buildResourceDictionary_2", PlistConverter.toDictionary(this.buildSapphireDictionary));
        return result;
    }

    @Override
    protected void loadFromServer() {
        // Only "FortressCenter" is renamed before setIdentifier; every other identifier is passed
        // through unchanged.
        String identifier = this.identifier;
        
        // the fortress center is known under the identifier of its construction
        if ("FortressCenter".equals(identifier)) {
            identifier = "ConstructFortressCenter";
        }
        super.setIdentifier(identifier);
        // The name comes from no lookup by key: every upgrade gets the default name string.
        this.nameResId = StringIds.defaultName;
    }


}
