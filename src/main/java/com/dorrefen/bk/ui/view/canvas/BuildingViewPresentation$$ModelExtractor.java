/*
 * Fills a BuildingViewPresentation from a property-list dictionary: the inherited geometry through
 * the base extractor, then its image name array, which keeps its current value when the key is
 * absent.
 */
package com.dorrefen.bk.ui.view.canvas;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class BuildingViewPresentation$$ModelExtractor<T extends BuildingViewPresentation> extends AbstractBuildingView$$ModelExtractor<T> {
    @Override
    public void extract(T m, NSObject n, INSExtractor extractor, ExtractionContext _c) {
        super.extract(m, n, extractor,_c);
        if (!(n instanceof NSDictionary)) return;
        NSDictionary d = (NSDictionary)n;
        m.imageNameArray = extractor.getStringArray(d, "imageNameArray", m.imageNameArray);


    }

}
