/*
 * Declares the canvas-state calls a map presenter offers: selected id, player index, canvas size,
 * political matrix updates, and read access to the political, ghost and scroll matrices.
 */
package app.map2;

public interface CanvasState {
    CanvasMatrixHolder getCanvasState();

    int getSelectedId();

    void clearCanvas();

    void setCanvasSize(int width, int height);

    void setPoliticalCanvasValues(float[] matrixValues);

    int getPlayerIndex();

    interface CanvasMatrixHolder extends ZoomSource {

        /**
         * Returns the matrix values of the political map canvas.
         */
        float[] getPoliticalMatrix();

        float[] getGhostMatrix();

        float[] getScrollMatrix();

    }
}
