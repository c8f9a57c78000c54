/*
 * Receives map events from the renderer: tapped tile coordinates, the view matrix as nine floats,
 * and the saved view state to restore.
 */
package app.regionmap.view;

import regionsmap.EventsCallbacks;
import app.map2.ZoomSource;

public interface RegionMapCallback extends EventsCallbacks {

    void onMatrixChanged(float[] matrixValues);

    RegionMapState getViewState();

    void onTileClicked(int x, int y);

    interface RegionMapState extends ZoomSource {

        float[] getMatrixValues();

        float[] getCenterPoint();
    }
}
