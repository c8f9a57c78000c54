/*
 * Map view contract that receives event callbacks, exposes view, projection and inverse matrices
 * through a zoom-source Transforms object, and accepts a matrix and a map size.
 */
package app.regionmap.render;

import app.map2.ZoomSource;

import regionsmap.EventsCallbacks;

public interface PoliticalMapView extends EventsCallbacks {

    interface Transforms extends ZoomSource {
        float[] getViewMatrix();

        float[] getProjectionMatrix();

        float[] getInverseMatrix();
    }

    Transforms getTransforms();

    void setMatrix(float[] matrix);

    void setMapSize(int width, int height);
}
