/*
 * Draws a grid whose odd rows are offset by half a tile onto an Android Canvas, and keeps a view
 * matrix that maps tile coordinates to screen pixels. Gestures (scrollBy, zoomBy, centerOn) change
 * that matrix and report its values through the callback, while draw uses a separate canvasMatrix,
 * so the image moves only after values come back through restoreState or
 * setRegionsCanvasMatrixValues. onSizeChanged should run before centering or drawing, because it
 * stores the view size and reloads the matrix from the callback's saved state. Tiles come from a
 * weakly held MapRectProvider; while it is unset or cleared, draw paints only the crosshair.
 */
package app.regionmap.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorrefen.bk.ui.game.regions.map.canvas.TileRenderer;
import com.dorrefen.regionmap.RegionMapDataParser;

import java.lang.ref.WeakReference;

import app.habitat.map.HabitatColors;
import app.support.GameSession;
import regionsmap.MapRectProvider;
import app.regionmap.render.RegionMapTiles;

public class RegionMapRenderer implements RegionMapView {
    /**
     * The callback interface for a received event on the map.
     */
    private final RegionMapCallback callback;
    /**
     * Width of the view.
     */
    private int viewWidth;
    /**
     * Height of the view.
     */
    private int viewHeight;
    /**
     * Weak, so the renderer does not keep the map data alive; getMapData yields null when unset or
     * collected.
     */
    private WeakReference<MapRectProvider> mapDataRef;
    /**
     * Paints and scratch matrices, points and rects reused on every frame so draw allocates none
     * of them.
     */
    private final Paints paints = new Paints();
    /**
     * The same array instance is handed to onMatrixChanged on every change, so a receiver that
     * keeps it sees later values overwrite it.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Gesture matrix from tile units to screen pixels; onTap and getRegionMapCenter read this one,
     * not canvasMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Matrix used for drawing; only restoreState and setRegionsCanvasMatrixValues change it.
     */
    private final Matrix canvasMatrix = new Matrix();
    /**
     * Set to 32x in onSizeChanged and combined with canvasMatrix in draw to find which tiles are
     * visible.
     */
    private final Matrix scaleMatrix = new Matrix();
    private final Paint backgroundPaint = new Paint();

    public RegionMapRenderer(final GameSession session, RegionMapCallback callback) {
        HabitatColors habitatColors;

        habitatColors = new HabitatColors(session);

        this.callback = callback;
        backgroundPaint.setColor(habitatColors.colorOwn);
        backgroundPaint.setStyle(Paint.Style.FILL);
        paints.tilePaint.setStrokeWidth(0.2f);
        paints.tilePaint.setColor(Color.BLACK);
        paints.borderPaint.setColor(Color.GRAY);
        paints.borderPaint.setAlpha(50);
        paints.gridPaint.setColor(Color.BLACK);
        paints.fillPaint.setStyle(Paint.Style.FILL);
        paints.markerTextPaint.setColor(Color.WHITE);
        paints.markerTextPaint.setTextSize(6);
        paints.markerTextPaint.setTextAlign(Paint.Align.CENTER);
        paints.markerTextPaint.setAntiAlias(true);
        paints.markerTextPaint.setSubpixelText(true);
        paints.crosshairPaint.setStrokeWidth(0);
        paints.crosshairPaint.setColor(Color.WHITE);
        paints.crosshairPaint.setAntiAlias(true);
    }

    /**
     * The X scale entry stands for the zoom; the Y entry is not checked.
     */
    private float getScale() {
        float[] m = new float[9];
        matrix.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    private void setMatrixCenteredOn(int x, int y) {
        // Read before setTranslate, which resets the whole matrix including its scale.
        float scale = getScale();

        matrix.setTranslate(-x, -y);
        matrix.postTranslate(viewWidth / 2, viewHeight / 2);

        // odd rows are shifted by half a tile
        if ((y & 1) != 0) {
            matrix.postTranslate(-0.5f, 0);
        }

        // Scaling about the view centre keeps the target tile there; for example with scale 15 the
        // odd-row half-tile shift becomes 7.5 pixels on screen.
        matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
    }

    /**
     * A null tile draws nothing; region type 0 gets edge lines, non-zero walls a filled shape in
     * the translucent gray border paint, and anything else a square in the item's relationship
     * colour.
     */
    private void drawTile(final Canvas canvas, RegionMapTiles.ScreenItem screenItem) {
        RegionMapDataParser.Tile tile = screenItem.getTile();
        if (tile != null) {
            if (tile.getRegionType() == 0) {
                TileRenderer.drawEdgeLines(canvas, paints.tilePaint, tile,
                        screenItem.getX(), screenItem.getY());
            } else if (tile.getRegionWalls() != 0) {
                TileRenderer.fillTileShape(canvas, paints.borderPaint, tile,
                        screenItem.getX(), screenItem.getY());
            } else {
                TileRenderer.drawSquare(canvas, paints.defaultTilePaint,
                        screenItem.getRelationshipColor(), screenItem.getX(), screenItem.getY());
            }
        }
    }

    private void drawRegions(final Canvas canvas, Rect viewRect) {
        final MapRectProvider mapData = getMapData();
        if (mapData == null) {
            return;
        }
        final RegionMapTiles regionMapTiles;

        final Rect fillRect = paints.fillRect;
        // viewRect is in tile units; times 64 converts it to drawing units, and the extra 64
        // covers the partly visible last column and row, e.g. (2,3,5,6) becomes (128,192,384,448).
        fillRect.set(viewRect.left * 64, viewRect.top * 64,
                viewRect.right * 64 + 64, viewRect.bottom * 64 + 64);

        canvas.drawRect(fillRect, backgroundPaint);

        // The background is already painted, so a null result leaves a plain filled area.
        regionMapTiles = mapData.getRectTarget(viewRect);
        if (regionMapTiles == null) {
            return;
        }

        // Each hidden tile may carry several screen items, drawn in list order, so later items
        // paint over earlier ones.
        for (RegionMapTiles.Tile drawTile : regionMapTiles.getHiddenTiles()) {
            for (RegionMapTiles.ScreenItem screenItem : drawTile.getScreenItems()) {
                drawTile(canvas, screenItem);
            }
        }

        // Labels are drawn once, after all hidden tiles.
        for (RegionMapTiles.TileLabel tile : regionMapTiles.getVisibleTiles()) {
            // Dot and label are placed at the tile coordinates plus 0.5 in each axis.
            TileRenderer.drawDot(canvas, paints.gridPaint, tile.getX() + 0.5f, tile.getY() + 0.5f);
            TileRenderer.drawLabel(canvas, paints.markerTextPaint, tile.getTitle(),
                    tile.getAllianceName(),
                    tile.getX() + 0.5f, tile.getY() + 0.5f);
        }
    }

    /**
     * The local matrix shadows the field, hence the explicit this.matrix; taps are mapped with the
     * gesture matrix, so they follow the latest scroll and zoom even before canvasMatrix is
     * updated.
     */
    public void onTap(float x, float y) {
        // Convert the screen point to map coordinates.
        Matrix matrix = new Matrix();
        this.matrix.invert(matrix);
        final float[] src = new float[2],
                dst = new float[2];
        src[0] = x;
        src[1] = y;

        matrix.mapPoints(dst, src);
        // The row is truncated first, then odd rows take off half a tile before truncating x: dst
        // (4.3, 7.9) gives row 7, odd, so x is (int) 3.8 = 3.
        final int yTile = (int) dst[1],
                xTile = (int) (dst[0] + (yTile & 1) * (-0.5f));
        callback.onTileClicked(xTile, yTile);
    }

    /**
     * Moves by screen pixels after scaling; only the callback learns of it, since canvasMatrix is
     * left alone.
     */
    public void scrollBy(float dx, float dy) {
        matrix.postTranslate(-dx, -dy);
        matrix.getValues(matrixValues);
        callback.onMatrixChanged(matrixValues);
    }

    /**
     * A zoom that would leave [10, 20] is dropped entirely rather than clamped: at scale 18, a
     * factor of 1.2 gives 21.6, so nothing changes and no callback fires.
     */
    public void zoomBy(float scale, float xCenter, float yCenter) {
        float currentScale = getScale();
        currentScale = currentScale * scale;

        if (currentScale > 20 || currentScale < 10) {
            // keep the scale between 10 and 20
            return;
        }

        // send zoom info to the caller
        matrix.postScale(scale, scale, xCenter, yCenter);
        matrix.getValues(matrixValues);
        this.callback.onMatrixChanged(matrixValues);
    }

    @Override
    public void centerOn(float x, float y) {
        // Coordinates are truncated to whole tiles before centering.
        setMatrixCenteredOn((int) x, (int) y);

        matrix.getValues(matrixValues);
        this.callback.onMatrixChanged(matrixValues);
    }

    /**
     * getViewState must return a non-null state whose matrix values have at least nine entries,
     * since restoreState reads them directly.
     */
    public void onSizeChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        scaleMatrix.setScale(32f, 32f);
        restoreState(this.callback.getViewState());
    }

    @Override
    public float[] getRegionMapCenter() {
        // Maps the screen centre back to tile units with the same odd-row correction as onTap, but
        // keeps the fractional result instead of truncating it.
        final Matrix m = new Matrix(matrix);
        Matrix inverse = new Matrix();
        final float[] src = new float[]{viewWidth / 2f, viewHeight / 2f}, dst = new float[2];
        m.invert(inverse);
        inverse.mapPoints(dst, src);
        dst[0] -= ((int) dst[1] & 1) * 0.5f;
        return dst;
    }

    /**
     * The visible tile range comes from inverting canvasMatrix times the 32x scale: with an
     * identity canvasMatrix on an 800x600 view, the corners map to (0,0) and (25,18.75), giving
     * the rect (0,0,25,19).
     */
    public void draw(Canvas canvas) {
        final Matrix combinedMatrix = paints.combinedMatrix;
        combinedMatrix.reset();
        combinedMatrix.set(canvasMatrix);
        combinedMatrix.preConcat(scaleMatrix);

        final Matrix inverse = paints.inverseMatrix;
        inverse.reset();
        // inverse was reset first, so if combinedMatrix cannot be inverted it stays identity
        // rather than keeping last frame's values.
        combinedMatrix.invert(inverse);
        final float[] srcMin = paints.srcMin,
                srcMax = paints.srcMax,
                dstMin = paints.dstMin,
                dstMax = paints.dstMax;
        // Get the min point and the max point of the view and convert
        // to the right units
        srcMin[0] = 0;
        srcMin[1] = 0;
        srcMax[0] = viewWidth;
        srcMax[1] = viewHeight;

        dstMin[0] = 0;
        dstMin[1] = 0;
        dstMax[0] = 0;
        dstMax[1] = 0;

        inverse.mapPoints(dstMin, srcMin);
        inverse.mapPoints(dstMax, srcMax);
        // The outer save undoes canvasMatrix and the inner one the half scale; both are restored
        // before the crosshair so it is drawn in plain screen pixels.
        canvas.save();

        canvas.concat(canvasMatrix);
        canvas.save();
        canvas.scale(.5f, .5f);

        final Rect drawSquare = paints.dstRect;
        drawSquare.left = (int) dstMin[0];
        drawSquare.right = Math.round(dstMax[0]);
        drawSquare.top = (int) dstMin[1];
        drawSquare.bottom = Math.round(dstMax[1]);
        drawRegions(canvas, drawSquare);
        canvas.restore();
        canvas.restore();

        // draw a crosshair at the center of the view
        float x = viewWidth / 2.0f + 6.25f - 2,
                y = viewHeight / 2.0f + 6.25f - 2;
        canvas.drawLine(x - 25, y, x + 25, y, paints.crosshairPaint);
        canvas.drawLine(x, y - 25, x, y + 25, paints.crosshairPaint);
    }

    /**
     * Loads the stored matrix, re-centers on the saved point when it has at least two entries
     * while keeping the stored zoom, and then copies the result into canvasMatrix so drawing and
     * tap mapping agree at once.
     */
    public void restoreState(RegionMapCallback.RegionMapState state) {
        matrix.setValues(state.getMatrixValues());
        float[] pos = state.getCenterPoint();
        if (pos != null && pos.length > 1) {
            setMatrixCenteredOn((int) pos[0], (int) pos[1]);
        }
        canvasMatrix.set(matrix);
    }

    private MapRectProvider getMapData() {
        return mapDataRef == null ? null : mapDataRef.get();
    }

    public void setMapDataRef(WeakReference<MapRectProvider> mapDataRef) {
        this.mapDataRef = mapDataRef;
    }


    /**
     * Always false: no animation state is kept.
     */
    public boolean isAnimating() {
        return false;
    }

    /**
     * The render thread that owns this renderer requests the frames (RegionsMapRenderThread.redraw);
     * each draw reads the current tiles, so nothing is cached here that needs dropping.
     */
    @Override
    public void redraw() {
    }

    /**
     * Changes only what draw uses; values sent through onMatrixChanged reach the screen only when
     * passed back here or via restoreState.
     */
    @Override
    public void setRegionsCanvasMatrixValues(float[] matrixValues) {
        this.canvasMatrix.setValues(matrixValues);
    }

    /**
     * One instance per renderer; its scratch fields are overwritten by each draw call.
     */
    private static final class Paints {
        final Matrix combinedMatrix = new Matrix();
        final Matrix inverseMatrix = new Matrix();
        final Paint tilePaint = new Paint();
        final Paint borderPaint = new Paint();
        final Paint defaultTilePaint = new Paint();
        final Paint gridPaint = new Paint();
        final Paint markerTextPaint = new Paint();
        final Paint fillPaint = new Paint();
        final Paint crosshairPaint = new Paint();
        final float[] srcMin = new float[2],
                srcMax = new float[2],
                dstMin = new float[2],
                dstMax = new float[2];
        final Rect dstRect = new Rect();
        final Rect fillRect = new Rect();
    }
}
