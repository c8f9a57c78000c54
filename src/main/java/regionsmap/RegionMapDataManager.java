package regionsmap;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.regionmap.RegionMapDataParser;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.functions.Function;
import links.WorldLinks;

/**
 * Holds the region map data of the current world, for the database that created it.
 * <p>
 * The world's region data is a binary map (see {@link RegionMapDataParser}): a header whose
 * sections 2 and 3 are the map's width and height in cells, 4 and 5 the map-cell coordinates of
 * its top-left cell, 6 the number of region entries and 7 the entries (5 bytes each: the region
 * id, then the x and y of the region's centre cell in 2 bytes each); the cell array that follows
 * gives each cell (RegionMapDataParser.Tile: its region id, type and walls).
 */
public class RegionMapDataManager {

    private final Context context;
    private final Database database;

    private RegionMapDataParser parser;
    private int mapWidth;
    private int mapHeight;
    private int originX;
    private int originY;
    private final List<RegionEntry> regions = new ArrayList<>();

    public RegionMapDataManager(Context context, Database database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Fetches the world's region map data from the url through the handler and keeps it for the
     * region screens. onLoaded runs when the request is done, also when it failed, so the caller
     * goes on either way (the region screens then find no regions).
     */
    public void loadRegionData(String url, ServerRequestHandler handler, Runnable onLoaded) {
        RegionMapDataParser newParser = new RegionMapDataParser(context, Integer.toHexString(url.hashCode()));
        handler.requestWithHostType(hostType -> url, new AuthNetworkClient(), AuthNetworkClient.createDefaultRequest(),
                (Function<InputStream, SparseArray<byte[]>>) newParser::loadFromResponse,
                header -> {
                    readHeader(newParser, (SparseArray<byte[]>) header);
                    onLoaded.run();
                },
                error -> onLoaded.run());
    }

    private synchronized void readHeader(RegionMapDataParser newParser, SparseArray<byte[]> header) {
        mapWidth = new BigInteger(header.get(2)).intValue();
        mapHeight = new BigInteger(header.get(3)).intValue();
        originX = new BigInteger(header.get(4)).intValue();
        originY = new BigInteger(header.get(5)).intValue();
        regions.clear();
        byte[] entries = header.get(7);
        for (int i = 0; i + 5 <= entries.length; i += 5) {
            int regionId = entries[i] & 0xFF;
            int x = ((entries[i + 1] & 0xFF) << 8) | (entries[i + 2] & 0xFF);
            int y = ((entries[i + 3] & 0xFF) << 8) | (entries[i + 4] & 0xFF);
            regions.add(new RegionEntry(regionId, x, y));
        }
        parser = newParser;
    }

    /** All regions of the world, or an empty list before the region data was loaded. */
    public synchronized List<RegionEntry> getRegions() {
        return new ArrayList<>(regions);
    }

    /** The region with this id, or null. */
    public synchronized RegionEntry getRegion(int regionId) {
        for (RegionEntry region : regions) {
            if (region.getId() == regionId) {
                return region;
            }
        }
        return null;
    }

    /** The region that the map cell (x, y) belongs to, or null for a cell of no region. */
    public RegionEntry getRegionAt(int x, int y) {
        List<RegionEntry> found = getRegionsIn(new Rect(x, y, x + 1, y + 1));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The map position of the region's centre, which a region link opens, or null for an unknown region. */
    public WorldLinks.Selection worldSelectionFor(int regionId) {
        RegionEntry region = getRegion(regionId);
        return region != null ? new WorldLinks.Selection(region.getX(), region.getY()) : null;
    }

    /** The id of the region whose map cell holds the map position, or -1 when unknown or not loaded. */
    public int regionIdAt(int mapX, int mapY) {
        RegionEntry region = getRegionAt(mapX, mapY);
        return region != null ? region.getId() : -1;
    }

    /**
     * The regions whose map cells lie in the rect (map-cell coordinates), each once. Region id 0
     * is no region.
     */
    public List<RegionEntry> getRegionsIn(Rect mapRect) {
        Set<Integer> regionIds = new LinkedHashSet<>();
        for (RegionMapDataParser.Tile tile : getTilesIn(mapRect)) {
            if (tile.getRegionId() != 0) {
                regionIds.add(tile.getRegionId());
            }
        }
        List<RegionEntry> result = new ArrayList<>();
        for (int regionId : regionIds) {
            RegionEntry region = getRegion(regionId);
            result.add(region != null ? region : new RegionEntry(regionId, mapRect.centerX(), mapRect.centerY()));
        }
        return result;
    }

    /** The map cells in the rect (map-cell coordinates), as the regions map's tile caches hold them; none before the data was loaded. */
    public List<RegionMapDataParser.Tile> getTilesIn(Rect mapRect) {
        RegionMapDataParser current;
        int width;
        int height;
        int x0;
        int y0;
        synchronized (this) {
            current = parser;
            width = mapWidth;
            height = mapHeight;
            x0 = originX;
            y0 = originY;
        }
        if (current == null) {
            return Collections.emptyList();
        }
        return current.readTiles(mapRect, width, height, x0, y0, Collections.emptyMap(), false, false);
    }

    /** A region of the map: its id and the map cell at its centre. */
    public static class RegionEntry {
        private final int id;
        private final int x;
        private final int y;

        public RegionEntry(int id, int x, int y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }

        public int getId() {
            return id;
        }

        public int getRegionId() {
            return id;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
