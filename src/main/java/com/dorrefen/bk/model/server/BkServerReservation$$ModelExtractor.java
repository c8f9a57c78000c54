/*
 * Fills a BkServerReservation from a property-list node: when the root is a dictionary, it reads
 * seven keys through the supplied INSExtractor, each named like the field it sets.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerReservation$$ModelExtractor<T extends BkServerReservation> implements IModelExtractor<T> {
    @Override
    public void extract(T model, NSObject root, INSExtractor extractor, ExtractionContext context) {
        // Any root that is not a dictionary leaves the model untouched, and no error is raised.
        if (root instanceof NSDictionary) {
            NSDictionary nsDictionary = (NSDictionary) root;
            // Each read passes the field's current value along with the key, and the returned
            // value replaces that field.
            model.id = extractor.getInt(nsDictionary, "id", model.id);
            model.player = extractor.getInt(nsDictionary, "player", model.player);
            // Only the date reads also receive the extraction context.
            model.reservationDate = extractor.getDeviceDate(nsDictionary, "reservationDate", model.reservationDate, context);
            model.expirationDate = extractor.getDeviceDate(nsDictionary, "expirationDate", model.expirationDate, context);
            model.status = extractor.getInt(nsDictionary, "status", model.status);
            model.habitat = extractor.getInt(nsDictionary, "habitat", model.habitat);
            model.hasClash = extractor.getBoolean(nsDictionary, "hasClash", model.hasClash);
        }
    }
}
