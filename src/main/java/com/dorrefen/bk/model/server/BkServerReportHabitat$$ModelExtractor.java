/*
 * Copies a habitat dictionary into a BkServerReportHabitat and leaves the object untouched for any
 * non-dictionary input. That is why an element that cannot be decoded still carries the initial
 * regionId of -1 and relationship of 0.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReportHabitat$$ModelExtractor<T extends BkServerReportHabitat> implements IModelExtractor<T> {

    @Override
    public void extract(T t, NSObject object, INSExtractor extractor, ExtractionContext dateConverter) {
        if(object instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)object;
            t.id = extractor.getInt(dict, "id", t.id);
            t.mapX = extractor.getInt(dict, "mapX", t.mapX);
            t.mapY = extractor.getInt(dict, "mapY", t.mapY);
            t.publicHabitatType = extractor.getInt(dict, "publicHabitatType", t.publicHabitatType);
            t.mName = extractor.getString(dict, "name", t.mName);
            t.nick = extractor.getString(dict, "nick", t.nick);
            t.idPlayer = extractor.getInt(dict, "idPlayer", t.idPlayer);
            t.nameAlliance = extractor.getString(dict, "nameAlliance", t.nameAlliance);
            // Five keys differ from the field names and match the @Extract(name = ...) overrides
            // on the model: name, idRegion, nameRegion, nameRegionOwner and diplomacyStatus.
            // Renaming one of these keys needs a change in both places.
            t.regionId = extractor.getInt(dict, "idRegion", t.regionId);
            t.regionName = extractor.getString(dict, "nameRegion", t.regionName);
            t.regionOwnerName = extractor.getString(dict, "nameRegionOwner", t.regionOwnerName);
            t.relationship = extractor.getInt(dict, "diplomacyStatus", t.relationship);
        }
    }
}
