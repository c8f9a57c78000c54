/*
 * EventsCallbacks contract for selecting a habitat and setting the point count, matrix values and
 * map size, plus map centers read through the nested MapCenters, a ZoomSource with center, matrix
 * and bounds arrays.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.map2.ZoomSource;
import regionsmap.EventsCallbacks;

public interface NormalMapCanvasView extends EventsCallbacks {
    void selectHabitat(PublicHabitat publicHabitat);

    void setPoints(int regionsCountInView);

    void setMatrixValues(float[] values);

    MapCenters getMapCenters();

    void resizeMap(int width, int height);

    interface MapCenters extends ZoomSource {
        float[] getCenter();

        float[] getMatrix();

        float[] getBounds();
    }
}
