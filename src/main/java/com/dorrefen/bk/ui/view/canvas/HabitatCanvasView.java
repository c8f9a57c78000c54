/*
 * Shows the castle canvas as a SurfaceView. It loads the building stage layout from a bundled
 * property list and hands it, with a HabitatBitmapDrawer, to a HabitatCanvasRenderer thread. Touch
 * gestures become pan, zoom, tap selection and habitat switching on that renderer. The renderer is
 * created and started at the end of the constructor; lifecycle calls and most queries are
 * forwarded to it and do nothing without it.
 */
package com.dorrefen.bk.ui.view.canvas;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.map.BuildingProvider;
import app.map.BuildingSelectionListener;
import com.dorrefen.regionmap.CloseableUtils;
import app.log.Logger;
import app.support.GameSession;

import com.dd.plist.BinaryPropertyListParser;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.main.SwipeGestureHandler;

import java.io.InputStream;
import java.util.Collection;

public class HabitatCanvasView extends SurfaceView implements BuildingSelectionListener {

    private final GameSession gameContext;
    @NonNull
    private final BuildingProvider buildingStages;
    private BuildingSelectionListener selectionListener;

    private HabitatCanvasRenderer renderThread;

    @NonNull
    private final PreferenceStore settings;
    private SwipeGestureHandler.SwipeListener navigationListener;



    public HabitatCanvasView(GameSession context, final SwipeGestureHandler.SwipeListener navigationListener) {
        super(context);
        this.gameContext = context;
        this.navigationListener = navigationListener;
        settings = ResourceManager.getInstance().getDefaultPreferences();
        {
            InputStream inputStream = null;
            BuildingProvider stages;
            try {
                // Any failure opening or parsing the asset is logged and replaced by stages built
                // from a null collection, so the view still comes up; the stream is closed either
                // way.
                inputStream = context.getResources().getAssets().open("BuildingStageOfExpansion.plist");
                stages = BuildingStages.fromPlist(BinaryPropertyListParser.parse(inputStream));
            } catch (Exception e) {
                Logger.tag("HabitatCanvas").e(e);
                stages = new BuildingStages((Collection<BuildingViewArea>) null);
            } finally {
                CloseableUtils.closeQuietly(inputStream);
            }
            buildingStages = stages;
        }
        setFocusable(true);
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            /**
             * Handle fling on canvas. We want to switch to next/previous habitat on a fling to left/right
             *
             * @param event1 first point
             * @param event2 last point
             * @param vX     the velocity of this fling measured in pixels per second along the x axis.
             * @param vY     the velocity of this fling measured in pixels per second along the y axis.
             */
            @Override
            public boolean onFling(@NonNull MotionEvent event1, @NonNull MotionEvent event2, float vX, float vY) {
                //Check whether it's really swipe left and right
                if (Math.abs(event1.getY() - event2.getY()) > 250) {
                    // Over 250 px of vertical travel is not a sideways swipe, so the fling is
                    // ignored.
                    return false;
                }

                boolean areSwipeActionsNavigationEnabled = settings.getBoolean("areSwipeActionsNavigationEnabled", true);

                // Switching needs the feature flag, the preference (true unless stored as false)
                // and a listener, which stopRenderThread clears.
                if (GameSession2.getInstance().getDefaultValues().featureImprovedHabitatSwipe && areSwipeActionsNavigationEnabled && HabitatCanvasView.this.navigationListener != null) {

                    // Over 250 px of leftward travel at more than 200 px/s means next, and the
                    // mirror image means previous; e.g. x from 800 to 500 at vX -900 goes to the
                    // next habitat.
                    if (event1.getX() - event2.getX() > 250 && Math.abs(vX) > 200) {   // left swipe (next habitat)
                        HabitatCanvasView.this.navigationListener.onSwipeNext();
                    } else if (event2.getX() - event1.getX() > 250 && Math.abs(vX) > 200) {   // right swipe (previous habitat)
                        HabitatCanvasView.this.navigationListener.onSwipePrevious();
                    }
                }

                return super.onFling(event1, event2, vX, vY);
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distance is the previous position minus the current one, as GestureDetector
                // reports it.
                renderThread.panBy(distanceX, distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps select, so the first tap of a double tap does not.
                renderThread.selectBuildingAt(e.getX(), e.getY());
                return true;
            }
        });
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoomDelta = detector.getScaleFactor();
                float zoomX = detector.getFocusX();
                float zoomY = detector.getFocusY();
                // The per-event factor, e.g. 1.05 for a slight spread, is applied around the
                // fingers' focal point.
                renderThread.zoomAt(zoomDelta, zoomX, zoomY);
                return true;
            }
        });
        // The scale detector sees each event first, but only the gesture detector's answer is
        // returned; when that answer is true, onTouchEvent is not called.
        setOnTouchListener((v, event) -> {
            scaleGestureDetector.onTouchEvent(event);
            return gestureDetector.onTouchEvent(event);
        });
        startRenderThread();
    }

    public BuildingViewArea findArea(String buildingName) {
        return renderThread != null ? renderThread.findBuildingArea(buildingName) : null;
    }

    /**
     * Returning true keeps the rest of each touch sequence coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume all touch events
        return true;
    }

    public void setOnBuildingSelectionListener(BuildingSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Scales the area by the renderer's zoom, maps it through the renderer's view transform and
     * truncates to int; e.g. x 10, width 20 at zoom 2 gives left 20 and right 60 before mapping.
     * Null means the result is empty.
     */
    public Rect getAreaRect(BuildingViewArea area) {
        float scale = renderThread != null ? renderThread.getZoomFactor() : 0;
        float left = area.x * scale;
        float top = area.y * scale;
        float right = left + (area.width * scale);
        float bottom = top + (area.height * scale);
        RectF rect = new RectF(left, top, right, bottom);
        renderThread.mapRectToView(rect);
        Rect theRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        if (theRect.height() > 0 && theRect.width() > 0) {
            return theRect;
        } else {
            return null;
        }
    }

    public void startRenderThread() {
        HabitatBitmapDrawer bitmapDrawer = new HabitatBitmapDrawer(gameContext);
        // The castle screen (HabitatFragment) always rebuilds the canvas on API 33, so the renderer
        // always takes the workaround there (the renderer itself checks the API level).
        boolean usesWorkaround = true;
        renderThread = new HabitatCanvasRenderer(this.buildingStages, this, bitmapDrawer, usesWorkaround);
        // As surface callback the renderer learns when the surface is created, changed and
        // destroyed, and it receives the habitat list before its thread starts.
        getHolder().addCallback(renderThread);
        renderThread.showHabitat(gameContext.session.getHabitatList());
        renderThread.start();
    }

    /**
     * An area not fully inside the drawing rect triggers one zoom-out by 0.9 around the view
     * centre and a new measurement. Any remaining gap is closed by a vertical pan, and only in
     * fit-width mode.
     */
    public void centerOnArea(BuildingViewArea area) {
        Rect rect = new Rect();
        getDrawingRect(rect);
        Rect areaRect = getAreaRect(area);
        if (renderThread != null && !(areaRect != null && rect.contains(areaRect))) {
            renderThread.zoomAt(0.9f, getWidth() / 2.0f, getHeight() / 2.0f);
            areaRect = getAreaRect(area);
        }
        if (areaRect != null && rect.contains(areaRect)) {
            /* Area is already completely on screen */
        } else if (areaRect != null && renderThread.isFitWidth()) {

            float yCenter = rect.exactCenterY();
            float yCenterArea = areaRect.exactCenterY();
            float yDelta = yCenterArea - yCenter;
            float distToBottom = rect.bottom - yCenterArea;
            // The centring pan is replaced by the distance from the area centre to the bottom when
            // it is not smaller than that distance. In a 0..1000 view with the area centre at
            // 1200, 700 is not below -200, so the pan becomes 200.
            if (!(yDelta < distToBottom)) {
                yDelta = Math.abs(distToBottom);
            }
            renderThread.panBy(0, yDelta);
            return;
        }
    }

    /**
     * Drops the navigation listener so late flings no longer switch habitat; the thread reference
     * itself is kept.
     */
    public void stopRenderThread() {
        if (renderThread != null) {
            renderThread.requestSurfaceClear();
            renderThread.interrupt();
            navigationListener = null;
        }
    }

    /**
     * The renderer gets this view as its BuildingSelectionListener, and messages go on to the
     * listener set here, or are dropped while none is set.
     */
    @Override
    public void onMessage(String message) {
        if (selectionListener != null) {
            selectionListener.onMessage(message);
        }
    }

    public void pauseRendering() {
        if (renderThread != null) {
            renderThread.stopRendering();
        }
    }

    public void resumeRendering() {
        if (renderThread != null) {
            renderThread.requestResume();
        }
    }

    public void releaseRendering() {
        if (renderThread != null) {
            renderThread.requestDestroy();
        }
    }

    public void reloadStages() {
        if (renderThread != null) {
            renderThread.showHabitat(gameContext.session.getHabitatList());
        }
    }

    /**
     * Frames the building area with that tag (the tutorial's or a deep link's target) on the next
     * frames; null or an unknown tag clears the mark.
     */
    public void highlightBuilding(String buildingTag) {
        if (renderThread != null) {
            renderThread.setHighlightedArea(buildingTag != null ? findArea(buildingTag) : null);
        }
    }

    /**
     * The action goes to the renderer's runOnRender and is dropped when there is no renderer.
     */
    public void setOnRenderFinishedListener(@NonNull Action onRenderFinishedListener) {
        if (renderThread != null) {
            renderThread.runOnRender(onRenderFinishedListener);
        }
    }
}
