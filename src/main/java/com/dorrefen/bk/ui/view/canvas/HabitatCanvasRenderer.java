/*
 * Draws an owned habitat's composed bitmap, its building animations and an optional highlight
 * frame onto a render surface, and maps taps, pinch zooms and pans between view and bitmap
 * coordinates through one shared Matrix. Each drawContent call checks whether the habitat id or
 * its building name changed since the last frame. If so, or when no usable bitmap exists, it asks
 * the HabitatBitmapDrawer to compose a new one, passing the scale and sample-count holders it
 * shares with this class. A change in bitmap size re-runs onSurfaceSized, which resets the matrix
 * to the smallest scale that covers the view; clampMatrix then pulls later zooms and pans back
 * within the scale limits and bitmap edges. Callbacks queued through runOnRender wait until the
 * first frame has finished drawing and run directly after that.
 */
package com.dorrefen.bk.ui.view.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import app.ui.util.BitmapUtils;
import app.map.BuildingProvider;
import app.map.BuildingSelectionListener;
import app.map.GameRenderThread;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import building.upgrade.BuildingTypeIds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.animation.sprite.AnimationFrame;
import app.animation.sprite.FrameAnimation;
import app.animation.sprite.GroupAnimation;
import app.callback2.Action;
import app.log.Logger;

public class HabitatCanvasRenderer extends GameRenderThread {

   /**
    * True only on API 33 (TIRAMISU) when the constructor flag is set; isRecreatable returns it.
    */
   public final boolean usesWorkaround;
   private final CanvasBuffers buffers;
   private final Matrix matrix = new Matrix();
   private final Paint paint = new Paint();
   /**
    * Callbacks queued by runOnRender before the first frame; guarded by synchronizing on the list
    * itself, together with rendered.
    */
   private final List<Action> pendingActions = new LinkedList<>();
   private final HabitatBitmapDrawer painter;
   /**
    * Draw scale shared with the painter through composeWithRetry; animations and area coordinates
    * are multiplied by it. Starts at 0.
    */
   private final CanvasValue<Float> scale;
   /**
    * Sample count shared with the painter the same way; starts at 2.
    */
   private final CanvasValue<Integer> sampleCount;
   private OwnedHabitat habitat;
   /**
    * Building areas for the current habitat's public type, looked up in updateHabitat; null when
    * there is no provider.
    */
   private BuildingProvider areas;
   private BuildingSelectionListener selectionListener;
   private BuildingProvider buildingsProvider;
   private Bitmap bitmap;
   /**
    * Size of the last composed bitmap; while either is 0, onSurfaceSized leaves the matrix at
    * identity.
    */
   private int bitmapHeight = 0;
   private int bitmapWidth = 0;
   private int viewHeight;
   private int viewWidth;
   /**
    * True when the view-to-bitmap width ratio is the larger one, so at minimum scale the width
    * fills the view exactly and the height overflows.
    */
   private boolean fitWidth = true;
   /**
    * Scale limits set in onSurfaceSized; maxScale is 1 unless covering the view needs more.
    */
   private float minScale;
   private float maxScale;
   /**
    * Set after the first completed frame; from then on runOnRender runs callbacks at once.
    */
   private boolean rendered;
   /**
    * Previous-frame state that drawContent compares against to decide whether to recompose;
    * lastHabitatType starts at 0.
    */
   private transient int lastHabitatType;
   private transient String lastBuildingId;
   private transient int lastImageIndex;
   /** The building area marked for the tutorial or a deep link, drawn framed; null for none. */
   private volatile BuildingViewArea highlightedArea;
   private final Paint highlightPaint = new Paint();

   HabitatCanvasRenderer(BuildingProvider provider, BuildingSelectionListener listener, HabitatBitmapDrawer painter,
                                boolean workaroundEnabled) {
      this.buildingsProvider = provider;
      this.selectionListener = listener;
      this.painter = painter;
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU && workaroundEnabled) {
         usesWorkaround = true;
      } else {
         usesWorkaround = false;
      }
      buffers = new CanvasBuffers();
      // Plain holders passed to the painter; values it stores there are read back here when
      // drawing and converting coordinates.
      scale = new CanvasValue<Float>() {
         float value = 0;

         @Override
         public Float getValue() {
            return value;
         }

         @Override
         public void setValue(Float value) {
            this.value = value;
         }
      };
      sampleCount = new CanvasValue<Integer>() {
         private int value = 2;

         @Override
         public Integer getValue() {
            return value;
         }

         @Override
         public void setValue(Integer value) {
            this.value = value;
         }
      };
      setName(HabitatCanvasRenderer.class.getSimpleName());
   }

   /**
    * Runs before every draw. It first pulls the scale back into [minScale, maxScale] around the
    * origin, then maps the bitmap bounds through the matrix and shifts them so no empty strip
    * shows. If the left edge lands at x = 30, scrollX is -30; if the right edge ends at 1000 in a
    * 1080-wide view, scrollX is 80. Only one side per axis is corrected, which suffices while the
    * scaled bitmap is at least as large as the view.
    */
   private void clampMatrix() {
      float scale = getCurrentScale();
      if (scale > maxScale) {
         matrix.postScale(maxScale / scale, maxScale / scale);
      } else if (scale < minScale) {
         matrix.postScale(minScale / scale, minScale / scale);
      }
      final RectF r = buffers.bounds;
      r.left = 0;
      r.top = 0;
      r.right = bitmapWidth;
      r.bottom = bitmapHeight;
      matrix.mapRect(r);
      float scrollX = 0;
      float scrollY = 0;
      if (r.left > 0) {
         scrollX = -r.left;
      } else if (viewWidth - r.right > 0) {
         scrollX = viewWidth - r.right;
      }
      if (r.top > 0) {
         scrollY = -r.top;
      } else if (viewHeight - r.bottom > 0) {
         scrollY = viewHeight - r.bottom;
      }
      matrix.postTranslate(scrollX, scrollY);
   }

   /**
    * Reads only the x scale; every scaling in this class uses equal x and y factors and no
    * rotation, so it stands for the whole zoom.
    */
   private float getCurrentScale() {
      final float[] values = buffers.matrixValues;
      matrix.getValues(values);
      return values[Matrix.MSCALE_X];
   }

   /**
    * Runs through postTask from showHabitat; drawContent picks up the change at the next frame
    * through the new habitat id.
    */
   private void updateHabitat(OwnedHabitat habitat) {
      this.habitat = habitat;
      final PublicHabitat.Type.PublicType type = habitat.getPublicType();
      areas = buildingsProvider != null ? buildingsProvider.forType(type) : null;
   }

   @Override
   protected void onSurfaceSized(int width, int height) {
      viewWidth = width;
      viewHeight = height;
      matrix.reset();
      if (bitmapWidth > 0 && bitmapHeight > 0) {
         maxScale = 1;
         final float widthScale = (float) viewWidth / bitmapWidth;
         final float heightScale = (float) viewHeight / bitmapHeight;
         fitWidth = widthScale > heightScale;
         minScale = Math.max(widthScale, heightScale);
         if (minScale > 1) {
            maxScale = minScale;
         }
         matrix.postScale(minScale, minScale);
         float translateY = viewHeight / 2.0f - (minScale * bitmapHeight) / 2.0f;

         matrix.postTranslate(0, translateY);
      }
   }

   /**
    * Finds the building area under the given view coordinates and passes its identifier to the selection listener.
    *
    * @param x x position in view coordinates
    * @param y y position in view coordinates
    */
   public void selectBuildingAt(float x, float y) {
      if (areas == null) {
         return;
      }

      // Calculate the coordinate in the bitmap for the tap
      final float[] dst = {0, 0};
      final float[] src = {x, y};
      final Matrix inverse = new Matrix();
      matrix.invert(inverse);
      inverse.mapPoints(dst, src);

      // Reuse a rectangle instance for each area
      final Rect rect = new Rect();
      float zoomFactor = getZoomFactor();

      // Dividing by the zoom factor turns bitmap pixels into BuildingViewArea units, the inverse
      // of the multiplication used when drawing the highlight.
      int pointX = (int) (dst[0] / zoomFactor);
      int pointY = (int) (dst[1] / zoomFactor);

      // The first area containing the point wins; Rect.contains excludes the right and bottom
      // edges. Without a listener nothing is reported.
      for (final BuildingViewArea area : (Iterable<BuildingViewArea>) areas::areaIterator) {
         // Add the offset to the real area
         int offsetX = area.x;
         int offsetY = area.y;
         rect.set(offsetX, offsetY, offsetX + area.width, offsetY + area.height);
         if (selectionListener != null && rect.contains(pointX, pointY)) {
            selectionListener.onMessage(area.baseIdentifier);
            break;
         }
      }
   }

   @Override
   protected boolean canDraw() {
      return true;
   }

   @Override
   protected void drawContent(Canvas canvas) {
      // -1 marks a missing habitat. On a frame where the id changes, only the id is recorded,
      // identifier stays null and the building name is compared on the next frame.
      final int habitatType = habitat != null ? habitat.getId2() : -1;
      boolean shouldUpdate = false;
      String identifier = null;
      if (habitatType != lastHabitatType) {
         shouldUpdate = true;
         lastHabitatType = habitatType;
      } else {
         // identifier is set on every frame with an unchanged id, not only when it changes, and is
         // used below to skip that building's animation.
         identifier = habitat != null ? habitat.getBuildingName() : null;
         shouldUpdate = !TextUtils.equals(identifier, lastBuildingId);
         if (shouldUpdate) {
            lastBuildingId = identifier;
            if (identifier != null) {
               BuildingViewArea area = null;
               if (areas != null) {
                  area = areas.findArea(identifier);
               }
               if (area != null) {
                  // The index depends on how many images the area's first presentation has; -1
                  // means the name has no area, and a null name keeps the previous index.
                  lastImageIndex = BuildingTypeIds.getResourceTurns(habitat, lastBuildingId, area.buildingViewPresentationArray[0].imageNameArray.length,
                          GameSession2.getInstance().getGameState());
               } else {
                  lastImageIndex = -1;
               }
            }
         }
      }
      // Looked up every frame, so the selected building's group animation always follows
      // lastBuildingId and lastImageIndex.
      final GroupAnimation area = painter.lookupArea(lastBuildingId, lastImageIndex);
      // A missing or recycled bitmap forces a recompose even without a change, for example after
      // cleanup.
      if (shouldUpdate || bitmap == null || bitmap.isRecycled()) {
         boolean firstTime = bitmap == null;
         bitmap = painter.composeWithRetry(habitat, areas, sampleCount, scale, bitmap, area);
         if (bitmap != null && !bitmap.isRecycled()) {
            if (firstTime || bitmapWidth != bitmap.getWidth() || bitmapHeight != bitmap.getHeight()) {
               bitmapHeight = bitmap.getHeight();
               bitmapWidth = bitmap.getWidth();
               // A new size resets zoom and pan, since the old matrix was built for other
               // dimensions.
               onSurfaceSized(viewWidth, viewHeight);
            }
         }
      }
      final Bitmap bitmap = this.bitmap;
      // Clamping here corrects any zoom or pan applied since the last frame.
      clampMatrix();
      canvas.setMatrix(matrix);
      canvas.save();
      if (bitmap != null && !bitmap.isRecycled()) {
         canvas.drawBitmap(bitmap, 0, 0, paint);
         final int sampleCount = (int) this.sampleCount.getValue();
         // The animations are drawn at the draw scale, as the composed bitmap draws its construction site.
         canvas.save();
         canvas.scale(scale.getValue(), scale.getValue());
         final List<FrameAnimation> frames = painter.computeAreas(habitat, areas, shouldUpdate);
         if (frames != null) {
            for (FrameAnimation animation : frames) {
               // Animations tagged with the selected building are skipped because its
               // GroupAnimation draws it after the loop, on top of the others.
               if (lastBuildingId != null && ((AnimationFrame) animation.getSettings()).hasTag(lastBuildingId)) {
                  // The last selected building is drawn below with its GroupAnimation
                  continue;
               }
               if (animation.matchesName(identifier)) {
                  continue;
               }
               animation.draw(canvas, sampleCount);
            }
         }
         if (area != null) {
            area.drawChildren(canvas, sampleCount);
         }
         canvas.restore();
      }
      // The volatile field is read once so a concurrent setHighlightedArea cannot swap the area
      // mid-draw. It is drawn after the inner restore, in bitmap pixels: area units times the zoom
      // factor.
      final BuildingViewArea highlighted = highlightedArea;
      if (highlighted != null && bitmap != null && !bitmap.isRecycled()) {
         final float zoom = getZoomFactor();
         highlightPaint.setStyle(Paint.Style.STROKE);
         highlightPaint.setStrokeWidth(4 * zoom);
         highlightPaint.setColor(0xFFFFD700);
         canvas.drawRect(highlighted.x * zoom, highlighted.y * zoom,
               (highlighted.x + highlighted.width) * zoom, (highlighted.y + highlighted.height) * zoom, highlightPaint);
      }
      canvas.restore();
      final List<Action> actions;
      // Callbacks are copied and the list cleared under the lock but run after leaving it. Setting
      // rendered in the same block means runOnRender either queues before this copy or runs its
      // callback directly, so none is missed.
      synchronized (pendingActions) {
         actions = pendingActions.isEmpty() ? null : new ArrayList<>(pendingActions);
         pendingActions.clear();
         rendered = true;
      }
      if (actions != null) {
         for (Action act : actions) {
            act.call();
         }
      }
   }

   @Override
   protected boolean isRecreatable() {
      return usesWorkaround;
   }

   @Override
   public void requestSurfaceClear() {
      // Without the listener, taps are no longer reported, and findBuildingArea returns null right
      // away.
      super.requestSurfaceClear();
      selectionListener = null;
      buildingsProvider = null;
   }

   /**
    * A step that would leave the scale range is rejected whole, not shortened: at scale 1.0 with
    * maxScale 1, a delta of 1.1 is ignored. The pivot is in view coordinates and stays fixed on
    * screen.
    */
   public void zoomAt(final float delta, final float pivotX, final float pivotY) {
      float targetScale = getCurrentScale() * delta;
      if (targetScale > maxScale || targetScale < minScale) {
         return;
      }
      matrix.postScale(delta, delta, pivotX, pivotY);
   }

   /**
    * Converts BuildingViewArea units to bitmap pixels. With one sample the result is the draw
    * scale; above 1.5 samples the expression reduces to 2 × scale², e.g. samples 2 and scale 0.5
    * give average 2 and 4 / ((2 + 1 × 2) × 2) = 0.5.
    */
   float getZoomFactor() {
      float samples = (int) sampleCount.getValue();
      float scale = (float) this.scale.getValue();
      if (samples > 1.5f) {
         float average = 1f / scale;
         return (samples + samples) / ((average + (samples - 1f) * average) * average);
      }
      return samples * scale;
   }

   /**
    * A null target is logged and ignored, and an equal habitat is skipped; otherwise the switch is
    * posted, so habitat and areas change after this call returns.
    */
   public void showHabitat(OwnedHabitat target) {
      if (target == null) {
         Logger.tag("HabitatCanvasRenderThread").error(new NullPointerException("currentHabitat is null"));
         return;
      }
      if (target.equals(habitat)) {
         return;
      }
      postTask(() -> updateHabitat(target));
   }

   void setHighlightedArea(BuildingViewArea area) {
      highlightedArea = area;
   }

   /**
    * Before the first frame finishes, the callback is queued for drawContent; afterwards it runs
    * at once on the calling thread.
    */
   void runOnRender(Action callback) {
      synchronized (pendingActions) {
         if (!rendered) {
            pendingActions.add(callback);
            return;
         }
      }
      callback.call();
   }

   @Override
   protected void cleanup() {
      BitmapUtils.recycle(bitmap);
      bitmap = null;
      painter.stopAnimation();
   }

   /**
    * Maps a rectangle from bitmap pixels into view coordinates in place, using the matrix as left
    * by the last draw or gesture.
    */
   void mapRectToView(RectF rectF) {
      matrix.mapRect(rectF);
   }

   /**
    * Content moves opposite to dx and dy; no bound applies here, and clampMatrix pulls it back on
    * the next frame.
    */
   public void panBy(float dx, float dy) {
      matrix.postTranslate(-dx, -dy);
   }

   public boolean isFitWidth() {
      return fitWidth;
   }

   /**
    * Scratch storage reused by getCurrentScale and clampMatrix so each frame avoids new
    * allocations.
    */
   private static class CanvasBuffers {
      final float[] matrixValues = new float[9];
      final RectF bounds = new RectF();
   }

   /**
    * Searches the whole provider rather than the type-specific areas.
    */
   BuildingViewArea findBuildingArea(String identifier) {
      if (buildingsProvider != null) {
         return buildingsProvider.findArea(identifier);
      }
      return null;
   }
}
