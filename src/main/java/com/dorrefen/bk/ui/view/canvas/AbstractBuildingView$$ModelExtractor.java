/*
 * Copies the five shared geometry ints of a building view from a property-list dictionary; the
 * area and presentation extractors call this first and then read their own keys.
 */
package com.dorrefen.bk.ui.view.canvas;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class AbstractBuildingView$$ModelExtractor<T extends AbstractBuildingView> implements IModelExtractor<T> {
    @Override
    public void extract(T m, NSObject n, INSExtractor extractor, ExtractionContext _c) {
        if (!(n instanceof NSDictionary)) return;
        NSDictionary d = (NSDictionary)n;
        // Each key falls back to the field's current value, so a missing key leaves the field as
        // it was.
        m.height = extractor.getInt(d, "height", m.height);
        m.width = extractor.getInt(d, "width", m.width);
        m.x = extractor.getInt(d, "x", m.x);
        m.y = extractor.getInt(d, "y", m.y);
        m.zPosition = extractor.getInt(d, "zPosition", m.zPosition);


    }

}
