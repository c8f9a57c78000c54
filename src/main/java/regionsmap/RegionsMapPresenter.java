/*
 * Presents a map with three modes (0, 1 and 2, cycled in that order by cycleMapState), supplies
 * tiles to the canvas, and loads missing region and political tiles through interactors. Pan and
 * zoom matrices live in one MatrixState holder, which is restored from preferences and saved back
 * to them. drawMapOverlay must run before tiles are requested, because it binds the session,
 * preferences, interactors and both tile caches. attachObserver supplies the view, which many
 * methods check for null. Tile requests pass through createCanvas and selectRegionTile into
 * interactor callbacks, which fill regionTileCache or politicalTileCache and push updates to the
 * view. onDestroyView drops the view and stops the interactors but keeps the caches and matrices.
 */
package regionsmap;

import android.graphics.Rect;
import android.util.Pair;

import app.habitat.info.HabitatInfoFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStoreProvider;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.map.data.JsonpReader;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.alliance.regions.map.AdjacentRegionsFragment;
import com.dorrefen.bk.ui.game.regions.map.canvas.MapCanvasView;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapCanvasFactory;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.MapHabitatCanvas;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasController;
import com.dorrefen.bk.ui.game.regions.map.canvas.normal.NormalMapCanvasView;
import com.dorrefen.bk.ui.game.regions.map.interactors.MapLoadInteractor;
import com.dorrefen.bk.ui.game.regions.map.interactors.RegionsPoliticalMapInteractor;
import com.dorrefen.bk.ui.game.regions.map.interactors.MapScrollListener;
import com.dorrefen.bk.ui.game.regions.map.interactors.MapSelectionListener;
import com.dorrefen.bk.ui.game.regions.map.interactors.RegionsMapInteractor;
import com.dorrefen.bk.ui.game.regions.map.interactors.ScreenTileInteractor;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.regionmap.RegionMapDataParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.log.Logger;

import app.habitat.map.ChunkIndexer;
import app.habitat.map.HabitatIndexer;
import app.habitat.map.TileChunk;
import app.habitat.map.TileChunkImpl;
import app.habitat.map.TileIndexer;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

import app.net.parse.RxNetHandlerFactory;

import app.regionmap.render.RegionMapTiles;
import app.regionmap.render.PoliticalMapView;
import app.map2.PoliticalCanvas;
import app.map2.MapView;
import app.regionmap.render.PoliticalMapModel;

import app.regionmap.view.RegionMapCallback;

import io.reactivex.disposables.CompositeDisposable;

import rxutil.DisposableUtils;

import app.support.GameSession;

import game.text.StringUtils;

import regionmap.cache.BlockTileCache;
import regionmap.cache.RegionTileCache;
import regionmap.cache.SharedTileChunk;
import canvascache.CachedCanvas;

import time.DurationFormatter;

public class RegionsMapPresenter implements EventsView {
    /**
     * selectRegionTile starts a political tile download only when this is non-null, and it is
     * handed on to loadMap.
     */
    private final NetworkAction.HostUrlProvider connection;
    private final AuthNetworkClient regionModel;
    /**
     * Given to both tile caches when drawMapOverlay creates them; when it is null, neither cache
     * is ever created.
     */
    private final long[] mapHashes;
    /**
     * Built once per presenter with custom adapters for Rect and TileChunkImpl; parseTileStream
     * depends on the TileChunkImpl adapter to turn a downloaded stream into a chunk.
     */
    private final Gson gson;

    /**
     * Width and height last passed to setMatrixSize. restoreMatrices compares against it, and
     * onDestroyView nulls it, so the first restore after a view rebuild always resets the point
     * slots.
     */
    private int[] lastSize;
    /**
     * The same instance is returned by getMapCenters, getTransforms and getViewState, so every
     * canvas mode reads and writes these shared slots.
     */
    private final EventsView.MapCanvasListener matrixState = new MatrixState();
    private EventsMapView view;
    // 0=normal map, 1=political map, 2=regions map
    private int mapState = MAP_STATE_REGION;
    private int selectedRegionX = -1;
    private int selectedRegionY = -1;
    /**
     * -1 means no region is selected, and centerOnSelection then centers on the session's habitat
     * instead. It is written through setEmptyMessage.
     */
    private int selectedRegionId = -1;
    private PreferenceStore preferences;
    /**
     * Persisted under "DiplomacyPaintingState"; it also decides whether zoom is enabled on the
     * view.
     */
    private boolean paintingDiplomacy;

    private MapLoadInteractor interactor;
    private MapSelectionListener regionsInteractor;
    private MapScrollListener tileInteractor;
    /**
     * Set by drawMapOverlay so that the first createCanvas after binding pushes the region cache
     * to the view once, then cleared.
     */
    private boolean needsTileRefresh;
    /**
     * Created lazily in drawMapOverlay and not dropped by onDestroyView, so tiles survive a view
     * rebuild; drawMapOverlay may clear it.
     */
    private RegionTileCache regionTileCache;
    /**
     * Holds political chunks by block coordinate; politicalTileAt reads it, while onTileLoaded and
     * onPoliticalTileLoaded write it.
     */
    private BlockTileCache politicalTileCache;
    private Session game;
    private MapCanvasView canvas;
    private RxNetHandlerFactory pageLink;
    /**
     * Time of the last forced clear of regionTileCache. drawMapOverlay compares it with now, so
     * redraws less than 2 seconds apart do not clear the cache again.
     */
    private long lastRefreshMillis = -1;
    private Database habitatModel;
    /**
     * Recreated on every drawMapOverlay after the previous set is disposed; the scroll interactor
     * receives it so its subscriptions end with the presenter's.
     */
    private CompositeDisposable disposables;
    /**
     * Toggled by the map target action and passed to setHeroesEnabled.
     */
    private boolean showRegions = true;
    /**
     * Only the political mode restores this from preferences; the other two modes force it to
     * false without saving.
     */
    private boolean showLegend = false;

    RegionsMapPresenter(NetworkAction.HostUrlProvider connection, AuthNetworkClient regionModel, long[] mapHashes) {
        this.paintingDiplomacy = false;
        this.connection = connection;
        this.regionModel = regionModel;
        this.mapHashes = mapHashes;
        gson = new GsonBuilder()
                .registerTypeAdapter(Rect.class, new app.net.parse.RectAdapter())
                .registerTypeAdapter(TileChunkImpl.class, new app.habitat2.HabitatListDeserializer())
                .create();
    }

    /**
     * Packs each hero filter preference into its own bit, 4 bits apart, with only "hero_own"
     * defaulting to true. Example: own and ally set gives 1 | 4096 = 4097. With null preferences
     * the result is 0, and with untouched preferences it is 1.
     */
    public static int heroFilterFlags(PreferenceStore preferences) {
        int selectedTab = 0;
        if (preferences != null) {
            int flags = 0;
            flags |= preferences.getBoolean("hero_own", true) ? HERO_MINE_FLAG : 0;
            flags |= preferences.getBoolean("hero_members", false) ? HERO_FAMILY_FLAG : 0;
            flags |= preferences.getBoolean("hero_vassal", false) ? HERO_VASSAL_FLAG : 0;
            flags |= preferences.getBoolean("hero_ally", false) ? HERO_ALLY_FLAG : 0;
            flags |= preferences.getBoolean("hero_non_aggression", false) ? HERO_NAP_FLAG : 0;
            flags |= preferences.getBoolean("hero_neutral", false) ? HERO_NEUTRAL_FLAG : 0;
            // The enemies bit is merged here and not in the accumulator, but the result is the
            // same OR of all seven flags.
            selectedTab = preferences.getBoolean("hero_enemies", false) ? flags | HERO_ENEMY_FLAG : flags;
        }
        return selectedTab;
    }

    /**
     * Returns the distinct non-zero region ids of the eight tiles around (x, y), in the order NW,
     * N, NE, W, E, SW, S, SE. Example: neighbour ids 5, 5, 0, 7, … give [5, 7].
     */
    private int[] collectAdjacentTileIds(Rect source, int x, int y) {
        ArrayList<Integer> regionIds = new ArrayList<>();
        List<RegionMapDataParser.Tile> tiles = new ArrayList<>(8);

        List<Pair<Integer, Integer>> positions = new ArrayList<>(8);
        positions.add(new Pair<>(x - 1, y - 1));
        positions.add(new Pair<>(x, y - 1));
        positions.add(new Pair<>(x + 1, y - 1));

        positions.add(new Pair<>(x - 1, y));
        positions.add(new Pair<>(x + 1, y));

        positions.add(new Pair<>(x - 1, y + 1));
        positions.add(new Pair<>(x, y + 1));
        positions.add(new Pair<>(x + 1, y + 1));

        for (Pair<Integer, Integer> pair : positions) {
            // Because ignoreCache is false, every neighbour lookup can cache a new chunk and start
            // a region load when the tile is missing or expired.
            tiles.add(createCanvas(source, pair.first, pair.second, false).getTile(pair.first, pair.second));
        }

        for (RegionMapDataParser.Tile tile : tiles) {
            // A zero region id and a null tile are skipped, and contains keeps only the first
            // occurrence of each id.
            if (tile != null && tile.getRegionId() != 0 && !regionIds.contains(tile.getRegionId())) {
                regionIds.add(tile.getRegionId());
            }
        }

        return com.dorrefen.bk.util.collections.ArrayUtils.toIntArray(regionIds);
    }

    /**
     * Flips the painting flag, persists it at once so drawMapOverlay restores it, and enables zoom
     * exactly while painting is on. It dereferences view without a null check.
     */
    private void toggleDiplomacyPainting() {
        paintingDiplomacy = !paintingDiplomacy;
        savePaintingState();
        view.setZoomEnabled(paintingDiplomacy);
    }

    /**
     * Registered in attachCanvasListeners as the canvas's habitat-center callback. It reapplies
     * the current toggles and action handlers to the view and shows the loading state.
     */
    private void bindCanvasCallbacks() {
        EventsMapView v = view;
        if (v != null) {
            v.setCenterHabitatAction(this::centerOnHabitat);
            v.focusMapTarget(this::toggleRegionsVisibility);
            v.setHeroesEnabled(showRegions);
            v.showMapLoading();
            v.showMapTarget(this::toggleDiplomacyPainting);
            v.setZoomEnabled(paintingDiplomacy);
            v.clearMapSelection();
        }
    }

    /**
     * With no region selected, centers on the session's habitat. Otherwise it looks the selected
     * id up in the region list and centers and pans there, and it does nothing when the id is not
     * in the list.
     */
    private void centerOnHabitat() {
        if (selectedRegionId == -1) {
            PublicHabitat habitat = game.getHabitatList();
            // Here centerOnSelection always takes the habitat branch, because selectedRegionId is
            // -1. It fills the habitat point slots before setMapCenter moves the view.
            centerOnSelection();
            setMapCenter(habitat.getMapX(), habitat.getMapY());
        } else {
            // Linear search over getRegionList; the first entry whose id equals selectedRegionId
            // wins.
            RegionMapDataManager.RegionEntry regionEntry = (RegionMapDataManager.RegionEntry) com.dorrefen.bk.util.collections.ArrayUtils.firstMatch(getRegionList(),
                    region -> isSelectedRegion((RegionMapDataManager.RegionEntry) region));
            if (regionEntry != null) {
                centerOnSelection();
                setMapCenter(regionEntry.getX(), regionEntry.getY());
                view.panBy(regionEntry.getX(), regionEntry.getY());
            }
        }
    }

    private void toggleRegionsVisibility() {
        showRegions = !showRegions;
        view.setHeroesEnabled(showRegions);
    }

    /**
     * Success callback of onRegionTapped. It moves the tiles the database hands over into the
     * region cache and then gives the cache to the view so it repaints.
     */
    private void refreshTileCollection() {
        Database model = habitatModel;
        // A missing database is treated as an empty tile collection, so the cache still gets an
        // update call.
        Collection tiles = model != null ? model.takeTiles() : Collections.emptyList();

        regionTileCache.updateRegions(tiles);
        if (view != null) {
            view.setSelectedHabitat(regionTileCache);
        }
    }

    private void showError(Throwable error) {
        DialogView v = view;
        if (v != null) {
            v.onFailure(error);
        }
    }

    /**
     * Drops results when no region cache exists, for example when mapHashes was null.
     */
    private void onRegionsLoaded(List regionList) {
        if (regionTileCache != null) {
            regionTileCache.putTiles(regionList);
        }
    }

    /**
     * Stores dragged region tiles in the political cache at the block (x, y) they were requested
     * for.
     */
    private void onTileLoaded(int x, int y, List tiles) {
        if (politicalTileCache != null) {
            politicalTileCache.putTiles(tiles, x, y);
        }
    }

    /**
     * Decodes the body as UTF-8 and passes it through JsonpReader before Gson parses it as a
     * TileChunkImpl. loadMap receives this method as its stream parser.
     */
    private TileChunk parseTileStream(InputStream inputStream) {
        Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        reader = new JsonpReader(reader);

        JsonReader jsonReader = new JsonReader(reader);
        return (TileChunk) gson.fromJson(jsonReader, TileChunkImpl.class);
    }

    /**
     * Success path of a political tile download. The chunk is merged into the cache, the pending
     * load for the pair is cancelled, and the scroll interactor is told that the block is done.
     */
    private void onPoliticalTileLoaded(Pair<Integer, Integer> coordinates, TileChunk tileChunk) {
        List<TileChunk> tileChunkList = Collections.singletonList(tileChunk);
        if (politicalTileCache != null) {
            politicalTileCache.updateEntries(tileChunkList);
        }

        // The failure path makes the same cancelLoad and onScrollEnded calls, so a block ends the
        // same way whether its load succeeds or fails.
        interactor.cancelLoad(coordinates);
        if (tileInteractor != null) {
            tileInteractor.onScrollEnded(coordinates.first, coordinates.second);
        }
    }

    /**
     * Logs only; the cache is left as it was.
     */
    private void onPoliticalTileFailed(Pair<Integer, Integer> coordinates, Throwable error) {
        Logger.tag("RegionsMapPresenter").error(error, "Can't load political tile");

        if (tileInteractor != null) {
            tileInteractor.onScrollEnded(coordinates.first, coordinates.second);
        }

        interactor.cancelLoad(coordinates);
    }

    /**
     * Asks for region data covering rect only while the region interactor reports dragging;
     * results go to onRegionsLoaded and errors are only logged.
     */
    private void loadRegionsForRect(Rect rect) {
        if (regionsInteractor != null && regionsInteractor.isDragging()) {
            regionsInteractor.onRegionLongPressed(
                    pageLink,
                    rect,
                    r -> onRegionsLoaded((List) r),
                    e -> Logger.error("RegionsMapPresenter", null, (Throwable) e)
            );
        }
    }

    /**
     * Skipped before drawMapOverlay has supplied preferences, in which case the flag lives only in
     * memory.
     */
    private void savePaintingState() {
        PreferenceStore s = preferences;
        if (s != null) {
            s.edit().putBoolean("DiplomacyPaintingState", paintingDiplomacy).apply();
        }
    }

    private void saveLegendState() {
        PreferenceStore s = preferences;
        if (s != null) {
            s.edit().putBoolean("LegendState", showLegend).apply();
        }
    }

    /**
     * Scale slot restore, in three steps: keep the in-memory matrix; if it is null or identity,
     * read the saved string for this server prefix; if that is still missing or identity, scale
     * the controller's current values. It returns true only in the last case.
     */
    private boolean restoreRegionMatrix(EventsView.MatrixOps canvasController, PreferenceStoreProvider sharedPreferences, ImageLoader deviceInfo, KeyGenerator serverKey) {
        float[] scaleMatrix = matrixState.getMatrix();
        PreferenceStore preferenceStore = sharedPreferences.getPreferences("RegionsMapPresenter");
        // An identity matrix is treated like a missing one, so a never-moved map still falls back
        // to the saved or default values.
        if (scaleMatrix == null || canvasController.isIdentity(scaleMatrix)) {
            String scaleString = preferenceStore.getString(serverKey.getPrefix() + "MapCanvasMatrixValues", null);
            scaleMatrix = scaleString != null ? StringUtils.parseFloatArray(scaleString) : scaleMatrix;
        }

        boolean resetScale = scaleMatrix == null || canvasController.isIdentity(scaleMatrix);
        if (resetScale) {
            // Tablets start at half the scale factor of other devices (0.5 against 1).
            float scale = IDeviceProfile.ScreenSpec.TABLET.equals(deviceInfo.getScreenSpec()) ? .5f : 1.f;
            scaleMatrix = canvasController.currentValues();
            canvasController.scaleValues(scaleMatrix, scale);
        }
        // Stored by reference; no copy is made.
        matrixState.onScale(scaleMatrix);
        return resetScale;
    }

    /**
     * Stores the size and writes the same array into the three point slots read by getCenter,
     * getInverseMatrix and getCenterPoint, so those slots share one instance until one of them is
     * replaced.
     */
    private void setMatrixSize(int x, int y) {
        float[] point = {x, y};

        lastSize = new int[]{x, y};
        matrixState.onPanStart(point);
        matrixState.onTouchDown(point);
        matrixState.onReset(point);
    }

    /**
     * Same three-step restore as restoreRegionMatrix, for the slot read by getViewMatrix, saved
     * under "PoliticalMapCanvasMatrixValues".
     */
    private boolean restorePoliticalMatrix(EventsView.MatrixOps canvasController, PreferenceStoreProvider sharedPreferences, ImageLoader deviceInfo, KeyGenerator serverKey) {
        float[] translateMatrix = matrixState.getViewMatrix();
        PreferenceStore preferenceStore = sharedPreferences.getPreferences("RegionsMapPresenter");
        if (translateMatrix == null || canvasController.isIdentity(translateMatrix)) {
            String e = preferenceStore.getString(serverKey.getPrefix() + "PoliticalMapCanvasMatrixValues", null);
            translateMatrix = e != null ? StringUtils.parseFloatArray(e) : translateMatrix;
        }

        boolean resetTranslate = translateMatrix == null || canvasController.isIdentity(translateMatrix);
        if (resetTranslate) {
            // Here the default factor is 10 on tablets and 20 elsewhere, not the 0.5 or 1 used for
            // the scale slot.
            float translate = IDeviceProfile.ScreenSpec.TABLET.equals(deviceInfo.getScreenSpec()) ? TABLET_TRANSLATE_FLOAT : NORMAL_TRANSLATE_FLOAT;
            translateMatrix = canvasController.currentValues();
            canvasController.scaleValues(translateMatrix, translate);
        }
        matrixState.onTranslate(translateMatrix);
        return resetTranslate;
    }

    /**
     * Same three-step restore for the slot read by getMatrixValues, under
     * "RegionsMapCanvasMatrixValues", with the same 10 or 20 default factor.
     */
    private boolean restoreCanvasMatrix(EventsView.MatrixOps canvasController, PreferenceStoreProvider sharedPreferences, ImageLoader deviceInfo, KeyGenerator serverKey) {
        float[] touchMatrix = matrixState.getMatrixValues();
        PreferenceStore preferenceStore = sharedPreferences.getPreferences("RegionsMapPresenter");
        if (touchMatrix == null || canvasController.isIdentity(touchMatrix)) {
            String rotateString = preferenceStore.getString(serverKey.getPrefix() + "RegionsMapCanvasMatrixValues", null);
            touchMatrix = rotateString != null ? StringUtils.parseFloatArray(rotateString) : touchMatrix;
        }

        boolean resetRotate = touchMatrix == null || canvasController.isIdentity(touchMatrix);
        if (resetRotate) {
            float scale = IDeviceProfile.ScreenSpec.TABLET.equals(deviceInfo.getScreenSpec()) ? TABLET_TRANSLATE_FLOAT : NORMAL_TRANSLATE_FLOAT;
            touchMatrix = canvasController.currentValues();
            canvasController.scaleValues(touchMatrix, scale);
        }
        matrixState.onPanEnd(touchMatrix);
        return resetRotate;
    }

    /**
     * Switches to mode 0. It scrolls the normal map to (x, y), resets zoom and selection, and
     * forces the legend off. The mode changes even when the view is null, but the view updates do
     * not run.
     */
    private void showRegionMap(float x, float y) {
        mapState = MAP_STATE_REGION;

        EventsMapView v = view;
        if (v != null) {
            v.scrollNormalMap(x, y);
            v.showNormalMap();
            v.setMapZoomLevel(mapState);
            v.resetMapZoom();
            v.showMapLoading();
            v.clearMapSelection();
            showLegend = false;
            applyMapInteractive();
        }
    }

    /**
     * Switches to mode 1. The legend flag comes from preferences (default true), so this mode
     * remembers it across switches.
     */
    private void showPoliticalMap(float x, float y) {
        mapState = MAP_STATE_POLITICS;

        EventsMapView v = view;
        if (v != null) {
            v.zoomTo(x, y);
            v.reloadMap();
            v.setMapZoomLevel(mapState);
            showLegend = loadLegendState();
            applyMapInteractive();
        }
    }

    /**
     * Switches to mode 2 and centers on (x, y); the legend is forced off.
     */
    private void showRegionsMap(float x, float y) {
        mapState = MAP_STATE_REGIONS;

        EventsMapView v = view;
        if (v != null) {
            v.centerOn(x, y);
            v.redraw();
            v.setMapZoomLevel(mapState);
            showLegend = false;
            applyMapInteractive();
        }
    }

    /**
     * Writes the habitat's map coordinates into three slots as separate arrays, then pans the view
     * there and shows the habitat's points.
     */
    private void centerOnHabitatPoints() {
        PublicHabitat publicHabitat = game.getHabitatList();
        int mapX = publicHabitat.getMapX();
        int mapY = publicHabitat.getMapY();
        matrixState.onRotate(new float[]{mapX, mapY});
        matrixState.onFling(new float[]{mapX, mapY});
        matrixState.onSetMatrix(new float[]{mapX, mapY});
        EventsMapView v = view;
        if (v != null) {
            v.panBy(mapX, mapY);
            v.setHabitatPoints(publicHabitat.getPoints());
        }
    }

    /**
     * Does nothing when the selected id is unknown or no view is attached; otherwise it moves
     * every canvas mode and the saved position to the region's coordinates.
     */
    private void centerOnSelectedRegion() {
        RegionMapDataManager.RegionEntry region = game.getDatabase().getRegionMapDataManager().getRegion(selectedRegionId);
        if (region != null && view != null) {
            int mapX = region.getX();
            int mapY = region.getY();
            setMatrixSize(mapX, mapY);
            saveMapPosition(mapX, mapY);
            matrixState.onRotate(new float[]{mapX, mapY});
            view.scrollNormalMap(mapX, mapY);
            view.zoomTo(mapX, mapY);
            view.centerOn(mapX, mapY);
            view.panBy(mapX, mapY);
        }
    }

    /**
     * Returns the region's display name, or an empty string when the id is not found or the region
     * has no display name.
     */
    public String regionName(int regionId) {
        String value;
        BkRegion region = (BkRegion) GameSession2.getInstance().getGameState().regions.findById(regionId);
        if (region != null && region.getDisplayName(ResourceManager.getInstance().getContext()) != null) {
            value = region.getDisplayName(ResourceManager.getInstance().getContext());
        } else {
            value = "";
        }
        return value;
    }

    @Override
    public int getMapState() {
        return mapState;
    }

    @Override
    public int getVisibleCount() {
        // Returns the same mode value as getMapState.
        return mapState;
    }

    @Override
    public RegionMapTiles getRectTarget(Rect region) {
        MapScrollListener listener = tileInteractor;
        // Null until drawMapOverlay has created the scroll interactor.
        return listener != null ? listener.getRegionBounds(region) : null;
    }

    /**
     * Returns the cached region chunk for (x, y). On a cache miss it starts a region load for the
     * rect, and it caches a new empty chunk at once so that later calls for the same tile find it.
     * With ignoreCache false, an expired chunk or one with zoom -1 also triggers loadTileIfNeeded.
     */
    @Override
    public MapHabitatCanvas createCanvas(Rect region, int x, int y, boolean ignoreCache) {
        MapHabitatCanvas canvas = null;
        if (regionTileCache != null) {
            canvas = (MapHabitatCanvas) regionTileCache.getTile(x, y);
        }
        if (canvas == null) {
            loadRegionsForRect(region);
            canvas = new SharedTileChunk(x, y, 0L);
            // Assumes regionTileCache exists; it is created in drawMapOverlay when mapHashes is
            // non-null.
            regionTileCache.put(canvas);
        }

        if (!ignoreCache && (canvas.isExpired(DurationFormatter.now()) || canvas.getZoom() == -1)) {
            loadTileIfNeeded(region);
        }
        // Runs once after each drawMapOverlay, so the view receives the cache on its first tile
        // request.
        if (needsTileRefresh) {
            if (view != null) {
                view.setSelectedHabitat(regionTileCache);
            }
            needsTileRefresh = false;
        }
        return canvas;
    }

    /**
     * Opens the adjacent-regions screen for the tile at (tileX, tileY).
     */
    @Override
    public void resizeMap(int tileX, int tileY) {
        if (view != null) {
            // A 16-by-16 rect around the tile; for tileX 100 and tileY 50 it spans 92..108 by
            // 42..58. It is only the source rect for any loads the neighbour lookups start.
            Rect region = new Rect(tileX - 8, tileY - 8, tileX + 8, tileY + 8);
            int[] ids = collectAdjacentTileIds(region, tileX, tileY);
            view.showFragment(AdjacentRegionsFragment.Companion.newInstance(ids));
        }
    }

    /**
     * Opens region details for regionId with the current player's alliance id.
     */
    @Override
    public void setPoints(int regionId) {
        RefreshView v = view;
        if (v != null) {
            v.showFragment(RegionDetailsFragment.newInstance(
                    regionId,
                    game.getPlayer().getAlliance2().getId()));
        }
    }

    public List getRegionList() {
        return game.getDatabase().getRegionMapDataManager().getRegions();
    }

    public int getSelectedX() {
        return selectedRegionX;
    }

    public int getSelectedY() {
        return selectedRegionY;
    }

    public int getSelectedRegionId() {
        return selectedRegionId;
    }

    @Override
    public NormalMapCanvasView.MapCenters getMapCenters() {
        return matrixState;
    }

    @Override
    public PoliticalMapView.Transforms getTransforms() {
        return matrixState;
    }

    @Override
    public RegionMapCallback.RegionMapState getViewState() {
        return matrixState;
    }

    /**
     * Stores the value as the selected region id; -1 clears the selection for centerOnSelection.
     */
    @Override
    public void setEmptyMessage(int value) {
        selectedRegionId = value;
    }

    /**
     * False when no size is stored yet, which forces restoreMatrices to call setMatrixSize.
     */
    private boolean isSameSize(int width, int height) {
        return lastSize != null && lastSize[0] == width && lastSize[1] == height;
    }

    private boolean loadPaintingState() {
        PreferenceStore s = preferences;
        // Painting defaults to off when no value has been saved.
        return s != null && s.getBoolean("DiplomacyPaintingState", false);
    }

    private boolean loadLegendState() {
        PreferenceStore s = preferences;
        // The legend defaults to shown the first time the political mode opens.
        return s != null && s.getBoolean("LegendState", true);
    }

    private boolean isSelectedRegion(RegionMapDataManager.RegionEntry region) {
        return region.getId() == selectedRegionId;
    }

    /**
     * Saves the position to the default preferences as floats.
     */
    static void saveMapPosition(float x, float y) {
        // The position is not saved if either coordinate is 0; for example, (0, 50) leaves the
        // stored values unchanged.
        if (x != 0 && y != 0) {
            ResourceManager.getInstance().getDefaultPreferences()
                    .edit()
                    .putFloat("ARG_MAP_X", x)
                    .putFloat("ARG_MAP_Y", y)
                    .apply();
        }
    }

    public PoliticalMapModel politicalTileAt(int x, int y) {
        // Coordinates are block indices, not map fields; onTileClicked divides by 32 before
        // calling.
        return politicalTileCache != null ? (PoliticalMapModel) politicalTileCache.getTile(x, y) : null;
    }

    @Override
    public void setSelectedRegionFromTab(int selectedRegion) {
        // Stored directly as the selected X coordinate.
        selectedRegionX = selectedRegion;
    }

    @Override
    public int getSelectedTab() {
        // Tab selection is derived from the hero filter preferences on every call, so it reflects
        // the latest stored booleans.
        return heroFilterFlags(preferences);
    }

    @Override
    public void setSelectedTab(int tabId) {
        // Stored directly as the selected Y coordinate.
        selectedRegionY = tabId;
    }

    @Override
    public void onResult(RxNetHandlerFactory pageLink) {
        // Kept and passed to every interactor load call; loads started before this is set receive
        // null.
        this.pageLink = pageLink;
    }

    /**
     * Advances the mode 0 → 1 → 2 → 0, opening the next mode at the center the view reports for
     * the current one. It returns the new mode, or the unchanged mode when no view is attached.
     */
    @Override
    public int cycleMapState() {
        EventsMapView v = view;
        int regionsState = mapState;
        if (v != null) {
            switch (mapState) {
                case MAP_STATE_REGION:
                    final float[] mapCenter = v.getMapCenter();
                    showPoliticalMap(mapCenter[0], mapCenter[1]);
                    regionsState = MAP_STATE_POLITICS;
                    break;
                case MAP_STATE_POLITICS:
                    final float[] politicalMapCenter = v.getPoliticalMapCenter();
                    showRegionsMap(politicalMapCenter[0], politicalMapCenter[1]);
                    regionsState = MAP_STATE_REGIONS;
                    break;
                case MAP_STATE_REGIONS:
                    final float[] regionMapCenter = v.getRegionMapCenter();
                    showRegionMap(regionMapCenter[0], regionMapCenter[1]);
                    regionsState = MAP_STATE_REGION;
                    break;
                // Only reachable if mapState was set outside 0..2, for example through
                // restoreMatrices.
                default:
                    throw new DumbDeveloperException(String.format("Unknown map state %s", mapState));
            }
        }
        return regionsState;
    }

    private static final int MAP_STATE_REGION = 0;
    private static final int MAP_STATE_POLITICS = 1;
    private static final int MAP_STATE_REGIONS = 2;
    /**
     * Each filter occupies its own nibble (bits 0, 4, 8, … 24), so flags combine without
     * overlapping.
     */
    private static final int HERO_MINE_FLAG = 1;
    private static final int HERO_FAMILY_FLAG = 1 << 4;
    private static final int HERO_VASSAL_FLAG = 1 << 8;
    private static final int HERO_ALLY_FLAG = 1 << 12;
    private static final int HERO_NAP_FLAG = 1 << 16;
    private static final int HERO_NEUTRAL_FLAG = 1 << 20;
    private static final int HERO_ENEMY_FLAG = 1 << 24;

    private static final float TABLET_TRANSLATE_FLOAT = 10.f;
    private static final float NORMAL_TRANSLATE_FLOAT = 20.f;

    /**
     * Restores all three matrices, centers on the selection, and sets zoom from the session's
     * transit distance multiplier. The point slots are rewritten for the new size when any matrix
     * fell back to its default or the size changed.
     */
    @Override
    public void restoreMatrices(EventsView.MatrixOps canvasController, PreferenceStoreProvider sharedPreferences, ImageLoader deviceInfo,
            int x, int y, OwnedHabitat habitats, Player2 gameState, KeyGenerator serverKey, int mapState) {
        // The caller's mode is taken without validation; cycleMapState throws later if it is
        // outside 0..2.
        this.mapState = mapState;
        boolean resetScale = restoreRegionMatrix(canvasController, sharedPreferences, deviceInfo, serverKey);
        boolean resetTranslate = restorePoliticalMatrix(canvasController, sharedPreferences, deviceInfo, serverKey);
        boolean resetRotate = restoreCanvasMatrix(canvasController, sharedPreferences, deviceInfo, serverKey);
        // Must come after the three restores: centering rewrites point slots that setMatrixSize
        // may then overwrite again.
        centerOnSelection();
        matrixState.onZoom(GameSession2.getInstance().getDefaultValues().transitDistanceMultiplier);
        if (resetScale || resetTranslate || resetRotate || !isSameSize(x, y)) {
            setMatrixSize(x, y);
        }
    }

    /**
     * Binds everything for a session: preferences, the painting flag, a fresh disposable set, the
     * three interactors and the tile caches. Earlier subscriptions are disposed first, so
     * callbacks from a previous session stop.
     */
    @Override
    public void drawMapOverlay(PreferenceStore sharedPreferences, Session session, MapCanvasView canvasView, GameSession gameSession, boolean hidden) {
        this.canvas = canvasView;
        DisposableUtils.dispose(disposables);
        preferences = sharedPreferences;
        paintingDiplomacy = loadPaintingState();
        disposables = new CompositeDisposable();
        game = session;
        habitatModel = session.getDatabase();
        // Makes the next createCanvas push the cache to the view.
        needsTileRefresh = true;

        regionsInteractor = new RegionsMapInteractor(session.getDatabase().getRegionMapDataManager());
        interactor = new RegionsPoliticalMapInteractor();
        tileInteractor = new ScreenTileInteractor(this, disposables, gameSession);
        regionsInteractor.onRegionSelected(session);

        // A hidden overlay clears cached region tiles, but only if more than 2 seconds have passed
        // since the last clear; lastRefreshMillis starts at -1, so the first qualifying call
        // always clears.
        if (regionTileCache != null && hidden && BkDeviceDate.now().getTime() - lastRefreshMillis > TimeUnit.SECONDS.toMillis(2)) {
            lastRefreshMillis = BkDeviceDate.now().getTime();
            regionTileCache.clear();
        }

        attachCanvasListeners();
        // Caches are created only once and only with map hashes; later calls reuse them.
        if (regionTileCache == null && mapHashes != null) {
            regionTileCache = new RegionTileCache(new HabitatIndexer(), mapHashes);
        }
        if (politicalTileCache == null && mapHashes != null) {
            politicalTileCache = new BlockTileCache(new ChunkIndexer(), mapHashes);
        }
    }

    /**
     * Stores values as the scale slot, clears the center slot and forwards the values to the view.
     */
    @Override
    public void setMatrixValues(float[] values) {
        matrixState.onScale(values);
        matrixState.onPanStart(null);
        if (view != null) {
            view.setMapCanvasMatrixValues(values);
        }
    }

    /**
     * Registers this presenter as both tile providers, so the canvas calls createCanvas and the
     * other provider methods; nothing happens before a canvas is supplied.
     */
    public void attachCanvasListeners() {
        MapCanvasView mapCanvas = canvas;
        if (mapCanvas != null) {
            mapCanvas.setNormalTileProvider(this);
            mapCanvas.setRegionTileProvider(this);
            mapCanvas.setHabitatCenterCallback(this::bindCanvasCallbacks);
        }
    }

    @Override
    public void refreshMap() {
        EventsMapView v = view;
        if (v != null) {
            v.showMapLoading();
        }
    }

    /**
     * Writes the scale, political and regions matrices back under the keys restoreMatrices reads.
     */
    @Override
    public void saveMatrixState(PreferenceStoreProvider preferences, KeyGenerator serverKey) {
        // All keys use the same preference file and server prefix that the restore methods read. A
        // null slot is handed to floatArrayToString as it is.
        PreferenceStore.PreferencesEditor editor = preferences.getPreferences("RegionsMapPresenter").edit();
        String matrixString = StringUtils.floatArrayToString(matrixState.getMatrix());
        editor.putString(serverKey.getPrefix() + "MapCanvasMatrixValues", matrixString);
        editor.putString(serverKey.getPrefix() + "PoliticalMapCanvasMatrixValues", StringUtils.floatArrayToString(matrixState.getViewMatrix()));
        editor.putString(serverKey.getPrefix() + "RegionsMapCanvasMatrixValues", StringUtils.floatArrayToString(matrixState.getMatrixValues()));
        editor.apply();
    }

    @Override
    public void centerOnSelection() {
        // -1 is the no-selection value; any other id centers on that region, or does nothing if
        // the id is unknown.
        if (selectedRegionId == -1) {
            centerOnHabitatPoints();
        } else {
            centerOnSelectedRegion();
        }
    }

    /**
     * Moves the point slots, the saved position and all three view modes to (x, y).
     */
    public void setMapCenter(final int x, final int y) {
        setMatrixSize(x, y);
        saveMapPosition(x, y);
        EventsMapView v = view;
        if (v != null) {
            v.scrollNormalMap(x, y);
            v.zoomTo(x, y);
            v.centerOn(x, y);
        }
    }

    /**
     * Requests data for political block (tCol, tRow): a dragged-region load while the region
     * interactor is dragging, and a download while the load interactor's isLoading check passes
     * for the pair. It returns whether the download was started.
     */
    public boolean selectRegionTile(final int tCol, final int tRow) {
        final Pair<Integer, Integer> pair = Pair.create(tCol, tRow);
        if (regionsInteractor != null && regionsInteractor.isDragging()) {
            regionsInteractor.onRegionDragged(
                    pageLink,
                    tCol,
                    tRow,
                    tiles -> onTileLoaded(tCol, tRow, (List) tiles),
                    e -> Logger.error("RegionsMapPresenter", null, (Throwable) e)
            );
        }
        // The download needs both a connection and a load interactor, so it is skipped before
        // drawMapOverlay.
        final boolean togglePainting = connection != null && interactor != null && interactor.isLoading(pair);
        if (togglePainting) {
            MapScrollListener v = tileInteractor;
            if (v != null) {
                v.onScrollBy(tCol, tRow);
            }
            // Results come back through parseTileStream, then onPoliticalTileLoaded or
            // onPoliticalTileFailed, both of which cancel the pair's load.
            interactor.loadMap(pageLink,
                    regionModel,
                    pair,
                    this::parseTileStream,
                    connection,
                    this::onPoliticalTileLoaded,
                    this::onPoliticalTileFailed
            );
        }
        return togglePainting;
    }

    @Override
    public void onMatrixChanged(float[] values) {
        // Stores values as the slot read by getMatrixValues and clears the center-point slot.
        matrixState.onPanEnd(values);
        matrixState.onReset(null);
        if (view != null) {
            view.setRegionsCanvasMatrixValues(values);
        }
    }

    public void resetCanvas() {
        EventsMapView v = view;
        if (v != null) {
            v.hideMapLoading();
        }
    }

    /**
     * Reloads region tiles for source only when the region interactor has a selection and the
     * cache exists. The return value reflects the selection alone, so it can be true with no load
     * started.
     */
    public boolean loadTileIfNeeded(Rect source) {
        MapSelectionListener selectionListener = regionsInteractor;
        boolean hasSelection = selectionListener != null && selectionListener.hasSelection();
        if (regionTileCache != null && hasSelection) {
            // The cache zoom for the rect is set to 1 before the reload is requested.
            regionTileCache.applyZoom(source, 1);
            regionsInteractor.onRegionTapped(
                    pageLink,
                    source,
                    this::refreshTileCollection,
                    e -> showError((Throwable) e)
            );
        }
        return hasSelection;
    }

    /**
     * Toggling saves the flag, so the political mode restores it the next time it opens.
     */
    @Override
    public void onLegendTap() {
        showLegend = !showLegend;
        applyMapInteractive();
        saveLegendState();
    }

    @Override
    public void setMatrix(float[] values) {
        // Stores values as the view-matrix slot and clears the inverse slot.
        matrixState.onTranslate(values);
        matrixState.onTouchDown(null);
        if (view != null) {
            view.setPoliticalCanvasMatrixValues(values);
        }
    }

    @Override
    public void attachObserver(MvpView view) {
        // The view must be an EventsMapView, since any other MvpView fails the cast.
        setCanvas((EventsMapView) view);
    }

    @Override
    public void setMapSize(int x, int y) {
        // Switches to mode 0 at (x, y), so it changes the mode as well as the position.
        if (view != null) {
            showRegionMap(x, y);
        }
    }

    @Override
    public void selectHabitat(PublicHabitat habitat) {
        RefreshView v = view;
        if (v != null) {
            v.showFragment(HabitatInfoFragment.newInstance(habitat.getId2()));
        }
    }

    @Override
    public void hideProgress() {
        EventsMapView v = view;
        if (v != null) {
            v.clearMapSelection();
        }
    }

    @Override
    public void onTileClicked(int x, int y) {
        // political tiles are addressed in blocks of 32 map fields
        CachedCanvas tileBlock = politicalTileAt(x / 32, y / 32);
        // Example: field (70, 40) reads block (2, 1), and the tile inside it is then looked up by
        // its full coordinates. A missing block or tile does nothing.
        if (tileBlock != null) {
            RegionMapDataParser.Tile tile = tileBlock.getTile(x, y);
            if (tile != null) {
                // A tile with a non-zero region type opens that region's details; a type of 0
                // opens the list of adjacent regions instead.
                if (tile.getRegionType() != 0) {
                    setPoints(tile.getRegionId());
                } else {
                    resizeMap(x, y);
                }
            }
        }
    }

    @Override
    public RegionMapDataManager.RegionEntry getCellRange(int x, int y) {
        return game.getDatabase().getRegionMapDataManager().getRegionAt(x, y);
    }

    @Override
    public void applyMapInteractive() {
        EventsMapView v = view;
        if (v != null) {
            v.setMapInteractive(showLegend);
        }
    }

    /**
     * Drops the view and size, clears the selection, releases the interactors and disposes
     * subscriptions. The caches, matrices and session stay for the next drawMapOverlay.
     */
    @Override
    public void onDestroyView() {
        view = null;
        // Forces restoreMatrices to rebuild the point slots after the view is recreated.
        lastSize = null;
        MapSelectionListener selectionListener = regionsInteractor;
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
        }
        MapLoadInteractor loadInteractor = interactor;
        if (loadInteractor != null) {
            loadInteractor.release();
        }
        MapScrollListener listener = tileInteractor;
        if (listener != null) {
            listener.onScrollStarted();
        }
        DisposableUtils.dispose(disposables);
    }

    public void setCanvas(EventsMapView canvas) {
        this.view = canvas;
    }

    /**
     * Holds each matrix or point exactly as it is given, with no copies. Each setter has one
     * matching getter except onSetMatrix: onRotate is read by getBounds, onPanStart by getCenter,
     * onTouchDown by getInverseMatrix, onReset by getCenterPoint, onFling by getProjectionMatrix,
     * onScale by getMatrix, onTranslate by getViewMatrix and onPanEnd by getMatrixValues.
     */
    private static class MatrixState implements EventsView.MapCanvasListener {
        private float[] rotateMatrix;
        private float[] translateCopy;
        private float[] focusMatrix;
        private float[] translateMatrix;
        private float[] resetMatrix;
        private float[] scaleMatrix;
        private float[] snapshotMatrix;
        private float[] flingMatrix;
        /**
         * Starts at 1 until restoreMatrices sets it from the session.
         */
        private double zoom;
        private float[] touchMatrix;

        MatrixState() {
            zoom = 1d;
        }

        @Override
        public float[] getBounds() {
            return focusMatrix;
        }

        @Override
        public void onZoom(double value) {
            this.zoom = value;
        }

        @Override
        public void onFling(float[] value) {
            this.flingMatrix = value;
        }

        @Override
        public void onPanStart(float[] value) {
            this.rotateMatrix = value;
        }

        @Override
        public void onTouchDown(float[] value) {
            this.translateCopy = value;
        }

        @Override
        public void onRotate(float[] value) {
            this.focusMatrix = value;
        }

        @Override
        public void onScale(float[] value) {
            this.scaleMatrix = value;
        }

        @Override
        public void onTranslate(float[] value) {
            this.translateMatrix = value;
        }

        @Override
        public void onReset(float[] value) {
            this.resetMatrix = value;
        }

        @Override
        public float[] getMatrix() {
            return scaleMatrix;
        }

        @Override
        public float[] getViewMatrix() {
            return translateMatrix;
        }

        @Override
        public float[] getCenter() {
            return rotateMatrix;
        }

        @Override
        public float[] getProjectionMatrix() {
            return flingMatrix;
        }

        @Override
        public double getZoomScale() {
            return zoom;
        }

        @Override
        public float[] getInverseMatrix() {
            return translateCopy;
        }

        @Override
        public float[] getMatrixValues() {
            return touchMatrix;
        }

        @Override
        public float[] getCenterPoint() {
            return resetMatrix;
        }

        @Override
        public void onSetMatrix(float[] value) {
            // No getter in this class returns this slot.
            snapshotMatrix = value;
        }

        @Override
        public void onPanEnd(float[] value) {
            touchMatrix = value;
        }
    }
}
