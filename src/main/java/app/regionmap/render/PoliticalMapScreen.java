/*
 * View contract for an MVP political map screen: reload it, read its center, switch zoom on or
 * off, set habitat points and matrix values, pan, and zoom to a focus point.
 */
package app.regionmap.render;

import mvp.MvpView;

public interface PoliticalMapScreen extends MvpView {

    void reloadMap();

    float[] getPoliticalMapCenter();

    void setZoomEnabled(boolean isEnabled);

    void setHabitatPoints(int habitatType);

    void setPoliticalCanvasMatrixValues(float[] matrixValues);

    void panBy(float deltaX, float deltaY);

    void zoomTo(float focusX, float focusY);
}
