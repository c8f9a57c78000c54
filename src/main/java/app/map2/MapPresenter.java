/*
 * Drives a two-mode map, default (state 0) and political (state 1), for a PoliticalMapView that is
 * attached by the caller and dropped in onDestroyView. All canvas matrices live in one
 * CanvasMatrixStore; updateView restores them per world from preferences or builds scaled identity
 * defaults, and saveMatrixValues writes them back. getOrLoadTile fills habitatCache with
 * placeholders and, while the TileRequestGuard token is free, starts a server request whose
 * success path, loadTiles, moves database tiles into the cache. Chunk requests go through the
 * ChunkRequestCache, and parsed chunks land in chunkCache. bindHabitat must run before tiles load,
 * because loadTiles reads the database that bindHabitat sets.
 */
package app.map2;

import android.graphics.Rect;
import android.util.Pair;

import app.habitat.info.HabitatInfoFragment;
import app.habitat.map.HabitatInfo;
import app.habitat.map.HabitatTile;
import app.habitat.map.ServerHabitatTile;
import app.habitat.map.TileCache;
import app.habitat.map.TileChunk;
import app.habitat.map.TileChunkImpl;
import app.habitat.map.TileData;
import app.map.MapCanvas;
import app.net.parse.RectAdapter;
import app.net.parse.RxNetHandlerFactory;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStoreProvider;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.KeyGenerator;
import com.dorrefen.bk.map.data.JsonpReader;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import app.habitat2.HabitatListDeserializer;

import time.DurationFormatter;

import regionsmap.RegionsMapPresenter;

import app.log.Logger;

public class MapPresenter implements MapView {

    /**
     * Holds parsed tile chunks from hasTile's requests, indexed by ChunkIndexer; getCachedTile
     * reads them back.
     */
    private final TileCache chunkCache;
    /**
     * Gson with adapters registered for Rect and TileChunkImpl; parseTileStream uses it for every
     * chunk stream.
     */
    private final com.google.gson.Gson gson;
    /**
     * Single store for every canvas matrix; getCanvasState and getMatrices expose it to callers.
     */
    private final CanvasMatrices matrices = new CanvasMatrixStore();
    /**
     * Decides which chunk keys get requested in hasTile; onDestroyView releases it.
     */
    private final ChunkRequestCache tileCache = new PoliticalMapInteractor();
    /**
     * Token that getOrLoadTile takes before a server tile request; it is given back on completion,
     * on failure or in onDestroyView.
     */
    private final TileLoader tileLoader = new TileRequestGuard();
    /**
     * Holds habitat tiles and their placeholders, indexed by HabitatIndexer; it is handed to the
     * view as its tile provider.
     */
    private final TileCache habitatCache;
    private final NetworkAction.HostUrlProvider hostUrls;
    private final AuthNetworkClient client;
    private RxNetHandlerFactory factory;
    private PoliticalMapView view;
    private Database database;
    private Session session;
    private MapCanvas heroList;
    private PreferenceStore preferences;
    /**
     * Last pair passed to setCanvasSize2; null until then and again after onDestroyView, which
     * makes isSameSize false.
     */
    private int[] lastSize;
    /**
     * Set by bindHabitat so that the next getOrLoadTile re-attaches habitatCache to the view;
     * cleared after that call.
     */
    private boolean needsTileRefresh;
    /**
     * 0 for the default map and 1 for the political map, as set by showDefaultMap and
     * showPoliticalMap.
     */
    private int mapState = 0;
    /**
     * Both this and selectedId stay -1 until their setters run.
     */
    private int playerIndex = -1;
    private int selectedId = -1;
    /**
     * Time of the last forced cache clear in bindHabitat; the starting value of -1 means the first
     * forced bind always clears.
     */
    private long lastRefreshTime = -1;
    private boolean terrainVisible = true;
    private boolean legendVisible = false;
    private boolean diplomacyPainting = false;

    /**
     * Both caches get the same cacheDurationMs array, but each has its own indexer.
     */
    MapPresenter(NetworkAction.HostUrlProvider hostUrls, AuthNetworkClient client, long[]
            cacheDurationMs) {
        this.hostUrls = hostUrls;
        this.client = client;
        this.habitatCache = new app.habitat.map.TileCache(new app.habitat.map
                .HabitatIndexer(), cacheDurationMs);
        this.chunkCache = new app.habitat.map.TileCache(new app.habitat.map
                .ChunkIndexer(), cacheDurationMs);
        this.gson = new com.google.gson.GsonBuilder()
                .registerTypeAdapter(Rect.class, new RectAdapter())
                .registerTypeAdapter(TileChunkImpl.class, new HabitatListDeserializer())
                .create();
    }

    /**
     * Saves the position to the default preferences. A pair with either coordinate at 0 is
     * skipped, so (0, 250) is never stored.
     */
    public static void logMapPosition(float selectedX, float selectedY) {
        if (selectedX != 0 && selectedY != 0) {
            PreferenceStore preferences = ResourceManager.getInstance()
                    .getDefaultPreferences();
            preferences.edit().putFloat("ARG_MAP_X", selectedX).putFloat("ARG_MAP_Y",
                    selectedY).apply();
        }
    }

    /**
     * Decodes the stream as UTF-8 and passes it through JsonpReader, then lets the registered
     * HabitatListDeserializer build the TileChunkImpl.
     */
    private TileChunk parseTileStream(InputStream stream) {
        com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader
                (new JsonpReader
                        (new InputStreamReader(stream, StandardCharsets.UTF_8)));
        return (TileChunk) gson.fromJson(reader, TileChunkImpl.class);
    }

    /**
     * Callback for chunk requests. Chunks whose infos are null or empty are dropped, so only
     * chunks with at least one HabitatInfo reach chunkCache.
     */
    private void storeTiles(TileChunk tileChunk1) {
        HabitatInfo[] infos = tileChunk1.getInfos();
        if (infos != null && infos.length != 0)
            chunkCache.put(tileChunk1);
    }

    /**
     * Resolves the primary matrix in three steps: the in-memory value, then the world-prefixed
     * saved string, then a default identity scaled by 0.5 on tablets and 1 elsewhere. It returns
     * true only when that default was built, which tells updateView to reset the size pair.
     * Example on a tablet with nothing saved: the identity values get scale 0.5 on both axes.
     */
    private boolean restoreCanvasMatrix(MatrixOps matrixHelper, PreferenceStoreProvider pp, ImageLoader imageLoader, KeyGenerator worldKey) {
        float[] matrixValues = matrices.getPrimaryMatrix();
        PreferenceStore sp = pp.getPreferences("MapPresenter");
        // An identity matrix counts as unset, so a saved identity also falls through to the
        // default.
        if (matrixValues == null || matrixHelper.isIdentity(matrixValues)) {
            String s = sp.getString(worldKey.getPrefix() +
                    "MapCanvasMatrixValues", null);
            if (s != null)
                matrixValues = StringUtils.parseFloatArray(s);
        }
        boolean modified = matrixValues == null || matrixHelper.isIdentity(matrixValues);
        if (modified) {
            float scale = IDeviceProfile.ScreenSpec.TABLET.equals(imageLoader.getScreenSpec())
                    ? 0.5f
                    : 1f;
            matrixValues = matrixHelper.getIdentityValues();
            matrixHelper.scaleMatrix(matrixValues, scale);
        }
        matrices.setPrimaryMatrix(matrixValues);
        return modified;
    }

    /**
     * Stores the same two-element array as both the canvas matrix and the scroll matrix, and
     * remembers the pair for isSameSize. updateView passes the canvas width and height; centerOn
     * passes map coordinates.
     */
    private void setCanvasSize2(int w, int h) {
        float[] matrixValues = new float[]{
                w, h,
        };
        lastSize = new int[]{
                w, h,
        };
        matrices.setCanvasMatrix(matrixValues);
        matrices.setScrollMatrix(matrixValues);
    }

    /**
     * Same three-step resolution as restoreCanvasMatrix, but for the political matrix and its own
     * key, with default scale 10 on tablets and 20 elsewhere. Returns true when the default was
     * used.
     */
    private boolean restorePoliticalMatrix(MatrixOps matrixHelper, PreferenceStoreProvider pp, ImageLoader imageLoader, KeyGenerator worldKey) {
        float[] matrixValues = matrices.getPoliticalMatrix();
        PreferenceStore sp = pp.getPreferences("MapPresenter");
        if (matrixValues == null || matrixHelper.isIdentity(matrixValues)) {
            String s = sp.getString(worldKey.getPrefix() +
                    "PoliticalMapCanvasMatrixValues", null);
            if (s != null)
                matrixValues = StringUtils.parseFloatArray(s);
        }
        boolean modified = matrixValues == null || matrixHelper.isIdentity(matrixValues);
        if (modified) {
            float scale = IDeviceProfile.ScreenSpec.TABLET.equals(imageLoader.getScreenSpec())
                    ? 10f
                    : 20f;
            matrixValues = matrixHelper.getIdentityValues();
            matrixHelper.scaleMatrix(matrixValues, scale);
        }
        matrices.setPoliticalMatrix(matrixValues);
        return modified;
    }

    /**
     * mapState becomes 0 even without a view; the scroll, tile refresh and redraw need one. The
     * legend is hidden here without being saved, so the stored legend choice still applies the
     * next time the political map shows.
     */
    private void showDefaultMap(float x2, float y2) {
        mapState = 0;
        PoliticalMapView view = this.view;
        if (view != null) {
            view.scrollTo(x2, y2);
            view.refreshTiles();
            view.setMapState(mapState);
            view.refreshView();
            view.invalidate();
            this.legendVisible = false;
            refreshLegend();
        }
    }

    /**
     * Switches to state 1 and takes the legend visibility from the stored choice, which defaults
     * to shown.
     */
    private void showPoliticalMap(float x2, float y2) {
        mapState = 1;
        PoliticalMapView view = this.view;
        if (view != null) {
            view.scrollPolitical(x2, y2);
            view.refreshPolitical();
            view.setMapState(mapState);
            this.legendVisible = isLegendShown();
            refreshLegend();
        }
    }

    /**
     * Does nothing until bindHabitat supplies preferences; saveLegendState below behaves the same
     * way.
     */
    private void saveDiplomacyState() {
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            preferences.edit()
                    .putBoolean("DiplomacyPaintingState", diplomacyPainting)
                    .apply();
        }
    }

    private void saveLegendState() {
        PreferenceStore preferences = this.preferences;
        if (preferences != null) {
            preferences.edit()
                    .putBoolean("LegendState", legendVisible)
                    .apply();
        }
    }

    /**
     * Registers the presenter as both the regular and the political tile provider of the bound
     * canvas, and defers applyView until the canvas reports ready. Does nothing without a canvas.
     */
    private void bindTileProviders() {
        if (heroList != null) {
            heroList.setTileProvider(this);
            heroList.setPoliticalTileProvider(this);
            heroList.runWhenReady(() -> {
                applyView();
            });
        }
    }

    /**
     * Applies the session's habitat first, so the base and ghost points and the view's habitat
     * position are updated before both maps scroll to it. Nothing happens without a session or
     * habitat.
     */
    private void centerOnHabitat() {
        OwnedHabitat habitatList = null;
        if (this.session != null)
            habitatList = session.getHabitatList();
        if (habitatList != null) {
            applyHabitat(habitatList);
            this.centerOn(habitatList.getMapX(), habitatList.getMapY());
        }
    }

    /**
     * Flips terrain visibility and pushes it to the view. The flag is not saved, and bindHabitat
     * resets it to visible.
     */
    private void toggleTerrain() {
        this.terrainVisible = !terrainVisible;
        this.view.setTerrainVisible(terrainVisible);
    }

    /**
     * Flips diplomacy painting, saves it under DiplomacyPaintingState, then updates the view if
     * one is attached.
     */
    private void togglePolitical() {
        this.diplomacyPainting = !diplomacyPainting;
        saveDiplomacyState();
        PoliticalCanvas canvas = this.view;
        if (canvas != null)
            canvas.setPoliticalVisible(diplomacyPainting);
    }

    private boolean isDiplomacyPainting() {
        PreferenceStore preferences = this.preferences;
        return preferences != null && preferences.getBoolean("DiplomacyPaintingState", false);
    }

    /**
     * Wires the view's centre, terrain and political actions to the presenter and pushes the
     * current terrain and political flags.
     */
    private void applyView() {
        PoliticalViewport viewport = this.view;
        if (viewport != null) {
            viewport.setCenterHabitatAction(this::centerOnHabitat);
            view.setTerrainAction(this::toggleTerrain);
            view.setTerrainVisible(this.terrainVisible);
            view.refreshView();
            view.setPoliticalAction(this::togglePolitical);
            view.setPoliticalVisible(diplomacyPainting);
            view.invalidate();
        }
    }

    /**
     * Success path of the tile request: drains the database's pending server tiles (takeTiles)
     * into habitatCache, then attaches the cache to the view again.
     */
    private void loadTiles() {
        for (ServerHabitatTile serverHabitatTile : (Collection<ServerHabitatTile>) database
                .takeTiles()) {
            this.habitatCache.put(serverHabitatTile);
        }
        PoliticalViewport viewport = this.view;
        if (viewport != null) {
            viewport.setTileProvider(habitatCache);
        }
    }

    /**
     * False when no pair has been recorded, so updateView then always sets the size pair.
     */
    private boolean isSameSize(int w, int h) {
        return lastSize != null && lastSize[0] == w && lastSize[1] == h;
    }

    /**
     * Defaults to true, so the political map shows the legend until the user hides it.
     */
    private boolean isLegendShown() {
        PreferenceStore preferences = this.preferences;
        return preferences != null && preferences.getBoolean("LegendState", true);
    }

    private void showError(Throwable throwable) {
        DialogView view = this.view;
        if (view != null) {
            view.onFailure(throwable);
        }
    }

    @Override
    public void setSelectedId(int tr) {
        this.selectedId = tr;
    }


    /**
     * Passes the bound preferences, which are null before bindHabitat, to
     * RegionsMapPresenter.heroFilterFlags.
     */
    @Override
    public int getMapMode() {
        return RegionsMapPresenter.heroFilterFlags(preferences);
    }

    @Override
    public int getMapState() {
        return this.mapState;
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        this.factory = factory;
    }

    public void setView(PoliticalMapView view) {
        this.view = view;
    }


    /**
     * Stores the new primary matrix values and clears the canvas matrix, dropping the opening
     * centre field; the view receives the same array.
     */
    @Override
    public void setMatrixValues(float[] matrixValues) {
        matrices.setPrimaryMatrix(matrixValues);
        matrices.setCanvasMatrix(null);
        PoliticalViewport viewport = this.view;
        if (viewport != null) {
            viewport.setMapCanvasMatrixValues(matrixValues);
        }
    }

    /**
     * Asks the chunk cache about the key. Only when contains reports true does it issue a chunk
     * request, whose stream is parsed by parseTileStream and stored by storeTiles. The contains
     * result is returned unchanged.
     */
    @Override
    public boolean hasTile(int x, int y) {
        Pair<Integer, Integer> key = Pair.create(x, y);
        boolean hit = tileCache.contains(key);
        if (hit) {
            tileCache.request(factory, client, key, (s) -> parseTileStream((InputStream)
                            s),
                    (tc) -> storeTiles((TileChunk) tc), hostUrls);
        }
        return hit;
    }

    @Override
    public TileChunk getCachedTile(int x, int y) {
        // Reads from chunkCache, which only holds chunks that storeTiles accepted.
        return (TileChunk) chunkCache.getTile(x, y);
    }

    @Override
    public boolean isTileCached(int x, int y) {
        Pair<Integer, Integer> key = Pair.create(x, y);
        return tileCache.isCached(key);
    }

    /**
     * With a view attached, switches to the default map scrolled to (w, h); without one nothing
     * changes, not even mapState.
     */
    @Override
    public void setCanvasSize(int w, int h) {
        if (this.view != null)
            this.showDefaultMap(w, h);
    }

    /**
     * Mirrors setMatrixValues for the political canvas, but clears the scroll matrix instead of
     * the canvas matrix.
     */
    @Override
    public void setPoliticalCanvasValues(float[] matrixValues) {
        matrices.setPoliticalMatrix(matrixValues);
        matrices.setScrollMatrix(null);
        PoliticalCanvas canvas = this.view;
        if (canvas != null)
            canvas.setPoliticalCanvasMatrixValues(matrixValues);
    }

    /**
     * Records the pair as the canvas and scroll matrix and saves the position unless a coordinate
     * is 0, then scrolls both the default and the political view to it.
     */
    public void centerOn(int w, int h) {
        setCanvasSize2(w, h);
        float x = w;
        float y = h;
        logMapPosition(x, y);
        PoliticalMapView view = this.view;
        if (view != null) {
            view.scrollTo(x, y);
            view.scrollPolitical(x, y);
        }
    }

    /**
     * Restores both matrices, then moves the base and ghost points to the habitat, which must be
     * non-null, and sets the zoom scale from transitDistanceMultiplier. The size pair is reset
     * when either matrix fell back to its default or the size differs. Example: reopening at 1080
     * by 1920, with both matrices saved and lastSize already 1080 by 1920, keeps the existing
     * canvas and scroll matrices.
     */
    @Override
    public void updateView(MatrixOps matrixHelper, PreferenceStoreProvider pp, ImageLoader
            imageLoader, int w, int h, OwnedHabitat habitat, Player currentPlayer, KeyGenerator
            worldKey, int mapState) {
        this.mapState = mapState;
        // Both results are stored in locals first so that both matrices are always restored;
        // putting the calls inside the || test would skip the political restore whenever the first
        // one returned true.
        boolean restoredMatrixValues = restoreCanvasMatrix(matrixHelper, pp, imageLoader,
                worldKey);
        boolean restoredPoliticalMatrixValues = restorePoliticalMatrix(matrixHelper, pp,
                imageLoader, worldKey);
        applyHabitat(habitat);
        matrices.setZoomScale(GameSession2.getInstance().getDefaultValues()
                .transitDistanceMultiplier);
        if (restoredMatrixValues || restoredPoliticalMatrixValues || !isSameSize(w, h)) {
            setCanvasSize2(w, h);
        }
    }

    @Override
    public void invalidate() {
        PoliticalMapView view = this.view;
        if (view != null)
            view.invalidate();
    }

    @Override
    public void clearCanvas() {
        // Toggles legend visibility, pushes it to the view and saves it under LegendState.
        this.legendVisible = !legendVisible;
        refreshLegend();
        saveLegendState();
    }

    /**
     * Saves the primary and political matrices under their per-world keys.
     */
    @Override
    public void saveMatrixValues(PreferenceStoreProvider pp, KeyGenerator worldKey) {
        // The keys match those that restoreCanvasMatrix and restorePoliticalMatrix read, so values
        // round-trip per world through the MapPresenter preferences.
        PreferenceStore.PreferencesEditor editor = pp.getPreferences("MapPresenter").edit();
        String floatArrayString = StringUtils.floatArrayToString(matrices.getPrimaryMatrix());
        editor.putString(worldKey.getPrefix() + "MapCanvasMatrixValues",
                floatArrayString);
        editor.putString(worldKey.getPrefix() + "PoliticalMapCanvasMatrixValues",
                StringUtils.floatArrayToString(matrices.getPoliticalMatrix()));
        editor.apply();
    }

    @Override
    public void applyHabitat(OwnedHabitat habitat) {
        // Base and ghost get two separate arrays, so changing one leaves the other intact; the
        // view then gets the position and points.
        int l = habitat.getMapX();
        int t = habitat.getMapY();
        matrices.setBaseMatrix(new float[]{l, t});
        matrices.setGhostMatrix(new float[]{l, t});
        PoliticalViewport viewport = this.view;
        if (viewport != null) {
            viewport.setHabitatPosition(l, t);
            viewport.setHabitatPoints(habitat.getPoints());
        }
    }

    @Override
    public void refreshLegend() {
        PoliticalMapView view = this.view;
        if (view != null)
            view.setLegendVisible(this.legendVisible);
    }

    @Override
    public TileData getOrLoadTile(Rect viewport, int x, int y) {
        // Returns the cached habitat tile at (x, y), or a fresh placeholder when the tile is
        // missing or expired.
        TileData tile = (TileData) habitatCache.getTile(x, y);
        if (tile == null || tile.isExpired(DurationFormatter.now())) {
            // The call that takes the token gets a placeholder that lives 10 minutes (600000 ms)
            // while its request runs. Other calls get a 5-second (5000 ms) placeholder, so the
            // cell is looked at again after 5000 ms.
            boolean requested = tileLoader.tryAcquire();
            TimeUnit unit = requested ? TimeUnit.MINUTES : TimeUnit.SECONDS;
            long duration = requested ? 10 : 5;
            tile = HabitatTile.create(x, y, unit.toMillis(duration));
            habitatCache.put(tile);
            // Only now the request starts, so its answer (loadTiles) comes after the placeholder.
            if (requested) {
                tileLoader.load(factory, viewport, () -> loadTiles(), (e) -> showError((Throwable) e));
            }
        }
        // The first call after bindHabitat re-attaches habitatCache to the view; the flag is
        // cleared even when no view is attached.
        if (needsTileRefresh) {
            PoliticalViewport viewport2 = this.view;
            if (viewport2 != null) {
                viewport2.setTileProvider(habitatCache);
            }
            needsTileRefresh = false;
        }
        return tile;
    }

    @Override
    public int applyMapState() {
        // Toggles between the two maps and carries over the centre of the map being left. It
        // returns the state from before the toggle: from 0 it shows the political map and returns
        // 0. Without a view nothing changes, and unknown states are only logged.
        PoliticalMapView view = this.view;
        int mapState = this.mapState;

        if (view != null) {
            switch (mapState) {
                case 0:
                    float[] mapCenter = view.getMapCenter();
                    showPoliticalMap(mapCenter[0], mapCenter[1]);
                    break;
                case 1:
                    float[] politicalMapCenter = view.getPoliticalMapCenter();
                    showDefaultMap(politicalMapCenter[0], politicalMapCenter[1]);
                    break;
                default:
                    Logger.tag("MapPresenter").log("Unknown map state %s", this.mapState);
            }
        }

        return mapState;

    }

    @Override
    public void redraw() {
        PoliticalMapView view = this.view;
        if (view != null)
            view.refreshView();
    }

    @Override
    public void onDestroyView() {
        // Drops the view and the size record and gives back the request token, so the next
        // getOrLoadTile can request again even if a request was still pending; the chunk cache is
        // released.
        this.view = null;
        lastSize = null;
        tileLoader.reset();
        tileCache.release();

    }

    @Override
    public void bindHabitat(Session session, MapCanvas tmpRegionCached, PreferenceStore
            preferenceStore, boolean force) {
        // Binds the session, database, canvas and preferences, resets terrain to visible and
        // restores diplomacy painting. With force, habitatCache is cleared unless the last forced
        // clear was within 2 seconds: forced binds at 10000 and 11500 ms clear only once, since
        // 1500 is not above 2000.
        this.database = session.getDatabase();
        this.session = session;
        this.heroList = tmpRegionCached;
        this.terrainVisible = true;
        this.preferences = preferenceStore;
        this.diplomacyPainting = isDiplomacyPainting();
        this.needsTileRefresh = true;

        if (force) {
            if ((BkDeviceDate.now().getTime() - this.lastRefreshTime) > TimeUnit.SECONDS.toMillis(2)) {
                this.lastRefreshTime = BkDeviceDate.now().getTime();
                this.habitatCache.clear();
            }
        }

        // Comes last because applyView, run once the canvas is ready, reads the flags set above.
        bindTileProviders();
    }

    @Override
    public int getCurrentState() {
        return mapState;
    }

    @Override
    public int getHeroCount() {
        final int[] heroIds = session != null && session.getPlayer() != null ? session.getPlayer().getHeroIds() : null;
        return heroIds != null ? heroIds.length : 0;
    }

    @Override
    public void showHabitat(PublicHabitat publicHabitat) {
        // Opens HabitatInfoFragment for the habitat's id through the attached view; nothing
        // happens without a view.
        RefreshView view = this.view;
        if (view != null) {
            view.showFragment(HabitatInfoFragment.newInstance(publicHabitat.getId2()));
        }
    }

    @Override
    public void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
    }

    @Override
    public void attachObserver(MvpView formFragment) {
        // The argument must be a PoliticalMapView; any other MvpView makes the cast throw
        // ClassCastException.
        this.setView((PoliticalMapView) formFragment);
    }

    @Override
    public int getSelectedId() {
        return this.selectedId;
    }

    @Override
    public CanvasMatrixHolder getCanvasState() {
        // This getter and getMatrices return the same store, so changes made through one are seen
        // through the other.
        return this.matrices;
    }

    @Override
    public MatrixHolder getMatrices() {
        return this.matrices;
    }

    @Override
    public int getPlayerIndex() {
        return playerIndex;
    }

    /**
     * Holds the map matrices. Setters keep the caller's array reference without copying it, so
     * later writes to that array show through the getters.
     */
    private static class CanvasMatrixStore implements CanvasMatrices {

        private float[] baseMatrix;
        private float[] ghostMatrix;
        private float[] primaryMatrix;

        private float[] politicalMatrix;

        /**
         * After setCanvasSize2 this shares its array with canvasMatrix; setPoliticalCanvasValues
         * clears it.
         */
        private float[] scrollMatrix;

        /**
         * Stays 1 until updateView sets the game's transit distance multiplier.
         */
        private double zoomScale = 1;
        /**
         * Centre field pair set by setCanvasSize2; setMatrixValues clears it to null.
         */
        private float[] canvasMatrix;

        @Override
        public float[] getPrimaryMatrix() {
            return primaryMatrix;
        }

        @Override
        public void setPrimaryMatrix(float[] matrixValues) {
            this.primaryMatrix = matrixValues;
        }

        @Override
        public float[] getPoliticalMatrix() {
            return politicalMatrix;
        }

        @Override
        public void setPoliticalMatrix(float[] matrixValues) {
            this.politicalMatrix = matrixValues;
        }

        @Override
        public float[] getGhostMatrix() {
            return ghostMatrix;
        }

        @Override
        public void setGhostMatrix(float[] matrix) {
            this.ghostMatrix = matrix;
        }

        @Override
        public float[] getBaseMatrix() {
            return baseMatrix;
        }

        @Override
        public void setBaseMatrix(float[] matrix) {
            this.baseMatrix = matrix;
        }

        @Override
        public float[] getScrollMatrix() {
            return scrollMatrix;
        }

        @Override
        public void setScrollMatrix(float[] matrix) {
            this.scrollMatrix = matrix;
        }

        @Override
        public double getZoomScale() {
            return zoomScale;
        }

        @Override
        public void setZoomScale(double zoomScale) {
            this.zoomScale = zoomScale;
        }

        @Override
        public float[] getCanvasMatrix() {
            return canvasMatrix;
        }

        @Override
        public void setCanvasMatrix(float[] matrix) {
            this.canvasMatrix = matrix;
        }

    }


}
