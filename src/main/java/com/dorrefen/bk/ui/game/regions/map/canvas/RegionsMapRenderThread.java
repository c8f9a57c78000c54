/*
 * Drives a render loop that draws one of three map delegates, a normal habitat map, a political
 * map and a region map, chosen by mapState. Gesture calls go to the delegate of the current state,
 * while updates are either applied directly or wrapped in a task for postTask. Each change adds to
 * a shared frame counter through requestRedraw. canDraw keeps frames coming while that counter is
 * positive or the active delegate reports motion, and drawContent spends one unit per frame. The
 * delegates exist only after onSurfaceSized first runs, so earlier calls are dropped or parked in
 * pending fields, and actions given to runOrQueue wait for the first drawn frame.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.map.GameRenderThread;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasController;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.RegionsNormalMapDrawingDelegate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback2.Action;
import app.habitat.map.TileCache;
import app.support.GameSession;
import app.regionmap.render.PoliticalMapScreen;
import app.regionmap.render.RegionMapRenderer;
import app.regionmap.view.RegionMapView;
import app.regionmap.view.RegionMapRenderer.*; // the regions canvas class, named in full below (the simple name is the render one)
import regionsmap.EventsView;
import app.log.Logger;

class RegionsMapRenderThread extends GameRenderThread implements NormalMapCanvasController, PoliticalMapScreen, RegionMapView {
    /**
     * Values of mapState; each switch below handles these three and logs any other value.
     */
    static final int MAP_TYPE_NORMAL = 0;
    static final int MAP_TYPE_POLITICAL = 1;
    static final int MAP_TYPE_REGION = 2;

    private final Context context;
    private RegionsNormalMapDrawingDelegate normalCanvas;
    private RegionMapRenderer politicalCanvas;
    private app.regionmap.view.RegionMapRenderer regionsCanvas;
    /**
     * Reference parked until the political and region delegates exist; onSurfaceSized hands it to
     * both and then clears it.
     */
    private transient WeakReference pendingRegionsRef;
    /**
     * Reference for the normal delegate, kept while that delegate is null; sizeNormalCanvas
     * applies it once and clears it.
     */
    private transient WeakReference pendingNormalRef;

    private final GameSession mapResources;
    /**
     * Actions from runOrQueue that wait for the first frame; the list is created lazily and is
     * guarded together with ready by pendingLock.
     */
    private List pendingActions;
    /**
     * Becomes true once drawContent has run the queued actions, and nothing here resets it.
     */
    private boolean ready;
    private final Object pendingLock = new Object();

    private final EventsView mapListener;
    final String mapId;

    /**
     * Selects which delegate canDraw, drawContent and the gesture methods use; showNormalMap,
     * reloadMap and redraw set it to normal, political and region respectively.
     */
    private int mapState = MAP_TYPE_NORMAL;
    // Number of frames still to be drawn even without an animation running
    private volatile int redrawCounter = 4;
    /**
     * Guards the read-modify-write of redrawCounter in requestRedraw and drawContent, since
     * volatile alone does not make += or -- atomic; the starting value 4 lets the first four
     * frames draw unasked.
     */
    private final Object redrawLock = new Object();


    /**
     * Only stores dependencies for the delegates; no delegate is built until onSurfaceSized.
     */
    RegionsMapRenderThread(GameSession mapResources, Context context, EventsView mapListener, String mapId) {
        this.setName("RegionsMapCanvasRenderThread");
        this.mapResources = mapResources;
        this.context = context;
        this.mapListener = mapListener;
        this.mapId = mapId;
    }


    /**
     * Builds the normal delegate on the first sizing and applies a parked reference, clearing it
     * so later resizes do not reapply it.
     */
    private void sizeNormalCanvas(int width, int height) {
        if (normalCanvas == null) {
            normalCanvas = new RegionsNormalMapDrawingDelegate(mapResources, context, mapListener, mapId);
        }
        if (pendingNormalRef != null) {
            normalCanvas.setRegionMapRef(pendingNormalRef);
            pendingNormalRef = null;
        }
        normalCanvas.setSize(width, height);
    }

    /**
     * The parked region reference is not cleared here because sizeRegionsCanvas still needs it;
     * onSurfaceSized clears it after both have run.
     */
    private void sizePoliticalCanvas(int width, int height) {
        if (politicalCanvas == null) {
            politicalCanvas = new RegionMapRenderer(mapResources, mapListener);
        }
        if (pendingRegionsRef != null) {
            politicalCanvas.setRegionMapRef(pendingRegionsRef);
        }
        politicalCanvas.setSize(width, height);
    }

    private void sizeRegionsCanvas(int width, int height) {
        if (regionsCanvas == null) {
            regionsCanvas = new app.regionmap.view.RegionMapRenderer(mapResources, mapListener);
        }
        if (pendingRegionsRef != null) {
            regionsCanvas.setMapDataRef(pendingRegionsRef);
        }
        regionsCanvas.onSizeChanged(width, height);
    }

    /**
     * Runs the action at once on the calling thread if the first frame is done, otherwise appends
     * it for drawContent; holding pendingLock stops an action from slipping in between the queue
     * being drained and ready being set.
     */
    void runOrQueue(Action action) {
        synchronized (pendingLock) {
            if (ready) {
                action.call();
            } else {
                if (pendingActions == null) {
                    pendingActions = new CopyOnWriteArrayList<>();
                }
                pendingActions.add(action);
            }
        }
    }


    @Override
    public void reloadMap() {
        // Switches to the political map and requests frames so the switch shows even with no
        // animation running.
        mapState = MAP_TYPE_POLITICAL;
        requestRedraw();
    }

    /**
     * Releases the political delegate but keeps the field non-null, so later calls still reach it.
     */
    void disposePoliticalCanvas() {
        if (politicalCanvas != null) {
            politicalCanvas.release();
        }
    }

    /**
     * Re-reads the animation preferences of the normal map; the map screen calls it each time it
     * is shown, so changed settings take effect.
     */
    void releaseTiles() {
        if (normalCanvas != null) {
            normalCanvas.updateAnimationFlags();
        }
    }


    @Override
    public void setSelectedHabitat(final TileCache regionData) {
        // Before the first onSurfaceSized the delegate is null and the selection is dropped, not
        // queued; otherwise it is applied through postTask and four more frames are requested.
        if (normalCanvas != null) {
            postTask(() -> applySelectedHabitat(regionData));
            requestRedraw();
        }
    }

    private void applySelectedHabitat(TileCache regionData) {
        normalCanvas.setSelectedHabitat(regionData);
    }

    @Override
    public void showNormalMap() {
        mapState = MAP_TYPE_NORMAL;
        requestRedraw();
    }

    @Override
    protected boolean canDraw() {
        // True while redraw frames remain or the active delegate reports motion; for an unknown
        // state only the counter counts. Example: counter 0 on the political map while it is
        // panning still draws.
        boolean hasAnimation = false;
        switch (mapState) {
            case MAP_TYPE_NORMAL:
                hasAnimation = normalCanvas != null && normalCanvas.isRedrawNeeded();
                break;
            case MAP_TYPE_POLITICAL:
                hasAnimation = politicalCanvas != null && politicalCanvas.isPanning();
                break;
            case MAP_TYPE_REGION:
                hasAnimation = regionsCanvas != null && regionsCanvas.isAnimating();
                break;
            default:
                Logger.tag("RegionsMapCanvasRenderThread").log("Unknown map state %s", mapState);
                break;
        }
        return redrawCounter > 0 || hasAnimation;
    }


    @Override
    protected void onSurfaceSized(int width, int height) {
        // Creates and resizes all three delegates, not only the shown one, so a later change of
        // mapState needs no resize.
        sizeNormalCanvas(width, height);
        sizePoliticalCanvas(width, height);
        sizeRegionsCanvas(width, height);

        // Cleared only now, after both the political and region delegates have received the parked
        // reference.
        pendingRegionsRef = null;
    }


    @Override
    public void centerOn(final float x, final float y) {
        // Deferred through postTask to the region delegate, and dropped before the first sizing.
        if (regionsCanvas != null) {
            postTask(() -> applyRegionsScroll(x, y));
            requestRedraw();
        }
    }

    /**
     * With a normal delegate the reference is applied through postTask; otherwise it is parked in
     * pendingNormalRef for sizeNormalCanvas.
     */
    public void setNormalCanvasRef(final WeakReference ref) {
        if (normalCanvas != null) {
            postTask(() -> applyNormalRef(ref));
        } else {
            pendingNormalRef = ref;
        }
    }

    /**
     * Asks the normal delegate for the area of targetHabitat directly, not through postTask; rect
     * is untouched when the delegate is null.
     */
    void setHabitatRect(Rect rect, PublicHabitat targetHabitat) {
        if (normalCanvas != null) {
            normalCanvas.getHabitatRect(rect, targetHabitat);
        }
    }


    /**
     * The political delegate gets the reference through postTask when present, and so does the
     * region delegate. If the region delegate is missing, the reference is parked, and
     * onSurfaceSized later also gives it to the political delegate.
     */
    void setRegionsCanvasRef(WeakReference ref) {
        if (politicalCanvas != null) {
            postTask(() -> attachPoliticalRef(ref));
        }
        if (regionsCanvas != null) {
            postTask(() -> attachRegionsRef(ref));
        } else {
            pendingRegionsRef = ref;
        }
    }

    @Override
    protected void cleanup() {
        // Clears the normal delegate's cache and releases the political delegate.
        if (normalCanvas != null) {
            normalCanvas.clearCache();
        }
        if (politicalCanvas != null) {
            politicalCanvas.release();
        }
    }


    public void moveMapCenter(float dx, float dy) {
        // Passes the point to the current delegate's tap handler (onTouchPoint, onSingleTap or
        // onTap), then requests frames whatever the state.
        switch (mapState) {
            case MAP_TYPE_NORMAL:
                if (normalCanvas != null) {
                    normalCanvas.onTouchPoint(dx, dy);
                }
                break;
            case MAP_TYPE_POLITICAL:
                if (politicalCanvas != null) {
                    politicalCanvas.onSingleTap(dx, dy);
                }
                break;
            case MAP_TYPE_REGION:
                if (regionsCanvas != null) {
                    regionsCanvas.onTap(dx, dy);
                }
                break;
            default:
                Logger.tag("RegionsMapCanvasRenderThread").log("Unknown map state %s", mapState);
                break;
        }

        requestRedraw();
    }


    @Override
    protected void drawContent(Canvas canvas) {
        synchronized (redrawLock) {
            // Caps pending frames at 20 before spending one, so bursts of requestRedraw cannot
            // keep the loop busy longer. Example: five requests from 4 give 24, which is cut to 20
            // and then drawn down to 19.
            if (redrawCounter > 20) {
                redrawCounter = 20;
            }

            if (redrawCounter > 0) {
                redrawCounter--;
            }
        }
        // Only the current state's delegate draws; a null delegate draws nothing, but the frame
        // was still spent above.
        switch (mapState) {
            case MAP_TYPE_NORMAL:
                if (normalCanvas != null) {
                    normalCanvas.draw(canvas);
                }
                break;
            case MAP_TYPE_POLITICAL:
                if (politicalCanvas != null) {
                    politicalCanvas.draw(canvas);
                }
                break;
            case MAP_TYPE_REGION:
                if (regionsCanvas != null) {
                    regionsCanvas.draw(canvas);
                }
                break;
            default:
                Logger.tag("RegionsMapCanvasRenderThread").log("Unknown map state %s", mapState);
                break;
        }

        // Run the actions queued before the first frame was drawn
        if (!ready) {
            // Drains the queue under the same lock runOrQueue uses, then sets ready so later
            // actions run immediately instead of queuing.
            synchronized (pendingLock) {
                if (pendingActions != null) {
                    for (Action pendingAction : (List<Action>) pendingActions) {
                        pendingAction.call();
                    }
                    pendingActions.clear();
                }

                ready = true;
            }
        }
    }

    public void requestRedraw() {
        synchronized (redrawLock) {
            // Adds four frames rather than setting a value, so several calls before the next frame
            // accumulate, up to the cap applied in drawContent.
            redrawCounter += 4;
        }
    }


    @Override
    public void requestDestroy() {
        // Stops the normal delegate before the base class handles the destroy request.
        if (normalCanvas != null) {
            normalCanvas.onStop();
        }
        super.requestDestroy();
    }


    @Override
    public void scrollNormalMap(float dx, float dy) {
        if (normalCanvas != null) {
            normalCanvas.scrollNormalMap(dx, dy);
            requestRedraw();
        }
    }

    void resetNormalMatrix() {
        if (normalCanvas != null) {
            // Calls the same updateAnimationFlags as releaseTiles; no matrix is changed here.
            normalCanvas.updateAnimationFlags();
        }
    }


    @Override
    public float[] getMapCenter() {
        // Returns a new two-element zero array while the delegate does not exist yet, as do the
        // political and region variants below, so callers always get an array.
        if (normalCanvas != null) {
            return normalCanvas.getMapCenter();
        }
        return new float[2];
    }

    @Override
    public float[] getPoliticalMapCenter() {
        if (politicalCanvas != null) {
            return politicalCanvas.getPoliticalMapCenter();
        }
        return new float[2];
    }

    @Override
    public float[] getRegionMapCenter() {
        if (regionsCanvas != null) {
            return regionsCanvas.getRegionMapCenter();
        }
        return new float[2];
    }


    @Override
    public void requestResume() {
        // Resumes the base loop first, then refreshes the normal and political delegates and
        // requests frames so their refreshed state is drawn.
        super.requestResume();
        if (normalCanvas != null) {
            normalCanvas.updateFromRegionData();
        }
        if (politicalCanvas != null) {
            politicalCanvas.refreshState();
        }
        requestRedraw();
    }


    public void moveRegionsCanvas(float dx, float dy) {
        // Scrolls the current delegate by dx, dy; the political delegate uses panBy2 here, a
        // different call from the panBy used in panBy below.
        switch (mapState) {
            case MAP_TYPE_NORMAL:
                if (normalCanvas != null) {
                    normalCanvas.scrollBy(dx, dy);
                }
                break;
            case MAP_TYPE_POLITICAL:
                if (politicalCanvas != null) {
                    politicalCanvas.panBy2(dx, dy);
                }
                break;
            case MAP_TYPE_REGION:
                if (regionsCanvas != null) {
                    regionsCanvas.scrollBy(dx, dy);
                }
                break;
            default:
                Logger.tag("RegionsMapCanvasRenderThread").log("Unknown map state %s", mapState);
                break;
        }

        requestRedraw();
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        // Reaches only the political delegate, applied directly, yet requests frames even when
        // that delegate is null.
        if (politicalCanvas != null) {
            politicalCanvas.setZoomEnabled(enabled);
        }
        requestRedraw();
    }

    public void zoomRegionsCanvas(float dx, float dy, float dz) {
        // Forwards the three values unchanged to the current delegate's zoom handler, then
        // requests frames.
        switch (mapState) {
            case MAP_TYPE_NORMAL:
                if (normalCanvas != null) {
                    normalCanvas.zoomBy(dx, dy, dz);
                }
                break;
            case MAP_TYPE_POLITICAL:
                if (politicalCanvas != null) {
                    politicalCanvas.onZoom(dx, dy, dz);
                }
                break;
            case MAP_TYPE_REGION:
                if (regionsCanvas != null) {
                    regionsCanvas.zoomBy(dx, dy, dz);
                }
                break;
            default:
                Logger.tag("RegionsMapCanvasRenderThread").log("Unknown map state %s", mapState);
                break;
        }

        requestRedraw();
    }


    @Override
    public void redraw() {
        // Switches to the region map rather than only repainting, and requests frames.
        mapState = MAP_TYPE_REGION;
        requestRedraw();
    }

    @Override
    public void setHeroesEnabled(boolean enabled) {
        if (normalCanvas != null) {
            normalCanvas.setHeroesEnabled(enabled);
        }
        requestRedraw();
    }

    @Override
    public void setCenterHabitatAction(Action action) {
        if (normalCanvas != null) {
            normalCanvas.setCenterHabitatAction(action);
        }
    }

    @Override
    public void setHabitatPoints(final int habitatPoints) {
        // Sends the count to the normal and political delegates as two separate posted tasks; the
        // region delegate does not receive it.
        if (normalCanvas != null) {
            postTask(() -> applyNormalHabitatPoints(habitatPoints));
        }
        if (politicalCanvas != null) {
            postTask(() -> applyPoliticalHabitatPoints(habitatPoints));
        }
    }

    @Override
    public void setMapCanvasMatrixValues(final float[] values) {
        // Unlike the political and region variants, requests no extra frames after posting.
        if (normalCanvas != null) {
            postTask(() -> applyNormalMatrix(values));
        }
    }

    @Override
    public void setPoliticalCanvasMatrixValues(final float[] values) {
        if (politicalCanvas != null) {
            postTask(() -> applyPoliticalMatrix(values));
            requestRedraw();
        }
    }

    @Override
    public void setRegionsCanvasMatrixValues(final float[] values) {
        if (regionsCanvas != null) {
            postTask(() -> applyRegionsMatrix(values));
            requestRedraw();
        }
    }


    @Override
    public void panBy(float dx, float dy) {
        // Reaches the normal and political delegates whatever mapState is: the normal one takes
        // dx, dy as its selection point, while the political one pans by them.
        if (normalCanvas != null) {
            normalCanvas.setSelectionPoint(dx, dy);
        }
        if (politicalCanvas != null) {
            politicalCanvas.panBy(dx, dy);
        }
        requestRedraw();
    }

    @Override
    public void zoomTo(final float dx, final float dy) {
        if (politicalCanvas != null) {
            // Posts to the political delegate's zoomTo through applyPoliticalScroll.
            postTask(() -> applyPoliticalScroll(dx, dy));
            requestRedraw();
        }
    }

    /**
     * These helpers run inside posted tasks and call their delegate without a null check; every
     * caller checks the field before posting, and no code here sets a delegate back to null.
     */
    private void applyNormalHabitatPoints(int estimatedPointsOnMap) {
        normalCanvas.setHabitatPoints(estimatedPointsOnMap);
    }

    private void applyPoliticalHabitatPoints(int estimatedPointsOnMap) {
        politicalCanvas.setHabitatPoints(estimatedPointsOnMap);
    }

    private void applyNormalMatrix(float[] values) {
        normalCanvas.setMapCanvasMatrixValues(values);
    }

    private void applyPoliticalMatrix(float[] values) {
        politicalCanvas.setPoliticalCanvasMatrixValues(values);
    }

    private void applyRegionsMatrix(float[] values) {
        regionsCanvas.setRegionsCanvasMatrixValues(values);
    }

    private void applyNormalRef(WeakReference ref) {
        normalCanvas.setRegionMapRef(ref);
    }

    private void applyRegionsScroll(float dx, float dy) {
        regionsCanvas.centerOn(dx, dy);
    }

    private void applyPoliticalScroll(float dx, float dy) {
        politicalCanvas.zoomTo(dx, dy);
    }

    private void attachPoliticalRef(WeakReference ref) {
        politicalCanvas.setRegionMapRef(ref);
    }

    private void attachRegionsRef(final WeakReference ref) {
        regionsCanvas.setMapDataRef(ref);
    }

}
