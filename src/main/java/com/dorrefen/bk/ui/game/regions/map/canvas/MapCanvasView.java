/*
 * Hosts the region map on a SurfaceView whose drawing runs on a RegionsMapRenderThread. The
 * constructor wires scroll, tap and pinch gestures to that thread and starts it. Most public
 * methods forward to the thread only while the renderer reference is non-null, so after
 * stopRendering their calls are dropped and the center getters return a zeroed two-element array.
 * stopRendering discards the thread. startRendering builds a new one and registers it as the
 * surface holder callback. pauseRendering and resumeRendering keep the same thread.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import app.callback2.Action;

import app.habitat.map.TileCache;
import app.log.Logger;
import app.regionmap.render.PoliticalMapScreen;
import app.regionmap.view.RegionMapView;
import app.support.GameSession;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapCanvasFactory;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasController;

import java.lang.ref.WeakReference;

import regionsmap.EventsView;
import regionsmap.MapRectProvider;

public class MapCanvasView extends SurfaceView implements NormalMapCanvasController, PoliticalMapScreen, RegionMapView {

    /**
     * Passed to the SurfaceView superclass and the gesture detectors as their Context, and handed
     * on to each new render thread.
     */
    private final GameSession context;

    private final Context appContext;

    private final EventsView tileSource;

    private final String label;

    /**
     * Null between stopRendering and the next startRendering. Every forwarding method checks it
     * for that reason.
     */
    private RegionsMapRenderThread renderer;

    public MapCanvasView(GameSession context, Context appContext, EventsView source, String name) {

        super(context);
        this.context = context;
        this.appContext = appContext;
        this.tileSource = source;
        this.label = name;
        setFocusable(true);
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The gesture callbacks check for null, so touches arriving after
                // stopRendering are ignored.
                if (renderer != null) {
                    renderer.moveRegionsCanvas(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // A confirmed single tap moves the map center to the tapped point through onTap.
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Ratio of the current finger span to the previous one. For example, a span going
                // from 200 to 220 pixels gives 1.1, applied around the focus point.
                float span = detector.getScaleFactor();
                float centerX = detector.getFocusX();
                float centerY = detector.getFocusY();
                if (renderer != null) {
                    renderer.zoomRegionsCanvas(span, centerX, centerY);
                }
                return true;
            }
        });

        // both detectors see every event; the gesture detector decides the result
        setOnTouchListener((v, e) -> {
            scaleDetector.onTouchEvent(e);
            return gestureDetector.onTouchEvent(e);
        });

        // Starting here means the renderer exists from the view's first use.
        startRendering();
    }

    public void pauseRendering() {

        if (renderer != null) {
            // Only the thread's own stop is requested, and the reference stays set, so
            // resumeRendering can continue the same thread.
            renderer.stopRendering();
        }
    }

    @Override
    public void reloadMap() {

        if (renderer != null) {
            renderer.reloadMap();
        }
    }

    /**
     * Asks the thread to redraw. Nothing is released here.
     */
    public void recycleTiles() {

        if (renderer != null) {
            renderer.requestRedraw();
        }
    }

    @Override
    public void setSelectedHabitat(TileCache habitat) {

        if (renderer != null) {
            renderer.setSelectedHabitat(habitat);
        }
    }

    @Override
    public void showNormalMap() {

        if (renderer != null) {
            renderer.showNormalMap();
        }
    }

    public void stopRendering() {

        if (renderer != null) {
            // Detached first so surface create, change and destroy events no longer reach a thread
            // that is being torn down. interrupt then wakes it if it is blocked in a wait or
            // sleep.
            getHolder().removeCallback(renderer);
            renderer.requestDestroy();
            renderer.interrupt();
            // From here until startRendering, every forwarding call is a no-op.
            renderer = null;
        }
    }

    public void resumeRendering() {

        if (renderer != null) {
            renderer.requestResume();
        }
    }

    @Override
    public void centerOn(float x, float y) {

        if (renderer != null) {
            renderer.centerOn(x, y);
        }
    }

    public void setHabitatArea(Rect r, PublicHabitat h) {

        if (renderer != null) {
            renderer.setHabitatRect(r, h);
        }
    }

    public void startRendering() {
        // Expects renderer to be null beforehand. Calling it twice without stopRendering leaves
        // the earlier thread running and registered with the holder.
        renderer = new RegionsMapRenderThread(context, appContext, tileSource, label);
        getHolder().addCallback(renderer);
        renderer.start();

    }

    @Override
    public void scrollNormalMap(float x, float y) {

        if (renderer != null) {
            renderer.scrollNormalMap(x, y);
        }
    }

    public void releaseTiles() {

        if (renderer != null) {
            renderer.releaseTiles();
        }
    }

    /**
     * Only the political canvas is disposed. The normal and region maps are left as they are.
     */
    public void reloadMap2() {
        if (renderer != null) {
            renderer.disposePoliticalCanvas();
        }
    }

    @Override
    public void setZoomEnabled(boolean zoomEnabled) {

        if (renderer != null) {
            renderer.setZoomEnabled(zoomEnabled);
        }
    }

    @Override
    public void setHeroesEnabled(boolean visible) {

        if (renderer != null) {
            renderer.setHeroesEnabled(visible);
        }
    }

    @Override
    public void setCenterHabitatAction(@NonNull Action action) {

        if (renderer != null) {
            renderer.setCenterHabitatAction(action);
        }
    }

    @Override
    public void setHabitatPoints(int highestPoints) {

        if (renderer != null) {
            renderer.setHabitatPoints(highestPoints);
        }
    }

    @Override
    public void setMapCanvasMatrixValues(float[] values) {

        if (renderer != null) {
            renderer.setMapCanvasMatrixValues(values);
        }
    }

    public void setMapState(int type) {

        // Code 0 shows the normal map, 1 reloads it and 2 redraws. Any other value is only logged.
        switch (type) {
            case 0:
                showNormalMap();
                break;
            case 1:
                reloadMap();
                break;
            case 2:
                redraw();
                break;
            default:
                Logger.tag("RegionsMapCanvas").log("Unknown map state %s", type);
        }
    }

    public void setNormalTileProvider(MapCanvasFactory factory) {
        WeakReference<MapCanvasFactory> tileProviderRef;
        // The weak reference lets the factory be collected once nothing else holds it. A provider
        // set while no renderer exists is not stored and is lost.
        tileProviderRef = new WeakReference<>(factory);
        if (renderer != null) {
            renderer.setNormalCanvasRef(tileProviderRef);
        }
    }

    @Override
    public void setPoliticalCanvasMatrixValues(float[] values) {

        if (renderer != null) {
            renderer.setPoliticalCanvasMatrixValues(values);
        }
    }

    public void setRegionTileProvider(MapRectProvider regionTileProvider) {
        WeakReference<MapRectProvider> tileProviderRef = new WeakReference<>(regionTileProvider);
        if (renderer != null) {
            renderer.setRegionsCanvasRef(tileProviderRef);
        }
    }

    @Override
    public void setRegionsCanvasMatrixValues(float[] values) {

        if (renderer != null) {
            renderer.setRegionsCanvasMatrixValues(values);
        }
    }

    @Override
    public void panBy(float x, float y) {

        if (renderer != null) {
            renderer.panBy(x, y);
        }
    }

    @Override
    public void zoomTo(float factor, float scaleDuration) {

        if (renderer != null) {
            renderer.zoomTo(factor, scaleDuration);
        }
    }

    public void setHabitatCenterCallback(Action a) {
        if (renderer != null) {
            // With no renderer the action is dropped here, not held for later.
            renderer.runOrQueue(a);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Android calls this only when the touch listener returns false. Returning true keeps the
        // view receiving the rest of a gesture the gesture detector declined.
        return true;
    }

    public void refreshMap() {

        if (renderer != null) {
            renderer.resetNormalMatrix();
        }
    }

    @Override
    public void redraw() {

        if (renderer != null) {
            renderer.redraw();
        }
    }

    public void onTap(float x, float y) {

        if (renderer != null) {
            renderer.moveMapCenter(x, y);
        }
    }

    @NonNull
    @Override
    public float[] getMapCenter() {

        // The fallback array is {0, 0}, so callers get a zero center rather than null while
        // stopped.
        return renderer != null ? renderer.getMapCenter() : new float[2];
    }

    @NonNull
    @Override
    public float[] getPoliticalMapCenter() {

        return renderer != null ? renderer.getPoliticalMapCenter() : new float[2];
    }

    @NonNull
    @Override
    public float[] getRegionMapCenter() {

        return renderer != null ? renderer.getRegionMapCenter() : new float[2];
    }
}
