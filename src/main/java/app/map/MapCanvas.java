/*
 * Hosts the map on a SurfaceView and hands all drawing and gesture work to a MapRenderThread that
 * the constructor starts. Scroll, single-tap and pinch gestures become calls on that thread, and
 * each setter and refresh method forwards to it the same way. Almost every method does nothing
 * when renderThread is null. Calls made after destroy(), or when the constructor could not start a
 * thread, are therefore dropped instead of failing.
 */
package app.map;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.lang.ref.WeakReference;

import app.habitat.map.TileCache;

import app.support.GameSession;

import app.map2.TileSource;

import app.callback2.Action;

import app.map2.MapView;

import app.map2.PoliticalCanvas;

import app.map2.PoliticalViewport;

import app.map2.TileAccess;

import app.log.Logger;

public class MapCanvas extends SurfaceView implements PoliticalViewport, PoliticalCanvas {
	private GameSession activity;
	private MapView mapModel;
	private String mapName;
	/**
	 * Set only by startRenderThread and cleared by destroy(). It stays null if the constructor's
	 * start was skipped, and null means nothing is rendered.
	 */
	private MapRenderThread renderThread;

	public MapCanvas(GameSession activity, MapView mapModel, String mapName) {
		super(activity);
		this.activity = activity;
		this.mapModel = mapModel;
		this.mapName = mapName;

		setFocusable(true);

		// distanceX and distanceY are the change since the previous scroll event, so each one is
		// passed on as a single pan step.
		final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (renderThread != null)
					renderThread.scrollMap(distanceX, distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				handleTap(e.getX(), e.getY());
				return true;
			}
		});

		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
			@Override
			public boolean onScale(ScaleGestureDetector scaleDetector) {
				// The scale factor is the ratio since the previous scale event, for example 1.1
				// for a ten percent spread. The focus point is the pinch centre in view pixels and
				// is passed as the point to zoom about.
				float scale = scaleDetector.getScaleFactor();
				float centerX = scaleDetector.getFocusX();
				float centerY = scaleDetector.getFocusY();

				if (renderThread != null)
					renderThread.scaleMap(scale, centerX, centerY);
				return true;
			}
		});


		// The scale detector sees every event first, but its result is ignored. The listener's
		// return value comes from the gesture detector alone.
		setOnTouchListener((v,e) -> {
				scaleDetector.onTouchEvent(e);
				return gestureDetector.onTouchEvent(e);
		});

		// The thread is registered as the holder's callback inside startRenderThread, so it
		// receives the surface's creation and size events once the surface exists.
		startRenderThread();
	}

	public void onSurfacePause() {
		if (renderThread != null)
			renderThread.requestDestroy();
	}

	@Override
	public void refreshPolitical() {
		if (renderThread != null)
			renderThread.refreshPolitical();
	}

	@Override
	public void setTileProvider(TileCache tileProvider) {
		if (renderThread != null)
			renderThread.setTileProvider(tileProvider);
	}

	@Override
	public void refreshTiles() {
		if (renderThread != null)
			renderThread.refreshTiles();
	}

	/**
	 * First asks for the surface to be cleared, then interrupts the thread. Removing it as holder
	 * callback keeps later surface events from reaching it. Nulling the reference turns every
	 * forwarding method into a no-op.
	 */
	public void destroy() {
		if (renderThread != null) {
			renderThread.requestSurfaceClear();
			renderThread.interrupt();
			getHolder().removeCallback(renderThread);
			renderThread = null;
		}
	}

	public void stopRendering() {
		if (renderThread != null) {
			renderThread.stopRendering();
		}
	}

	public void updateHabitat(Rect mapBounds, PublicHabitat habitat) {
		if (renderThread != null)
			renderThread.updateHabitat(mapBounds, habitat);
	}

	/**
	 * Skipped when the activity or map name is missing, and renderThread is then left as it was.
	 */
	public void startRenderThread() {
		if (activity != null && mapName != null) {
			renderThread = new MapRenderThread(activity, mapModel, mapName);
			this.getHolder().addCallback(renderThread);
			renderThread.start();
		}
	}

	@Override
	public void scrollTo(float x, float y) {
		if (renderThread != null)
			renderThread.scrollTo(x, y);
	}

	public void onSurfaceResume() {
		if (renderThread != null)
			renderThread.requestResume();
	}

	public void refreshDiplomacy() {
		if (renderThread != null)
			renderThread.refreshDiplomacy();
	}

	@Override
	public void setPoliticalVisible(boolean show) {
		if (renderThread != null)
			renderThread.setPoliticalVisible(show);
	}

	@Override
	public void setTerrainVisible(boolean isVisible) {
		if (renderThread != null)
			renderThread.setTerrainVisible(isVisible);
	}

	@Override
	public void setCenterHabitatAction(@NonNull Action action) {
		if (renderThread != null)
			renderThread.setCenterHabitatAction(action);
	}

	@Override
	public void setHabitatPoints(int points) {
		if (renderThread != null)
			renderThread.setHabitatPoints(points);
	}

	@Override
	public void setMapCanvasMatrixValues(float[] matrix) {
		if (renderThread != null)
			renderThread.setMapCanvasMatrixValues(matrix);
	}

	/**
	 * A value of 0 switches the thread to the habitat map and 1 to the political map. Any other
	 * value is only logged, and the current map keeps showing.
	 */
	public void setMapState(int state) {
		switch (state) {
			case 0:
				refreshTiles();
				break;
			case 1:
				refreshPolitical();
				break;
			default:
				Logger.tag("MapCanvas").log("Unknown map state %s", state);
				break;
		}
	}

	@Override
	public void setPoliticalCanvasMatrixValues(float[] matrix) {
		if (renderThread != null)
			renderThread.setPoliticalCanvasMatrixValues(matrix);
	}

	/**
	 * The WeakReference does not keep the provider from being garbage-collected. If the thread has
	 * no political renderer yet, it holds the reference until one is made.
	 */
	public void setPoliticalTileProvider(TileAccess tileProvider) {
		final WeakReference<TileAccess> weakRef = new WeakReference<>(tileProvider);
		if (renderThread != null)
			renderThread.attachPoliticalProvider(weakRef);
	}

	/**
	 * Unlike setTileProvider(TileCache), this overload goes through attachTileProvider. That path
	 * keeps the reference when the habitat renderer does not exist yet, instead of dropping it.
	 */
	public void setTileProvider(TileSource tileSource) {
		final WeakReference<TileSource> weakRef = new WeakReference<>(tileSource);
		if (renderThread != null)
			renderThread.attachTileProvider(weakRef);
	}

	@Override
	public void setHabitatPosition(float x, float y) {
		if (renderThread != null)
			renderThread.setHabitatPosition(x, y);
	}

	@Override
	public void scrollPolitical(float dx, float dy) {
		if (renderThread != null)
			renderThread.scrollPolitical(dx, dy);
	}

	/**
	 * Runs the action after the thread's first drawn frame, or at once on the calling thread if
	 * that frame is already done. With no thread the action never runs.
	 */
	public void runWhenReady(Action action) {
		if (renderThread != null)
			renderThread.queueAfterDraw(action);
	}

	public void releaseTiles() {
		if (renderThread != null)
			renderThread.releaseTiles();
	}

	public void handleTap(float x, float y) {
			if (renderThread != null)
				renderThread.handleTap(x, y);
	}

	/**
	 * Package-level access for other code in app.map. It returns null after destroy().
	 */
	static MapRenderThread getRenderThread(MapCanvas canvas) {
		return canvas.renderThread;
	}

	@NonNull
	@Override
	public float[] getMapCenter() {
		// With no thread this returns a new two-element array of zeros, so the @NonNull contract
		// still holds.
		return renderThread != null ? renderThread.getMapCenter() : new float[2];
	}

	@NonNull
	@Override
	public float[] getPoliticalMapCenter() {
		return renderThread != null ? renderThread.getPoliticalMapCenter() : new float[2];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
