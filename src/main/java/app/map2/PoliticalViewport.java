/*
 * Declares the default-map calls the presenter makes: attaching and refreshing the tile provider,
 * scrolling, the centre query, terrain and centre-habitat controls, and the habitat's position,
 * points and canvas matrix.
 */
package app.map2;

import app.callback2.Action;

import app.habitat.map.TileCache;

import mvp.MvpView;

/**
 * Presentation surface responsible for viewport changes and shared map controls.
 */
public interface PoliticalViewport extends MvpView {

    void setTileProvider(TileCache tileCache);

    void refreshTiles();

    void scrollTo(float x, float y);

    float[] getMapCenter();

    void setTerrainVisible(boolean enabled);

    void setCenterHabitatAction(Action action);

    void setHabitatPoints(int habitatPoints);

    void setMapCanvasMatrixValues(float[] matrixValues);

    void setHabitatPosition(float x, float y);

}
