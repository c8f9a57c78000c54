/*
 * The view contract for the regions map screen. On top of the composed interfaces it adds tab
 * selection, map-state reading and cycling, matrix save and restore, overlay binding, refresh and
 * centering. Matrix work goes through the nested MatrixOps, so callers pass plain nine-float
 * arrays rather than a platform matrix.
 */
package regionsmap;

import app.callback2.ActionCallback;


import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.PreferenceStoreProvider;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.regions.map.canvas.MapCanvasView;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapCanvasFactory;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasView;

import app.view.lifecycle.ViewLifecycle;

import app.regionmap.view.RegionMapCallback;

import app.regionmap.render.PoliticalMapView;

/**
 * Composes smaller view interfaces.
 */
public interface EventsView extends 
    ViewLifecycle, 
    NormalMapCanvasView, 
    PoliticalMapView, 
    RegionMapCallback, 
    MapCanvasFactory,
    MapRectProvider,
    ActionCallback {
    
    void setSelectedTab(int tabId);
    int getSelectedTab();
    int getMapState();
    /**
     * Returns an int map state. getMapState reads the current one, and restoreMatrices takes one
     * as its last argument.
     */
    int cycleMapState();
    
    /**
     * A listener for canvas gestures and matrix changes. Every callback except onZoom receives
     * matrix values as a float array; onZoom receives a scale factor.
     */
    interface MapCanvasListener extends 
        NormalMapCanvasView.MapCenters, 
        PoliticalMapView.Transforms, 
        RegionMapCallback.RegionMapState {
        
        void onTranslate(float[] values);
        void onScale(float[] values);
        void onRotate(float[] values);
        void onFling(float[] values);
        void onTouchDown(float[] values);
        void onZoom(double factor);
        void onPanStart(float[] values);
        void onPanEnd(float[] values);
        void onReset(float[] values);
        void onSetMatrix(float[] values);
    }

    void setSelectedRegionFromTab(int selectedRegion);
    void saveMatrixState(PreferenceStoreProvider preferences, KeyGenerator serverKey);
    void setEmptyMessage(int resId);
    void applyMapInteractive();
    void hideProgress();
    int getVisibleCount();

    
    /**
     * Restores the three map matrices (memory, then saved per world, then a device default) for a
     * viewport of x by y and the given map state.
     */
    void restoreMatrices(MatrixOps ops, PreferenceStoreProvider preferences, ImageLoader imageLoader, int x, int y, OwnedHabitat habitat, Player2 player, KeyGenerator serverKey, int mapState);
    /**
     * Binds the presenter to the session and canvas; hidden clears cached regions (at most every 2 s).
     */
    void drawMapOverlay(PreferenceStore preferences, Session session, MapCanvasView canvasView, app.support.GameSession gameContext, boolean hidden);
    void refreshMap();
    void centerOnSelection();
    
    /**
     * Nine-float matrix operations that keep this contract free of android.graphics.Matrix.
     * AndroidMatrixOps supplies the Android version that can be passed to restoreMatrices.
     */
    interface MatrixOps {
        boolean isIdentity(float[] values);
        float[] currentValues();
        float[] scaleValues(float[] values, float factor);
    }
}
