/*
 * Declares the presenter contract the map screen calls. It gathers tile access, viewport, canvas
 * state and lifecycle callbacks into one interface implemented by MapPresenter, and adds the
 * writable matrix store and the small matrix operations it needs.
 */
package app.map2;

import app.map.MapCanvas;
import app.view.lifecycle.ViewLifecycle;

import app.callback2.ActionCallback;

import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStoreProvider;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

/**
 * Contract of the map presenter.
 */
public interface MapView extends ViewLifecycle, ActionCallback, TileAccess, TileSource,
        MapViewport, CanvasState {

    void setSelectedId(int id);

    int getMapState();

    /**
     * Switches between the default and the political map and returns the state held before the
     * switch.
     */
    int applyMapState();

    void setPlayerIndex(int index);

    void saveMatrixValues(PreferenceStoreProvider pp, KeyGenerator worldKey);

    void redraw();

    int getCurrentState();

    /**
     * The number of heroes the player owns; 0 without a bound session.
     */
    int getHeroCount();

    /**
     * Must be called before tile loading; the flag b forces a habitat cache clear, limited to once
     * per 2 seconds in MapPresenter.
     */
    void bindHabitat(Session session, MapCanvas heroList, PreferenceStore sp, boolean b);

    /**
     * Restores the saved matrices per world key; habitat must be non-null.
     */
    void updateView(MatrixOps matrixHelper, PreferenceStoreProvider pp, ImageLoader imageLoader, int w, int h, OwnedHabitat habitat,
                    Player currentPlayer, KeyGenerator worldKey, int mapState);

    void invalidate();

    void applyHabitat(OwnedHabitat habitat);

    void refreshLegend();

    /**
     * Mutable canvas state shared between map subcomponents.
     */
    interface CanvasMatrices extends CanvasState.CanvasMatrixHolder, MapViewport.MatrixHolder {

        void setPrimaryMatrix(float[] matrixValues);

        void setPoliticalMatrix(float[] matrixValues);

        void setGhostMatrix(float[] matrixValues);

        void setBaseMatrix(float[] basePoint);

        void setScrollMatrix(float[] matrixValues);

        void setZoomScale(double zoomScale);

        void setCanvasMatrix(float[] matrixValues);

    }

    /**
     * Small matrix operations needed by the map view layer.
     */
    interface MatrixOps {

        /**
         * Values are nine-entry Android matrix arrays, and the presenter treats an identity as no
         * saved state.
         */
        boolean isIdentity(float[] values);

        float[] getIdentityValues();

        float[] scaleMatrix(float[] values, float factor);
    }

}
