/*
 * Declares the political map calls the presenter makes: refresh, centre query, visibility, matrix
 * values and scrolling.
 */
package app.map2;

import mvp.MvpView;

public interface PoliticalCanvas extends MvpView {

    void refreshPolitical();

    float[] getPoliticalMapCenter();

    void setPoliticalVisible(boolean enabled);

    void setPoliticalCanvasMatrixValues(float[] matrixValues);

    void scrollPolitical(float x, float y);

}
