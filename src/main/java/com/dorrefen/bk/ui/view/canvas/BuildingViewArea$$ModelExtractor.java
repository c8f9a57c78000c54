/*
 * Fills a BuildingViewArea from a property-list dictionary: the inherited geometry first, then its
 * identifier, its habitat type and its presentations, each of which is built fresh and filled by
 * the presentation extractor.
 */
package com.dorrefen.bk.ui.view.canvas;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class BuildingViewArea$$ModelExtractor<T extends BuildingViewArea> extends AbstractBuildingView$$ModelExtractor<T> {
    @Override
    public void extract(T m, NSObject n, INSExtractor extractor, ExtractionContext _c) {
        super.extract(m, n, extractor,_c);
        if (!(n instanceof NSDictionary)) return;
        NSDictionary d = (NSDictionary)n;
        m.baseIdentifier = extractor.getString(d, "baseIdentifier", m.baseIdentifier);
        m.habitatType = extractor.getInt(d, "habitatType", m.habitatType);
        // The presentations are read only when the key exists, and the value under it must be an
        // NSArray for the cast to succeed.
        if (null != d.get("presentation")) {
            NSObject nsObject = d.get("presentation");
            NSArray array = (NSArray)nsObject;
            NSObject[] nsObjectArray = array.getArray();
            BuildingViewPresentation$$ModelExtractor buildingViewPresentationExtractor = new BuildingViewPresentation$$ModelExtractor<>();
            // A new array replaces any earlier one and is sized from count(). Each slot gets a new
            // BuildingViewPresentation before extraction, because the extractor only fills an
            // object that already exists.
            m.buildingViewPresentationArray = new BuildingViewPresentation[array.count()];
            for (int i = 0; i < nsObjectArray.length; i++) {
                m.buildingViewPresentationArray[i] = new BuildingViewPresentation();
                buildingViewPresentationExtractor.extract(m.buildingViewPresentationArray[i], nsObjectArray[i], extractor,_c);
            }
        }
    }
}
