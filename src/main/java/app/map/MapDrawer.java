/*
 * Renders a hex-style tile map onto an Android Canvas. For every tile in view it draws either a
 * terrain sprite or a habitat with its name, points, reservation icons, hero marker and attack
 * animation; troop-movement arrows and animated icons follow, and last a screen-edge indicator
 * pointing at the marked habitat when it is off screen. Tile coordinates become pixels through
 * baseMatrix (256 by 96 per tile, odd rows shifted half a tile right), and pan and zoom through
 * mapMatrix, which gestures change and push to the MapViewport, while draw reads canvasMatrix.
 * onSizeChanged must run before drawing, since it sets baseMatrix and the label paint and loads
 * the first matrices. Habitats come from a TileSource held weakly through setHostRef, and the
 * scratch objects are reused by every frame rather than allocated per call.
 */
package app.map;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dorrefen.bk.animations.AbstractMapAnimationsProvider;
import com.dorrefen.bk.animations.AbstractTroopMovementAnimationProvider;
import com.dorrefen.bk.animations.TransitCursor;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.util.collections.LruIntCache;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.support.ColorRes;
import app.support.DebugFlags;
import app.support.DimenIds;
import app.support.DrawableIds;
import app.support.GameSession;
import app.support.PermissionRes;
import app.support.StringIds;

import bitmapcache.AnimationFlags;
import bitmapcache.BitmapCache;

import org.greenrobot.eventbus.EventBus;

import app.callback2.Action;
import app.callback2.TransitVisitor;

import events.MapChangedEvent;

import app.habitat2.DistanceCalculator;

import app.animation2.HabitatAnimation;
import app.animation2.HabitatAnimationTarget;

import habitat.state.HighlightedHabitats;

import android.util.Pair;

import app.log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.errors.RandomSource;

import game.text.StringUtils;

import app.habitat.map.HabitatOverlay;
import app.habitat.map.TileCache;
import app.habitat.map.TileData;

import troopanim.SpriteTroopMovementAnimation;
import app.animation3.TroopAnimationInfo;
import troopanim.TroopAnimationSource;

import app.map2.MapViewport;
import app.map2.PoliticalViewport;
import app.map2.TileSource;

class MapDrawer implements PoliticalViewport {
    private final GameSession host;
    private final MapViewport mapCallbacks;
    /**
     * Scales tile coordinates to pixels, 256 across and 96 down per tile; it stays the identity
     * matrix until onSizeChanged sets it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The pan and zoom that draw actually applies; only applyMapState (by copying mapMatrix) and
     * setMapCanvasMatrixValues change it.
     */
    private final Matrix canvasMatrix = new Matrix();
    /**
     * The pan and zoom changed by zoomAt, scrollBy, scrollTo and setTileOffset; after each change
     * its values are pushed to mapCallbacks, and getScale, onTap, getHabitatRect and getMapCenter
     * read it.
     */
    private final Matrix mapMatrix = new Matrix();
    private final PreferenceStore preferences;
    private final HabitatSprites habitatSprites;
    private final HabitatOverlay eventHandler;
    /**
     * Scratch array for the nine matrix values handed to mapCallbacks.
     */
    private final float[] matrixValues = new float[9];
    private final MapScratch scratch = new MapScratch();
    private final LabelState labelState;
    private final ArrowState arrowState;
    private final BitmapCache bitmapCache;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final Paint labelPaint = new Paint();
    private final Paint habitatPaint = new Paint();
    /**
     * Reservation icons loaded once in the constructor; any of them is null when the drawable is
     * missing or loading ran out of memory.
     */
    private final Bitmap cityBitmap, villageBitmap, ruinBitmap, fortBitmap, outpostBitmap, metropolisBitmap;
    /**
     * The near and far variants of the off-screen indicator icon; drawOffscreenIndicator picks one
     * by comparing the distance with pointsThreshold.
     */
    private final Bitmap heroBitmap, troopBitmap;
    /**
     * Reseeded for every tile in draw, so the terrain pick for a tile is the same on every frame.
     */
    private final RandomSource tileRandom;
    /**
     * Null when the session was not connected at construction; drawHeroMarker then treats every
     * hero as not the player's own.
     */
    private final Player player;
    private final TextPaint textPaint = new TextPaint();
    private final int activeColor;
    private final int inactiveColor;
    private int viewWidth, viewHeight;
    /**
     * Zoom value from the MatrixHolder; setHabitatPoints divides by it, and it stays 0 until
     * applyMapState runs.
     */
    private double zoomScale;
    /**
     * Marked habitat position in tile units, set by setHabitatPosition; while null no off-screen
     * indicator is drawn.
     */
    private float[] arrowPoints = null;
    /**
     * Largest distance that still shows the near icon; 0 means every distance counts as near.
     */
    private long pointsThreshold;
    /**
     * Cleared at the start of each draw and set when something drawn needs another frame; read
     * through isDirty.
     */
    private boolean dirty = false;
    private boolean troopAnimationsEnabled = false;
    private boolean animationsEnabled = false;
    /**
     * Map mode from mapCallbacks, ANDed with a habitat's diplomacy mask in isHeroVisible; 0 hides
     * every hero marker.
     */
    private int heroTypeMask = 0;
    private Action centerAction;
    /**
     * Weak reference to the TileSource, so this drawer does not keep the source alive.
     */
    private WeakReference hostRef;
    /**
     * Alliance ids that isHighlighted tests; rebuilt by loadHiddenHabitats.
     */
    private Set hiddenHabitats;
    /**
     * Toggled through setTerrainVisible; false hides every hero marker.
     */
    private boolean heroesEnabled = true;
    /**
     * Created lazily, and only when DebugFlags.DEBUG is set.
     */
    private FpsCounter fpsCounter;

    /**
     * Loads the paints, the two background colours, the six reservation icons and the two
     * indicator icons up front, reads the highlighted alliances and subscribes to EventBus.
     */
    MapDrawer(final GameSession host, final MapViewport mapCallbacks, final String labelFormat) {
        this.host = host;
        this.mapCallbacks = mapCallbacks;
        preferences = ResourceManager.getInstance().getDefaultPreferences();
        habitatSprites = new HabitatSprites(host.getResources());
        eventHandler = new HabitatOverlay(host);
        labelState = new LabelState(host, labelFormat);
        arrowState = new ArrowState();
        bitmapCache = new BitmapCache();
        // Read once here; a later connect does not fill in the player.
        player = host.session.isConnected() ? host.session.getPlayer() : null;
        tileRandom = new RandomSource();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24f);
        textPaint.setAntiAlias(true);
        activeColor = ContextCompat.getColor(host, ColorRes.mapBackgroundActive);
        inactiveColor = ContextCompat.getColor(host, ColorRes.mapBackgroundInactive);
        cityBitmap = loadDrawable(host, DrawableIds.cityReservation);
        villageBitmap = loadDrawable(host, DrawableIds.villageReservation);
        ruinBitmap = loadDrawable(host, DrawableIds.ruinReservation);
        fortBitmap = loadDrawable(host, DrawableIds.fortReservation);
        outpostBitmap = loadDrawable(host, DrawableIds.outpostReservation);
        metropolisBitmap = loadDrawable(host, DrawableIds.metropolisReservation);
        heroBitmap = loadDrawable(host, DrawableIds.offscreenIndicator);
        troopBitmap = loadDrawable(host, DrawableIds.offscreenIndicatorFar);
        loadHiddenHabitats();
        // The isRegistered check avoids registering the same instance twice, which EventBus
        // rejects; because the subscriber is sticky, a MapChangedEvent posted earlier is delivered
        // during this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds the alliance id set used by isHighlighted and getHabitatPaint; runs at construction
     * and on every MapChangedEvent.
     */
    private void loadHiddenHabitats() {
        final HighlightedHabitats hiddenHabitats = new HighlightedHabitats(host.session);
        this.hiddenHabitats = hiddenHabitats.getHighlightedAllianceIds();
    }

    /**
     * Debug builds only: draws the last sampled frame rate in a dark rounded box, with the canvas
     * origin moved to (100, 100) and restored afterwards.
     */
    private void drawFpsCounter(final Canvas canvas) {
        if (!DebugFlags.DEBUG) {
            return;
        }
        if (fpsCounter == null) {
            fpsCounter = new FpsCounter();
        }

        final RectF rect = fpsCounter.fpsRect;
        final Paint rectBgPaint = fpsCounter.backgroundPaint;

        final String fpsText = "FPS: " + fpsCounter.lastFps;

        final Paint fpsTextPaint = fpsCounter.fpsPaint;
        fpsTextPaint.setColor(Color.WHITE);
        fpsTextPaint.setTextSize(36f);
        final float fpsTextWidth = fpsTextPaint.measureText(fpsText);

        final float fpsTextPadding = 10f;
        // The box runs from 10 px left of the text to 10 px past its end, and from 10 px above the
        // 36 px text down to 10 px under the baseline.
        rect.left = -fpsTextPadding;
        rect.top = -fpsTextPadding - 36f;
        rect.right = fpsTextPadding + fpsTextWidth;
        rect.bottom = fpsTextPadding;

        rectBgPaint.setColor(Color.DKGRAY);
        canvas.save();
        canvas.translate(100, 100);
        canvas.drawRoundRect(rect, 5.0f, 5.0f, rectBgPaint);
        canvas.drawText(fpsText, 0, 0, fpsTextPaint);
        canvas.restore();
    }

    /**
     * Counts frames, and once more than a second has passed since the last sample it publishes the
     * count as lastFps and restarts it; the frame that closes a window is not itself counted.
     */
    private void updateFps() {
        if (DebugFlags.DEBUG) {
            if (fpsCounter == null) {
                fpsCounter = new FpsCounter();
            }
            if (SystemClock.uptimeMillis() - fpsCounter.lastSampleTime > TimeUnit.SECONDS.toMillis(1)) {
                fpsCounter.lastSampleTime = SystemClock.uptimeMillis();
                fpsCounter.lastFps = fpsCounter.frameCount;
                fpsCounter.frameCount = 0;
            } else {
                fpsCounter.frameCount++;
            }
        }
    }

    /**
     * Reads the x scale of mapMatrix; this equals the zoom only while that matrix holds no
     * rotation or skew.
     */
    private float getScale() {
        final float[] matrixValues = new float[9];
        mapMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves p1 by hypot/2 along angle, or, when direction is true, by hypot/√3 along the opposite
     * angle; drawTransits passes hypot ≈ 136.7, so the start shifts about 68.4 px and the end
     * about 78.9 px, in opposite directions along the line.
     */
    private float[] offsetPoint(final float[] p1, final double hypot, double angle, final boolean direction) {
        if (direction) {
            angle += Math.PI;
        }
        final double xDiff = hypot * Math.cos(angle);
        final double yDiff = hypot * Math.sin(angle);
        final double slope = Math.sqrt(direction ? 3 : 4);
        final float x = (float) (p1[0] + xDiff / slope);
        final float y = (float) (p1[1] + yDiff / slope);

        return new float[]{x, y};
    }

    /**
     * Maps a tile-unit point through canvasToContent (draw passes the tile-to-screen matrix) and
     * tests the truncated result against the canvas bounds; it overwrites labelRect and labelPoint
     * in labelState, which serve as scratch.
     */
    private boolean isOnCanvas(final Canvas canvas, final Matrix canvasToContent, final float[] point) {
        final Rect visibleCanvas = labelState.labelRect;
        visibleCanvas.left = 0;
        visibleCanvas.top = 0;
        visibleCanvas.right = canvas.getWidth();
        visibleCanvas.bottom = canvas.getHeight();
        final float[] translated = labelState.labelPoint;
        translated[0] = point[0];
        translated[1] = point[1];
        canvasToContent.mapPoints(translated);
        return visibleCanvas.contains((int) translated[0], (int) translated[1]);
    }

    // Draws a marker at the screen edge that points towards the off-screen target.
    private void drawOffscreenIndicator(final Canvas canvas, final Matrix labelMatrix, final float[] destPoint, final Matrix invertedMatrix, final float[] first, final float[] last) {
        // Map the target point to screen coordinates.
        labelState.labelPoint[0] = destPoint[0];
        labelState.labelPoint[1] = destPoint[1] + 0.5f;
        labelMatrix.mapPoints(labelState.labelPoint);

        // Diagonal of the screen.
        final float lineX = last[0] - first[0];
        final float lineY = last[1] - first[1];

        // Calculate angles; dividing by the opposite tile dimension keeps the x/y ratio in screen proportions.
        final float[] cc = getViewCenter(invertedMatrix);
        // cc is the screen centre in tile units, so x and y are tile differences from the view
        // centre to the target.
        final float x = (destPoint[0] - cc[0]) / 96f;
        final float y = (destPoint[1] - cc[1]) / 256f;

        canvas.save();

        // Gives the direction from the view centre to the target in (0, 2π], with y growing
        // downward: a target straight below gives π/2 and falls in the bottom-edge band, and one
        // to the right gives a value near 0 or 2π and reaches the final branch, the right edge.
        final float angle = (float) Math.atan2(-y, -x) + 3.1415927f;
        // Angle of the screen diagonal from pointA (0, 0) to pointB (viewWidth, viewHeight); π/2
        // minus and plus it, and both plus π, split the circle into bottom, left, top and right
        // bands. For a 1080 × 1920 view it is about 0.51 rad, so the bottom band runs from about
        // 1.06 to 2.08 rad.
        final float groupAngle = (float) Math.atan2(lineX, lineY);
        final float leftAngle = groupAngle + 1.5707964f;
        final float rightAngle = 1.5707964f - groupAngle;
        final float invertedAngle = leftAngle + 3.1415927f;
        final float invertedRightAngle = rightAngle + 3.1415927f;

        float startX, startY;
        // Each branch puts the start point on one screen edge and slides it from that edge's
        // midpoint by half the other dimension times the y/x or x/y ratio.
        if (rightAngle <= angle && angle <= leftAngle) {
            startX = canvas.getWidth() / 2f + (canvas.getHeight() / 2f) * (x / y);
            startY = canvas.getHeight();
        } else if (leftAngle <= angle && angle <= invertedRightAngle) {
            startX = 0;
            startY = canvas.getHeight() / 2f - (canvas.getWidth() / 2f) * (y / x);
        } else if (invertedRightAngle <= angle && angle <= invertedAngle) {
            startX = canvas.getWidth() / 2f - (canvas.getHeight() / 2f) * (x / y);
            startY = 0;
        } else {
            startX = canvas.getWidth();
            startY = canvas.getHeight() / 2f + (canvas.getWidth() / 2f) * (y / x);
        }

        // Prepare canvas.
        canvas.translate(startX, startY);
        // Converts the radian angle to degrees so the icon turns toward the target.
        final float rotation = (angle / 3.1415927f) * 180.0f;
        canvas.rotate(rotation);

        final float imageSize = heroBitmap != null ? heroBitmap.getWidth() : 0;
        // Tap area in screen pixels: a square twice the near icon's width on each side, centred on
        // the edge point; onTap runs centerAction when a tap lands inside it.
        labelState.labelRectF.set(startX - imageSize, startY - imageSize, startX + imageSize, startY + imageSize);
        float scale = labelState.labelScale;
        canvas.scale(scale, scale);
        // The edge point is mapped back into tile units, so the hex distance is measured from what
        // lies under the marker, not from the view centre.
        labelState.mapPoint[0] = startX;
        labelState.mapPoint[1] = startY;
        labelState.labelOffset[0] = 0.0f;
        labelState.labelOffset[1] = 1.0f;
        invertedMatrix.mapPoints(labelState.labelOffset, labelState.mapPoint);
        final int distance = DistanceCalculator.hexDistance(labelState.labelOffset[0], labelState.labelOffset[1], destPoint[0], destPoint[1]);
        // Digit count of the distance: 1234 gives log10 ≈ 3.09 and size 4, so transparencyLevel is
        // 1 and the text size becomes 22; distances under 1000 keep size 24.
        final int size = (int) (Math.log10(distance) + 1);
        final int transparencyLevel = Math.max(size - 3, 0);
        // The text is formatted and ellipsized to 120 px only when the distance changes, and
        // reused on other frames.
        if (distance != labelState.lastValue) {
            textPaint.setTextSize(24 - transparencyLevel * 2);
            labelState.lastValue = distance;
            labelState.labelText = TextUtils.ellipsize(String.format(labelState.labelFormat, distance), textPaint, 120, TextUtils.TruncateAt.END).toString();
        }

        // With pointsThreshold 500, a distance of 400 shows the near icon and 600 the far one.
        final boolean inTransportRange = pointsThreshold == 0 || distance <= pointsThreshold;
        final Bitmap iconBitmap = inTransportRange ? heroBitmap : troopBitmap;
        // scale is reused for the icon's negative width, so the icon is drawn ending at the
        // rotated origin and centred vertically on it.
        scale = -(iconBitmap != null ? iconBitmap.getWidth() : 0);
        final float offsetY = -(iconBitmap != null ? iconBitmap.getHeight() : 0);
        final float iconX = scale;
        final float iconY = offsetY * 0.5f;

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, iconX, iconY, null);
        }

        // Draw Label.
        final String label = labelState.labelText;
        final float textX = iconX + 20.0f;
        final float textY = iconY + 32.0f;
        // For angles between π/2 and 3π/2 the rotated canvas would show the text upside down, so
        // it is turned a further 180 degrees and drawn at a fixed offset.
        if (1.5707964f <= angle && angle <= 4.712389f) {
            canvas.save();
            canvas.rotate(180);
            canvas.drawText(label, 24, 8, textPaint);
            canvas.restore();
        } else {
            canvas.drawText(label, textX, textY, textPaint);
        }
        // Undoes the translate, rotate and scale applied for the indicator.
        canvas.restore();
    }

    /**
     * Maps the view centre through matrix into labelState.tileOffset and returns that same array,
     * so the next call overwrites the result; with the inverted tile matrix it gives the centre in
     * tile units.
     */
    private float[] getViewCenter(final Matrix matrix) {
        labelState.tilePoint[0] = viewWidth / 2f;
        labelState.tilePoint[1] = viewHeight / 2f;
        labelState.tileOffset[0] = 0;
        labelState.tileOffset[1] = 0;
        matrix.mapPoints(labelState.tileOffset, labelState.tilePoint);
        return labelState.tileOffset;
    }

    /**
     * Places the troop icon the same fraction of the way from habitat to nextHabitat as the
     * elapsed share of the travel time, then draws its animation and time bubble.
     */
    private void drawTransit(final TransitCursor transitCursor, final Canvas canvas, final Matrix viewMatrix, final Transit transit, final float[] habitat, final float[] nextHabitat) {
        final Date arrivalDate = transit.getArrivalTime();
        final Date departureDate = transit.getDepartureTime();
        if (arrivalDate == null || departureDate == null) {
            return;
        }
        final long initialTimeDifference = arrivalDate.getTime() - departureDate.getTime();
        final long timeDifference = BkDeviceDate.now().getTime() - departureDate.getTime();
        // Total travel over elapsed time: departure at 0, arrival 100 s later and now at 25 s give
        // 4, and interpolate then lands a quarter of the way along.
        final float lineScale = (float) initialTimeDifference / timeDifference;
        final float[] location = interpolate(habitat, nextHabitat, lineScale);
        // Transits whose current position lies outside the padded visible area are skipped before
        // any animation work.
        if (!isPointInView(viewMatrix, location)) {
            return;
        }

        // A transit in view moves every frame, so the map asks for another redraw.
        dirty = true;
        final AbstractTroopMovementAnimationProvider animationProvider = host.troopAnimationProvider;
        if (animationProvider != null) {
            // The animation is picked by transit type, draw scale and the direction flags between
            // the two points.
            final SpriteTroopMovementAnimation troopMovementAnimation =
                    animationProvider.getAnimation(transit.getType(), HabitatSprites.getDrawScale(host.imageLoader), AnimationFlags.BitFlags.direction(habitat, nextHabitat));
            if (troopMovementAnimation != null) {
                final TroopAnimationSource animationSource = (TroopAnimationSource) troopMovementAnimation.getSource();
                final TroopAnimationInfo animationInfo = animationSource.getInfo();

                final Bitmap icon = troopMovementAnimation.getBitmap();
                final int iw = icon != null ? icon.getWidth() / 2 : 0;
                final int ih = icon != null ? icon.getHeight() / 2 : 0;

                final float iconLeft = location[0] - iw;
                final float iconTop = location[1] - ih;
                // The position is the icon's top-left corner, offset by half its size so the icon
                // is centred on the location.
                animationInfo.setPosition(iconLeft, iconTop);
                troopMovementAnimation.updateFrame(host.imageLoader);

                // The reserved box pads the icon by 50 px on each side; when tryReserveSlot
                // returns false, neither the icon nor the bubble is drawn for this transit.
                final int l = (int) iconLeft - 50;
                final int t = (int) iconTop - 50;
                final int r = (int) (iconLeft + iw * 2 + 50);
                final int b = (int) (iconTop + ih * 2 + 50);
                if (!transitCursor.tryReserveSlot(l, t, r, b)) {
                    return;
                }

                troopMovementAnimation.draw(canvas, 2);
                drawBubble(canvas, location, icon, transit);
            }
        }
    }

    /**
     * Clips the transit line to the padded visible area and draws it with the arrow bitmap for its
     * direction; a null clip result means no part is visible.
     */
    private void drawArrow(final Matrix viewMatrix, final Canvas canvas, final float[] p1, final float[] p2) {
        final Rect visibleRedraw = getVisibleRect(viewMatrix);
        arrowState.arrowGeometry.setBounds(visibleRedraw.left, visibleRedraw.top, visibleRedraw.right, visibleRedraw.bottom);
        final ArrowGeometry.ArrowLine line = arrowState.arrowGeometry.getClipper().clip(
                (int) p1[0], (int) p1[1], (int) p2[0], (int) p2[1]);
        if (line == null) {
            return;
        }

        final double angle = AnimationFlags.angleBetween(p1, p2);
        final int degrees = (int) Math.round(Math.toDegrees(angle));
        // arrowMatrix must hold this rotation before the cache lookup, because createArrowBitmap
        // reads it when the key is missing.
        arrowState.arrowMatrix.reset();
        arrowState.arrowMatrix.postRotate(degrees);
        // The bitmap is cached per whole degree of rotation, so each direction gets its own arrow.
        final Bitmap arrow = bitmapCache.get("arrow" + degrees, this::createArrowBitmap);
        // The shared paint is reset on every call, and the renderer gets the arrow bitmap only
        // when one was built.
        arrowState.arrowPaint.reset();
        final ArrowRenderer renderer = arrowState.arrowRenderer;
        renderer.setPaint(arrowState.arrowPaint);
        if (arrow != null) {
            renderer.setArrowBitmap(arrow);
        }
        final Path path = renderer.getPath();
        path.moveTo(line.getStartX(), line.getStartY());
        path.lineTo(line.getEndX(), line.getEndY());
        renderer.draw(canvas);
    }

    /**
     * Decodes the transit arrow and rotates it by the current arrowMatrix.
     */
    private Bitmap createArrowBitmap() {
        final Bitmap source = BitmapFactory.decodeResource(host.getResources(), DrawableIds.transitArrow);
        // Rotation changes the bounds: a 40 × 20 source at 90 degrees becomes 20 × 40 and is then
        // scaled to 25 × 50.
        final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), arrowState.arrowMatrix, true);
        // Scale to a height of 50 px, keeping the aspect ratio.
        return Bitmap.createScaledBitmap(rotated, (int) ((float) rotated.getWidth() / rotated.getHeight() * 50f), 50, true);
    }

    /**
     * Decoded only when bitmapCache has no "bubble" entry.
     */
    private Bitmap createBubbleBitmap() {
        return BitmapFactory.decodeResource(host.getResources(), DrawableIds.transitBubble);
    }

    /**
     * Makes two passes over the same cursor, so every arrow is drawn before any troop icon or
     * bubble; drawTransits resets the cursor index after each pass, which the second pass needs.
     */
    private void drawTransitAnimations(final Canvas canvas, final Matrix viewMatrix) {
        if (!troopAnimationsEnabled) {
            return;
        }
        final TransitCursor localTransitCursor = host.troopAnimationProvider != null
                ? host.troopAnimationProvider.getTroopMovementAnimationsManager()
                : null;

        if (localTransitCursor != null) {
            final TransitCursor lastCursor = localTransitCursor;
            drawTransits(lastCursor, (transit, p1, p2) -> drawArrowTransit(viewMatrix, canvas, (Transit) transit, (float[]) p1, (float[]) p2));
            drawTransits(lastCursor, (transit, p1, p2) -> drawTransitBubble(lastCursor, canvas, viewMatrix, (Transit) transit, (float[]) p1, (float[]) p2));
        }
    }

    /**
     * Adapter in TransitVisitor shape; the transit itself is not needed for an arrow.
     */
    private void drawArrowTransit(final Matrix viewMatrix, final Canvas canvas, final Transit transit, final float[] p1, final float[] p2) {
        drawArrow(viewMatrix, canvas, p1, p2);
    }

    private void drawTransitBubble(final TransitCursor lastCursor, final Canvas canvas, final Matrix viewMatrix, final Transit transit, final float[] p1, final float[] p2) {
        drawTransit(lastCursor, canvas, viewMatrix, transit, p1, p2);
    }

    /**
     * Walks every transit, turns both habitats into the pixel centres of their tiles and hands the
     * visitor endpoints pulled in along the line; transits missing either habitat are skipped.
     */
    private void drawTransits(final TransitCursor transitCursor, final TransitVisitor transitVisitor) {
        float[] p1, p2;
        double angle, distance;
        while (transitCursor.hasNextTransit()) {
            final Transit transit = transitCursor.nextTransit();
            final PublicHabitat habitat = transit.getSourceHabitat();
            final PublicHabitat nextHabitat = transit.getAttackerHabitat();
            if (habitat == null || nextHabitat == null) {
                continue;
            }

            // Habitat (5, 3) sits on an odd row, so its centre is 5.5 × 256 + 128 = 1536 across
            // and 3 × 96 + 48 = 336 down.
            p1 = new float[]{
                    columnOffset(habitat.getMapX(), habitat.getMapY()) * 256f + 128f,
                    habitat.getMapY() * 96f + 48f};

            p2 = new float[]{
                    columnOffset(nextHabitat.getMapX(), nextHabitat.getMapY()) * 256f + 128f,
                    nextHabitat.getMapY() * 96f + 48f};
            angle = AnimationFlags.angleBetween(p1, p2);
            // Half the tile diagonal: √(256² + 96²) / 2 ≈ 136.7 px.
            distance = Math.sqrt(Math.pow(256.0, 2.0) + Math.pow(96.0, 2.0)) / 2.0;

            transitVisitor.accept(transit, offsetPoint(p1, distance, angle, false), offsetPoint(p2, distance, angle, true));
        }
        // Resets the cursor so the next pass or frame starts from the first transit.
        transitCursor.resetIndex();
    }

    /**
     * Truncates the point to whole pixels and tests it against the padded rectangle from
     * getVisibleRect.
     */
    private boolean isPointInView(final Matrix viewMatrix, final float[] p) {
        final Rect visibleRedraw = getVisibleRect(viewMatrix);
        return visibleRedraw.contains((int) p[0], (int) p[1]);
    }

    private Rect getVisibleRect(final Matrix viewMatrix) {
        final float[] viewCenter = getViewCenter(viewMatrix);
        // Turns the centre, in tile units, into pixels and spans half the view divided by the
        // zoom. It then adds a margin of two tiles, also divided by the zoom. The result is stored
        // in arrowState.clipRect, so the tile bounds in scratch.visibleRect stay untouched.
        final float x = viewCenter[0] * 256f;
        final float y = viewCenter[1] * 96f;
        final float scale = getScale();
        final float l = x - viewWidth / 2f / scale;
        final float t = y - viewHeight / 2f / scale;
        final float r = x + viewWidth / 2f / scale;
        final float b = y + viewHeight / 2f / scale;
        // At scale 0.5 the margin is 1024 px across and 384 px down, in map pixels.
        final float dx = 2 * 256f / scale;
        final float dy = 2 * 96f / scale;
        arrowState.clipRect.set((int) (l - dx), (int) (t - dy), (int) (r + dx), (int) (b + dy));
        return arrowState.clipRect;
    }

    /**
     * Draws the bubble with its top-left at the point minus half the thumbnail size, and the
     * remaining time inside it; transits without an arrival time get no bubble.
     */
    private void drawBubble(final Canvas canvas, final float[] point, final Bitmap troopThumbnail, final Transit transit) {
        if (transit.getArrivalTime() == null) {
            return;
        }
        final float x = point[0];
        final float y = point[1];
        final String text = transit.getArrivalTime().formatRemaining();
        final float textLength = labelPaint.measureText(text);
        final int iw = troopThumbnail != null ? troopThumbnail.getWidth() : 0;
        final int ih = troopThumbnail != null ? troopThumbnail.getHeight() : 0;
        final Bitmap bubbleShadow = bitmapCache.get("bubble", this::createBubbleBitmap);
        final float bl = x - iw / 2f;
        final float bt = y - ih / 2f;
        if (bubbleShadow != null) {
            canvas.drawBitmap(bubbleShadow, bl, bt, null);
        }
        labelPaint.setColor(Color.WHITE);
        // labelPaint is centre-aligned by configureTextPaint, so this x puts the text's left edge
        // 10 px inside the bubble, with the baseline 24 px below its top.
        canvas.drawText(text, 0, text.length(), bl + textLength / 2f + 10f, bt + 24f, labelPaint);
    }

    /**
     * Unsubscribes from EventBus so the bus no longer holds this drawer, and drops the cached map
     * animations.
     */
    void onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (host.mapAnimationProvider != null) {
            host.mapAnimationProvider.clearCache();
        }
    }

    /**
     * Puts the habitat's tile rectangle in screen pixels into out, using mapMatrix and baseMatrix.
     */
    void getHabitatRect(final Rect out, final PublicHabitat habitat) {
        final float x = habitat.getMapX() + ((habitat.getMapY() & 1) == 0 ? 0 : 0.5f);
        final float[] point = new float[]{x, (float) (habitat.getMapY() - 0.5)};

        final Matrix viewMatrix = new Matrix();
        viewMatrix.set(mapMatrix);
        viewMatrix.preConcat(baseMatrix);

        final float[] mapped = new float[2];
        viewMatrix.mapPoints(mapped, point);

        final float scale = getScale();
        final int height = (int) (96f * scale);
        // The point is half a row above the tile and half a height is added back: at scale 1 with
        // no pan, mapY 10 maps 9.5 to 912, and adding 48 gives a top of 960, which is 10 × 96.
        final int top = (int) mapped[1] + height / 2;

        final float habitatX = mapped[0];
        final int width = (int) (256f * scale);
        out.set((int) habitatX, top, (int) habitatX + width, top + height);
    }

    /**
     * Rejects, rather than clamps, a zoom that would leave the range 0.5 to 1: scale 0.9 times
     * factor 1.2 gives 1.08, so nothing changes.
     */
    public void zoomAt(final float factor, final float centerX, final float centerY) {
        final float newScale = getScale() * factor;
        if (newScale > 1f || newScale < 0.5f) {
            return;
        }

        // Scales around the given screen point so that point stays fixed; draw sees the change
        // only after canvasMatrix is updated through applyMapState or setMapCanvasMatrixValues.
        mapMatrix.postScale(factor, factor, centerX, centerY);
        mapMatrix.getValues(matrixValues);
        mapCallbacks.setMatrixValues(matrixValues);
    }

    /**
     * Stores the view size, sets the tile-to-pixel scale and the label paint, loads the matrices
     * from mapCallbacks and reads the map mode used as the hero mask.
     */
    public void onSizeChanged(final int w, final int h) {
        viewWidth = w;
        viewHeight = h;

        baseMatrix.setScale(256f, 96f);
        configureTextPaint(labelPaint);
        habitatPaint.setStyle(Paint.Style.FILL);

        final MapViewport.MatrixHolder holder = mapCallbacks.getMatrices();
        applyMapState(holder);
        heroTypeMask = mapCallbacks.getMapMode();
    }

    /**
     * Turns a screen tap into tile coordinates by inverting mapMatrix times baseMatrix, shows the
     * habitat on that tile if one is loaded, and otherwise runs centerAction when the tap hits the
     * indicator.
     */
    public void onTap(final float x, final float y) {
        final Matrix viewMatrix = new Matrix();
        viewMatrix.set(mapMatrix);
        viewMatrix.preConcat(baseMatrix);
        final Matrix inverted = new Matrix();
        viewMatrix.invert(inverted);
        final float[] inPoint = new float[]{x, y};
        final float[] matrixPoint = new float[]{0, 0};
        inverted.mapPoints(matrixPoint, inPoint);
        final int ty = (int) matrixPoint[1];
        // The row is the truncated y, and odd rows lose their half-tile shift before truncating x:
        // a tap at (7.3, 5.8) gives row 5 and column 6.
        final int tx = (int) (matrixPoint[0] - (ty & 1) * 0.5f);
        final PublicHabitat[][] habitats;

        final TileSource mapHost = getMapHost();
        if (mapHost != null) {
            // Passes the visible rectangle computed by the last draw.
            final TileData tile = mapHost.getOrLoadTile(scratch.visibleRect, tx, ty);
            final PublicHabitat[][] publicHabitats = tile == null || tile.getHabitats() == null
                    ? null
                    : tile.getHabitats();
            habitats = publicHabitats;
            if (habitats != null) {
                final PublicHabitat[][] publicHabitatsArray = habitats;
                final int k = publicHabitatsArray.length;
                // Scans the whole habitat array of the tile for the exact coordinates; the first
                // match is shown and ends the tap.
                for (int n = 0; n < k; n++) {
                    final PublicHabitat[] row = publicHabitatsArray[n];
                    for (final PublicHabitat habitat : row) {
                        if (habitat != null && habitat.getMapX() == tx && habitat.getMapY() == ty) {
                            mapCallbacks.showHabitat(habitat);
                            return;
                        }
                    }
                }
            }
        }

        if (centerAction != null && labelState.labelRectF.contains(x, y)) {
            centerAction.call();
        }
    }

    /**
     * Whether the shown map area is the player's own territory (own background colour and "_n"
     * sprites). The model holds no territory data, so the map is always drawn as foreign ground.
     */
    private boolean isOnOwnTerritory() {
        return false;
    }

    /**
     * The habitat's sprite variant. The server sends none and the model holds none, so every
     * habitat is drawn with the first variant.
     */
    private static int getTerrain(final PublicHabitat habitat) {
        return 0;
    }

    /**
     * The phase of the habitat's highlight animation; -1 for none. The model holds no highlight
     * state, so no habitat pulses.
     */
    private static int getHighlightPhase(final PublicHabitat habitat) {
        return -1;
    }

    /**
     * Draws the background, then the tile grid and transits in map pixels under canvasMatrix, then
     * the off-screen indicator and FPS box in screen pixels.
     */
    public void draw(final Canvas canvas) {
        updateFps();
        dirty = false;
        final ImageLoader imageLoader = host.imageLoader;
        final boolean isOnOwnTerritory = isOnOwnTerritory();

        if (isOnOwnTerritory) {
            canvas.drawColor(activeColor);
        } else {
            canvas.drawColor(inactiveColor);
        }

        canvas.save();
        canvas.concat(canvasMatrix);
        // Despite the names, inverseMatrix holds the forward tile-to-screen matrix and
        // invertedMatrix holds its inverse.
        final Matrix viewMatrix = scratch.inverseMatrix;
        viewMatrix.set(canvasMatrix);
        viewMatrix.preConcat(baseMatrix);
        final Matrix matrix = scratch.invertedMatrix;
        matrix.reset();
        viewMatrix.invert(matrix);
        final float[] pointA = scratch.pointA;
        pointA[0] = 0;
        pointA[1] = 0;
        final float[] pointB = scratch.pointB;
        pointB[0] = viewWidth;
        pointB[1] = viewHeight;
        final float[] pointC = scratch.pointC;
        pointC[0] = 0;
        pointC[1] = 0;
        final float[] pointD = scratch.pointD;
        pointD[0] = 0;
        pointD[1] = 0;
        // Maps the screen corners into tile units; the loops cover two extra tiles on every side.
        matrix.mapPoints(pointC, pointA);
        matrix.mapPoints(pointD, pointB);
        final Rect visibleRectScaled = scratch.visibleRect;
        visibleRectScaled.left = (int) (pointC[0] - 2);
        visibleRectScaled.right = (int) (pointD[0] + 2);
        visibleRectScaled.top = (int) (pointC[1] - 2);
        visibleRectScaled.bottom = (int) (pointD[1] + 2);
        final HabitatSprites sprites = habitatSprites;
        final Bitmap[] bitmaps = sprites.getTerrainBitmaps(host.imageLoader, host.getResources(), isOnOwnTerritory);
        int x;
        int y = visibleRectScaled.top;
        while (y <= visibleRectScaled.bottom) {
            x = visibleRectScaled.left;
            while (x <= visibleRectScaled.right) {
                if (tileRandom != null) {
                    // Seeding with x × y keeps each tile's pick stable across frames; tiles with
                    // equal products, such as (2, 3) and (3, 2), get the same pick.
                    tileRandom.setSeed(x * y);
                }
                final int num = (tileRandom != null && bitmaps != null)
                        ? tileRandom.nextInt(bitmaps.length)
                        : 0;
                // Odd rows are shifted half a tile right.
                final float xpos = x + ((y & 1) == 0 ? 0 : 0.5f);
                final PublicHabitat habitat = findHabitat(x, y, visibleRectScaled);
                if (habitat != null) {
                    final int sprite = HabitatSprites.getSpriteIndex(num, getTerrain(habitat), isOnOwnTerritory, !habitat.isActive());
                    drawHabitat(canvas, habitat, sprite, xpos, y, imageLoader, isOnOwnTerritory);
                    final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
                    if (isHeroVisible(defaultValues, habitat)) {
                        drawHeroMarker(canvas, habitat, xpos, y, imageLoader);
                    }
                } else if (bitmaps != null) {
                    HabitatSprites.drawBitmap(canvas, bitmaps[num], 256f * xpos, y * 96f, imageLoader);
                }
                x++;
            }
            y++;
        }

        // Transits are drawn before restore, so they use map pixels; the inverted matrix lets them
        // find the visible area in tile units.
        drawTransitAnimations(canvas, matrix);
        canvas.restore();

        // After restore the canvas is back in screen pixels, which the indicator's edge maths
        // uses.
        if (arrowPoints != null && !isOnCanvas(canvas, viewMatrix, arrowPoints)) {
            drawOffscreenIndicator(canvas, viewMatrix, arrowPoints, matrix, pointA, pointB);
        }

        drawFpsCounter(canvas);
    }

    /**
     * A hero marker needs the local switch, both server feature flags, and an overlap between the
     * habitat's diplomacy mask and the map-mode mask.
     */
    private boolean isHeroVisible(final DefaultValues defaultValues, final PublicHabitat habitat) {
        return heroesEnabled && defaultValues.featureHeroes && defaultValues.featureHeroesMap && (DiplomacyUtils.getDiplomacyMask(habitat.getRelationship()) & heroTypeMask) != 0;
    }

    /**
     * Draws the habitat sprite, an optional attack animation, a label box with name and points
     * centred at rx + 128, and reservation icons at the left and right.
     */
    private void drawHabitat(final Canvas canvas, final PublicHabitat habitat, final int sprite, final float xpos, final int ypos, final ImageLoader imageLoader, final boolean isOnOwnTerritory) {
        final Bitmap back = habitatSprites.getHabitatBitmap(host.imageLoader, host.getResources(), sprite, habitat);
        if (back == null) {
            return;
        }

        // ry is the top of the row in map pixels.
        final float ry = ypos * 96f;
        // City and metropolis sprites are drawn shifted upwards.
        final float spriteY = habitat.getPublicType() == PublicHabitat.Type.PublicType.CITY ? ry - 90f
                : habitat.getPublicType() == PublicHabitat.Type.PublicType.METROPOLIS ? ry - 77f : ry;

        final float rx = xpos * 256f;
        HabitatSprites.drawBitmap(canvas, back, rx, spriteY, imageLoader);

        if (habitat.getBlinkStatus() != 0) {
            drawHabitatAnimation(canvas, habitat, rx, ry, isOnOwnTerritory);
        }

        final Pair labelLayout = getHabitatLabel(habitat);
        final CharSequence label = (CharSequence) labelLayout.first;
        final float labelWidth = (Float) labelLayout.second;

        final float textX = rx + 128f;
        scratch.bounds.left = textX - labelWidth / 2f - 2;
        scratch.bounds.top = ry + 90f - 2 - 24f;
        scratch.bounds.right = textX + labelWidth / 2f + 2;
        scratch.bounds.bottom = scratch.bounds.top + 64f;

        canvas.drawRoundRect(scratch.bounds, 5, 5, getHabitatPaint(habitat));

        // Highlighted habitats and relationships 7 and 0 get white text; all others get black.
        final int color = isHighlighted(habitat) || habitat.getRelationship() == 7 || habitat.getRelationship() == 0
                ? Color.WHITE
                : Color.BLACK;
        labelPaint.setColor(color);

        canvas.drawText(label, 0, label.length(), textX, ry + 90f, labelPaint);

        // Points strings are cached by the points value, so habitats with equal points share one
        // string.
        String labelKey = (String) scratch.labelCache.get(habitat.getPoints());
        if (labelKey == null) {
            labelKey = host.getString(StringIds.habitatPoints, habitat.getPoints());
            scratch.labelCache.put(habitat.getPoints(), labelKey);
        }

        canvas.drawText(labelKey, textX, ry + 90f + 2 + 24f, labelPaint);

        // -1 means no icon; any other value outside 0 to 5 makes getReservationBitmap throw.
        final int outreservationType = habitat.getStatusCode();
        if (outreservationType != -1) {
            final Bitmap outreservation = getReservationBitmap(outreservationType);
            if (outreservation != null) {
                canvas.drawBitmap(outreservation, textX - 90, ry + 10, null);
            }
        }

        final int inreservationType = habitat.getMarkerType(outreservationType);
        if (inreservationType != -1) {
            final Bitmap inreservation = getReservationBitmap(inreservationType);
            if (inreservation != null) {
                // The right icon is placed using the ruin icon's width as the common icon width.
                canvas.drawBitmap(inreservation, textX + 90 - (ruinBitmap != null ? ruinBitmap.getWidth() : 0), ry + 10, null);
            }
        }
    }

    /**
     * Returns the fitted name as first and its width as a Float as second, cached by getId2; the
     * fit to 248 px runs only on a cache miss, so a changed name or points count for the same id
     * keeps the stored layout while it stays cached.
     */
    private Pair getHabitatLabel(final PublicHabitat habitat) {
        Pair layout = (Pair) scratch.layoutCache.get(habitat.getId2());
        if (layout == null) {
            final String defaultName = host.getString(StringIds.habitatPoints, habitat.getPoints());
            layout = StringUtils.fitText(habitat.getDisplayName(), defaultName, labelPaint, 248);
            scratch.layoutCache.put(habitat.getId2(), layout);
        }
        return layout;
    }

    /**
     * Draws the map animation only when animations are on, both providers exist and the troop
     * manager reports the habitat as attacked; the offset is set to the tile's top-left on every
     * frame.
     */
    private void drawHabitatAnimation(final Canvas canvas, final PublicHabitat habitat, final float rx, final float ry, final boolean isOnOwnTerritory) {
        if (!animationsEnabled || host.troopAnimationProvider == null || !host.troopAnimationProvider.getTroopMovementAnimationsManager().isHabitatAttacked(habitat)) {
            return;
        }
        if (host.mapAnimationProvider == null) {
            return;
        }

        final HabitatAnimation animation = host.mapAnimationProvider.getAnimation(habitat, HabitatSprites.getDrawScale(host.imageLoader), isOnOwnTerritory);
        if (animation == null) {
            return;
        }
        final HabitatAnimationTarget animationSource = (HabitatAnimationTarget) animation.getSettings();
        animationSource.getSettings().setOffset(rx, ry, habitat);
        animation.setDeviceProfile(host.imageLoader);
        animation.draw(canvas, 2);
    }

    private void drawHeroMarker(final Canvas canvas, final PublicHabitat habitat, final float xpos, final int ypos, final ImageLoader imageLoader) {
        final HeroState heroState = (HeroState) habitat.getHeroProvider().get();
        // A hero counts as the player's own when getStamina matches the player id.
        final boolean ownHero = heroState != null && player != null && heroState.getStamina() == player.getId();
        final BkDeviceDate deathDate = heroState != null && ownHero
                ? heroState.getDate()
                : null;
        // An own hero is drawn only while its date is set and in the future; any other hero is
        // drawn whenever a hero state exists.
        final boolean shouldDrawHero = !(ownHero ? deathDate == null || !deathDate.isInFuture() : heroState == null);
        if (!shouldDrawHero) {
            return;
        }
        final Bitmap headBitmap = getHeroBitmap(heroState.getDefense());
        if (headBitmap != null) {
            final float headX = xpos * 256f;
            final float left = headX + (256f - headBitmap.getWidth()) / 2f;
            // The head is centred across the tile and placed one row height above it.
            final float top = ypos * 96f - 96f;
            HabitatSprites.drawBitmap(canvas, headBitmap, left, top, imageLoader);
        }
    }

    private boolean isHighlighted(final PublicHabitat habitat) {
        // A habitat with no owner, or whose owner has no alliance, is not highlighted.
        if (habitat.getCurrentPlayer() == null || habitat.getCurrentPlayer().getAlliance() == null) {
            return false;
        }
        // The owner's alliance id is tested against the set loaded by loadHiddenHabitats.
        final int playerHabitatId = habitat.getCurrentPlayer().getAlliance().getId();
        return hiddenHabitats != null && hiddenHabitats.contains(playerHabitatId);
    }

    private PublicHabitat findHabitat(final int tx, final int ty, final Rect visibleRegion) {
        final TileSource mapHost = getMapHost();
        if (mapHost != null) {
            final Rect visibleRectScaled = visibleRegion;
            final TileData tile = mapHost.getOrLoadTile(visibleRectScaled, tx, ty);
            // Converts to indices inside the tile. Coordinates outside the tile's array are logged
            // and treated as no habitat. A null tile also means no habitat.
            if (tile == null) {
                return null;
            }
            // With tile bounds left 20 and top 40, tile (23, 41) reads habitats[1][3]: rows first,
            // then columns.
            final int offsetX = tx - tile.getBounds().left;
            final int offsetY = ty - tile.getBounds().top;
            try {
                return tile.getHabitats()[offsetY][offsetX];
            } catch (final ArrayIndexOutOfBoundsException e) {
                Logger.tag("MapDrawingDelegate").warn(e);
            }
        }

        return null;
    }

    /**
     * Null before setHostRef runs or after the source is collected; findHabitat and onTap then
     * find no habitats.
     */
    private TileSource getMapHost() {
        final Reference reference = hostRef;
        return reference == null ? null : (TileSource) reference.get();
    }

    /**
     * Picks the label box colour: the relationship-7 colour for highlighted habitats, otherwise
     * the habitat's own relationship colour; the shared habitatPaint is changed on each call.
     */
    private Paint getHabitatPaint(final PublicHabitat habitat) {
        final int color = isHighlighted(habitat)
                ? DiplomacyUtils.getDiplomacyLabelRes(7)
                : DiplomacyUtils.getDiplomacyLabelRes(habitat.getRelationship());
        final int paintColor = ContextCompat.getColor(host, color);
        habitatPaint.setColor(paintColor);
        final int highlightPhase = getHighlightPhase(habitat);
        if (highlightPhase != -1) {
            // A pulsing highlight needs more frames, so the map asks for a redraw.
            dirty = true;
            habitatPaint.setColor(DistanceCalculator.pulseColor(argbEvaluator, paintColor, highlightPhase));
        }
        return habitatPaint;
    }

    /**
     * Cached per hero id under the key "hero" plus the id.
     */
    private Bitmap getHeroBitmap(final int heroId) {
        return bitmapCache.get("hero" + heroId, () -> loadHeroBitmap(heroId));
    }

    /**
     * Looks the hero up in the game state and decodes its icon with a 16 KiB scratch buffer; an
     * unknown id gives null.
     */
    private Bitmap loadHeroBitmap(final int heroId) {
        final GameSession2 session2 = GameSession2.getInstance();
        final Hero hero = session2.getGameState().heroes.findById(heroId);
        if (hero != null) {
            return HabitatSprites.decodeBitmap(host.imageLoader, host.getResources(), hero.getIconId(), new byte[16384]);
        }
        return null;
    }

    /**
     * Maps 0 to 5 onto village, city, outpost, fort, ruin and metropolis icons.
     */
    private Bitmap getReservationBitmap(final int reservationType) {
        switch (reservationType) {
            case 5:
                return metropolisBitmap;
            case 1:
                return cityBitmap;
            case 3:
                return fortBitmap;
            case 0:
                return villageBitmap;
            case 2:
                return outpostBitmap;
            case 4:
                return ruinBitmap;
            default:
                throw new UnsupportedOperationException("Incorrect using of the method. Input value shouldn't be PublicHabitat.RESERVATION_TYPE_UNDEFINED");
        }
    }

    /**
     * Reads a drawable as a bitmap, which requires a BitmapDrawable; on out-of-memory it lowers
     * the image loader's memory spec when one exists, logs, and returns null.
     */
    private Bitmap loadDrawable(final GameSession context, final int drawable) {
        Bitmap bitmap = null;
        try {
            final Drawable drawableBitmap = ContextCompat.getDrawable(context, drawable);
            return drawableBitmap != null ? ((BitmapDrawable) drawableBitmap).getBitmap() : null;
        } catch (final OutOfMemoryError e) {
            final IDeviceProfile.MemorySpec s = context.imageLoader.getMemorySpec();
            if (s != null) {
                context.imageLoader.downgradeMemorySpec();
            }
            Logger.tag("MapDrawingDelegate").error(e);
        }
        return bitmap;
    }

    /**
     * Centre alignment makes the x passed to drawText the text's centre, which drawHabitat and
     * drawBubble rely on.
     */
    private void configureTextPaint(final Paint tp) {
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setAntiAlias(true);
        tp.setSubpixelText(true);
        tp.setTextSize(24);
    }

    /**
     * Scratch and cached text for the off-screen indicator, also borrowed by isOnCanvas and
     * getViewCenter.
     */
    private static final class LabelState {
        public final float labelScale;
        public final float[] labelPoint = new float[2];
        final float[] mapPoint = new float[2];
        final float[] labelOffset = new float[2];
        final Rect labelRect = new Rect();
        final RectF labelRectF = new RectF();
        final String labelFormat;
        final float[] tilePoint = new float[2];
        final float[] tileOffset = new float[2];
        /**
         * Starts at -1, so the text is built on the first frame for any distance other than -1.
         */
        int lastValue = -1;
        String labelText;

        private LabelState(final Context context, final String labelFormat) {
            final TypedValue typedValue = new TypedValue();
            context.getResources().getValue(DimenIds.offscreenIndicatorScale, typedValue, true);
            // The indicator scale comes from a dimension resource read as a float.
            labelScale = typedValue.getFloat();
            this.labelFormat = labelFormat;
        }
    }

    /**
     * Scratch objects for transit arrows; clipRect holds the result of getVisibleRect.
     */
    private static final class ArrowState {
        final Rect clipRect = new Rect();
        final Paint arrowPaint = new Paint();
        final Matrix arrowMatrix = new Matrix();
        final ArrowGeometry arrowGeometry = new ArrowGeometry();
        final ArrowRenderer arrowRenderer = new ArrowRenderer();
    }

    /**
     * Per-frame scratch reused by draw and drawHabitat, plus two int-keyed caches created with
     * 256: points strings and fitted labels.
     */
    private static final class MapScratch {
        public final Rect visibleRect = new Rect();
        final Matrix inverseMatrix = new Matrix();
        final Matrix invertedMatrix = new Matrix();
        final float[] pointA = new float[2];
        final float[] pointB = new float[2];
        final float[] pointC = new float[2];
        final float[] pointD = new float[2];
        final RectF bounds = new RectF();
        final LruIntCache labelCache = new LruIntCache(256);
        final LruIntCache layoutCache = new LruIntCache(256);
    }

    /**
     * Frame-rate sample state and paints for the debug overlay.
     */
    public static final class FpsCounter {
        final Paint fpsPaint = new Paint();
        final Paint backgroundPaint = new Paint();
        final RectF fpsRect = new RectF();
        int lastFps = 0;
        int frameCount = 0;
        long lastSampleTime = 0;
    }

    /**
     * Drops the cached habitat sprites.
     */
    public void clearCache() {
        habitatSprites.clear();
    }

    /**
     * Stores the tile source reference that findHabitat and onTap read through getMapHost.
     */
    void setHostRef(final WeakReference mapHost) {
        hostRef = mapHost;
    }

    /**
     * Only re-reads the animation settings.
     */
    public void refreshTiles() {
        refreshAnimationSettings();
    }

    /**
     * Re-reads both animation switches and, when troop animations are on, loads private transits;
     * when they are off but general animations are on, the troop manager is deactivated, and with
     * both off it is left as is.
     */
    void refreshAnimationSettings() {
        if (preferences != null) {
            animationsEnabled = preferences.getBoolean("areAnimationsEnabled", false);
        }
        // Troop animations need the server feature flag, the user preference (default true) and
        // the permission resource.
        final boolean localTroopAnimationsEnabled = GameSession2.getInstance().getDefaultValues().featureMapTroopMovements &&
                ResourceManager.getInstance().getDefaultPreferences().getBoolean("areTroopMovementAnimationEnabled", true) &&
                ResourceManager.getInstance().getBoolean2(PermissionRes.troopMovementAnimations);
        troopAnimationsEnabled = localTroopAnimationsEnabled;
        if (host.troopAnimationProvider != null) {
            final AbstractTroopMovementAnimationProvider troopAnimationProvider = host.troopAnimationProvider;
            if (localTroopAnimationsEnabled) {
                troopAnimationProvider.getTroopMovementAnimationsManager().loadPrivateTransits();
            } else if (animationsEnabled) {
                troopAnimationProvider.getTroopMovementAnimationsManager().deactivate();
            }
        }
    }

    /**
     * True when the last draw showed something that changes over time.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * No minimum gap when the server allows the highest map frame rate, otherwise 50.
     */
    protected long getMinFrameInterval() {
        return GameSession2.getInstance().getDefaultValues().featureMaxFPSDefaultMap ? 0 : 50;
    }

    /**
     * Besides applyMapState, this is the only path that changes the matrix draw uses.
     */
    @Override
    public void setMapCanvasMatrixValues(final float[] mapCanvasMatrixValues) {
        canvasMatrix.setValues(mapCanvasMatrixValues);
    }

    @Override
    public void setHabitatPosition(final float x, final float y) {
        // Stores the tile centre: (10, 4) gives (10.5, 4.5), and odd-row (10, 5) gives (11, 5.5)
        // because of the half-tile shift.
        arrowPoints = new float[]{x + (((int) y & 1) + 1) * 0.5f, y + 0.5f};
    }

    @Override
    public void setTerrainVisible(final boolean terrainVisible) {
        // Despite the name, this only switches hero markers on or off.
        heroesEnabled = terrainVisible;
    }

    @Override
    public void setHabitatPoints(final int habitatPoints) {
        // 1000 points at zoomScale 2.0 give 500; a zoomScale of 0 or below gives 0, which means no
        // limit.
        pointsThreshold = zoomScale > 0 ? (long) (habitatPoints / zoomScale) : 0;
    }

    @Override
    public void setTileProvider(final TileCache habitatSource) {
        // Hands the new tile cache to the habitat overlay.
        eventHandler.refresh(habitatSource);
    }

    @Override
    public void setCenterHabitatAction(final Action action) {
        // Run by onTap when a tap lands on the off-screen indicator.
        centerAction = action;
    }

    /**
     * Returns the screen centre in tile units from mapMatrix, with the odd-row half-tile shift
     * removed from x.
     */
    @Override
    public float[] getMapCenter() {
        final Matrix matrix = new Matrix(mapMatrix);
        final Matrix matrixInverted = new Matrix();
        final float[] screenPoint = new float[]{(float) viewWidth / 2f, (float) viewHeight / 2f};
        final float[] mapPoint = new float[]{0, 0};
        matrix.preConcat(baseMatrix);
        matrix.invert(matrixInverted);
        matrixInverted.mapPoints(mapPoint, screenPoint);
        mapPoint[0] -= ((int) mapPoint[1] & 1) * 0.5f;
        return mapPoint;
    }

    /**
     * Sticky, so an event posted before registration still arrives; removing it stops later
     * subscribers from receiving it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(@NonNull final MapChangedEvent mapChangedEvent) {
        loadHiddenHabitats();
        EventBus.getDefault().removeStickyEvent(mapChangedEvent);
    }

    /**
     * Truncates to whole tiles before centring, so fractional targets snap to a tile.
     */
    @Override
    public void scrollTo(final float tx, final float ty) {
        setTileOffset((int) tx, (int) ty);
        mapMatrix.getValues(matrixValues);
        mapCallbacks.setMatrixValues(matrixValues);
    }

    /**
     * The content moves by -dx and -dy screen pixels on top of the current zoom.
     */
    public void scrollBy(final float dx, final float dy) {
        mapMatrix.postTranslate(-dx, -dy);
        mapMatrix.getValues(matrixValues);
        mapCallbacks.setMatrixValues(matrixValues);
    }

    /**
     * Sets the zoom and mapMatrix from the holder, recentres on a tile when a canvas offset is
     * given, marks the habitat position when given, and finally copies mapMatrix into canvasMatrix
     * so draw sees the result.
     */
    public void applyMapState(final MapViewport.MatrixHolder holder) {
        zoomScale = holder.getZoomScale();
        mapMatrix.setValues(holder.getPrimaryMatrix());
        // The map opens centred on the field it was asked for; the own habitat is the one marked.
        final float[] offset = holder.getCanvasMatrix();
        if (offset != null && offset.length > 1) {
            setTileOffset((int) offset[0], (int) offset[1]);
        }
        final float[] habitatPosition = holder.getBaseMatrix();
        if (habitatPosition != null && habitatPosition.length > 1) {
            setHabitatPosition(habitatPosition[0], habitatPosition[1]);
        }
        canvasMatrix.set(mapMatrix);
    }

    /**
     * Reads the scale first because setTranslate discards it, then centres tile (tx, ty) in the
     * view and reapplies the scale around the view centre.
     */
    private void setTileOffset(final int tx, final int ty) {
        final float currentScale = getScale();
        mapMatrix.setTranslate(-tx * 256f, -ty * 96f);
        final int centerX = viewWidth / 2;
        final int centerY = viewHeight / 2;
        // In a 1080 × 1920 view, tile (10, 4) is first moved to (-2560, -384) and then shifted to
        // (412, 912), so its centre lands on (540, 960).
        mapMatrix.postTranslate(centerX - 128f, centerY - 48f);
        if ((ty & 1) != 0) {
            // Odd rows are drawn half a tile further right, so they are pulled back by 128 px.
            mapMatrix.postTranslate(-128f, 0);
        }
        mapMatrix.postScale(currentScale, currentScale, centerX, centerY);
    }

    /**
     * Returns p1 plus (p2 − p1) divided by lineScale; lineScale 4 lands a quarter of the way from
     * p1 to p2.
     */
    private float[] interpolate(final float[] p1, final float[] p2, final float lineScale) {
        final float[] result = new float[2];
        result[0] = (p2[0] - p1[0]) / lineScale;
        result[1] = (p2[1] - p1[1]) / lineScale;
        result[0] += p1[0];
        result[1] += p1[1];
        return result;
    }

    /**
     * Column in tile units with the odd-row shift: (5, 3) gives 5.5, and (5, 2) stays 5.
     */
    private float columnOffset(final int x, final int y) {
        return x + ((y & 1) == 0 ? 0 : 0.5f);
    }
}
