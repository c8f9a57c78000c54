package regionsmap;

import app.callback2.ActionCallback;


import com.dorrefen.bk.ext.DrawCache;
import com.dorrefen.bk.ext.DrawHelper;
import com.dorrefen.bk.ext.DrawItem;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.regions.map.canvas.MapCanvasState;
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
    
    /**
     * Tab selection is by id; getSelectedTab returns the id passed to setSelectedTab.
     */
    void setSelectedTab(int tabId);
    int getSelectedTab();
    int getEventCount();
    int getScrollPosition();
    
    /**
     * Gesture and matrix callbacks from the map canvas, each passing its values as a float array
     * or a zoom factor.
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

    /**
     * Event list display: count, details, empty state and progress indicator.
     */
    void showEventCount(int count);
    void showEventDetails(DrawItem item, DrawHelper helper);
    void setEmptyMessage(int resId);
    void showEmptyState();
    void hideProgress();
    int getVisibleCount();

    
    /**
     * Draws one event row at the given x and y using the shared draw cache; index is the row's
     * position.
     */
    void drawEventRow(MatrixOps ops, DrawItem item, DrawCache cache, int x, int y, OwnedHabitat habitat, Player player, DrawHelper helper, int index);
    /**
     * Draws the map overlay from the canvas state; the visible flag controls whether it is shown.
     */
    void drawMapOverlay(PreferenceStore preferences, GameSession gameSession, MapCanvasState canvasState, app.support.GameSession gameContext, boolean visible);
    void refreshMap();
    void resetMapView();
    
    /**
     * Matrix helpers that work on flat float arrays; AndroidMatrixOps reads and writes them
     * through android.graphics.Matrix, which uses nine values.
     */
    interface MatrixOps {
        boolean isIdentity(float[] values);
        float[] currentValues();
        float[] scaleValues(float[] values, float factor);
    }
}
