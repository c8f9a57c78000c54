/*
 * Runs the map's drawing loop on its own thread and switches between two renderers: a MapDrawer
 * for the habitat map (state 0) and a PoliticalMapRenderer for the political map (state 1). Both
 * are created when the surface reports its size. Provider references that arrive earlier are
 * parked in fields and handed over at that moment. Input and setter calls either act on a renderer
 * directly or are deferred through postTask, and most changes raise invalidCount through
 * markDirty. canDraw and drawContent use that counter to decide how many frames to draw, and the
 * first frame releases actions queued with queueAfterDraw.
 */
package app.map;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.habitat.map.TileCache;

import app.support.GameSession;

import app.map2.MapView;

import app.callback2.Action;

import app.map2.PoliticalCanvas;

import app.map2.PoliticalViewport;

import app.log.Logger;

class MapRenderThread extends GameRenderThread implements PoliticalViewport, PoliticalCanvas {
	private final GameSession context;
	private final MapView mapModel;
	private MapDrawer habitatRenderer;
	private PoliticalMapRenderer politicalRenderer;
	final String mapName;
	// provider references kept until the matching renderer exists
	private transient WeakReference attachedTileProviderRef;
	private transient WeakReference attachedPoliticalProviderRef;
	/**
	 * Set once by the first drawContent and never reset. It shares the lock on this with what.
	 */
	private boolean initialized;
	/**
	 * Actions waiting for the first frame. The list is created on first use, then run and cleared
	 * by drawContent.
	 */
	private List what;
	// 0 = habitat map, 1 = political map
	private int mapState = 0;
	// number of frames still to draw
	private volatile int invalidCount = 1;

	MapRenderThread(GameSession context, MapView mapModel, String mapName) {
		setName("MapCanvasRenderThread");
		this.context = context;
		this.mapModel = mapModel;
		this.mapName = mapName;
	}

	/**
	 * Called on every size change. The renderer is built only the first time, and a parked
	 * provider reference is handed over and cleared so it is applied once.
	 */
	private void updatePoliticalLayer(int width, int height) {
		if (this.politicalRenderer == null) {
			this.politicalRenderer = new PoliticalMapRenderer(this.context, this.mapModel, this::markDirty);
		}

		if (this.attachedPoliticalProviderRef != null) {
			this.politicalRenderer.setCanvas(this.attachedPoliticalProviderRef);
			this.attachedPoliticalProviderRef = null;
		}
		this.politicalRenderer.onSizeChanged(width, height);
	}

	private void updateHabitatLayer(int width, int height) {
		if (this.habitatRenderer == null) {
			this.habitatRenderer = new MapDrawer(this.context, this.mapModel, this.mapName);
		}

		if (this.attachedTileProviderRef != null) {
			this.habitatRenderer.setHostRef(this.attachedTileProviderRef);
			this.attachedTileProviderRef = null;
		}
		this.habitatRenderer.onSizeChanged(width, height);
	}

	/**
	 * Only the renderer of the current state gets the tap. A frame is requested even when that
	 * renderer is missing or the state is unknown.
	 */
	public void handleTap(float x, float y) {
		switch (mapState) {
			case 0:
				if (habitatRenderer != null) {
					habitatRenderer.onTap(x, y);
				}
				break;
			case 1:
				if (politicalRenderer != null) {
					politicalRenderer.onTap(x, y);
				}
				break;
			default:
				Logger.tag("MapCanvasRenderThread").log("Unknown map state %s", mapState);
				break;
		}
		markDirty();
	}

	@Override
	public void refreshPolitical() {
		mapState = 1;
		markDirty();
	}

	@Override
	protected long getFrameDelay() {
		// The 50 ms default applies only while the current state's renderer is not yet created, or
		// when the state is neither 0 nor 1.
		long delay = 50L;
		if (mapState == 0 && habitatRenderer != null) {
			return habitatRenderer.getMinFrameInterval();
		}
		if (mapState == 1 && politicalRenderer != null) {
			return politicalRenderer.getFrameDelay();
		}
		return delay;
	}

	@Override
	public void setTileProvider(TileCache tileProvider) {
		// When the habitat renderer does not exist yet, the provider is dropped rather than
		// parked. The frame is requested now, though the posted task applies the provider later.
		if (habitatRenderer != null) {
			postTask(() -> dispatchHabitatAction(tileProvider));
			markDirty();
		}
	}

	@Override
	public void refreshTiles() {
		mapState = 0;
		markDirty();
	}

	@Override
	protected boolean canDraw() {
		boolean force;
		if (mapState == 0) {
			force = habitatRenderer != null && habitatRenderer.isDirty();
		} else {
			force = politicalRenderer != null && politicalRenderer.isAnimating();
		}
		// Outside state 0 the political renderer decides. A dirty habitat map alone does not force
		// a frame there. No frame comes before the surface's size has made the renderers (both at
		// once), so what waits for the first frame finds the map placed.
		return habitatRenderer != null && (invalidCount > 0 || force);
	}

	@Override
	protected void onSurfaceSized(int width, int height) {
		// Both layers get the same dimensions each time the surface changes size.
		updateHabitatLayer(width, height);
		updatePoliticalLayer(width, height);
	}

	void refreshDiplomacy() {
		if (politicalRenderer != null) {
			politicalRenderer.refreshDiplomacy();
		}
	}

	void releaseTiles() {
		// Only asks the habitat renderer to refresh its animation settings. The political renderer
		// is not touched.
		if (habitatRenderer != null) {
			habitatRenderer.refreshAnimationSettings();
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		synchronized (this) {
			// Clamping to 2 before the decrement limits a burst to two frames from the counter.
			// Starting from 1, five markDirty calls give 6, which becomes 2 and then 1 for this
			// frame, and 0 after the next one.
			if (invalidCount > 2) invalidCount = 2;
			if (invalidCount > 0) invalidCount -= 1;
		}

		switch (mapState) {
			case 0:
				if (habitatRenderer != null) {
					habitatRenderer.draw(canvas);
				}
				break;
			case 1:
				if (politicalRenderer != null) {
					politicalRenderer.onDraw(canvas);
				}
				break;
			default:
				Logger.tag("MapCanvasRenderThread").log("Unknown map state %s", mapState);
				break;
		}

		// run actions queued before the first frame; none is queued once initialized is set
		if (!initialized) {
			synchronized (this) {
				initialized = true;
			}
			// Runs after the frame's content has been drawn. Clearing the list makes sure each
			// action runs only once.
			if (what != null) {
				for (Object o : what) {
					((Action) o).call();
				}
				what.clear();
			}
		}
	}

	@Override
	public void requestSurfaceClear() {
		// The habitat renderer is detached before the base class clears the surface.
		if (habitatRenderer != null) {
			habitatRenderer.onDetach();
		}
		super.requestSurfaceClear();
	}

	void queueAfterDraw(Action action) {
		// The check and the add share the lock with the initialized flag in drawContent. An action
		// is therefore either queued before the flag flips and run by the first frame, or run here
		// directly on the caller's thread.
		synchronized (this) {
			if (!initialized) {
				if (what == null) {
					what = new CopyOnWriteArrayList();
				}
				what.add(action);
				return;
			}
		}
		action.call();
	}

	@Override
	public void scrollTo(float x, float y) {
		if (habitatRenderer != null) {
			habitatRenderer.scrollTo(x, y);
			markDirty();
		}
	}

	public void scrollMap(float dx, float dy) {
		switch (mapState) {
			case 0:
				if (habitatRenderer != null) {
					habitatRenderer.scrollBy(dx, dy);
				}
				break;
			case 1:
				if (politicalRenderer != null) {
					politicalRenderer.panBy(dx, dy);
				}
				break;
			default:
				Logger.tag("MapCanvasRenderThread").log("Unknown map state %s", mapState);
				break;
		}
		markDirty();
	}

	public void scaleMap(float scale, float centerX, float centerY) {
		switch (mapState) {
			case 0:
				if (habitatRenderer != null) {
					habitatRenderer.zoomAt(scale, centerX, centerY);
				}
				break;
			case 1:
				if (politicalRenderer != null) {
					politicalRenderer.zoomAt(scale, centerX, centerY);
				}
				break;
			default:
				Logger.tag("MapCanvasRenderThread").log("Unknown map state %s", mapState);
				break;
		}
		markDirty();
	}

	@Override
	public float[] getMapCenter() {
		return habitatRenderer != null ? habitatRenderer.getMapCenter() : new float[2];
	}

	@Override
	public float[] getPoliticalMapCenter() {
		return politicalRenderer != null ? politicalRenderer.getPoliticalMapCenter() : new float[2];
	}

	void updateHabitat(Rect rect, PublicHabitat habitat) {
		if (habitatRenderer != null) {
			habitatRenderer.getHabitatRect(rect, habitat);
		}
	}

	void attachPoliticalProvider(WeakReference tileRef) {
		if (politicalRenderer != null) {
			postTask(() -> {
				attachPoliticalTilesNow(tileRef);
			});
		} else {
			// Parked until updatePoliticalLayer creates the renderer. A later call made before
			// then replaces this reference.
			this.attachedPoliticalProviderRef = tileRef;
		}
	}

	@Override
	public void requestResume() {
		// After the base resume, both renderers reload their content, and a frame is requested so
		// the resumed surface is redrawn.
		super.requestResume();
		if (habitatRenderer != null) {
			habitatRenderer.refreshTiles();
		}
		if (politicalRenderer != null) {
			politicalRenderer.refreshPolitical();
		}
		markDirty();
	}

	@Override
	public void setPoliticalVisible(boolean show) {
		if (politicalRenderer != null) {
			politicalRenderer.setPoliticalVisible(show);
		}
		markDirty();
	}

	public void attachTileProvider(WeakReference ref) {
		if (habitatRenderer != null) {
			postTask(() -> attachHabitatTiles(ref));
		} else {
			this.attachedTileProviderRef = ref;
		}
	}

	@Override
	public void setTerrainVisible(boolean isVisible) {
		if (habitatRenderer != null) {
			habitatRenderer.setTerrainVisible(isVisible);
		}
		markDirty();
	}

	@Override
	public void setCenterHabitatAction(Action action) {
		if (habitatRenderer != null) {
			habitatRenderer.setCenterHabitatAction(action);
		}
	}

	@Override
	public void setHabitatPoints(int points) {
		// Each existing renderer gets its own posted task, and a renderer not yet created misses
		// the value. No frame is requested here.
		if (habitatRenderer != null) {
			postTask(() -> setHabitatPointsNow(points));
		}
		if (politicalRenderer != null) {
			postTask(() -> setPoliticalHabitatPoints(points));
		}
	}

	@Override
	public void setMapCanvasMatrixValues(float[] matrix) {
		if (habitatRenderer != null) {
			postTask(() -> setHabitatMatrix(matrix));
		}
	}

	@Override
	public void setPoliticalCanvasMatrixValues(float[] matrix) {
		if (politicalRenderer != null) {
			postTask(() -> setPoliticalMatrix(matrix));
			markDirty();
		}
	}

	@Override
	public void setHabitatPosition(float x, float y) {
		if (habitatRenderer != null) {
			habitatRenderer.setHabitatPosition(x, y);
		}
		if (politicalRenderer != null) {
			politicalRenderer.setSelectedPoint(x, y);
		}
		markDirty();
	}

	@Override
	public void scrollPolitical(float dx, float dy) {
		if (politicalRenderer != null) {
			postTask(() -> panPoliticalNow(dx, dy));
			markDirty();
		}
	}

	@Override
	protected void cleanup() {
		// Clears the habitat cache and resets the political renderer, but keeps both renderer
		// objects.
		if (habitatRenderer != null) {
			habitatRenderer.clearCache();
		}
		if (politicalRenderer != null) {
			politicalRenderer.reset();
		}
	}

	/**
	 * These helpers run from posted tasks and do no null check. Each is posted only after its
	 * renderer was seen non-null, and this class never sets a renderer back to null.
	 */
	private void setPoliticalHabitatPoints(int points) {
		politicalRenderer.setHabitatPoints(points);
	}

	private void attachHabitatTiles(WeakReference ref) {
		habitatRenderer.setHostRef(ref);
	}

	private void dispatchHabitatAction(TileCache tileProvider) {
		habitatRenderer.setTileProvider(tileProvider);
	}

	private void setHabitatMatrix(float[] matrix) {
		habitatRenderer.setMapCanvasMatrixValues(matrix);
	}

	private void setPoliticalMatrix(float[] matrix) {
		politicalRenderer.setPoliticalCanvasMatrixValues(matrix);
	}

	private void panPoliticalNow(float dx, float dy) {
		politicalRenderer.scrollPolitical(dx, dy);
	}

	private void attachPoliticalTilesNow(WeakReference ref) {
		politicalRenderer.setCanvas(ref);
	}

	private void setHabitatPointsNow(int points) {
		habitatRenderer.setHabitatPoints(points);
	}

	public void markDirty() {
		// The lock keeps this increment from interleaving with the clamp and decrement in
		// drawContent. canDraw reads the volatile field without the lock.
		synchronized (this) {
			invalidCount += 1;
		}
	}
}
