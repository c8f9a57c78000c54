/*
 * Renders a staggered tile map of habitats, regions and troop movements onto an Android Canvas,
 * and maps screen touches back to tiles. Tile coordinates (column, row, with odd rows shifted half
 * a column) become world pixels through baseMatrix, which setSize scales to 256 by 96. The camera
 * matrix canvasMatrix then places those pixels on screen. Scrolling, zooming and centring change
 * currentMatrix and push its values to the EventsView callback; draw reads only canvasMatrix,
 * which applyMapState or setMapCanvasMatrixValues set. setSize must run before the first draw, and
 * onStop undoes the EventBus registration made in the constructor.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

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
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.dorrefen.bk.animations.AbstractMapAnimationsProvider;
import com.dorrefen.bk.animations.AbstractTroopMovementAnimationProvider;
import com.dorrefen.bk.animations.TransitCursor;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.BkRegionInfo;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.regions.map.canvas.LegendItemPool;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.collections.LruIntCache;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.regionmap.RegionMapDataParser;

import app.callback2.Action;
import app.callback2.TransitVisitor;
import app.regionmap.view.AllianceLookup;
import bitmapcache.AnimationFlags;
import bitmapcache.BitmapCache;
import app.support.ColorRes;
import app.support.DebugFlags;
import app.support.DimenIds;
import app.support.DrawableIds;
import app.support.GameSession;
import app.support.PermissionRes;
import app.support.StringIds;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.animation2.HabitatAnimation;
import app.animation2.HabitatAnimationTarget;
import app.habitat.map.HabitatColors;
import app.habitat.map.HabitatOverlay;
import app.habitat.map.TileCache;
import habitat.state.HighlightedHabitats;
import events.MapChangedEvent;
import app.log.Logger;
import android.util.Pair;
import app.map.ArrowGeometry;
import app.map.ArrowRenderer;
import app.map.HabitatSprites;
import app.habitat2.DistanceCalculator;
import app.errors.RandomSource;
import regionsmap.EventsView;
import regionsmap.RegionMapDataManager;
import game.text.StringUtils;
import troopanim.SpriteTroopMovementAnimation;
import app.animation3.TroopAnimationInfo;
import troopanim.TroopAnimationSource;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/***
 * Draws the normal region map: background tiles, habitats, regions, troop movements
 * and the arrow pointing to the selected point when it is out of the viewport.
 */
public class RegionsNormalMapDrawingDelegate implements NormalMapCanvasController {
    /**
     * Read only by updateAnimationFlags, which keeps the previous habitat-animation flag when this
     * is null.
     */
    private final PreferenceStore settings;
    /**
     * Two-way link to the map UI: it receives matrix values after each scroll or zoom and tap
     * results, and it supplies map centres, region cells and the selected hero tab.
     */
    private final EventsView mapCallback;
    /**
     * Used only by setSelectedHabitat, which reloads its exclusions and then feeds it every tile
     * snapshot.
     */
    private final HabitatOverlay regionDrawer;

    /**
     * String-keyed bitmap cache for tile resources, the bubble, rotated route arrows ("arrow" plus
     * degrees) and hero icons ("hero" plus id); each lookup passes a loader lambda for that key.
     */
    private final BitmapCache imageCache;
    /**
     * Region info list read once at construction; drawRegion searches it linearly for every region
     * cell on every frame.
     */
    private final List regionInfos;
    /**
     * Looked up by region id in drawRegionName to pick the label background colour from the
     * region's alliance.
     */
    private final AllianceLookup habitatBubbles;
    /**
     * Collects hero icon positions during the terrain pass so that the icons can be drawn after
     * the region overlays; draw resets it at the end of every frame.
     */
    private final LegendItemPool legendItemPool;
    /**
     * Captured once at construction and null if the session was not connected then; ownedHabitatOf
     * and the region text colour depend on it.
     */
    private final Player player;
    /**
     * Reseeded per tile with x*y, so a tile picks the same terrain variant on every frame. Tile
     * (3, 4) always gets seed 12, and every tile in row 0 or column 0 gets seed 0 and thus the
     * same variant.
     */
    private final RandomSource tileCounter;

    /**
     * Scratch objects reused by draw and its helpers so that a frame allocates as little as
     * possible.
     */
    private final DrawBuffers buffers;

    /**
     * Width of the view, required to calculate a view offset to draw it in the center of the screen
     */
    private int viewWidth;
    /**
     * Height of the view, required to calculate a view offset to draw it in the center of the screen
     */
    private int viewHeight;

    /**
     * Scales tile coordinates to canvas pixels
     */
    /* package */ final Matrix baseMatrix = new Matrix();
    /**
     * Pre-calculated base matrix used to draw a canvas
     */
    /* package */ final Matrix canvasMatrix = new Matrix();
    /**
     * Pre-calculated matrix with current position of the camera
     */
    /* package */ final Matrix currentMatrix = new Matrix();
    /**
     * Matrix values, reused to reduce allocation.
     */
    /* package */ final float[] mapValues = new float[9];

    /**
     * Passed to the colour blending in habitatPaint.
     */
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Reusable paint to draw troop movement texts, habitat and region names
     */
    private final Paint textPaint = new Paint();

    /**
     * Shared fill paint: habitatPaint and drawRegionName each overwrite its colour just before
     * drawing a label background.
     */
    private final Paint fillPaint = new Paint();

    /**
     * Scratch state for the off-screen arrow; arrowBounds is written by drawArrowHead and read by
     * onTouchPoint to detect taps on the arrow.
     */
    private final OverlayState overlayState;

    /**
     * Scratch state for troop route arrows; its visibleRect is the Rect returned by
     * getVisibleRect, so each call overwrites the previous result.
     */
    private final ArrowState arrowState;

    /**
     * Paint for the distance text beside the off-screen arrow; drawArrowHead shrinks its size for
     * long numbers.
     */
    private final TextPaint labelPaint = new TextPaint();

    /**
     * Serves as the Context for colours, drawables and strings, and gives access to the image
     * loader, both animation providers and the game session.
     */
    private final GameSession mapDelegate;

    /**
     * Supplies habitat and terrain sprites; clearCache empties it.
     */
    private final HabitatSprites bitmapLoader;

    /**
     * Represents a point in raw coordinates which will be used to draw an arrow when out from viewport
     */
    private float[] selectionPoint = null;

    /**
     * A method needs to be called to indicate a redrawing need in a scheduled animation.
     * This flag resets at the beginning of a redrawing process.
     * If it is set then it will need to set again in the process of drawing animation.
     */
    private boolean redrawNeeded = false;

    /**
     * Reservation icons returned by bitmapForType; loadDrawable leaves them null if decoding ran
     * out of memory, which the drawing code checks.
     */
    private final Bitmap grassBitmap, emptyBitmap;

    /**
     * Background colours; draw picks colorOwn only when landscapeMode is true.
     */
    private final int colorOwn;
    private final int colorOther;
    /**
     * Besides being a reservation icon, its width shifts the right-hand marker icon in
     * drawHabitat.
     */
    private final Bitmap cityBitmap;
    private final Bitmap metropolisBitmap;
    private final Bitmap ruinBitmap;
    private final Bitmap destroyedBitmap;
    /**
     * drawArrowHead uses arrowBitmapAlt when the distance to the selection point exceeds
     * habitatPointsThreshold, and arrowBitmap otherwise.
     */
    private final Bitmap arrowBitmap, arrowBitmapAlt;

    /**
     * An interface to the resource manager
     */
    private final Context context;

    /**
     * Reference to a the region map UI that contains this implementation. This field is
     * initialized when the map is assigned.
     */
    private WeakReference regionMapRef;

    /**
     * Alliance ids whose habitats are drawn highlighted
     */
    private Set highlightedAllianceIds;

    /**
     * Whether the troop movement animations are to be displayed or not.
     */
    private boolean troopAnimationsEnabled = false;

    /**
     * Whether the habitat animations are to be displayed or not.
     */
    private boolean animationsEnabled = false;

    /**
     * Showing a counter of frames per second (FPS)
     */
    private FpsCounter fpsCounter;

    /**
     * Bitmask of currently selected heroes diplomacy type
     */
    private int heroTypeMask = 0;

    /**
     * Flag indicating if hero icon drawing is suppressed by user.
     */
    private boolean heroesEnabled = true;

    /**
     * Represents a threshold deriving from the habitat points to be considered in the drawing of arrow
     * head
     */
    private long habitatPointsThreshold;

    /**
     * Represents a map scale which is used to calculate {@link RegionsNormalMapDrawingDelegate#habitatPointsThreshold}
     */
    private double pointsScale;

    /**
     * Nullable action that will be performed when user taps the arrow pointing to the selected point
     *
     * @see NormalMapCanvasController#setCenterHabitatAction(Action)
     */
    private Action centerHabitatAction;
    /**
     * Constructor.
     *
     * @param mapDelegate         the delegate instance to work for
     * @param mapCallback         the callback to the map UI to communicate with
     * @param arrowLabelTemplate the content of the arrow decorating tile label to be presented as the number of fields to destination
     */
    public RegionsNormalMapDrawingDelegate(GameSession mapDelegate, Context context, EventsView mapCallback, String arrowLabelTemplate) {
        this.mapDelegate = mapDelegate;
        this.context = context;
        // The database is needed only here, to read the region infos once.
        final Database database = mapDelegate.session.getDatabase();
        this.mapCallback = mapCallback;
        settings = ResourceManager.getInstance().getDefaultPreferences();
        regionInfos = database.getRegionInfos();
        bitmapLoader = new HabitatSprites(mapDelegate.getResources());

        regionDrawer = new HabitatOverlay(mapDelegate);
        overlayState = new OverlayState(mapDelegate, arrowLabelTemplate);
        arrowState = new ArrowState();

        buffers = new DrawBuffers();

        imageCache = new BitmapCache();
        habitatBubbles = new AllianceLookup(mapDelegate);
        // A null player makes every habitat count as not owned in ownedHabitatOf and leaves region
        // diplomacy at -1 (white text).
        player = mapDelegate.session.isConnected() ? mapDelegate.session.getPlayer() : null;
        tileCounter = new RandomSource();
        legendItemPool = new LegendItemPool();

        // Base size 24 matches the unshrunk size that drawArrowHead computes for distances of up
        // to three digits.
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(24);
        labelPaint.setAntiAlias(true);

        colorOwn = ContextCompat.getColor(mapDelegate, ColorRes.mapBackgroundLandscape);
        colorOther = ContextCompat.getColor(mapDelegate, ColorRes.mapBackground);

        // Each of these may end up null when loadDrawable catches an OutOfMemoryError.
        grassBitmap = loadDrawable(mapDelegate, DrawableIds.grassIcon);
        emptyBitmap = loadDrawable(mapDelegate, DrawableIds.emptyIcon);
        cityBitmap = loadDrawable(mapDelegate, DrawableIds.cityIcon);
        metropolisBitmap = loadDrawable(mapDelegate, DrawableIds.metropolisIcon);
        ruinBitmap = loadDrawable(mapDelegate, DrawableIds.ruinIcon);
        destroyedBitmap = loadDrawable(mapDelegate, DrawableIds.destroyedIcon);

        arrowBitmap = loadDrawable(mapDelegate, DrawableIds.arrowHead);
        arrowBitmapAlt = loadDrawable(mapDelegate, DrawableIds.arrowHeadAlt);

        // Loaded before the first frame so that highlighted alliances are coloured at once;
        // MapChangedEvent reloads it later.
        loadSpecialHabitatIds();

        // Registration lets the sticky MapChangedEvent reach onEventMainThread. The isRegistered
        // guard matters because EventBus throws when the same subscriber registers twice.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Each tile cell is 256 by 96 world pixels, and c may be fractional because odd rows are
     * shifted by half a column. For r = 2, baseY is 192: the label box spans y 256 to 320, the
     * name baseline is 282 and the points baseline is 308. A null sprite skips the whole habitat,
     * labels included.
     */
    private void drawHabitat(Canvas canvas, PublicHabitat h, int sprite, float c, int r, ImageLoader imageLoader, boolean landscapeMode) {
        final Bitmap bmp = bitmapLoader.getHabitatBitmap(mapDelegate.imageLoader, mapDelegate.getResources(), sprite, h);
        if (bmp != null) {
            final float baseY = r * 96.0F;
            float spriteY = baseY;
            // Taller sprites are raised so that their base stays on the row: cities by 90 px and
            // metropolises by 77 px.
            if (h.getPublicType() == PublicHabitat.Type.PublicType.CITY) {
                spriteY -= 90;
            } else if (h.getPublicType() == PublicHabitat.Type.PublicType.METROPOLIS) {
                spriteY -= 77;
            }
            float baseX = c * 256.0F;
            HabitatSprites.drawBitmap(canvas, bmp, baseX, spriteY, imageLoader);

            // A habitat animation is attempted only for a non-zero blink status, and
            // drawTroopAnimation checks further conditions.
            if (h.getBlinkStatus() != 0) {
                drawTroopAnimation(canvas, h, baseX, baseY, landscapeMode);
            }

            //draw habitat name
            final Pair habitatLabel = habitatLabelLayout(h);
            final CharSequence habitatName = (CharSequence) habitatLabel.first;
            final float textWidth = (Float) habitatLabel.second;
            // From here on baseX is the horizontal centre of the tile; textPaint is
            // centre-aligned, so the text x values below are centres.
            baseX = baseX + 128.0F;
            buffers.labelRect.left = baseX - (textWidth / 2) - 2;
            buffers.labelRect.top = (baseY + 90) - 2 - 24;
            buffers.labelRect.right = baseX + (textWidth / 2) + 2;
            buffers.labelRect.bottom = buffers.labelRect.top + 28 + 36;
            canvas.drawRoundRect(buffers.labelRect, 5, 5, habitatPaint(h));
            int textColor;
            // Text is white on highlighted alliances (whose box uses the colour of relationship 7)
            // and on relationships 7 and 0; it is black otherwise.
            if (isSpecialHabitat(h) || h.getRelationship() == 7 || h.getRelationship() == 0) {
                textColor =  Color.WHITE;
            } else {
                textColor =  Color.BLACK;
            }
            textPaint.setColor(textColor);
            canvas.drawText(habitatName, 0, habitatName.length(), baseX, baseY + 90, textPaint);
            //draw the number
            String nr = (String) buffers.numberLabels.get(h.getPoints());
            if (nr == null) {
                nr = mapDelegate.getString(StringIds.habitatNumber, h.getPoints());
                buffers.numberLabels.put(h.getPoints(), nr);
            }
            canvas.drawText(nr, baseX, baseY + 90 + 2 + 24, textPaint);
            // A status code of -1 means no left icon; any other value must be 0 to 5, or
            // bitmapForType throws.
            int resType = h.getStatusCode();

            //draw reservation icons, one per side
            if (resType != -1) {
                Bitmap bmpsite = bitmapForType(resType);
                if (bmpsite != null) {
                    // The left icon sits 90 px left of the label centre and 10 px below the top of
                    // the row.
                    canvas.drawBitmap(bmpsite, baseX - 90, baseY + 10, null);
                }
            }

            // The marker type is derived from the status code and shown on the right side; the
            // city bitmap's width is subtracted so the icon ends near 90 px right of centre.
            resType = h.getMarkerType(resType);
            if (resType != -1) {
                Bitmap bmpsite= bitmapForType(resType);
                if (bmpsite != null) {
                    int offset = cityBitmap != null ? cityBitmap.getWidth() : 0;
                    canvas.drawBitmap(bmpsite, baseX + 90 - offset, baseY + 10, null);
                }
            }
        }
    }

    /**
     * Draws only when habitat animations are enabled, a troop provider exists and its manager
     * reports the habitat as attacked. The animation is given the tile's top-left world offset and
     * the device profile before it draws.
     */
    private void drawTroopAnimation(Canvas canvas, PublicHabitat h, float baseX, float baseY, boolean landscapeMode) {
        boolean anim = false;
        if (animationsEnabled) {
            AbstractTroopMovementAnimationProvider tma = mapDelegate.troopAnimationProvider;
            if (tma != null && tma.getTroopMovementAnimationsManager().isHabitatAttacked(h)) {
                anim = true;
            }
        }

        if (anim) {
            if (mapDelegate.mapAnimationProvider != null) {
                HabitatAnimation hha = mapDelegate.mapAnimationProvider.getAnimation(h, HabitatSprites.getDrawScale(mapDelegate.imageLoader), landscapeMode);

                if (hha != null) {
                    ((HabitatAnimationTarget) hha.getSettings()).getSettings().setOffset(baseX, baseY, h);
                    hha.setDeviceProfile(mapDelegate.imageLoader);
                    hha.draw(canvas, 2);
                }
            }
        }
    }

    /**
     * Returns s + (e - s) / p, where p is a divisor, not a fraction. From (0, 0) to (100, 50) with
     * p = 4 the result is (25, 12.5). An infinite p returns s, and p = 0 gives infinite or NaN
     * coordinates.
     */
    private float[] interpolatePoint(float[] s, float[] e, float p) {
        float[] res = new float[2];
        res[0] = (e[0] - s[0]) / p;
        res[1] = (e[1] - s[1]) / p;
        res[0] = res[0] + s[0];
        res[1] = res[1] + s[1];
        return res;
    }

    /**
     * One mutable key object is reused for the lookup so that a cache hit allocates nothing. On a
     * miss the key is duplicated before it is stored, because later calls mutate the shared key
     * and would corrupt a stored entry.
     */
    private String resolveTileResourceName(String groundName, boolean landscapeMode) {
        buffers.tileNameKey.setBase(groundName);
        buffers.tileNameKey.setNight(landscapeMode);

        String res = (String) buffers.tileNames.get(buffers.tileNameKey);
        if (res == null) {
            WallResourceName key = buffers.tileNameKey.duplicate();
            buffers.tileNames.put(key, key.getName());
            res = key.getName();
        }

        return res;
    }

    /**
     * The current scale must be read before setTranslate, which discards the old matrix. With a
     * 1080 by 1920 view and tile (10, 5) the translation is -2560, -480, plus 412, 912, minus 128
     * for the odd row, giving (-2276, 432). The staggered tile at x 2688 then spans 412 to 668,
     * centred at 540, and the row spans 912 to 1008, centred at 960. The scale is then applied
     * around the view centre.
     */
    private void setTransform(int x, int y) {
        final float scale = getCurrentScale();

        currentMatrix.setTranslate(-x * 256.0F, -y * 96.0F);
        currentMatrix.postTranslate(viewWidth/2 - 128.0F, viewHeight/2 - 48.0F);
        if ((y & 1) != 0) {
            currentMatrix.postTranslate(-128.0F, 0);
        }
        currentMatrix.postScale(scale, scale, viewWidth/2, viewHeight/2);
    }

    /**
     * Visits each transit whose source and attacker habitats are both known, passing world-pixel
     * endpoints that are pulled in from the tile centres so lines do not start under the sprites.
     * The cursor index is reset afterwards so that drawTransits can run a second pass over the
     * same cursor.
     */
    private void forEachTransit(TransitCursor tc, TransitVisitor visitor) {
        while (tc.hasNextTransit()) {
            Transit trans = tc.nextTransit();
            PublicHabitat src = trans.getSourceHabitat();
            PublicHabitat dst = trans.getAttackerHabitat();

            if (src != null && dst != null) {
                // Tile centre in world pixels: the staggered column times 256 plus 128, and the
                // row times 96 plus 48.
                float[] p1 = new float[] { columnOffset(src.getMapX(), src.getMapY()) * 256.0F + 128.0F, src.getMapY() * 96.0F + 48.0F };
                float[] p2 = new float[] { columnOffset(dst.getMapX(), dst.getMapY()) * 256.0F + 128.0F, dst.getMapY() * 96.0F + 48.0F };
                double angle = AnimationFlags.angle(p1, p2);
                // Half the tile diagonal, sqrt(256² + 96²) / 2, is about 136.7 px.
                double tileHalfDiagonal = Math.sqrt(Math.pow(256.0, 2) + Math.pow(96.0, 2)) / 2;
                visitor.accept(trans, arcPoint(p1, tileHalfDiagonal, angle, false), arcPoint(p2, tileHalfDiagonal, angle, true));
            }
        }
        tc.resetIndex();
    }

    /**
     * The tile's wall name is turned into a resource name for the day or night variant and then
     * loaded through the string-keyed bitmap cache.
     */
    private void drawTile(Canvas canvas, RegionMapDataParser.Tile tile, float c, int r, ImageLoader imageLoader, boolean landscapeMode) {
        final String tileBackground = tile.getWallsName();
        final String tileName = resolveTileResourceName(tileBackground, landscapeMode);
        final Bitmap bmp = loadTileBitmap(tileName);
        if (bmp != null) {
            HabitatSprites.drawBitmap(canvas, bmp, c * 256.0F, r * 96.0F, imageLoader);
        }
    }

    /**
     * Provides a color for a paint according to the player's diplomatic relations of an alliance and update redrawNeed if needed
     *
     * @param h the habitat with occupied alliance
     * @return {@link Paint} object fulfilled by the color corresponding to the relation between the player and the habitat
     */
    private Paint habitatPaint(PublicHabitat h) {
        final int diplomacyIconRes;
        // Highlighted alliances use the colour of relationship 7 whatever their real relationship
        // is.
        if (isSpecialHabitat(h)) {
            diplomacyIconRes = DiplomacyUtils.getDiplomacyIconRes(7);
        } else {
            diplomacyIconRes = DiplomacyUtils.getDiplomacyIconRes(h.getRelationship());
        }
        final int currentColor = ContextCompat.getColor(mapDelegate, diplomacyIconRes);
        fillPaint.setColor(currentColor);
        final int colorProgress = -1; // the model holds no highlight colour (the server sends only blinkStatus): no pulse
        if (colorProgress != -1) {
            //
            // The habitat is animated, so the color is blended and a redraw is requested.
            //
            redrawNeeded = true;
            fillPaint.setColor(DistanceCalculator.pulseColor(colorEvaluator, currentColor, colorProgress));
        }
        return fillPaint;
    }

    /**
     * Skipped when the transit has no arrival time. The box is offset by half of the given
     * sprite's size from p2, and since textPaint is centre-aligned, adding half the text width
     * puts the text's left edge 10 px inside the box. A null bitmap gives zero offsets.
     */
    private void drawTransitBubble(Canvas canvas, float[] p2, Bitmap heroBitmap, Transit t) {
        if (t.getArrivalTime() == null) {
            return;
        }
        final float cx = p2[0];
        final float cy = p2[1];

        final String actionMission = t.getArrivalTime().formatRemaining();
        final float actionMissionLen = textPaint.measureText(actionMission);

        final int bubbleWidth = heroBitmap != null ? heroBitmap.getWidth() : 0;
        final int bubbleHeight = heroBitmap != null ? heroBitmap.getHeight() : 0;

        final Bitmap b = imageCache.get("bubble", () -> loadBubbleBitmap());

        //draw the bubble
        final float bubbleX = cx - bubbleWidth / 2;
        final float bubbleY = cy - bubbleHeight / 2;
        if (b != null) {
            canvas.drawBitmap(b, bubbleX, bubbleY, null);
        }

        //draw the text
        textPaint.setColor(Color.WHITE);
        canvas.drawText(actionMission, 0, actionMission.length(), bubbleX + actionMissionLen / 2 + 10, bubbleY + 24, textPaint);
    }

    /**
     * Runs in screen coordinates after draw has restored the canvas. It places an arrow on the
     * view edge in the direction of the selection point pt (in tile units), labels it with the hex
     * distance and records a tap area. currentMatrix here is the screen-to-tile inverse, so cb is
     * the view centre in tile units.
     */
    private void drawArrowHead(Canvas canvas, Matrix baseMatrix, float[] pt, Matrix currentMatrix, float[] currentViewTopLeft, float[] currentViewBottomRight) {
        overlayState.mappedPoint[0] = pt[0];
        overlayState.mappedPoint[1] = pt[1] + 0.5F;
        baseMatrix.mapPoints(overlayState.mappedPoint);

        // Screen width and height, because the corner points passed in are (0, 0) and (viewWidth,
        // viewHeight).
        final float dx = (currentViewBottomRight[0] - currentViewTopLeft[0]);
        final float dy = (currentViewBottomRight[1] - currentViewTopLeft[1]);

        final float[] cb = getCenterPoint(currentMatrix);

        final float normalizedX = (pt[0]-cb[0]) / 96.0F;
        final float normalizedY = (pt[1]-cb[1]) / 256.0F;

        canvas.save();
        // atan2(-y, -x) + π equals the direction from the centre to the point, moved into the
        // range 0 to 2π.
        final float angle = (float) Math.atan2(-normalizedY, -normalizedX) + (float)Math.PI;
        // The four sector limits come from the view diagonal. For a square view anglePos is π/4,
        // so the limits are π/4, 3π/4, 5π/4 and 7π/4.
        final float anglePos = (float) Math.atan2(dx, dy);
        final float aa = (float) Math.PI/2 + anglePos;
        final float ab = (float) Math.PI/2 - anglePos;
        final float ba = aa + (float) Math.PI;
        final float bb = ab + (float) Math.PI;

        float tx, ty;

        // The sector decides which edge the arrow sits on. For a square view and an angle of π/2
        // (straight along +y, x offset 0), the first branch gives tx = width / 2 and ty = canvas
        // height.
        if (ab <= angle && angle <= aa) {
            //top
            tx = canvas.getWidth()/2F + canvas.getHeight()/2F * (normalizedX/normalizedY);
            ty = canvas.getHeight();

        } else if (aa <= angle && angle <= bb) {
            //left
            tx = 0;
            ty = canvas.getHeight()/2F - canvas.getWidth()/2F * (normalizedY/normalizedX);

        } else if (bb <= angle && angle <= ba) {
            //bottom
            tx = canvas.getWidth()/2F - canvas.getHeight()/2F * (normalizedX/normalizedY);
            ty = 0;

        } else {
            //right
            tx = canvas.getWidth();
            ty = canvas.getHeight()/2F + canvas.getWidth()/2F * (normalizedY/normalizedX);
        }

        // The arrow is drawn with the canvas moved to the edge point and rotated to the direction
        // angle in degrees.
        canvas.translate(tx, ty);
        final float arrowAngle = angle / (float)Math.PI * 180;
        canvas.rotate(arrowAngle);
        final float arrowOffset = arrowBitmap != null ? arrowBitmap.getWidth() : 0;
        // The tap area is a square of twice the arrow width around the edge point, in unscaled
        // screen pixels; onTouchPoint tests taps against it.
        overlayState.arrowBounds.set(tx - arrowOffset, ty - arrowOffset, tx + arrowOffset, ty + arrowOffset);

        final float arrowScale = overlayState.scale;
        canvas.scale(arrowScale, arrowScale);

        overlayState.arrowPoint[0] = tx;
        overlayState.arrowPoint[1] = ty;

        overlayState.arrowTarget[0] = 0;
        overlayState.arrowTarget[1] = 1;
        // The edge point is mapped back into tile units so the distance is measured from the
        // visible edge, not from the view centre.
        currentMatrix.mapPoints(overlayState.arrowTarget, overlayState.arrowPoint);

        final int length = DistanceCalculator.hexDistance(overlayState.arrowTarget[0], overlayState.arrowTarget[1],
                pt[0], pt[1]);

        // sz is the digit count and the font shrinks by 2 for every digit past three: 12345 has 5
        // digits, giving size 20. A distance of 0 makes log10 negative infinity, so sz is very
        // negative and the size stays 24.
        final int sz = (int)(Math.log10(length)+1);
        final int txtSize = 24;
        final int textSize = (sz > 3) ? (txtSize - (sz-3)*2) : txtSize;

        // The label is formatted and ellipsized to 120 px only when the distance changes, and
        // reused otherwise; lastDistance starts at -1 so the first call always formats.
        if (length != overlayState.lastDistance) {
            labelPaint.setTextSize(textSize);
            overlayState.lastDistance = length;
            overlayState.distanceLabel = TextUtils.ellipsize(String.format(overlayState.labelFormat, length), labelPaint, 120, TextUtils.TruncateAt.END).toString();
        }

        // A threshold of 0 turns the alternate arrow off.
        final Bitmap b = habitatPointsThreshold != 0 && length > habitatPointsThreshold ? arrowBitmapAlt : arrowBitmap;
        //move Y-coord because the arrow head is not in center yet so we need to draw it out of circle
        final int dXarrow = b != null ? -b.getWidth() : 0;
        final int dYarrow = b != null ? -b.getHeight() : 0;
        if (b != null) {
            canvas.drawBitmap(b, dXarrow, dYarrow * 0.5F, null);
        }
        final String len = overlayState.distanceLabel;
        // For directions between π/2 and 3π/2 the rotation would leave the text upside down, so it
        // is turned another 180° to stay readable.
        if ((float) Math.PI / 2 <= angle && angle <= 3 * (float) Math.PI / 2) {
            canvas.save();
            canvas.rotate(180);
            canvas.drawText(len, 24, 8, labelPaint);
            canvas.restore();
        } else {
            canvas.drawText(len, dXarrow + 20, dYarrow*0.5F + 32, labelPaint);
        }

        canvas.restore();
    }

    /**
     * Resolves the hero id through the game state and decodes its icon with a new 16 KB scratch
     * buffer; unknown heroes give null. Used only as the loader behind the "hero" cache keys.
     */
    private Bitmap loadHeroBitmap(int heroId) {
        final Hero hero = GameSession2.getInstance().getGameState().heroes.findById(heroId);
        if (hero != null) {
            return HabitatSprites.decodeBitmap(mapDelegate.imageLoader, mapDelegate.getResources(), hero.getIconId(), new byte[16384]);
        } else {
            return null;
        }
    }

    /**
     * Moves from center along the angle by a fraction of arcRadius: half for the start and 1/√3
     * for the end, where π is added so the point moves back toward the start. With a radius of
     * 136.7 the start moves about 68.4 px and the end about 78.9 px.
     */
    private float[] arcPoint(float[] center, double arcRadius, double angle, boolean reverse) {
        if (reverse) {
            angle += Math.PI;
        }
        final double x = Math.cos(angle) * arcRadius;
        final double y = Math.sin(angle) * arcRadius;
        final double d = Math.sqrt(reverse ? 3d : 4d);
        return new float[] { (float)(center[0]+x/d), (float)(center[1]+y/d) };
    }

    /**
     * Hero icons need the user switch, both server feature flags, and a diplomacy mask that
     * overlaps heroTypeMask; a mask of 0 hides all of them.
     */
    private boolean isHeroFeatureVisible(DefaultValues feches, PublicHabitat h) {
        return heroesEnabled &&
                feches.featureHeroes &&
                feches.featureHeroesMap &&
                (DiplomacyUtils.getDiplomacyMask(h.getRelationship()) &
                    heroTypeMask) != 0;
    }

    /**
     * Debug builds only. Frames are counted until more than one second has passed, and then the
     * count becomes the displayed FPS. Because lastUpdate starts at 0, the first call publishes 0
     * at once.
     */
    private void updateFps() {
        if (DebugFlags.DEBUG) {
            if (fpsCounter == null) {
                fpsCounter = new FpsCounter();
            }
            long normalMillis = SystemClock.uptimeMillis() - fpsCounter.lastUpdate;
            if (normalMillis > TimeUnit.SECONDS.toMillis(1)) {
                fpsCounter.lastUpdate = SystemClock.uptimeMillis();
                fpsCounter.fps = fpsCounter.frames;
                fpsCounter.frames = 0;
            } else {
                fpsCounter.frames++;
            }
        }
    }

    /**
     * The icon is centred horizontally in the tile and drawn one row height above the habitat's
     * row.
     */
    private void drawHeroIcon(Canvas canvas, int heroId, float c, int r, ImageLoader imageLoader) {
        final Bitmap bmp = loadHeroIconBitmap(heroId);
        if (bmp != null) {
            float baseX = c * 256.0F + (256.0F - bmp.getWidth())/2;
            float baseY = r * 96.0F - 96.0F;
            HabitatSprites.drawBitmap(canvas, bmp, baseX, baseY, imageLoader);
        }
    }

    /**
     * Returns a {@link Bitmap} appropriate to a reservation type
     *
     * @param resType  reservation type
     */
    private Bitmap bitmapForType(int resType) {
        // Callers must filter out -1 before calling, because every value outside 0 to 5 throws.
        switch (resType) {
            case 0:
                return emptyBitmap;
            case 1:
                return grassBitmap;
            case 2:
                return ruinBitmap;
            case 3:
                return metropolisBitmap;
            case 4:
                return cityBitmap;
            case 5:
                return destroyedBitmap;
            default:
                throw new UnsupportedOperationException("Incorrect using of the method. Input value shouldn't be PublicHabitat.RESERVATION_TYPE_UNDEFINED");
        }
    }

    /**
     * Centre alignment is why every label x value passed to textPaint is the label's centre.
     */
    private void configureTextPaint(@NonNull Paint p) {
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        p.setSubpixelText(true);
        p.setTextSize(24);
    }

    /**
     * Clips the route line to the enlarged visible world rectangle, so a route wholly outside it
     * draws nothing. The angle is rounded to whole degrees, and each degree gets its own cached
     * rotated arrow bitmap.
     */
    private void drawRouteArrow(Matrix currentMatrix, Canvas canvas, float[] p1, float[] p2) {
        final Rect biggerVisibleRect = getVisibleRect(currentMatrix);

        arrowState.pathCalculator.setBounds(biggerVisibleRect.left, biggerVisibleRect.top, biggerVisibleRect.right, biggerVisibleRect.bottom);
        final ArrowGeometry.ArrowLine endpoints = arrowState.pathCalculator.getClipper().clip((int) p1[0], (int) p1[1], (int) p2[0], (int) p2[1]);

        if (endpoints != null) {
            final double angle = AnimationFlags.angle(p1, p2);

            final int degrees = (int) Math.round(Math.toDegrees(angle));
            // The rotation must be set before the cache lookup, because loadArrowBitmap reads this
            // matrix when the key is missing.
            arrowState.rotationMatrix.reset();
            arrowState.rotationMatrix.postRotate(degrees);

            final Bitmap bitmap = imageCache.get("arrow" + degrees, () -> loadArrowBitmap());

            arrowState.paint.reset();

            final ArrowRenderer arrowRenderer = arrowState.arrowRenderer;

            arrowRenderer.setPaint(arrowState.paint);
            if (bitmap != null) {
                arrowRenderer.setArrowBitmap(bitmap);
            }

            final Path path = arrowRenderer.getPath();
            path.moveTo(endpoints.getStartX(), endpoints.getStartY());
            path.lineTo(endpoints.getEndX(), endpoints.getEndY());

            arrowRenderer.draw(canvas);
        }
    }

    /**
     * Returns null when no region map has been set or its weak reference has been cleared.
     */
    private MapHabitatCanvas findRegionTile(int column, int row, boolean flipped, Rect visibleArea) {
        MapCanvasFactory regionMap = currentRegionMap();
        return regionMap != null ? regionMap.createCanvas(visibleArea, column, row, flipped) : null;
    }

    /**
     * False whenever no highlighted set is loaded.
     */
    private boolean isSpecialHabitat(PublicHabitat h) {
        final int id = h.getCurrentPlayer().getAlliance().getId();
        return highlightedAllianceIds != null && highlightedAllianceIds.contains(id);
    }

    /**
     * Debug builds only. The box is laid out around the text baseline at (0, 0), from -10, -46 to
     * the text width plus 10, 10, and the canvas is moved to (100, 100) on screen.
     */
    private void drawFps(Canvas canvas) {
        if (DebugFlags.DEBUG) {
            if (fpsCounter == null) {
                fpsCounter = new FpsCounter();
            }
            final RectF fpsRect = fpsCounter.rect;
            final Paint fpsBgPaint = fpsCounter.backgroundPaint;

            final String fpsText = "FPS: " + fpsCounter.fps;
            final Paint fpsTextPaint = fpsCounter.textPaint;

            fpsTextPaint.setColor(Color.WHITE);
            fpsTextPaint.setTextSize(36);

            final float fpsLeft = -10;
            final float fpsTop = -46;
            final float fpsRight = fpsTextPaint.measureText(fpsText) + 10;
            final float fpsBottom = 10;
            fpsRect.left = fpsLeft;
            fpsRect.top = fpsTop;
            fpsRect.right = fpsRight;
            fpsRect.bottom = fpsBottom;

            fpsBgPaint.setColor(ContextCompat.getColor(mapDelegate, ColorRes.fpsBackground));

            canvas.save();
            canvas.translate(100, 100);
            canvas.drawRoundRect(fpsRect, 5, 5, fpsBgPaint);
            canvas.drawText(fpsText, 0, 0, fpsTextPaint);
            canvas.restore();
        }
    }

    /**
     * Reads the x scale entry (index 0) of the camera matrix, allocating a new array on every
     * call. It reads the field, not any matrix passed to its callers.
     */
    private float getCurrentScale() {
        final float[] mMatrixValues = new float[9];
        currentMatrix.getValues(mMatrixValues);
        return mMatrixValues[0];
    }

    /**
     * Checks whether a point is within a viewport rectangle.
     *
     * @param canvas a current canvas to get its dimensions
     * @param position a current matrix for coordinates mapping
     * @param pt a raw point to check
     * @return true if transformed point of the position matrix is in a canvas rectangle
     */
    private boolean isOnScreen(Canvas canvas, Matrix position, float[] pt) {
        // Reuses overlay scratch objects; the mapped point is truncated to int before the
        // containment test.
        final Rect r = overlayState.screenRect;
        r.left = 0;
        r.top = 0;
        r.right = canvas.getWidth();
        r.bottom = canvas.getHeight();
        overlayState.mappedPoint[0] = pt[0];
        overlayState.mappedPoint[1] = pt[1];
        position.mapPoints(overlayState.mappedPoint);
        return r.contains((int) overlayState.mappedPoint[0], (int) overlayState.mappedPoint[1]);
    }

    /**
     * Cached only by getId2, so the stored layout is reused for that id.
     */
    private Pair habitatLabelLayout(PublicHabitat h) {
        Pair habitatLabel = (Pair) buffers.habitatLabels.get(h.getId2());
        if (habitatLabel == null) {
            habitatLabel = StringUtils.fitText(h.getLocalizedName(context), mapDelegate.getString(StringIds.habitatNumber, h.getPoints()), textPaint, 248);
            buffers.habitatLabels.put(h.getId2(), habitatLabel);
        }
        return habitatLabel;
    }

    /**
     * Checks whether a point is present in a viewport rectangle or not
     *
     * @param cm           a current matrix for coordinates mapping
     * @param p a raw point to check
     * @return true if the visible rectangle of the current matrix contains the point
     */
    private boolean isRectContaining(Matrix cm, float[] p) {
        final Rect bigger = getVisibleRect(cm);
        return bigger.contains((int) p[0], (int) p[1]);
    }

    /**
     * Uses the first region info with a matching id and an owning alliance (not -1). Levels up to
     * 2 pick level art; a missing info or a higher level picks the destroyed art. For level 1 in
     * day mode the centre is "region_habitat_1_0", and for i = 1 the tiles "region_habitat_1_0_1"
     * and "region_habitat_1_1_1" go 256 px left and right.
     */
    private void drawRegion(Canvas canvas, float c, int r, ImageLoader imageLoader, RegionMapDataManager.RegionEntry regionCell, boolean landscapeMode) {
        final int regionId = regionCell.getRegionId();

        final String baseRegionBgName;
        final BkRegionInfo regionInfo = (BkRegionInfo) ArrayUtils.firstMatch(regionInfos, (info) -> {
            final BkRegionInfo candidate = (BkRegionInfo) info;
            return candidate.getId() == regionId && candidate.getOwnerAllianceId() != -1;
        });
        if (regionInfo != null && regionInfo.getLevel() <= 2) {
            baseRegionBgName = "region_habitat_" + regionInfo.getLevel();
        } else {
            baseRegionBgName = "region_habitat_destroyed";
        }

        final float baseX = c * 256.0F;
        final float baseY = r * 96.0F;

        final String regionBgName = baseRegionBgName + "_0" + (landscapeMode ? "_n" : "");

        final Bitmap centerBmp = loadTileBitmap(regionBgName);
        HabitatSprites.drawBitmap(canvas, centerBmp, baseX, baseY, imageLoader);
        drawRegionName(canvas, c, r, regionId, regionInfo);

        // The three offset pairs mirror left and right to cover the six staggered neighbours: up
        // at ±128, level at ±256 and down at ±128.
        for (int i = 0; i < 3; i++) {
            final String r1 = baseRegionBgName + "_0_" + i + (landscapeMode ? "_n" : "");
            final String r2 = baseRegionBgName + "_1_" + i + (landscapeMode ? "_n" : "");

            final Bitmap leftTile = loadTileBitmap(r1);
            final Bitmap rightTile = loadTileBitmap(r2);

            float dx;
            float dy;
            switch (i) {
                case 0:
                    dx = 128.0F;
                    dy = -96.0F;
                    break;
                case 1:
                    dx = 256.0F;
                    dy = 0;
                    break;
                case 2:
                    dx = 128.0F;
                    dy = 96.0F;
                    break;
                default:
                    dx = 0;
                    dy = 0;
                    break;
            }

            final float leftX = baseX - dx;
            final float leftY = dy + baseY;
            final float rightX = baseX + dx;
            final float rightY = leftY;

            HabitatSprites.drawBitmap(canvas, leftTile, leftX, leftY, imageLoader);
            HabitatSprites.drawBitmap(canvas, rightTile, rightX, rightY, imageLoader);
        }
    }

    /**
     * An OutOfMemoryError is caught: the loader's memory profile is downgraded if it has one, the
     * error is logged and null is returned. The drawable is assumed to be a BitmapDrawable.
     */
    private Bitmap loadDrawable(GameSession mapDelegate, int drawableId) {
        try {
            Drawable d = ContextCompat.getDrawable(mapDelegate, drawableId);
            if (d != null) {
                return ((BitmapDrawable) d).getBitmap();
            }
        } catch (OutOfMemoryError err) {
            if (mapDelegate != null) {
                IDeviceProfile.MemorySpec memSpec = mapDelegate.imageLoader.getMemorySpec();
                if (memSpec != null) {
                    mapDelegate.imageLoader.downgradeMemorySpec();
                }
            }
            Logger.forTag("RegionsNormalMapDrawingDelegate").error(err);
        }
        return null;
    }

    private Bitmap loadResourceBitmap(String resourceName) {
        // A missing resource is only logged, and the id is still passed to the decoder.
        int tileRes = ResourceManager.getInstance().getDrawableId(resourceName);
        if (tileRes <= 0) {
            Logger.forTag("RegionsNormalMapDrawingDelegate").warn("Resource name " + resourceName + " can't be found");
        }
        return HabitatSprites.decodeBitmap(mapDelegate.imageLoader, mapDelegate.getResources(), tileRes, new byte[16384]);
    }

    /**
     * Uses the same label box geometry as the habitat labels. The background colour comes from the
     * current session player (or a new Player when disconnected) and the region's alliance id,
     * with -1 for none. Text is white when the diplomacy status is -1 or 0 and black otherwise.
     */
    private void drawRegionName(Canvas canvas, float c, int r, int regionId, BkRegionInfo regionInfo) {
        BkRegion region = (BkRegion) GameSession2.getInstance().getGameState().regions.findById(regionId);

        String regionName;
        if (region != null && region.getName() != null) {
            regionName = region.getName();
        } else {
            regionName = "";
        }

        // Width is measured with a separate paint at size 24; drawing uses the centre-aligned
        // textPaint at the same size.
        Paint regionNamePaint = buffers.regionNamePaint;
        regionNamePaint.setTextSize(24);
        float regionNameWidth = regionNamePaint.measureText(regionName);
        float regionCenterX = c * 256.0F + 128.0F;

        buffers.labelRect.left = regionCenterX - (regionNameWidth / 2) - 2;
        buffers.labelRect.top = (r * 96.0F + 90) - 2 - 24;
        buffers.labelRect.right = regionCenterX + (regionNameWidth / 2) + 2;
        buffers.labelRect.bottom = buffers.labelRect.top + 28 + 36;

        Alliance alliance = habitatBubbles.findForRegion(regionId);
        Player p = mapDelegate.session.isConnected() ? mapDelegate.session.getPlayer() : new Player();
        int bgColorRes = HabitatColors.storageColorOf(p, alliance != null ? alliance.getId() : -1);

        Paint bgPaint = fillPaint;
        bgPaint.setColor(ContextCompat.getColor(mapDelegate, bgColorRes));
        canvas.drawRoundRect(buffers.labelRect, 5, 5, bgPaint);


        // Stays -1 when the captured player, the region info or the relation context is missing.
        int currentDiplomacyLevel = -1;
        if (player != null && regionInfo != null) {
            currentDiplomacyLevel = player.getRelationContext() == null ? -1 : player.getRelationContext().getDiplomacy().statusFor(regionInfo.getOwnerAllianceId());
        }
        boolean drawWHite = currentDiplomacyLevel == -1 || currentDiplomacyLevel == 0;
        int regionTextColor = drawWHite ? Color.WHITE : Color.BLACK;

        textPaint.setColor(regionTextColor);
        canvas.drawText(regionName, 0, regionName.length(), regionCenterX, r * 96.0F + 90, textPaint);
    }

    private Bitmap loadArrowBitmap() {
        //rotate the arrow and scale it to a height of 50px
        final Bitmap b = BitmapFactory.decodeResource(mapDelegate.getResources(), DrawableIds.routeArrow);
        final Bitmap t = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), arrowState.rotationMatrix, true);
        // The width-to-height ratio is kept when scaling to 50 px high. For
        // example, 120x40 becomes 150x50, and 100x60 becomes 83x50.
        return Bitmap.createScaledBitmap(t, (int) ((float) t.getWidth() / t.getHeight() * 50.0F), 50, true);
    }

    /**
     * arrival minus departure, divided by now minus departure, is the divisor for
     * interpolatePoint, so the point ends up at the elapsed fraction of the route. Departure 0 s,
     * arrival 100 s and now 25 s give a divisor of 4, a quarter of the way. Off-screen points
     * return early; otherwise a redraw is requested so the movement keeps moving.
     */
    private void drawTransit(TransitCursor transitGroupCursor, Canvas canvas, Matrix baseMatrix, Transit transit, float[] from, float[] to) {
        final Date startDate = transit.getArrivalTime();
        final Date endDate = transit.getDepartureTime();

        if (startDate != null && endDate != null) {
            final float interval = (float)(startDate.getTime() - endDate.getTime()) / (BkDeviceDate.now().getTime() - endDate.getTime());
            float[] pt = interpolatePoint(from, to, interval);

            if(!isRectContaining(baseMatrix, pt)) {
                return;
            }

            redrawNeeded = true;
            final AbstractTroopMovementAnimationProvider ma = mapDelegate.troopAnimationProvider;
            if (ma != null) {
                final SpriteTroopMovementAnimation a = ma.getAnimation(transit.getType(), HabitatSprites.getDrawScale(mapDelegate.imageLoader), AnimationFlags.BitFlags.direction(from, to));
                if (a != null) {
                    final TroopAnimationInfo info = ((TroopAnimationSource) a.getSource()).getInfo();
                    final Bitmap b = a.getBitmap();
                    // The sprite is centred on the point. For point (1000, 500) and an 80 by 60
                    // sprite, it is drawn at (960, 470) and the slot reserved is (910, 420) to
                    // (1050, 550).
                    final int xOffset = b != null ? b.getWidth() / 2 : 0;
                    final int yOffset = b != null ? b.getHeight() / 2 : 0;
                    final float newX = pt[0] - xOffset;
                    final float newY = pt[1] - yOffset;
                    info.setPosition(newX, newY);
                    a.updateFrame(mapDelegate.imageLoader);

                    final int left = (int) newX - 50;
                    final int top = (int) newY - 50;
                    final int right = (int) (newX + xOffset + 50);
                    final int bottom = (int) (newY + yOffset + 50);
                    // tryReserveSlot reserves the sprite area plus a 50 px margin. A transit whose area
                    // overlaps one already drawn this frame is skipped, which keeps sprites from
                    // stacking.
                    if (!transitGroupCursor.tryReserveSlot(left, top, right, bottom)) {
                        return;
                    }

                    a.draw(canvas, 2);
                    drawTransitBubble(canvas, pt, b, transit);
                }
            }
        }
    }

    /**
     * cm is the screen-to-tile matrix, so the view centre comes out in tile units and is scaled to
     * world pixels. At scale 0.5 with a 1080 by 1920 view, the rectangle reaches 1080 + 1024 px
     * sideways and 1920 + 384 px up and down. It is returned in shared scratch storage.
     */
    private Rect getVisibleRect(Matrix cm) {
        float[] center = getCenterPoint(cm);
        float centerXRaw = center[0] * 256.0F;
        float centerYRaw = center[1] * 96.0F;

        float scale = getCurrentScale();
        float halfCanvasWidth = (viewWidth/2) / scale;
        float halfCanvasHeight = (viewHeight/2) / scale;
        float halfTileWidth = 256.0F / scale;
        float halfTileHeight = 96.0F / scale;

        arrowState.visibleRect.set(
                (int) (centerXRaw - halfCanvasWidth - halfTileWidth * 2),
                (int) (centerYRaw - halfCanvasHeight - halfTileHeight * 2),
                (int) (centerXRaw + halfCanvasWidth + halfTileWidth * 2),
                (int) (centerYRaw + halfCanvasHeight + halfTileHeight * 2)
        );

        return arrowState.visibleRect;
    }

    /**
     * Two passes over the same cursor draw every route line first and every sprite second, so
     * sprites always lie above all lines. Nothing is drawn when troop animations are off or there
     * is no troop provider.
     */
    private void drawTransits(Canvas canvas, Matrix baseMatrix) {
        if (!troopAnimationsEnabled) {
            return;
        }
        TransitCursor transits;
        AbstractTroopMovementAnimationProvider ma = mapDelegate.troopAnimationProvider;
        if (ma != null) {
            transits = ma.getTroopMovementAnimationsManager();
        } else {
            transits = null;
        }

        if (transits != null) {
            forEachTransit(transits, (t, f, to) -> drawTransitLine(baseMatrix, canvas, (Transit) t, (float[]) f, (float[]) to));
            forEachTransit(transits, (t, fr, to) -> drawTransitAnimation(transits, canvas, baseMatrix, (Transit) t, (float[]) fr, (float[]) to));
        }
    }

    /**
     * Maps the view centre through cm into shared scratch storage; the next call overwrites the
     * array, so callers read it at once.
     */
    private float[] getCenterPoint(Matrix cm) {
        overlayState.viewCenter[0] = viewWidth/2F;
        overlayState.viewCenter[1] = viewHeight/2F;

        overlayState.mappedCenter[0] = 0;
        overlayState.mappedCenter[1] = 0;

        cm.mapPoints(overlayState.mappedCenter, overlayState.viewCenter);

        return overlayState.mappedCenter;
    }

    /**
     * A hero state owned by the current player is returned only while its death date lies in the
     * future. One owned by someone else, or any state when no player was captured, is returned as
     * long as it is non-null.
     */
    private HeroState ownedHabitatOf(PublicHabitat h) {
        HeroState owned = (HeroState) h.getHeroProvider().get();
        boolean isOwned = owned != null && player != null && owned.getOwnerId() == player.getId();

        BkDeviceDate freezeTime = null;
        if (isOwned && owned != null) {
            freezeTime = owned.getDeathDate();
        }
        boolean res = (isOwned ? freezeTime != null && freezeTime.isInFuture() : owned != null);

        return res ? owned : null;
    }

    /**
     * The render thread switches its map state itself; the delegate only marks that a frame of the
     * normal map is needed.
     */
    @Override
    public void showNormalMap() {
        redrawNeeded = true;
    }

    @Override
    public void setSelectedHabitat(TileCache cache) {
        // When disconnected, an empty under-attack set is used; the exclusions are reloaded before
        // the tiles are applied one by one.
        HabitatUnderAttackSet underAttack = mapDelegate.session.isConnected()
                ? mapDelegate.session.getPlayer().getHabitats2().getUnderAttack()
                : new HabitatUnderAttackSet();
        regionDrawer.loadExcluded();
        Collection sections = cache.snapshotTiles();
        if (sections != null) {
            for (MapHabitatCanvas section : (Collection<MapHabitatCanvas>) sections) {
                regionDrawer.applyTile(section.getSelectionListener(), underAttack);
            }
        }
    }

    /**
     * A method to read all needed preference fields to update fields of processed animations
     */
    public void updateAnimationFlags() {
        if (settings != null) {
            animationsEnabled = settings.getBoolean("areAnimationsEnabled", true);
        }

        // Troop animations need the server feature, the user preference (default true) and the
        // permission resource. When enabled, private transits are loaded; when disabled, the
        // manager is deactivated only if habitat animations are on.
        boolean troopAnimationEnabled = GameSession2.getInstance().getDefaultValues().featureMapTroopMovements &&
                ResourceManager.getInstance().getDefaultPreferences().getBoolean("areTroopMovementAnimationEnabled", true) &&
                ResourceManager.getInstance().getBoolean2(PermissionRes.troopMovementAnimations);
        this.troopAnimationsEnabled = troopAnimationEnabled;
        AbstractTroopMovementAnimationProvider ma = mapDelegate.troopAnimationProvider;
        if (ma != null) {
            if (this.troopAnimationsEnabled) {
                ma.getTroopMovementAnimationsManager().loadPrivateTransits();
            } else if(animationsEnabled) {
                ma.getTroopMovementAnimationsManager().deactivate();
            }
        }
    }

    /**
     * Order matters: the zoom scale is stored for setHabitatPoints, the matrix values are loaded,
     * and setTransform then rebuilds the translation while keeping the loaded scale. Finally the
     * result is copied into canvasMatrix, the matrix draw uses. Centre and bounds arrays with
     * fewer than 2 entries are ignored, and their values are truncated to int.
     */
    public void applyMapState(NormalMapCanvasView.MapCenters state) {
        pointsScale = state.getZoomScale();
        currentMatrix.setValues(state.getMatrix());
        float[] pt = state.getCenter();
        if (pt != null && pt.length > 1) {
            setTransform((int) pt[0], (int) pt[1]);
        }
        pt = state.getBounds();
        if (pt != null && pt.length > 1) {
            setSelectionPoint((int) pt[0], (int) pt[1]);
        }
        canvasMatrix.set(currentMatrix);
    }

    /**
     * Moves the camera opposite to the gesture distance and reports the new values; canvasMatrix
     * is untouched until the UI passes them back.
     */
    public void scrollBy(float distanceX, float distanceY) {
        currentMatrix.postTranslate(-distanceX, -distanceY);
        currentMatrix.getValues(mapValues);
        mapCallback.setMatrixValues(mapValues);
    }

    /**
     * Unregistration is guarded like registration, and the map animation cache is released.
     */
    public void onStop() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        AbstractMapAnimationsProvider m = mapDelegate.mapAnimationProvider;
        if (m != null) {
            m.clearCache();
        }
    }

    /**
     * The resulting zoom must stay within 0.5 to 1. From 0.9, a factor of 1.2 gives 1.08, which is
     * rejected with no callback; a factor of 1.1 gives 0.99, which is applied around the focus
     * point.
     */
    public void zoomBy(float zoomFactor, float focusX, float focusY) {
        float currentZoom = getCurrentScale();
        float newZoom = currentZoom * zoomFactor;
        if (newZoom > 1F || newZoom < 0.5F) {
            return; //not allow to apply invalid zoom
        } else {
            currentMatrix.postScale(zoomFactor, zoomFactor, focusX, focusY);
        }

        currentMatrix.getValues(mapValues);
        mapCallback.setMatrixValues(mapValues);
    }

    /**
     * Given a habitat, fills the specified Rect with its position in the view.
     */
    public void getHabitatRect(Rect outBounds, PublicHabitat h) {
        // camera times base maps tile units to screen pixels.
        final Matrix m = new Matrix();
        m.set(currentMatrix);
        m.preConcat(baseMatrix);

        // Odd rows move half a column right, and the point is half a row up. At scale 0.5 the gap
        // is 48, so the rectangle is 128 px wide, starts 24 px below the mapped point and is 48 px
        // tall.
        float rowOffset = 0;
        if ((h.getMapY() & 1) != 0) {
            rowOffset = 0.5F;
        }

        final float[] rawPoint = new float[] {
                h.getMapX() + rowOffset,
                h.getMapY() - 0.5f
        };
        final float[] transformedPoint = new float[2];

        m.mapPoints(transformedPoint, rawPoint);
        final float scale = getCurrentScale();
        final int topGap = (int) (96.0F * scale);
        outBounds.set((int) transformedPoint[0],
                topGap / 2 + (int) transformedPoint[1],
                (int) transformedPoint[0] + (int) (256.0F * scale),
                (int) transformedPoint[1] + topGap + topGap / 2
        );
    }

    /**
     * A touch point to verify on containing in a canvas.
     *
     * @param rawX a x coordinate on screen
     * @param rawY a y coordinate on screen
     */
    public void onTouchPoint(float rawX, float rawY) {
        // Inverting camera times base maps a screen point back to tile units.
        final Matrix currentToBase = new Matrix();
        currentToBase.set(currentMatrix);
        currentToBase.preConcat(baseMatrix);

        Matrix toSrc = new Matrix();
        currentToBase.invert(toSrc);

        final float[] src = new float[] { rawX, rawY };
        float[] dst = { 0F, 0F };

        toSrc.mapPoints(dst, src);
        // Rows and columns are truncated, with half a column removed on odd rows: tile point
        // (10.7, 5.2) gives row 5 and column 10. A habitat wins first, then region type 0 resizes
        // and type 3 reports its region id; otherwise the tap is checked against the arrow area
        // from the last frame.
        int r = (int)dst[1];
        int c = (int)(dst[0]-(r&1)*0.5f);

        MapCanvasFactory mapView = currentRegionMap();
        if (mapView != null) {
            // Uses the visible bounds left by the last draw.
            MapHabitatCanvas regionContent = mapView.createCanvas(buffers.visibleBounds, c, r, false);
            PublicHabitat selectedHabitat = regionContent.getHabitatAt(c, r);
            if (selectedHabitat != null) {
                mapCallback.selectHabitat(selectedHabitat);
                return;
            } else {
                RegionMapDataParser.Tile t = regionContent.getTile(c, r);
                if (t != null) {
                    if (t.getRegionType() == 0) {
                        mapCallback.resizeMap(c, r);
                        return;
                    } else if (t.getRegionType() == 3) {
                        mapCallback.setPoints(t.getRegionId());
                        return;
                    }
                }
            }
        }
        if (centerHabitatAction != null && overlayState.arrowBounds.contains(rawX, rawY)) {
            centerHabitatAction.call();
        }
    }

    @Override
    public void scrollNormalMap(float cx, float cy) {
        // Centres the truncated tile coordinates and reports the new camera values to the UI.
        setTransform((int) cx, (int) cy);

        currentMatrix.getValues(mapValues);
        mapCallback.setMatrixValues(mapValues);
    }

    @Override
    public float[] getMapCenter() {
        // Maps the view centre back to tile units. Removing half a column on odd rows returns
        // unstaggered coordinates: (10.7, 5.3) has row 5, so the result is (10.2, 5.3).
        final Matrix m = new Matrix(currentMatrix);
        final Matrix im = new Matrix();
        final float[] pt = new float[] { viewWidth/2F, viewHeight/2F };
        final float[] res = new float[] { 0F, 0F };
        //linear transformations applied from current to base matrix, viewport center will be mapped
        m.preConcat(baseMatrix);
        //inverse transformation must be applied to get cell coordinates from view coordinates
        m.invert(im);
        im.mapPoints(res, pt);
        res[0] = res[0]-((int)res[1]&1)*0.5f;
        return res;
    }

    public void draw(Canvas canvas) {
        updateFps();

        // Cleared first so that only steps that set it again during this frame, such as moving
        // transits, ask for another frame.
        redrawNeeded = false;
        final ImageLoader imageLoader = mapDelegate.imageLoader;
        //draw the background
        final boolean landscapeMode = false; // the model holds no night/own-territory state: the day art
        final int background = landscapeMode ? colorOwn : colorOther;
        canvas.drawColor(background);

        canvas.save();
        // From here the canvas draws in world pixels through the camera matrix.
        canvas.concat(canvasMatrix);

        // Local tile-to-screen matrix (camera times base), and its inverse, which maps screen
        // pixels to tile units.
        final Matrix currentMatrix = buffers.tileToScreen;
        currentMatrix.set(canvasMatrix);
        currentMatrix.preConcat(baseMatrix);

        final Matrix currentToDevice = buffers.screenToTile;
        currentToDevice.reset();
        //go backward to calculate visible tile set
        currentMatrix.invert(currentToDevice);

        //calculate edge points (corners) to check if it includes a cell
        buffers.screenTopLeft[0] = 0;
        buffers.screenTopLeft[1] = 0;
        buffers.screenBottomRight[0] = viewWidth;
        buffers.screenBottomRight[1] = viewHeight;

        buffers.tileTopLeft[0] = 0;
        buffers.tileTopLeft[1] = 0;
        buffers.tileBottomRight[0] = 0;
        buffers.tileBottomRight[1] = 0;

        currentToDevice.mapPoints(buffers.tileTopLeft, buffers.screenTopLeft);
        currentToDevice.mapPoints(buffers.tileBottomRight, buffers.screenBottomRight);

        final Rect visibleBounds = buffers.visibleBounds;
        // The screen corners in tile units, widened by two tiles on each side, so edge tiles and
        // sprites drawn above their own row are still included.
        visibleBounds.left = (int) (buffers.tileTopLeft[0] - 2);
        visibleBounds.right = (int) (buffers.tileBottomRight[0] + 2);
        visibleBounds.top = (int) (buffers.tileTopLeft[1] - 2);
        visibleBounds.bottom = (int) (buffers.tileBottomRight[1] + 2);

        Bitmap[] bmps = bitmapLoader.getTerrainBitmaps(mapDelegate.imageLoader, mapDelegate.getResources(), landscapeMode);
        for (int y = visibleBounds.top; y <= visibleBounds.bottom; y++) {
            for (int x = visibleBounds.left; x <= visibleBounds.right; x++) {
                if (tileCounter!=null) {
                    tileCounter.setSeed(x*y);
                }
                // The terrain variant comes from the reseeded generator, so it depends only on the
                // tile.
                int counter = tileCounter!=null && bmps != null ? tileCounter.nextInt(bmps.length) : 0;
                float cx = x + (y&1)*0.5f;

                // A tile with a habitat draws it and queues a possible hero icon; a type 0 tile
                // draws its wall art; every other case draws the random terrain variant.
                MapHabitatCanvas regionInfo = findRegionTile(x, y, false, visibleBounds);

                if (regionInfo != null) {
                    RegionMapDataParser.Tile tile = regionInfo.getTile(x, y);
                    if (tile != null) {
                        PublicHabitat h = regionInfo.getHabitatAt(x, y);
                        if (h != null) {
                            int index = HabitatSprites.getSpriteIndex(counter, 0, landscapeMode, !h.isActive());
                            drawHabitat(canvas, h, index, cx, y, imageLoader, landscapeMode);
                            if (isHeroFeatureVisible(GameSession2.getInstance().getDefaultValues(), h)) {
                                HeroState hs = ownedHabitatOf(h);
                                if (hs != null) {
                                    legendItemPool.obtainItem(hs.getHeroId(), cx, y);
                                }
                            }
                        } else if (tile.getRegionType() == 0) {
                            drawTile(canvas, tile, cx, y, imageLoader, landscapeMode);
                        } else if (bmps != null) {
                            Bitmap bmpProjectArea = bmps[counter];
                            HabitatSprites.drawBitmap(canvas, bmpProjectArea, cx * 256.0F, y * 96.0F, imageLoader);
                        }
                    } else if (bmps != null) {
                        HabitatSprites.drawBitmap(canvas, bmps[counter], cx * 256.0F, y * 96.0F, imageLoader);
                    }
                } else if (bmps != null) {
                    HabitatSprites.drawBitmap(canvas, bmps[counter], cx * 256.0F, y * 96.0F, imageLoader);
                }
            }
        }

        // Regions are drawn in a second pass because their art reaches into neighbouring tiles and
        // would otherwise be covered by terrain drawn later.
        for (int y = visibleBounds.top; y <= visibleBounds.bottom; y++) {
            for (int x = visibleBounds.left; x <= visibleBounds.right; x++) {
                float cx = x + (y & 1)*0.5f;

                final RegionMapDataManager.RegionEntry cell = mapCallback.getCellRange(x, y);

                if (cell != null) {
                    drawRegion(canvas, cx, y, imageLoader, cell, landscapeMode);
                }
            }
        }

        // Hero icons come after regions so that they stay on top; the pool is reset for the next
        // frame.
        LegendItemPool.PoolItem item;
        while ((item = (LegendItemPool.PoolItem) legendItemPool.nextItem()) != null) {
            drawHeroIcon(canvas, item.getHeroId(), item.getX(), item.getY(), imageLoader);
        }
        legendItemPool.reset();

        drawTransits(canvas, currentToDevice);

        // Restoring returns to screen coordinates for the arrow and the FPS box.
        canvas.restore();

        float[] pt = selectionPoint;

        if (pt != null) {
            // The arrow is drawn only when the selection point maps outside the canvas.
            if (!isOnScreen(canvas, currentMatrix, pt)) {
                drawArrowHead(canvas, currentMatrix, pt, currentToDevice, buffers.screenTopLeft, buffers.screenBottomRight);
            }
        }

        drawFps(canvas);
    }

    /**
     * Sticky delivery on the main thread; the event is removed afterwards so that it is not
     * delivered again on later registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull MapChangedEvent event) {
        loadSpecialHabitatIds();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Must run before draw: it sets the view size, makes one tile unit 256 by 96 world pixels,
     * configures the paints, applies the UI's map state and reads the hero tab mask.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        baseMatrix.setScale(256.0F, 96.0F);

        configureTextPaint(textPaint);

        fillPaint.setStyle(Paint.Style.FILL);
        applyMapState(mapCallback.getMapCenters());
        heroTypeMask = mapCallback.getSelectedTab();
    }

    /**
     * Converts a point in matrix space to a raw coordinate needed to transform with current matrix
     *
     * @param x point in matrix coordinates
     * @param y point in matrix coordinates
     */
    public void setSelectionPoint(float x, float y) {
        // Points at the tile centre: half a column is added, plus another half on odd rows, and
        // half a row. (10, 5) becomes (11, 5.5), and (10, 4) becomes (10.5, 4.5).
        selectionPoint = new float[] { x + ((((int)y)&1)+1)*0.5F, y + 0.5F };
    }

    /**
     * Staggered column: (4, 3) gives 4.5, and (4, 2) gives 4.
     */
    private float columnOffset(int column, int row) {
        return column + (row & 1) * 0.5F;
    }

    private Bitmap loadBubbleBitmap() {
        return BitmapFactory.decodeResource(mapDelegate.getResources(), DrawableIds.bubble);
    }

    private void drawTransitLine(Matrix currentMatrix, Canvas canvas, Transit t, float[] from, float[] to) {
        drawRouteArrow(currentMatrix, canvas, from, to);
    }

    /**
     * Tiles are cached under their resource name, and loadResourceBitmap runs only through this
     * cache lookup.
     */
    private Bitmap loadTileBitmap(String tileName) {
        return imageCache.get(tileName, () -> loadResourceBitmap(tileName));
    }

    private void drawTransitAnimation(TransitCursor transitGroupCursor, Canvas canvas, Matrix baseMatrix, Transit transit, float[] from, float[] to) {
        drawTransit(transitGroupCursor, canvas, baseMatrix, transit, from, to);
    }

    /**
     * Replaces the highlighted alliance set with a fresh result from the session.
     */
    private void loadSpecialHabitatIds() {
        final HighlightedHabitats host = new HighlightedHabitats(mapDelegate.session);
        highlightedAllianceIds = host.getHighlightedAllianceIds();
    }

    private Bitmap loadHeroIconBitmap(int heroType) {
        return imageCache.get("hero" + heroType, () -> loadHeroBitmap(heroType));
    }

    private MapCanvasFactory currentRegionMap() {
        return regionMapRef == null ? null : (MapCanvasFactory) regionMapRef.get();
    }

    /**
     * Re-reads the animation preferences.
     */
    public void updateFromRegionData() {
        this.updateAnimationFlags();
    }

    /**
     * Clears background tiles and habitat bitmap cache. Useful when low memory is detected
     */
    public void clearCache() {
        // Only the sprite loader is cleared; the string-keyed cache of tiles, arrows, the bubble
        // and hero icons is left as it is.
        bitmapLoader.clear();
    }

    /**
     * A weak reference does not keep the map alive; once it is collected, tile lookups and touches
     * find no map.
     */
    public void setRegionMapRef(WeakReference reference) {
        regionMapRef = reference;
    }

    /**
     * An accessor for the field {@link RegionsNormalMapDrawingDelegate#redrawNeeded}
     * to read it outside
     *
     * @return the true to indicate a need to resume drawing, return false otherwise
     */
    public boolean isRedrawNeeded() {
        return redrawNeeded;
    }

    @Override
    public void setHeroesEnabled(boolean heroesEnabled) {
        this.heroesEnabled = heroesEnabled;
    }

    @Override
    public void setCenterHabitatAction(Action action) {
        centerHabitatAction = action;
    }

    /**
     * Sets habitat points, recalculating necessary information to display white arrow where it applies
     *
     * @param habitatPoints current habitat points
     */
    public void setHabitatPoints(int habitatPoints) {
        // At 3000 points and a scale of 1.5 the threshold is 2000, so the alternate arrow appears
        // beyond 2000 fields. A scale of 0 or less gives 0, which turns the alternate arrow off.
        habitatPointsThreshold = pointsScale > 0 ? (long) (habitatPoints/pointsScale) : 0L;
    }

    @Override
    public void setMapCanvasMatrixValues(float[] values) {
        // Besides applyMapState, this is the only path that moves the camera matrix draw uses.
        canvasMatrix.setValues(values);
    }

    /**
     * Scratch values for the off-screen arrow and the view centre, plus the cached distance label.
     * scale comes from a float dimension resource, and labelFormat is formatted with the integer
     * distance.
     */
    private static final class OverlayState {
        public final float[] mappedPoint = new float[2];
        final float[] arrowPoint = new float[2];
        final float[] arrowTarget = new float[2];
        final Rect screenRect = new Rect();
        final RectF arrowBounds = new RectF();
        final float[] viewCenter = new float[2];
        final float[] mappedCenter = new float[2];
        final String labelFormat;
        String distanceLabel;

        int lastDistance = -1;

        public final float scale;

        private OverlayState(Context context, String arrowLabelTemplate) {
            TypedValue scaleTmp = new TypedValue();
            context.getResources().getValue(DimenIds.arrowScale, scaleTmp, true);
            scale = scaleTmp.getFloat();
            labelFormat = arrowLabelTemplate;
        }
    }

    /**
     * Scratch objects for troop route arrows, reused on every call so that drawing a route
     * allocates little.
     */
    private static final class ArrowState {
        final Rect visibleRect = new Rect();
        final Paint paint = new Paint();
        final Matrix rotationMatrix = new Matrix();
        final ArrowGeometry pathCalculator = new ArrowGeometry();
        final ArrowRenderer arrowRenderer = new ArrowRenderer();
    }

    /**
     * Per-frame scratch: the visible tile bounds, both frame matrices, corner points, the label
     * box, and the caches of point strings, habitat label layouts and tile names with their
     * reusable lookup key.
     */
    private static final class DrawBuffers {
        public final Rect visibleBounds = new Rect();
        final Matrix tileToScreen = new Matrix();
        final Matrix screenToTile = new Matrix();
        final float[] screenTopLeft = new float[2];
        final float[] screenBottomRight = new float[2];
        final float[] tileTopLeft = new float[2];
        final float[] tileBottomRight = new float[2];
        final RectF labelRect = new RectF();
        final LruIntCache numberLabels = new LruIntCache(256);
        final LruIntCache habitatLabels = new LruIntCache(256);
        final LruCache tileNames = new LruCache(256);
        final Paint regionNamePaint = new Paint();
        final WallResourceName tileNameKey = new WallResourceName();
    }

    /**
     * Debug-only state: the paints and box for the FPS label, the last published rate, the frames
     * counted since the last update and the time of that update.
     */
    private static final class FpsCounter {
        final Paint textPaint = new Paint();
        final Paint backgroundPaint = new Paint();
        final RectF rect = new RectF();
        int fps = 0;
        int frames = 0;
        long lastUpdate = 0L;
    }
}
