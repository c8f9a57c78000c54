/*
 * Guards and runs network loads of political map tiles, keyed by their coordinate pair. A caller
 * claims a tile through contains, which marks it in progress, and then requests it; success or
 * error releases the claim. A tile whose chunk holds no habitat infos is recorded as empty and
 * cannot be claimed again until release clears both lists. Both lists are copy-on-write, so they
 * can be read and changed from network callbacks without locking.
 */
package app.map2;

import android.util.Pair;

import app.callback2.ResultCallback;

import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ServerRequestHandler;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;

import app.net.parse.RxNetHandlerFactory;

import app.habitat.map.HabitatInfo;
import app.habitat.map.TileChunk;

class PoliticalMapInteractor implements ChunkRequestCache {
    /**
     * Tiles claimed through contains and not yet released by a load or an error.
     */
    private final List inProgress = new CopyOnWriteArrayList();
    // Tiles that came back without content and are not requested again.
    private final List emptyTiles = new CopyOnWriteArrayList();

    /**
     * Example: host index 0 with the pair (3, -2) gives that host's URL followed by "/3_-2.jtile";
     * Locale.US keeps the digits ASCII.
     */
    private static String buildTileUrl(NetworkAction.HostUrlProvider hostUrlProvider, Pair tileCoordinates, int hostIndex) {
        return hostUrlProvider.hostUrlFor(hostIndex) + String.format(Locale.US, "/%d_%d.jtile", tileCoordinates.first, tileCoordinates.second);
    }

    /**
     * The caller gets the chunk before the claim is released and before the empty check runs.
     */
    private void onTileLoaded(ResultCallback loadCallback, Pair tileCoordinates, TileChunk tileChunk) {
        loadCallback.onResult(tileChunk);
        releaseTile(tileCoordinates);
        HabitatInfo[] infos = tileChunk.getInfos();
        if (infos == null || infos.length == 0) {
            emptyTiles.add(tileCoordinates);
        }
    }

    private void onTileError(Pair tileCoordinates, Throwable error) {
        Logger.tag("PoliticalMapInteractor").error(error, "Can't load political tile");
        releaseTile(tileCoordinates);
    }

    // Marks the tile as being loaded; returns false if it is already loading or known to be empty.
    @Override
    public boolean contains(Pair tile) {
        if (inProgress.contains(tile) || emptyTiles.contains(tile)) {
            Logger.tag("PoliticalMapInteractor").debug("Tiles for coordinates %s is already in process. Size: %d", tile.toString(), inProgress.size());
            return false;
        }
        inProgress.add(tile);
        Logger.tag("PoliticalMapInteractor").debug("Tiles for coordinates %s is locked. Size: %d", tile.toString(), inProgress.size());
        return true;
    }

    @Override
    public void request(RxNetHandlerFactory factory, AuthNetworkClient client, Pair tileCoordinates, Function hostType, ResultCallback loadCallback, NetworkAction.HostUrlProvider hostUrlProvider) {
        synchronized (this) {
            ServerRequestHandler handler = factory.getRequestHandler(false);
            if (handler != null) {
                NetworkAction action = AuthNetworkClient.createDefaultRequest();
                Logger.tag("PoliticalMapInteractor").info("Requesting tile %d_%d", tileCoordinates.first, tileCoordinates.second);
                // The handler builds the URL per host index, so the same tile path can be tried
                // against different hosts.
                handler.requestWithHostType(hostIndex -> buildTileUrl(hostUrlProvider, tileCoordinates, hostIndex), client, action, hostType, chunk -> onTileLoaded(loadCallback, tileCoordinates, (TileChunk) chunk), err -> onTileError(tileCoordinates, (Throwable) err));
            }
        }
    }

    @Override
    public boolean isCached(Pair tile) {
        // Every tile counts as cached except those known to be empty.
        return !emptyTiles.contains(tile);
    }

    public void releaseTile(Pair tileCoordinates) {
        inProgress.remove(tileCoordinates);
        Logger.tag("PoliticalMapInteractor").debug("Tiles for coordinates %s is released. Size: %d", tileCoordinates.toString(), inProgress.size());
    }

    @Override
    public void release() {
        inProgress.clear();
        emptyTiles.clear();
    }
}
