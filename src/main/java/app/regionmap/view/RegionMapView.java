/*
 * Lets callers center the map, read its centre, push canvas matrix values, and redraw.
 */
package app.regionmap.view;

import mvp.MvpView;

public interface RegionMapView extends MvpView {

    void centerOn(float x, float y);

    float[] getRegionMapCenter();

    void setRegionsCanvasMatrixValues(float[] matrixValues);

    void redraw();
}
