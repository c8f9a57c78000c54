/*
 * Draws a region map onto an Android Canvas and turns taps and gestures into map coordinates and
 * matrix updates. Calls to setSize run restoreState, which loads the saved transform from the view
 * callbacks into canvasMatrix and politicalMatrix. The draw method inverts politicalMatrix
 * combined with a 32x scale to find the visible area, paints tiles, habitat icons and optional
 * diplomacy colors from the weakly held MapRectProvider, then adds the highlight ring, scale
 * legend, a fixed crosshair and the legend. Zoom, pan and centering calls change canvasMatrix and
 * send its nine values back through callbacks.setMatrix. Odd rows sit half a cell to the right, so
 * several screen-to-map conversions add or remove that half-cell shift.
 */
package app.regionmap.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.SparseArray;

import app.errors.BooleanUtils;
import app.habitat.map.HabitatColors;
import app.habitat.map.HabitatInfo;
import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.regions.map.canvas.LegendMapDelegate;
import com.dorrefen.bk.ui.game.regions.map.canvas.TileRenderer;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import com.dorrefen.bk.util.collections.LruIntCache;
import com.dorrefen.regionmap.RegionMapDataParser;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import regionsmap.MapRectProvider;
import regionsmap.RegionMapDataManager;

public class RegionMapRenderer implements PoliticalMapScreen {
    /**
     * View that receives matrix updates and taps, and that supplies the saved transforms read in
     * restoreState.
     */
    private final PoliticalMapView callbacks;
    private final DefaultValues defaults;
    private final PreferenceStore settings;
    /**
     * Server feature flag read once at construction; diplomacy painting also needs
     * politicalOverlayOn and diplomacyOverlayOn to be true.
     */
    private final boolean paintRegions;
    private final RenderState renderState = new RenderState();
    /**
     * Reused buffer for the nine matrix values sent to callbacks.setMatrix, so gestures don't
     * allocate a new array.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Gesture-driven transform; onZoom keeps its X scale between 10 and 20.
     */
    private final Matrix canvasMatrix = new Matrix();
    /**
     * Transform applied to the canvas in draw; it is set from outside through
     * setPoliticalCanvasMatrixValues or copied from canvasMatrix at the end of restoreState.
     */
    private final Matrix politicalMatrix = new Matrix();
    /**
     * Fixed 32x scale set in setSize; draw prepends it only to compute the visible area, not to
     * draw.
     */
    private final Matrix scaleMatrix = new Matrix();
    private final Paint crosshairPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Path tilePath = new Path();
    private final LegendMapDelegate legend;
    private final RegionMapDataManager clock;
    /**
     * Paints keyed by color int; drawCell skips any color that has no entry here.
     */
    private final SparseArray colorPaints;
    /**
     * Held weakly so the renderer doesn't keep the provider alive; drawRegion draws nothing while
     * it is unset or cleared.
     */
    private WeakReference regionMapRef;
    private boolean politicalOverlayOn = false;
    /**
     * Divisor in updateScaleLimits; zero or a negative value makes both step counts 100.
     */
    private double zoomScale;
    private int habitatPoints;
    private boolean diplomacyOverlayOn = false;
    /**
     * Set by panBy; while it is non-null, draw adds the highlight ring and scale legend around it.
     */
    private float[] highlightPoint;
    private int viewWidth;
    private int viewHeight;

    public RegionMapRenderer(GameSession session, PoliticalMapView callbacks) {
        this.callbacks = callbacks;
        // Reads defaults and preferences from singletons, so GameSession2 and ResourceManager must
        // be ready before construction.
        defaults = GameSession2.getInstance().getDefaultValues();
        settings = ResourceManager.getInstance().getDefaultPreferences();
        paintRegions = GameSession2.getInstance().getDefaultValues().featureMapPaintingRegions;

        HabitatColors habitatColors = new HabitatColors(session);

        this.legend = new LegendMapDelegate(session);
        this.clock = session.session.getDatabase().getRegionMapDataManager();

        // On Android a stroke width of 0 draws a one-pixel hairline whatever the canvas scale, so
        // the crosshair and legend lines stay thin at every zoom.
        this.crosshairPaint.setStrokeWidth(0f);
        this.crosshairPaint.setColor(Color.WHITE);
        this.crosshairPaint.setAntiAlias(true);

        // The ring width and text size are in map units, because these paints draw under
        // politicalMatrix.
        this.highlightPaint.setStrokeWidth(0.2f);
        this.highlightPaint.setColor(habitatColors.colorAlly);
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.STROKE);

        this.textPaint.setTextSize(2f);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);

        this.fillPaint.setColor(habitatColors.colorOwn);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.renderState.borderPaint.setStrokeWidth(0.2f);
        this.renderState.borderPaint.setColor(Color.BLACK);
        this.renderState.disabledPaint.setColor(Color.GRAY);
        this.renderState.disabledPaint.setAlpha(50);
        this.renderState.markerPaint.setColor(Color.BLACK);
        this.renderState.habitatIconPaint.setStyle(Paint.Style.FILL);
        this.renderState.habitatIconPaint.setStrokeWidth(15f);

        this.colorPaints = habitatColors.getPaints();
    }

    private MapRectProvider getRegionMap() {
        Reference ref = this.regionMapRef;
        return ref != null ? (MapRectProvider) ref.get() : null;
    }

    /**
     * Reads only MSCALE_X as the zoom; onZoom and centerOn scale both axes by the same factor, so
     * X stands for both.
     */
    private float getScale() {
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Caches one formatted label per integer step in a 256-entry LRU cache, so drawScaleLegend
     * doesn't format strings on every frame.
     */
    private String getLabelText(int step) {
        String label = (String) renderState.labelCache.get(step);
        if (label == null) {
            label = ResourceManager.getInstance().getStringWithArgs(StringIds.scaleLabel, step);
            renderState.labelCache.put(step, label);
        }
        return label;
    }

    /**
     * Example: points 250 and zoomScale 10 give xSteps = ySteps = 25; 25 % 10 = 5 sets the half
     * flags, so levelCount = 25 / 10 + 1 = 3. The casts truncate toward zero.
     */
    private void updateScaleLimits(int habitatPoints) {
        long total = habitatPoints; // the data manager holds no total: both axes follow the points, as in PoliticalMapRenderer
        long xSteps = zoomScale > 0 ? (long) (total / zoomScale) : 100L;
        long ySteps = zoomScale > 0 ? (long) (habitatPoints / zoomScale) : 100L;

        boolean xHalfGreater = xSteps % 10 >= 5;
        boolean yHalfGreater = ySteps % 10 >= 5;

        renderState.setXSteps(xSteps);
        renderState.setYSteps(ySteps);
        renderState.setLevelCount(Math.min(xSteps / 10L + BooleanUtils.toInt(xHalfGreater), ySteps / 10L + BooleanUtils.toInt(yHalfGreater)));
    }

    private boolean isValidIndex(int index) {
        // The diplomacy grid is 64 by 64; every grid read in drawBorders goes through this check.
        return index >= 0 && index < 64;
    }

    /**
     * Fills one unit square at the given canvas position with the color's paint, reusing cellRect
     * for each cell.
     */
    private void drawCell(Canvas canvas, int color, int baseX, int baseY) {
        Paint cellPaint = (Paint) colorPaints.get(color);
        if (cellPaint != null) {
            Rect rect = renderState.cellRect;
            rect.set(baseX, baseY, baseX + 1, baseY + 1);
            canvas.drawRect(rect, cellPaint);
        }
    }

    // Takes the color of the left or right neighbour for an empty cell, skipping the marker values.
    private int fillGridCell(int x, int y, int[][] grid) {
        int leftIndex = x - 1;
        int rightIndex = x + 1;
        // Filling is tried only when x + 2 is off the grid or that cell already holds a value;
        // otherwise the cell is set to 0. Example: x = 62 gives x + 2 = 64, so filling is tried.
        boolean filterInvalid = !isValidIndex(x + 2) || grid[x + 2][y] != 0;
        int fillColor = 0;

        if (filterInvalid) {
            // Any non-zero left neighbour wins, including the marker values.
            if (leftIndex >= 0 && grid[leftIndex][y] != 0) {
                fillColor = grid[leftIndex][y];
            } else if (rightIndex < 64) {
                int candidate = grid[rightIndex][y];
                if (candidate != 0 && candidate != -22222222 && candidate != -33333333) {
                    // The right neighbour is refused when the cell two to the right holds a
                    // marker.
                    if (isValidIndex(x + 2) && (grid[x + 2][y] == -22222222 || grid[x + 2][y] == -33333333)) {
                        fillColor = 0;
                    } else {
                        fillColor = grid[rightIndex][y];
                    }
                }
            }
        }

        // Written back into the grid, so during a left-to-right scan a filled cell becomes the
        // left neighbour of the next one.
        grid[x][y] = fillColor;
        return fillColor;
    }

    /**
     * Picks one drawing path per tile: country edges or edge lines for region type 0, a gray shape
     * for tiles with walls, otherwise the relationship-colored square, which is skipped while
     * diplomacy painting is on.
     */
    private void drawTile(Canvas canvas, RegionMapTiles.ScreenItem item, boolean forceHighlight) {
        RegionMapDataParser.Tile tileData = item.getTile();
        if (tileData != null) {
            if (tileData.getRegionType() == 0) {
                // Country edges need both country feature flags and the "political_map_countries"
                // preference, which defaults to true.
                if (defaults.featureCountry
                        && defaults.featureCountryPoliticalMap
                        && settings.getBoolean("political_map_countries", true)) {
                    TileRenderer.drawEdges(canvas, renderState.borderPaint, tileData,
                            item.getX(), item.getY());
                } else {
                    TileRenderer.drawEdgeLines(canvas, renderState.borderPaint, tileData,
                            item.getX(), item.getY());
                }
            } else if (tileData.getRegionWalls() != 0) {
                TileRenderer.fillTileShape(canvas, renderState.disabledPaint, tileData,
                        item.getX(), item.getY());
            } else if (!forceHighlight) {
                TileRenderer.drawSquare(canvas, renderState.tilePaint, item.getRelationshipColor(),
                        item.getX(), item.getY());
            }
        }

        RegionMapTiles.ScreenItem.HabitatInfo habitatInfo = item.getHabitat();
        if (habitatInfo != null) {
            Paint iconPaint = renderState.habitatIconPaint;
            if (iconPaint.getColor() != habitatInfo.getColor()) {
                iconPaint.setColor(habitatInfo.getColor());
            }
            // Alpha is applied after the color on every call because Paint.setColor also replaces
            // the alpha.
            iconPaint.setAlpha(habitatInfo.getAlpha());
            PublicHabitat.Type.PublicType habitatType = habitatInfo.getType();
            if (habitatType != null) {
                tilePath.reset();
                // Adding 1 and subtracting 0.5 places the icon at the center of the unit cell.
                habitatType.res.addToPath(tilePath, item.getX() + 1f - 0.5f, item.getY() + 1f - 0.5f);
                canvas.drawPath(tilePath, renderState.habitatIconPaint);
            }
        }
    }

    /**
     * Keeps the current scale, moves map point (x, y) to the view center, then rescales about that
     * center. Example: view 800x600, x = 10, y = 5: the translations send (10.5, 5) to (400, 300),
     * because the odd row adds the half-cell shift, and scaling about (400, 300) leaves it there.
     */
    private void centerOn(int x, int y) {
        float scale = getScale();
        canvasMatrix.setTranslate(-x, -y);
        int halfWidth = viewWidth / 2;
        int halfHeight = viewHeight / 2;
        canvasMatrix.postTranslate(halfWidth, halfHeight);
        if ((y & 1) != 0) {
            canvasMatrix.postTranslate(-0.5f, 0f);
        }
        canvasMatrix.postScale(scale, scale, halfWidth, halfHeight);
    }

    // On the first pass each habitat's color is spread in rings of up to three cells; later passes draw the stored grid.
    private void drawBorders(Canvas canvas, RegionMapTiles.Tile mapTile) {
        int[][] matrix = mapTile.getDiplomacyMatrix();
        // Unless a recalculation is pending, this branch redraws the stored grid and fills empty
        // cells through fillGridCell.
        if (!mapTile.isShouldCalculateDiplomacyMatrix() || matrix == null) {
            if (matrix != null) {
                for (int i = 0; i < 64; i++) {
                    for (int j = 0; j < 64; j++) {
                        // The grid is indexed [column][row], so j is the column here.
                        int color = matrix[j][i];
                        if (color == 0) {
                            color = fillGridCell(j, i, matrix);
                        }
                        drawCell(canvas, color, mapTile.getTileXInCanvas() + j, mapTile.getTileYInCanvas() + i);
                    }
                }
            }
            return;
        }

        List<RegionMapTiles.ScreenItem> itemsOnMap = mapTile.getScreenItems();
        // Rings grow from distance 1 to 3, and every item finishes one ring before any item starts
        // the next, so nearer habitats claim cells first; within a ring, items earlier in the list
        // win because only cells holding 0 are written.
        for (int shift = 1; shift <= 3; shift++) {
            for (RegionMapTiles.ScreenItem item : itemsOnMap) {
                RegionMapTiles.ScreenItem.HabitatInfo habitatInfo = item.getHabitat();
                if (habitatInfo != null) {
                    int color = habitatInfo.getColor();
                    HabitatInfo habitat = habitatInfo.getHabitatModel();
                    // Grid position comes from habitat.level and habitat.color when a model
                    // exists, else from half the item coordinates. Example: 37 and 5 give col 5,
                    // row 5, mirror 1, so cellX = 11 and cellY = 10.
                    int level = habitat != null ? habitat.level : item.getX() / 2;
                    int rawY = habitat != null ? habitat.color : item.getY() / 2;
                    int mirror = rawY & 1;
                    int mapX = item.getX();
                    int mapY = item.getY();
                    int col = level % 32;
                    int row = rawY % 32;
                    int cellX = col * 2 + mirror;
                    int cellY = row * 2;

                    // Top and bottom edges of the ring, corners included; the screen position
                    // follows the item coordinates while the grid position follows cellX and
                    // cellY.
                    for (int i = -shift; i <= shift; i++) {
                        int screenX = mapX + i;
                        int upScreenY = mapY - shift;
                        int downScreenY = mapY + shift;
                        int leftCellX = cellX + i;
                        int topCellY = cellY - shift;
                        int bottomCellY = cellY + shift;
                        // Off-grid positions read as -22222222, which is not 0, so nothing is
                        // drawn or stored there.
                        int topColor = isValidIndex(leftCellX) && isValidIndex(topCellY) ? matrix[leftCellX][topCellY] : -22222222;
                        int bottomColor = isValidIndex(leftCellX) && isValidIndex(bottomCellY) ? matrix[leftCellX][bottomCellY] : -22222222;
                        if (topColor == 0) {
                            drawCell(canvas, color, screenX, upScreenY);
                            matrix[leftCellX][topCellY] = color;
                        }

                        if (bottomColor == 0) {
                            drawCell(canvas, color, screenX, downScreenY);
                            matrix[leftCellX][bottomCellY] = color;
                        }
                    }

                    // Side edges skip the corners already done above. Example: shift 2 gives 10
                    // top and bottom cells plus 6 side cells, the 16-cell border of a 5x5 square.
                    for (int i = -shift + 1; i <= shift - 1; i++) {
                        int leftScreenX = mapX - shift;
                        int rightScreenX = mapX + shift;
                        int screenY = mapY + i;
                        int leftCellX = cellX - shift;
                        int rightCellX = cellX + shift;
                        int sharedCellY = cellY + i;
                        int leftColor = isValidIndex(leftCellX) && isValidIndex(sharedCellY) ? matrix[leftCellX][sharedCellY] : -22222222;
                        int rightColor = isValidIndex(rightCellX) && isValidIndex(sharedCellY) ? matrix[rightCellX][sharedCellY] : -22222222;
                        if (leftColor == 0) {
                            drawCell(canvas, color, leftScreenX, screenY);
                            matrix[leftCellX][sharedCellY] = color;
                        }

                        if (rightColor == 0) {
                            drawCell(canvas, color, rightScreenX, screenY);
                            matrix[rightCellX][sharedCellY] = color;
                        }
                    }
                }
            }
        }

        // Clearing the flag sends later frames through the stored-grid branch.
        mapTile.resetShouldCalculateDiplomacyMatrix();
    }

    private void drawRegion(Canvas canvas, Rect rect) {
        MapRectProvider mapProvider = getRegionMap();
        if (mapProvider != null) {
            Rect mapRect = renderState.fillRect;
            // Each unit of rect spans 64 canvas units, with one extra unit on the right and
            // bottom. Example: (1, 2, 3, 4) becomes (64, 128, 256, 320).
            mapRect.set(rect.left * 64, rect.top * 64,
                    rect.right * 64 + 64,
                    rect.bottom * 64 + 64);
            canvas.drawRect(mapRect, fillPaint);
            RegionMapTiles tiles = mapProvider.getRectTarget(rect);
            if (tiles != null) {
                boolean drawDiplomacy = paintRegions && politicalOverlayOn && diplomacyOverlayOn;

                // For each tile the borders draw after its items, so diplomacy colors cover that
                // tile's graphics; tiles from getVisibleTiles only get a dot.
                for (RegionMapTiles.Tile tile : tiles.getHiddenTiles()) {
                    for (RegionMapTiles.ScreenItem item : tile.getScreenItems()) {
                        drawTile(canvas, item, drawDiplomacy);
                    }
                    if (drawDiplomacy) {
                        drawBorders(canvas, tile);
                    }
                }

                for (RegionMapTiles.TileLabel label : tiles.getVisibleTiles()) {
                    TileRenderer.drawDot(canvas, renderState.markerPaint, label.getX() + 0.5f, label.getY() + 0.5f);
                }
            }
        }
    }

    /**
     * Draws one hexagon per level around the center. Inner levels have size 10 * i and the last
     * uses min(xSteps, ySteps). Example: levelCount 3 and 25 steps give sizes 10, 20 and 25;
     * levelCount 0 draws nothing.
     */
    private void drawScaleLegend(Canvas canvas, float[] center) {
        float centerX = center[0];
        float centerY = center[1];

        for (long i = 1L; i <= renderState.getLevelCount(); i++) {
            float size = Math.min(renderState.getXSteps(), renderState.getYSteps());
            if (i < renderState.getLevelCount()) {
                size = 10 * i;
            }

            float left = centerX - size;
            float top = centerY - size;
            float right = centerX + size;
            float bottom = centerY + size;
            float innerLeft = centerX - (size / 2);
            float innerRight = centerX + (size / 2);

            float[] line = renderState.linesBuffer;
            // The six vertices are (innerRight, top), (right, centerY), (innerRight, bottom),
            // (innerLeft, bottom), (left, centerY) and (innerLeft, top), each segment stored as
            // four floats.
            line[0] = innerRight;
            line[1] = top;
            line[2] = right;
            line[3] = centerY;
            line[4] = right;
            line[5] = centerY;
            line[6] = innerRight;
            line[7] = bottom;
            line[8] = innerRight;
            line[9] = bottom;
            line[10] = innerLeft;
            line[11] = bottom;
            line[12] = innerLeft;
            line[13] = bottom;
            line[14] = left;
            line[15] = centerY;
            line[16] = left;
            line[17] = centerY;
            line[18] = innerLeft;
            line[19] = top;
            line[20] = innerLeft;
            line[21] = top;
            line[22] = innerRight;
            line[23] = top;
            canvas.drawLines(line, 0, line.length, crosshairPaint);

            // The label shows the size truncated to an int and is placed just outside each of the
            // six vertices.
            int stepValue = (int) size;
            String label = getLabelText(stepValue);
            canvas.drawText(label, innerRight + 1.2f, top - 2.4f + 1f, textPaint);
            canvas.drawText(label, right + 2.4f, centerY + 2f / 3f, textPaint);
            canvas.drawText(label, innerRight + 1.2f, bottom + 2.4f + 1f, textPaint);
            canvas.drawText(label, innerLeft - 1.2f, bottom + 2.4f + 1f, textPaint);
            canvas.drawText(label, left - 2.4f, centerY + 2f / 3f, textPaint);
            canvas.drawText(label, innerLeft - 1.2f, top - 2.4f + 1f, textPaint);
        }
    }

    /**
     * Maps the tap through the inverse of canvasMatrix, takes the row by truncation, then removes
     * the odd-row half shift before truncating the column; the legend test uses raw screen
     * coordinates.
     */
    public void onSingleTap(float x, float y) {
        Matrix invertedMatrix = new Matrix();
        canvasMatrix.invert(invertedMatrix);
        float[] source = new float[]{x, y};
        float[] target = new float[]{0f, 0f};
        invertedMatrix.mapPoints(target, source);
        int mapY = (int) target[1];
        int mapX = (int) (target[0] + (mapY & 1) * (-0.5f));

        if (legend.containsPoint((int) x, (int) y)) {
            callbacks.onLegendTap();
        } else {
            callbacks.setMapSize(mapX, mapY);
        }
    }

    public void onZoom(float delta, float focusX, float focusY) {
        float currentScale = getScale();
        float newScale = currentScale * delta;
        // A step that would leave the range 10 to 20 is dropped, not clamped. Example: scale 18
        // times 1.2 is 21.6, so the matrix is left unchanged.
        if (!(newScale > 20f) && !(newScale < 10f)) {
            canvasMatrix.postScale(delta, delta, focusX, focusY);
            canvasMatrix.getValues(matrixValues);
            callbacks.setMatrix(matrixValues);
        }
    }

    public void draw(Canvas canvas) {
        // The visible area is found by mapping the view corners through the inverse of
        // politicalMatrix combined with the 32x scale.
        Matrix regionMatrix = renderState.tileMatrix;
        regionMatrix.reset();
        regionMatrix.set(politicalMatrix);
        regionMatrix.preConcat(this.scaleMatrix);

        Matrix regionMatrixI = renderState.inverseMatrix;
        regionMatrixI.reset();
        regionMatrix.invert(regionMatrixI);

        RenderState state = renderState;
        state.srcTopLeft[0] = 0f;
        state.srcTopLeft[1] = 0f;
        state.srcBottomRight[0] = viewWidth;
        state.srcBottomRight[1] = viewHeight;
        state.dstTopLeft[0] = 0f;
        state.dstTopLeft[1] = 0f;
        state.dstBottomRight[0] = 0f;
        state.dstBottomRight[1] = 0f;

        regionMatrixI.mapPoints(state.dstTopLeft, state.srcTopLeft);
        regionMatrixI.mapPoints(state.dstBottomRight, state.srcBottomRight);

        canvas.save();
        canvas.concat(politicalMatrix);
        canvas.save();
        canvas.scale(0.5f, 0.5f);
        Rect clipRect = state.clipRect;
        // Left and top are truncated while right and bottom are rounded.
        clipRect.left = (int) state.dstTopLeft[0];
        clipRect.right = Math.round(state.dstBottomRight[0]);
        clipRect.top = (int) state.dstTopLeft[1];
        clipRect.bottom = Math.round(state.dstBottomRight[1]);
        drawRegion(canvas, clipRect);
        // The inner restore removes the half scale before the highlight; the outer restore below
        // removes politicalMatrix, so the crosshair and legend use screen pixels.
        canvas.restore();

        float[] highlight = this.highlightPoint;
        if (highlight != null) {
            canvas.drawCircle(highlight[0], highlight[1], 0.75f, this.highlightPaint);
            drawScaleLegend(canvas, highlight);
        }

        canvas.restore();
        // The crosshair center sits 4.25 pixels right of and below the view center, with 25-pixel
        // arms on each side.
        float centerX = viewWidth / 2f + 6.25f - 2f;
        float centerY = viewHeight / 2f + 6.25f - 2f;
        canvas.drawLine(centerX - 25f, centerY, centerX + 25f, centerY, crosshairPaint);
        canvas.drawLine(centerX, centerY - 25f, centerX, centerY + 25f, crosshairPaint);
        legend.draw(canvas);
    }

    /**
     * Until this runs the view size is 0; it also sets the fixed 32x scale and reapplies the saved
     * transforms.
     */
    public void setSize(int width, int height) {
        this.viewHeight = height;
        this.viewWidth = width;
        this.scaleMatrix.setScale(32f, 32f);
        restoreState(callbacks.getTransforms());
    }

    @Override
    public float[] getPoliticalMapCenter() {
        Matrix matrix = new Matrix(canvasMatrix);
        Matrix inverse = new Matrix();
        float[] center = new float[]{viewWidth / 2f, viewHeight / 2f};
        float[] target = new float[]{0f, 0f};
        matrix.invert(inverse);
        inverse.mapPoints(target, center);
        target[0] -= ((int) target[1] & 1) * 0.5f;
        return target;
    }

    public void release() {
    }

    public void setRegionMapRef(WeakReference regionMapRef) {
        this.regionMapRef = regionMapRef;
    }

    public void refreshDiplomacyOption() {
        diplomacyOverlayOn = settings.getBoolean(GameOption.POLITICAL_MAP_DIPLOMACY.getPreferencesKey(),
                GameOption.POLITICAL_MAP_DIPLOMACY.isDefaultEnabled());
    }

    public void refreshState() {
        refreshDiplomacyOption();
    }

    /**
     * The political map is shown again: its options are read anew before the next frame.
     */
    @Override
    public void reloadMap() {
        refreshState();
    }

    public boolean isPanning() {
        return false;
    }

    @Override
    public void setHabitatPoints(int points) {
        this.habitatPoints = points;
        updateScaleLimits(habitatPoints);
    }

    @Override
    public void panBy(float x, float y) {
        // Stores the highlight point with the odd-row half shift plus a quarter cell. Example: (4,
        // 3) becomes (4.75, 3.25).
        highlightPoint = new float[]{x + ((int) y & 1) * 0.5f + 0.25f, y + 0.25f};
    }

    @Override
    public void zoomTo(float targetZoom, float focusY) {
        // Both coordinates are truncated to ints before centering.
        centerOn((int) targetZoom, (int) focusY);
        canvasMatrix.getValues(matrixValues);
        callbacks.setMatrix(matrixValues);
    }

    @Override
    public void setPoliticalCanvasMatrixValues(float[] values) {
        // Matrix.setValues reads nine values from the array.
        politicalMatrix.setValues(values);
    }

    public void panBy2(float deltaX, float deltaY) {
        // Moves the content opposite to the deltas and reports the new matrix.
        canvasMatrix.postTranslate(-deltaX, -deltaY);
        canvasMatrix.getValues(matrixValues);
        callbacks.setMatrix(matrixValues);
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        // This flag is one of the three conditions drawRegion checks before painting diplomacy.
        this.politicalOverlayOn = enabled;
    }

    public void restoreState(PoliticalMapView.Transforms transforms) {
        // zoomScale must be set before updateScaleLimits divides by it; a points value of 0
        // becomes 100 for this call only and is not stored.
        this.zoomScale = transforms.getZoomScale();
        updateScaleLimits(habitatPoints == 0 ? 100 : habitatPoints);
        this.canvasMatrix.setValues(transforms.getViewMatrix());

        float[] inverse = transforms.getInverseMatrix();
        // The first two entries, when present, are used as a map point to center on at the loaded
        // scale.
        if (inverse != null && inverse.length > 1) {
            int offsetX = (int) inverse[0];
            int offsetY = (int) inverse[1];
            centerOn(offsetX, offsetY);
        }

        float[] projection = transforms.getProjectionMatrix();
        // The first two entries, when present, set the highlight point through panBy.
        if (projection != null && projection.length > 1) {
            int projectionX = (int) projection[0];
            int projectionY = (int) projection[1];
            panBy(projectionX, projectionY);
        }

        // Copying last makes draw use the fully restored transform.
        this.politicalMatrix.set(this.canvasMatrix);
    }

    /**
     * Holds objects reused on every frame so draw doesn't allocate, plus the step counts and level
     * count that updateScaleLimits writes and drawScaleLegend reads.
     */
    private static final class RenderState {
        final Matrix tileMatrix = new Matrix();
        final Matrix inverseMatrix = new Matrix();
        final Paint borderPaint = new Paint();
        final Paint disabledPaint = new Paint();
        final Paint tilePaint = new Paint();
        final Paint markerPaint = new Paint();
        final Paint habitatIconPaint = new Paint();
        final float[] srcTopLeft = new float[2];
        final float[] srcBottomRight = new float[2];
        final float[] dstTopLeft = new float[2];
        final float[] dstBottomRight = new float[2];
        /**
         * Room for six segments of four coordinates each, the hexagon drawn by drawScaleLegend.
         */
        final float[] linesBuffer = new float[24];
        final LruIntCache labelCache = new LruIntCache(256);
        final Rect clipRect = new Rect();
        final Rect fillRect = new Rect();
        final Rect cellRect = new Rect();
        private long xSteps;
        private long ySteps;
        private long levelCount;

        long getLevelCount() {
            return levelCount;
        }

        long getXSteps() {
            return xSteps;
        }

        long getYSteps() {
            return ySteps;
        }

        void setLevelCount(long value) {
            this.levelCount = value;
        }

        void setXSteps(long value) {
            this.xSteps = value;
        }

        void setYSteps(long value) {
            this.ySteps = value;
        }
    }
}
