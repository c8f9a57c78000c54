package app.map2;

import com.dorrefen.bk.model.habitat.PublicHabitat;

/**
 * Exposes map state and habitat lookup.
 */
public interface MapViewport {

    /**
     * Derived from the stored hero filter preferences.
     */
    int getMapMode();

    /**
     * Returns the matrix state of the map canvases.
     */
    MatrixHolder getMatrices();

    /**
     * Sets matrix values for the map canvas.
     */
    void setMatrixValues(float[] matrixValues);

    /**
     * Opens the info sheet for the requested public habitat.
     */
    void showHabitat(PublicHabitat habitat);

    /**
     * Exposes the current matrix values.
     */
    interface MatrixHolder extends ZoomSource {

        /**
         * Returns the matrix values of the map canvas.
         */
        float[] getPrimaryMatrix();

        /**
         * Returns the position of the current habitat.
         */
        float[] getBaseMatrix();

        /**
         * Holds the field (x and y) the map opens centred on, set by the presenter, or null once the
         * primary matrix changes.
         */
        float[] getCanvasMatrix();
    }
}
