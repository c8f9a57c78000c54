/*
 * Fills BattleValues from a property-list dictionary by replacing its whole map with the nested
 * string-to-string-to-integer map the extractor builds. Any other input leaves the existing map as
 * it is.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BattleValues$$ModelExtractor<T extends BattleValues> implements IModelExtractor<T> {

    @Override
    public void extract(T into, NSObject object, INSExtractor extractor,
                        ExtractionContext context) {
        if (object instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary) object;
            into.mMap = extractor.getMapOfStringMapStringInteger(plist);
        }
    }
}
