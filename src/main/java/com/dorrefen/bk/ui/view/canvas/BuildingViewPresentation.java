/*
 * Holds one presentation's image names and the identifier of its owning area, which the area
 * assigns after extraction. The package-private accessors keep that identifier settable only from
 * within this package.
 */
package com.dorrefen.bk.ui.view.canvas;

import com.dorrefen.bk.util.collections.ArrayUtils;

import galvodex.Extract;

/**
 * Bean class for one drawable presentation of a building area.
 */
public class BuildingViewPresentation extends AbstractBuildingView {


    @Extract
    public String[] imageNameArray;
    private String areaIdentifier;

    @Override
    public String toString() {
        // Without an area identifier this falls back to Object's toString, because
        // AbstractBuildingView does not override it; the first image name, as firstOrDefault
        // yields it, follows.
        String imageName = areaIdentifier != null ? areaIdentifier : super.toString();
        String presentationImage = ArrayUtils.firstOrDefault(imageNameArray, "");
        return imageName + " " + presentationImage;
    }

    String getAreaIdentifier() {
        return areaIdentifier;
    }

    void setAreaIdentifier(String areaIdentifier) {
        this.areaIdentifier = areaIdentifier;
    }
}
