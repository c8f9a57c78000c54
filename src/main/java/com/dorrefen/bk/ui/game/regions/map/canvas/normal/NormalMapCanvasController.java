/*
 * MvpView contract for the normal map, implemented by RegionsMapRenderThread, covering habitat
 * selection, showing and scrolling the map, reading its center, heroes, the center-habitat action
 * and matrix values.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

import app.callback2.Action;
import app.habitat.map.TileCache;
import mvp.MvpView;

public interface NormalMapCanvasController extends MvpView {
    void setSelectedHabitat(TileCache regionData);

    void showNormalMap();

    void scrollNormalMap(float dx, float dy);

    float[] getMapCenter();

    void setHeroesEnabled(boolean enabled);

    void setCenterHabitatAction(Action centerHabitatAction);

    void setMapCanvasMatrixValues(float[] values);
}
