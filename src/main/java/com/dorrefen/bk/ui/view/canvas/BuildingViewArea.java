package com.dorrefen.bk.ui.view.canvas;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;

/**
 * Bean class for an area of the base structure field, at which other buildings can be built.
 */
public class BuildingViewArea extends AbstractBuildingView implements IOnExtractionFinishListener {

    /**
     * ID used to look up resources for this area.
     */
    @Extract
    public String baseIdentifier;

    @Extract(name = "presentation")
    public BuildingViewPresentation[] buildingViewPresentationArray;

    @Extract
    public int habitatType;

    /**
     * Runs after all fields are extracted, so every presentation receives its area's identifier.
     * Without that key the presentation array stays null and there is nothing to update.
     */
    @Override
    public void onFinishedExtracting() {
        if (buildingViewPresentationArray == null) {
            return;
        }
        for (final BuildingViewPresentation bvp : buildingViewPresentationArray) {
            bvp.setAreaIdentifier(baseIdentifier);
        }
    }

    @Override
    public String toString() {
        return zPosition + " " + baseIdentifier + " (" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
