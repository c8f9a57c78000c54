/*
 * Renders the political map onto an Android Canvas from 64-by-64-cell chunks fetched through a
 * weakly held TileAccess, with odd rows shifted half a cell. Each onDraw inverts baseMatrix
 * combined with gridMatrix to find the visible chunk indices. It fills each chunk and draws one
 * shape per habitat in its palette colour. When painting, diplomacy and the overlay are all on, it
 * also spreads those colours into empty neighbouring cells to paint territory. Gestures edit
 * matrix and push its values to CanvasState, while drawing uses baseMatrix, which changes only
 * through applyMapState or setPoliticalCanvasMatrixValues. A hexagonal scale ruler around the
 * selected point, a crosshair near the view centre, the legend and an optional FPS badge are drawn
 * on top.
 */
package app.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import app.callback2.Action;
import app.errors.BooleanUtils;
import app.habitat.map.HabitatColors;
import app.habitat.map.HabitatInfo;
import app.habitat.map.TileChunk;
import app.map2.CanvasState;
import app.map2.PoliticalCanvas;
import app.map2.TileAccess;
import app.support.DebugFlags;
import app.support.GameSession;
import app.support.StringKeys;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.regions.map.canvas.LegendMapDelegate;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import com.dorrefen.bk.util.collections.LruIntCache;

import habitat.state.HighlightedHabitats;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class PoliticalMapRenderer implements PoliticalCanvas {
    private final GameSession session;
    private final CanvasState controller;
    private final Action callback;
    private final PreferenceStore diplomacyChecker;
    /**
     * One of the three switches drawVisibleTiles needs before territory is painted.
     */
    private final boolean paintingEnabled;
    private final HabitatColors colorPalette;
    private final Player2 player;
    private final HighlightedHabitats playerFilter;
    private final LegendMapDelegate legend;
    private final DrawBuffers buffers = new DrawBuffers();
    private final float[] matrixValues = new float[9];
    /**
     * Working transform changed by zoomAt, panBy and scrollPolitical and rebuilt by applyMapState;
     * onDraw does not read it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Transform onDraw applies to the canvas: a snapshot of matrix taken at the end of
     * applyMapState, or values set directly by the controller.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Scaled by 32 in onSizeChanged so that, combined with baseMatrix, one unit maps to one chunk
     * drawn at half scale.
     */
    private final Matrix gridMatrix = new Matrix();
    private final Paint gridPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Path path = new Path();
    private int height;
    private int width;
    /**
     * Null until setSelectedPoint runs; while null no marker or ruler is drawn.
     */
    private float[] selectedPoint;
    private double scale;
    private boolean showOverlay = false;
    private WeakReference<TileAccess> canvasRef;
    private boolean diplomacyEnabled = false;
    /**
     * Zero is replaced by 100 in applyMapState but passed through as is by setHabitatPoints.
     */
    private int habitatPoints;
    private MapDrawer.FpsCounter fpsCounter;

    PoliticalMapRenderer(GameSession session, CanvasState controller, Action callback) {
        this.session = session;
        this.controller = controller;
        this.callback = callback;
        diplomacyChecker = ResourceManager.getInstance().getDefaultPreferences();
        paintingEnabled = GameSession2.getInstance().getDefaultValues().featureMapPainting;
        colorPalette = new HabitatColors(session);
        // Null when the session is not connected; it is handed to colorFor as is.
        player = session.session.isConnected() ? session.session.getPlayer() : null;
        playerFilter = new HighlightedHabitats(session.session);
        legend = new LegendMapDelegate(session);
        // Width 0 makes Android draw hairlines one pixel wide whatever the canvas scale, so the
        // ruler and crosshair stay thin when zoomed.
        gridPaint.setStrokeWidth(0.0F);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(0.2F);
        borderPaint.setColor(colorPalette.colorAlly);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Size is in map units because labels are drawn under baseMatrix, so they grow with zoom.
        labelPaint.setTextSize(2.0F);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        fillPaint.setColor(colorPalette.colorOwn);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Gives an empty cell the value of a horizontal neighbour and stores it back into grid. It
     * takes the left neighbour when both exist and the right one is non-zero, otherwise the right
     * one, otherwise 0. Example: at x 10 with grid[9] 7 and grid[11] 5 it takes 7; at x 0 it
     * copies grid[1]; at x 63 it gets 0. Because drawTileBorders walks x upward, the left
     * neighbour has already been filled.
     */
    private int fillCellFromNeighbor(int x, int y, int[][] grid) {
        int xLeft = x - 1;
        int xRight = x + 1;
        boolean hasRightPixel = isInRange(xRight) && grid[xRight][y] != 0;
        int neighbor;
        if (isInRange(xLeft) && hasRightPixel) {
            neighbor = grid[xLeft][y];
        } else if (isInRange(xRight)) {
            neighbor = grid[xRight][y];
        } else {
            neighbor = 0;
        }
        grid[x][y] = neighbor;
        return neighbor;
    }

    /**
     * Calls hasTile for the chunk without using its result; it is reached only when a chunk
     * reports cached but returns no data.
     */
    private void onTileSelected(int x, int y) {
        TileAccess canvas = getCanvas();
        if (canvas != null) {
            canvas.hasTile(x, y);
        }
    }

    /**
     * viewRect holds chunk indices and both bounds are inclusive, so partly visible chunks at the
     * edges are drawn too.
     */
    private void drawVisibleTiles(Canvas canvas, Rect viewRect) {
        TileAccess tileCanvas = getCanvas();
        if (tileCanvas != null) {
            for (int tileY = viewRect.top; tileY <= viewRect.bottom; ++tileY) {
                for (int tileX = viewRect.left; tileX <= viewRect.right; ++tileX) {
                    TileChunk tile = tileCanvas.getCachedTile(tileX, tileY);
                    boolean missed = tile == null && tileCanvas.isTileCached(tileX, tileY);
                    if (missed) {
                        onTileSelected(tileX, tileY);
                        callback.call();
                    }

                    // Also passed to drawTile as updateCache, so habitat colours are written into
                    // the chunk grid before drawTileBorders spreads them.
                    boolean drawBorders = paintingEnabled && showOverlay && diplomacyEnabled;
                    drawTile(canvas, tileX, tileY, tile, drawBorders);
                    if (drawBorders) {
                        drawTileBorders(canvas, tileX, tileY, tile);
                    }
                }
            }
        }
    }

    /**
     * Counts frames until more than a second has passed since the last sample, then publishes the
     * count as lastFps and restarts; the frame that triggers the sample is not counted.
     */
    private void updateFps() {
        if (DebugFlags.fpsEnabled) {
            if (fpsCounter == null) {
                fpsCounter = new MapDrawer.FpsCounter();
            }

            if (SystemClock.uptimeMillis() - fpsCounter.lastSampleTime > TimeUnit.SECONDS.toMillis(1)) {
                fpsCounter.lastSampleTime = SystemClock.uptimeMillis();
                fpsCounter.lastFps = fpsCounter.frameCount;
                fpsCounter.frameCount = 0;
            } else {
                ++fpsCounter.frameCount;
            }
        }

    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0];
    }

    /**
     * Draws one hexagon per ring around point, for i from 1 to level: inner rings have radius 10·i
     * and the last one uses baseValue. Example: level 3 with baseValue 27 gives rings 10, 20 and
     * 27. Each hexagon has pointed left and right vertices at ±size and flat top and bottom edges
     * reaching size/2 either side, and its label is drawn just outside each of its six vertices.
     */
    private void drawScaleRuler(Canvas canvas, float[] point) {
        float cx = point[0];
        float cy = point[1];

        for (long i = 1L; i <= buffers.getLevel(); ++i) {
            float size;
            if (i < buffers.getLevel()) {
                size = (float) (10L * i);
            } else {
                size = (float) buffers.getBaseValue();
            }

            float left = cx - size;
            float vtop = cy - size;
            float right = cx + size;
            float bottom = cy + size;
            float half = size / 2.0F;
            float hleft = cx - half;
            float hright = cx + half;
            // Six segments, each stored as its two endpoints because drawLines draws separate
            // pairs, which is why every vertex appears twice.
            float[] linePts = buffers.lineBuffer;
            linePts[0] = hright;
            linePts[1] = vtop;
            linePts[2] = right;
            linePts[3] = cy;
            linePts[4] = right;
            linePts[5] = cy;
            linePts[6] = hright;
            linePts[7] = bottom;
            linePts[8] = hright;
            linePts[9] = bottom;
            linePts[10] = hleft;
            linePts[11] = bottom;
            linePts[12] = hleft;
            linePts[13] = bottom;
            linePts[14] = left;
            linePts[15] = cy;
            linePts[16] = left;
            linePts[17] = cy;
            linePts[18] = hleft;
            linePts[19] = vtop;
            linePts[20] = hleft;
            linePts[21] = vtop;
            linePts[22] = hright;
            linePts[23] = vtop;
            canvas.drawLines(linePts, 0, linePts.length, gridPaint);
            String label = getLabel((int) size);
            float rightLabelX = hright + 1.2F;
            float topLabelY = vtop - 2.4F + 1.0F;
            canvas.drawText(label, rightLabelX, topLabelY, labelPaint);
            float midLabelY = 0.6666667F + cy;
            canvas.drawText(label, right + 2.4F, midLabelY, labelPaint);
            float bottomLabelY = bottom + 2.4F + 1.0F;
            canvas.drawText(label, rightLabelX, bottomLabelY, labelPaint);
            float leftLabelX = hleft - 1.2F;
            canvas.drawText(label, leftLabelX, bottomLabelY, labelPaint);
            canvas.drawText(label, left - 2.4F, midLabelY, labelPaint);
            canvas.drawText(label, leftLabelX, topLabelY, labelPaint);
        }

    }

    /**
     * baseValue is showPoints divided by scale, or 100 when scale is not positive; level is
     * baseValue over 10 rounded half up. Example: 100 points at scale 4 give 25, and 25 % 10 = 5
     * rounds up to level 3.
     */
    private void updateZoomLevel(int showPoints) {
        DrawBuffers buf = buffers;
        buf.setBaseValue(scale > 0.0D ? (long) ((double) showPoints / scale) : 100L);
        boolean round = buf.getBaseValue() % 10L >= 5L;
        long level = buf.getBaseValue() / 10L + BooleanUtils.toInt(round);
        buf.setLevel(level);
    }

    /**
     * Formatted labels are kept in a 256-entry LRU cache keyed by ring size, so the string lookup
     * runs only on a miss.
     */
    private String getLabel(int id) {
        String label = (String) buffers.labelCache.get(id);
        if (label == null) {
            label = ResourceManager.getInstance().getStringWithArgs(StringKeys.rulerLabel, id);
            buffers.labelCache.put(id, label);
        }

        return label;
    }

    /**
     * Fills the unit square whose lower-right corner is (worldX, worldY); colours for which the
     * palette returns no Paint are not drawn.
     */
    private void drawCellRect(Canvas canvas, int color, int worldX, int worldY) {
        Paint paint = colorPalette.getPaint(color);
        if (paint != null) {
            Rect r = buffers.scratchRect;
            r.set(worldX - 1, worldY - 1, worldX, worldY);
            canvas.drawRect(r, paint);
        }

    }

    /**
     * Keeps the current zoom, moves (x, y) to the view centre and scales around that centre, so
     * recentring leaves zoom unchanged; width and height must already be set by onSizeChanged.
     * Example: an 800×600 view and (10, 5) translate by (390, 295), then by -0.5 for the odd row,
     * then scale by s about (400, 300).
     */
    private void centerMatrix(int x, int y) {
        float scale = getScale();
        matrix.setTranslate((float) (-x), (float) (-y));
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        matrix.postTranslate(halfWidth, halfHeight);
        // odd rows are shifted by half a cell
        if ((y & 1) != 0) {
            matrix.postTranslate(-0.5F, 0.0F);
        }

        matrix.postScale(scale, scale, halfWidth, halfHeight);
    }

    /**
     * Has two modes. For a valid chunk it grows each habitat's colour ring by ring up to radius 3,
     * claiming only grid cells still 0. Radius is the outer loop, so every habitat finishes one
     * ring before any starts the next, and earlier habitats win contested cells. It then
     * invalidates the chunk, so later frames take the second branch and redraw every cell straight
     * from the stored grid.
     */
    private void drawTileBorders(Canvas canvas, int tileX, int tileY, TileChunk tile) {
        int offsetX = tileX * 64;
        int offsetY = tileY * 64;
        if (tile != null && tile.isValid()) {
            int[][] cache = tile.getGrid();

            for (int radius = 1; radius <= 3; ++radius) {
                for (HabitatInfo info : tile.getInfos()) {
                    // Null sets and -1 ids mean no highlight or selection affects the territory
                    // colour.
                    int color = colorPalette.colorFor(player, null, info, null, -1, -1, -1);
                    // Habitat cell inside the chunk: x is twice level % 32 plus the low bit of
                    // color, and y is twice color % 32. Example: level 5 and color 3 give cell
                    // (11, 6) before the chunk offset.
                    int cx = 2 * (info.level % 32) + (info.color & 1) + offsetX;
                    int cy = 2 * (info.color % 32) + offsetY;

                    // cells outside this chunk get a sentinel so they are never painted
                    for (int ix = -radius; ix <= radius; ++ix) {
                        int hx = cx + ix;
                        int vtop = cy - radius;
                        int vbottom = cy + radius;
                        int topCacheX = hx - offsetX;
                        int topCacheY = vtop - offsetY;
                        int bottomCacheY = vbottom - offsetY;
                        int top = isInRange(topCacheX) && isInRange(topCacheY) ? cache[topCacheX][topCacheY] : -22222222;
                        int bottom = isInRange(topCacheX) && isInRange(bottomCacheY) ? cache[topCacheX][bottomCacheY] : -22222222;
                        if (top == 0) {
                            drawCellRect(canvas, color, hx, vtop);
                            cache[topCacheX][topCacheY] = color;
                        }

                        if (bottom == 0) {
                            drawCellRect(canvas, color, hx, vbottom);
                            cache[topCacheX][bottomCacheY] = color;
                        }
                    }

                    // Side columns skip the corner rows already covered above and below, so radius
                    // 1 visits exactly 8 cells.
                    for (int iy = -radius + 1; iy <= radius - 1; ++iy) {
                        int left = cx - radius;
                        int right = cx + radius;
                        int hyy = cy + iy;
                        int leftCacheX = left - offsetX;
                        int rightCacheX = right - offsetX;
                        int cacheY = hyy - offsetY;
                        int leftCell = isInRange(leftCacheX) && isInRange(cacheY) ? cache[leftCacheX][cacheY] : -22222222;
                        int rightCell = isInRange(rightCacheX) && isInRange(cacheY) ? cache[rightCacheX][cacheY] : -22222222;
                        if (leftCell == 0) {
                            drawCellRect(canvas, color, left, hyy);
                            cache[leftCacheX][cacheY] = color;
                        }

                        if (rightCell == 0) {
                            drawCellRect(canvas, color, right, hyy);
                            cache[rightCacheX][cacheY] = color;
                        }
                    }
                }
            }

            // Marks the spread as done, so it runs once per chunk validity rather than every
            // frame.
            tile.invalidate();
        } else if (tile != null) {
            int[][] cache = tile.getGrid();

            for (int x = 0; x < 64; ++x) {
                for (int y = 0; y < 64; ++y) {
                    int color = cache[x][y];
                    if (color == 0) {
                        color = fillCellFromNeighbor(x, y, cache);
                    }

                    drawCellRect(canvas, color, offsetX + x, offsetY + y);
                }
            }
        }

    }

    /**
     * Fills the whole chunk with the own-habitat colour, then draws one shape per habitat at its
     * cell. When updateCache is set, each habitat's colour is stored in the chunk grid at its
     * local cell before the chunk offset is added.
     */
    private void drawTile(Canvas canvas, int tileX, int tileY, TileChunk tile, boolean updateCache) {
        int offsetX = tileX * 64;
        int offsetY = tileY * 64;
        Rect tileRect = buffers.tileRect;
        tileRect.set(offsetX, offsetY, offsetX + 64, offsetY + 64);
        canvas.drawRect(tileRect, fillPaint);
        if (tile != null) {
            int[][] cache = null;
            if (updateCache) {
                cache = tile.getGrid();
            }

            Paint paint = buffers.paint;
            Set habitatIds = playerFilter.getHighlightedHabitatIds();
            Set alliances = playerFilter.getHighlightedAllianceIds();
            int playerId = controller.getPlayerIndex();
            int selectedId = controller.getSelectedId();

            for (HabitatInfo tuple : tile.getInfos()) {
                int color = colorPalette.colorFor(player, habitatIds, tuple, alliances, playerId, selectedId, -1);
                paint.setColor(color);
                int cx = 2 * (tuple.level % 32) + (tuple.color & 1);
                int cy = 2 * (tuple.color % 32);
                if (cache != null) {
                    cache[cx][cy] = color;
                }

                cx += offsetX;
                cy += offsetY;
                // The habitat's count field selects the shape; unknown ids fall back to CASTLE.
                PublicHabitat.Type.PublicType type = PublicHabitat.Type.PublicType.fromId(tuple.count);
                if (type == null) {
                    type = PublicHabitat.Type.PublicType.CASTLE;
                }

                path.reset();
                type.res.addToPath(path, (float) cx - 0.5F, (float) cy - 0.5F);
                canvas.drawPath(path, paint);
            }
        }

    }

    /**
     * Draws in screen space at (100, 100), after onDraw has restored all map transforms; the
     * rounded box reaches 10 px around the text, whose baseline sits at the origin.
     */
    private void drawFps(Canvas canvas) {
        if (DebugFlags.fpsEnabled) {
            if (fpsCounter == null) {
                fpsCounter = new MapDrawer.FpsCounter();
            }

            MapDrawer.FpsCounter c = fpsCounter;
            RectF r = c.fpsRect;
            Paint b = c.backgroundPaint;
            String s = "FPS: " + fpsCounter.lastFps;
            Paint t = fpsCounter.fpsPaint;
            t.setColor(Color.WHITE);
            t.setTextSize(36.0F);
            r.left = -10.0F;
            r.top = -46.0F;
            r.right = t.measureText(s) + 10.0F;
            r.bottom = 10.0F;
            b.setColor(Color.DKGRAY);
            canvas.save();
            canvas.translate(100.0F, 100.0F);
            canvas.drawRoundRect(r, 5.0F, 5.0F, b);
            canvas.drawText(s, 0.0F, 0.0F, t);
            canvas.restore();
        }

    }

    private boolean isInRange(int x) {
        return x >= 0 && x < 64;
    }

    public void reset() {
    }

    protected long getFrameDelay() {
        return 50L;
    }

    public boolean isAnimating() {
        return false;
    }

    @Override
    public void setPoliticalVisible(boolean status) {
        showOverlay = status;
    }

    void setCanvas(WeakReference<TileAccess> canvas) {
        canvasRef = canvas;
    }

    /**
     * The gesture is dropped unless the resulting x scale stays within 10 to 20. Example: at scale
     * 18 a factor of 1.2 would give 21.6, so nothing changes. Only matrix and the controller are
     * updated here.
     */
    public void zoomAt(float zf, float zx, float zy) {
        float scale = getScale();
        scale *= zf;
        if (!(scale > 20.0F) && !(scale < 10.0F)) {
            matrix.postScale(zf, zf, zx, zy);
            matrix.getValues(matrixValues);
            controller.setPoliticalCanvasValues(matrixValues);
        }
    }

    public void panBy(float dx, float dy) {
        matrix.postTranslate(-dx, -dy);
        matrix.getValues(matrixValues);
        controller.setPoliticalCanvasValues(matrixValues);
    }

    public void onDraw(Canvas canvas) {
        updateFps();

        DrawBuffers b = buffers;
        Matrix m = b.matrix;
        m.reset();
        m.set(baseMatrix);
        m.preConcat(gridMatrix);
        Matrix im = b.inverse;
        im.reset();
        m.invert(im);

        // Maps the view's top-left and bottom-right corners through the inverse into chunk
        // indices; left and top are truncated while right and bottom are rounded.
        float[] src = b.srcPoint;
        src[0] = 0.0F;
        src[1] = 0.0F;
        float[] dst = b.dstPoint;
        dst[0] = (float) width;
        dst[1] = (float) height;
        float[] smapped = b.srcMapped;
        smapped[0] = 0.0F;
        smapped[1] = 0.0F;
        float[] dmapped = b.dstMapped;
        dmapped[0] = 0.0F;
        dmapped[1] = 0.0F;
        im.mapPoints(smapped, src);
        im.mapPoints(dmapped, dst);
        canvas.save();
        canvas.concat(baseMatrix);
        canvas.save();
        // Chunks are laid out 64 units apart but drawn at half size, matching gridMatrix's factor
        // of 32.
        canvas.scale(0.5F, 0.5F);
        Rect viewRect = b.viewRect;
        viewRect.left = (int) smapped[0];
        viewRect.right = Math.round(dmapped[0]);
        viewRect.top = (int) smapped[1];
        viewRect.bottom = Math.round(dmapped[1]);
        drawVisibleTiles(canvas, viewRect);
        canvas.restore();
        // Drawn after the half-scale restore, so the marker and ruler use baseMatrix units
        // directly.
        if (selectedPoint != null) {
            canvas.drawCircle(selectedPoint[0] - 0.5F, selectedPoint[1] - 0.5F, 0.75F, borderPaint);
            drawScaleRuler(canvas, selectedPoint);
        }

        canvas.restore();
        // The crosshair is in screen pixels, reaching 25 px each way from a point 6 px up and left
        // of the view centre.
        float cx = width / 2.0F - 6.25F + 0.25F;
        float cy = height / 2.0F - 6.25F + 0.25F;
        canvas.drawLine(cx - 25.0F, cy, cx + 25.0F, cy, gridPaint);
        canvas.drawLine(cx, cy - 25.0F, cx, cy + 25.0F, gridPaint);

        legend.draw(canvas);
        drawFps(canvas);
    }

    /**
     * Maps the screen centre back through matrix, then removes the half-cell shift of odd rows so
     * the result is a cell position. Example: a mapped y of 7.3 is row 7, so 0.5 is subtracted
     * from x.
     */
    @Override
    public float[] getPoliticalMapCenter() {
        Matrix matrix = new Matrix(this.matrix);
        Matrix inverse = new Matrix();
        float[] center = new float[]{(float) this.width / 2.0F, (float) this.height / 2.0F};
        float[] map = new float[]{0.0F, 0.0F};
        matrix.invert(inverse);
        inverse.mapPoints(map, center);
        if ((int) map[1] % 2 == 0) {
            map[0] -= 0.0F;
        } else {
            map[0] -= 0.5F;
        }

        return map;
    }

    /**
     * Must run before centring or drawing, since centerMatrix and onDraw read width and height; it
     * then reapplies the stored map state.
     */
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        gridMatrix.setScale(32.0F, 32.0F);
        applyMapState(controller.getCanvasState());
    }

    void refreshDiplomacy() {
        if (diplomacyChecker != null) {
            GameOption option = GameOption.POLITICAL_MAP_DIPLOMACY;
            diplomacyEnabled = diplomacyChecker.getBoolean(option.getPreferencesKey(), option.isDefaultEnabled());
        }

    }

    /**
     * Converts a screen point to a cell: the row is the truncated y, and odd rows shift x back by
     * half a cell before truncating. Example: a mapped point (10.3, 7.8) is row 7, which is odd,
     * so x becomes 9.8 and then 9. A tap inside the legend clears the canvas instead.
     */
    public void onTap(float screenX, float screenY) {
        Matrix matrix = new Matrix();
        this.matrix.invert(matrix);
        float[] p = new float[]{screenX, screenY};
        float[] mapped = new float[]{0.0F, 0.0F};
        matrix.mapPoints(mapped, p);
        int worldY = (int) mapped[1];
        float dx = (float) (worldY & 1) * -0.5F;
        int worldX = (int) (mapped[0] + dx);
        if (legend.containsPoint((int) screenX, (int) screenY)) {
            controller.clearCanvas();
        } else {
            controller.setCanvasSize(worldX, worldY);
        }

    }

    /**
     * Order matters: matrix is set from the stored values first because centerMatrix keeps that
     * matrix's scale, and baseMatrix is copied only at the end so drawing uses the recentred
     * result.
     */
    public void applyMapState(CanvasState.CanvasMatrixHolder map) {
        scale = map.getZoomScale();
        int points = habitatPoints;
        if (points == 0) {
            points = 100;
        }

        updateZoomLevel(points);
        matrix.setValues(map.getPoliticalMatrix());
        float[] scroll = map.getScrollMatrix();
        if (scroll != null && scroll.length > 1) {
            centerMatrix((int) scroll[0], (int) scroll[1]);
        }

        float[] ghost = map.getGhostMatrix();
        if (ghost != null && ghost.length > 1) {
            setSelectedPoint((float) ((int) ghost[0]), (float) ((int) ghost[1]));
        }

        baseMatrix.set(matrix);
    }

    /**
     * Unlike applyMapState, this uses 0 as is, giving baseValue 0 and level 0, so no ruler rings
     * are drawn.
     */
    public void setHabitatPoints(int points) {
        habitatPoints = points;
        updateZoomLevel(habitatPoints);
    }

    /**
     * Odd rows add half a cell in x, and both axes add a quarter. Example: (4, 3) becomes (4.75,
     * 3.25); onDraw subtracts 0.5 from each when drawing the marker.
     */
    public void setSelectedPoint(float selX, float selY) {
        int intSelY = (int) selY;
        selectedPoint = new float[]{selX + (float) (intSelY & 1) * 0.5F + 0.25F, selY + 0.25F};
    }

    @Override
    public void scrollPolitical(float x, float y) {
        centerMatrix((int) x, (int) y);
        matrix.getValues(matrixValues);
        controller.setPoliticalCanvasValues(matrixValues);
    }

    private TileAccess getCanvas() {
        return canvasRef == null ? null : canvasRef.get();
    }

    /**
     * Replaces only the drawing transform; matrix, which gestures edit, is left unchanged.
     */
    @Override
    public void setPoliticalCanvasMatrixValues(float[] matrixValues) {
        baseMatrix.setValues(matrixValues);
    }

    public void refreshPolitical() {
        refreshDiplomacy();
    }

    /**
     * Scratch objects reused every frame instead of being allocated in onDraw, plus the ruler's
     * level and baseValue set by updateZoomLevel.
     */
    private static final class DrawBuffers {
        final Paint paint = new Paint();
        final Matrix matrix = new Matrix();
        final Matrix inverse = new Matrix();
        final float[] srcPoint = new float[2];
        final float[] dstPoint = new float[2];
        final float[] srcMapped = new float[2];
        final float[] dstMapped = new float[2];
        final float[] lineBuffer = new float[24];
        final LruIntCache labelCache = new LruIntCache(256);
        final Rect viewRect = new Rect();
        final Rect tileRect = new Rect();
        final Rect scratchRect = new Rect();
        private long level;
        private long baseValue;

        DrawBuffers() {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(15.0F);
        }

        long getLevel() {
            return level;
        }

        long getBaseValue() {
            return baseValue;
        }

        void setLevel(long level) {
            this.level = level;
        }

        void setBaseValue(long baseValue) {
            this.baseValue = baseValue;
        }
    }
}
