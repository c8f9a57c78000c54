/*
 * Renders a habitat into one RGB_565 bitmap and looks up its building animations. It reaches the
 * session only through a weak reference, so each non-private method does nothing or returns an
 * empty result once the session is gone. composeWithRetry drives drawing: composeBitmap uses the
 * first presentation as a full-size base and draws the later ones over it. It falls back to
 * drawPlaceholder's coloured area rectangles when the base image is missing. An OutOfMemoryError
 * steps the image loader down to a lower memory spec.
 */
package com.dorrefen.bk.ui.view.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.animation.sprite.GroupAnimation;
import building.upgrade.BuildingTypeIds;
import app.map.BuildingProvider;
import app.map.HabitatSprites;
import app.log.Logger;
import app.support.GameSession;
import app.model.collections.GameModel;

import com.dorrefen.bk.animations.AbstractBuildingAnimationsProvider;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Knows how to create the habitat bitmap from providers.
 */
public class HabitatBitmapDrawer {

    /**
     * Context to load the bitmaps.
     */
    @NonNull
    private final WeakReference<GameSession> contextRef;

    /**
     * Keeps only a weak reference to the session.
     */
    HabitatBitmapDrawer(@NonNull final GameSession session) {
        this.contextRef = new WeakReference<>(session);
    }

    /**
     * Decodes the image for the area's current state. getResourceTurns receives the image count
     * and returns an index into imageNameArray, or -1 when no image applies. Null also covers a
     * name with no drawable resource. tmpStorage is the decode buffer the caller shares across
     * loads.
     */
    @Nullable
    private Bitmap loadPresentationBitmap(final String areaIdentifier,
                                          @NonNull final BuildingViewPresentation bvp,
                                          @NonNull final OwnedHabitat habitat,
                                          final GameModel gameState, @NonNull final byte[] tmpStorage,
                                          @NonNull final GameSession ctx) {
        int bitmapIdx = BuildingTypeIds.getResourceTurns(habitat, areaIdentifier, bvp.imageNameArray.length, gameState);
        if (bitmapIdx == -1) {
            // no image for the current state of this area
            return null;
        }

        // Plist names are turned into resource names, e.g. "Inner Wall" becomes "inner_wall";
        // Locale.ENGLISH keeps the lowercasing independent of the device language.
        String imageName = bvp.imageNameArray[bitmapIdx].toLowerCase(Locale.ENGLISH).replace(" ", "_");
        final int imageId = ResourceManager.getInstance().getDrawableId(imageName);
        // Id 0 means no such drawable; the area is logged and skipped instead of failing the whole
        // frame.
        if (imageId == 0) {
            Logger.tag("HabitatBitmapDrawer").d("Could not find image " + imageName);
            return null;
        }
        return HabitatSprites.decodeBitmap(ctx.imageLoader, ctx.getResources(),
                imageId, tmpStorage);
    }

    /**
     * The first area only sets the bitmap size, and each later area becomes a rectangle in a
     * seeded colour with its identifier in white. Returns null when there are no areas; otherwise
     * it returns whatever was allocated, even after an OutOfMemoryError.
     */
    @Nullable
    private Bitmap drawPlaceholder(BuildingProvider buildingProvider, float offsetScale, CanvasValue progress) {
        // draw a placeholder bitmap with a labelled rectangle per area
        Iterator<BuildingViewArea> it = buildingProvider.areaIterator();
        Bitmap overlay = null;
        if (it.hasNext()) {
            final BuildingViewArea bva = it.next();
            // Scaled sizes are truncated, e.g. width 1000 at scale 0.45 gives 450.
            final int bvaWidth = (int) (bva.width * offsetScale);
            final int bvaHeight = (int) (bva.height * offsetScale);
            try {
                overlay = Bitmap.createBitmap(bvaWidth, bvaHeight, Bitmap.Config.RGB_565);
                if (overlay != null) {
                    Canvas canvas = new Canvas(overlay);

                    // A fixed seed gives the same colours on every call, so areas keep their
                    // colours across redraws as long as their order is unchanged.
                    final Random r = new Random(123456);
                    // Holds size() + 1 values, and the k-th drawn area reads values k to k+2. With
                    // 4 areas yielded, 3 are drawn and the highest index read is 4, the last slot.
                    int[] random = new int[buildingProvider.size() - 1 + 2];
                    for (int i = 0; i < random.length; i++) {
                        random[i] = r.nextInt(100);
                    }
                    int ival = 0;
                    canvas.drawColor(Color.BLACK);

                    Paint textPaint = new Paint();
                    // Text scales with the bitmap, e.g. 28 at scale 0.5 gives 14 px, and each
                    // label sits that far right of and below its area's corner.
                    float textSize = 28 * offsetScale;
                    textPaint.setTextSize(textSize);
                    for (; it.hasNext(); ) {
                        BuildingViewArea bva1 = it.next();

                        textPaint.setColor(Color.rgb(random[ival], random[ival + 1], random[ival + 2]));
                        ival++;

                        float left = bva1.x * offsetScale;
                        float top = bva1.y * offsetScale;
                        canvas.drawRect(
                                left,
                                top,
                                left + bva1.width * offsetScale,
                                top + bva1.height * offsetScale,
                                textPaint
                        );
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(bva1.baseIdentifier, left + textSize, top + textSize, textPaint);
                    }
                    // Progress 1 marks a placeholder result; composeBitmap sets 2 for a real
                    // image.
                    progress.setValue(1);
                }
            } catch (OutOfMemoryError oom) {
                // fall back to a lower memory spec
                GameSession ctx = contextRef.get();
                // The memory spec is lowered only while the session still exists; the error is
                // logged either way.
                if (ctx != null) {
                    MemorySpec lowerMemorySpec = ctx.imageLoader.getLowerMemorySpec();
                    if (lowerMemorySpec != null) {
                        ctx.imageLoader.setMemorySpec(lowerMemorySpec);
                    }
                }
                Logger.tag("HabitatBitmapDrawer").e(oom);
            }
        }
        return overlay;
    }

    /**
     * Reuses the passed bitmap when its size matches the scaled base image. When the provider is
     * null or empty it returns the incoming bitmap, or null if that bitmap was recycled.
     * offsetScaleProgress receives the scale on both paths whenever a first presentation exists.
     */
    @Nullable
    private Bitmap composeBitmap(final OwnedHabitat currentHabitat,
                                 @Nullable final BuildingProvider buildingProvider,
                                 final CanvasValue progress,
                                 final CanvasValue offsetScaleProgress,
                                 @Nullable Bitmap bitmap,
                                 @NonNull final GameSession ctx,
                                 @Nullable final GroupAnimation lastBuiltAreaAnimation) {
        final ImageLoader imageLoader = ctx.imageLoader;
        final float offsetScale = HabitatSprites.getDrawScale(imageLoader);
        final GameModel gameState = GameSession2.getInstance().getGameState();
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                bitmap = null;
            }
        }
        if (buildingProvider != null && buildingProvider.size() > 0) {
            final Iterator<BuildingViewPresentation> it = buildingProvider.presentationIterator();
            byte[] tmpStorage = new byte[16 * 1024];
            if (it.hasNext()) {
                final BuildingViewPresentation bvp = it.next();
                Bitmap bvpBitmap = null;
                // The base image loads only when supportsMemory(CRITICAL_LOW) is false; otherwise
                // the placeholder is drawn.
                if (!imageLoader.supportsMemory(MemorySpec.CRITICAL_LOW)) {
                    bvpBitmap = loadPresentationBitmap(bvp.getAreaIdentifier(), bvp, currentHabitat, gameState, tmpStorage, ctx);
                }
                if (bvpBitmap != null) {
                    // prepare bitmap to paint into
                    int width = (int) (bvpBitmap.getWidth() * offsetScale);
                    int height = (int) (bvpBitmap.getHeight() * offsetScale);
                    // E.g. a 2048x1536 base at scale 0.5 needs 1024x768; the old bitmap is kept
                    // only when both sides match.
                    if (bitmap == null || width != bitmap.getWidth() || height != bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    }
                }
                if (bvpBitmap == null || bitmap == null) {
                    bitmap = drawPlaceholder(buildingProvider, offsetScale, progress);
                } else {
                    final Canvas canvas = new Canvas(bitmap);
                    // With the canvas scaled, the base drawn at 0,0 in its own pixels fills the
                    // whole output.
                    canvas.scale(offsetScale, offsetScale);
                    canvas.drawBitmap(bvpBitmap, 0, 0, null);
                    bvpBitmap.recycle();
                    // if there is an active animation then draw it but only if the group animation is drawing to this bitmap
                    if (lastBuiltAreaAnimation != null && lastBuiltAreaAnimation.getName().equals(ResourceManager.getInstance().getProcessedString(bvp.getAreaIdentifier()))) {
                        // The animation is drawn only over the presentation whose processed area
                        // identifier equals the animation's name.
                        lastBuiltAreaAnimation.draw(canvas, 2);
                    }
                    progress.setValue(2);
                    // Offsets use twice the scale on top of the canvas scale: at 0.5, x = 100
                    // lands at canvas unit 100, which is 50 output pixels.
                    float offset = offsetScale * 2;
                    while (it.hasNext()) {
                        final BuildingViewPresentation bvp1 = it.next();
                        Bitmap bvpt = loadPresentationBitmap(bvp1.getAreaIdentifier(), bvp1, currentHabitat, gameState, tmpStorage, ctx);
                        if (bvpt != null && !bvpt.isRecycled()) {
                            canvas.drawBitmap(bvpt, bvp1.x * offset, bvp1.y * offset, null);
                            bvpt.recycle();
                            // if there is an active animation then draw it but only if the group animation is drawing to this bitmap
                            if (lastBuiltAreaAnimation != null && lastBuiltAreaAnimation.getName().equals(ResourceManager.getInstance().getProcessedString(bvp1.getAreaIdentifier()))) {
                                lastBuiltAreaAnimation.draw(canvas, 2);
                            }
                        }
                    }
                }
                offsetScaleProgress.setValue(offsetScale);
            }
        }
        return bitmap;
    }

    /**
     * Returns the provider's animations at the current draw scale only when the session and
     * provider exist and supportsMemory(NORMAL) is false, and an empty list otherwise. An
     * OutOfMemoryError lowers the memory spec once and also yields an empty list.
     */
    List computeAreas(OwnedHabitat habitat, BuildingProvider buildingProvider, boolean isLastBuildingName) {
        GameSession ctx = contextRef.get();
        if (ctx == null) {
            return Collections.emptyList();
        }
        if (ctx.animations != null) {
            if (!ctx.imageLoader.supportsMemory(MemorySpec.NORMAL)) {
                try {
                    return ctx.animations.getAnimations(isLastBuildingName, habitat, buildingProvider, HabitatSprites.getDrawScale(ctx.imageLoader));
                } catch (OutOfMemoryError oom) {
                    // fall back to a lower memory spec
                    MemorySpec lowerMemorySpec = ctx.imageLoader.getLowerMemorySpec();
                    if (lowerMemorySpec != null) {
                        ctx.imageLoader.setMemorySpec(lowerMemorySpec);
                    }
                    return Collections.emptyList();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Uses the same gating and memory fallback as computeAreas, for the single animation
     * getAnimation returns for s, with null taking the place of an empty list.
     */
    GroupAnimation lookupArea(String s, int maxLoaded) {
        GameSession ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        if (ctx.animations != null) {
            if (!ctx.imageLoader.supportsMemory(MemorySpec.NORMAL)) {
                try {
                    return ctx.animations.getAnimation(s, HabitatSprites.getDrawScale(ctx.imageLoader), maxLoaded);
                } catch (OutOfMemoryError oom) {
                    // fall back to a lower memory spec
                    MemorySpec lowerMemorySpec = ctx.imageLoader.getLowerMemorySpec();
                    if (lowerMemorySpec != null) {
                        ctx.imageLoader.setMemorySpec(lowerMemorySpec);
                    }
                    return null;
                }
            }
        }
        return null;

    }

    /**
     * Each OutOfMemoryError lowers the memory spec and recurses with the same arguments. Once
     * getLowerMemorySpec returns null, the error is rethrown to the caller. Null means the session
     * is gone or composeBitmap produced nothing.
     */
    @Nullable
    Bitmap composeWithRetry(OwnedHabitat currentHabitat, BuildingProvider buildingProvider, CanvasValue progress, CanvasValue offsetScale, Bitmap oldResult, final GroupAnimation lastBuiltAreaAnimation) {
        GameSession ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }
        try {
            return composeBitmap(currentHabitat, buildingProvider, progress, offsetScale, oldResult, ctx, lastBuiltAreaAnimation);
        } catch (OutOfMemoryError oom) {
            // fall back to a lower memory spec and try again
            MemorySpec lowerMemorySpec = ctx.imageLoader.getLowerMemorySpec();
            if (lowerMemorySpec == null) {
                throw oom;
            } else {
                ctx.imageLoader.setMemorySpec(lowerMemorySpec);
                return composeWithRetry(currentHabitat, buildingProvider, progress, offsetScale, oldResult, lastBuiltAreaAnimation);
            }
        }
    }

    /**
     * Clears every animation the session's provider holds, and does nothing once the session or
     * provider is gone.
     */
    public void stopAnimation() {
        GameSession ctx = contextRef.get();
        if (ctx == null) {
            return;
        }
        AbstractBuildingAnimationsProvider animationProvider = ctx.animations;
        if (animationProvider != null)
        animationProvider.clearAll();

    }
}
