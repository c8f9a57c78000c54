/*
 * Declares a contract for loading map tile chunks keyed by a coordinate pair: a load can be
 * started, checked for being in progress or cancelled by its coordinates, and release ends the
 * whole interactor.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors;

import app.habitat.map.TileChunk;
import io.reactivex.functions.Function;
import java.io.InputStream;

import android.util.Pair;

import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.FormattedText;

public interface MapLoadInteractor {
    boolean isLoading(Pair coords);
    /**
     * The Function turns a response InputStream into a TileChunk. The two FormattedText callbacks
     * are keyed by the same coordinates, one typed for a TileChunk and one for a Throwable.
     */
    void loadMap(RxNetHandlerFactory request,
                 AuthNetworkClient client,
                 Pair<Integer, Integer> coordinates,
                 Function<InputStream, TileChunk> tile,
                 NetworkAction.HostUrlProvider cacheHolder,
                 FormattedText<Pair<Integer, Integer>, TileChunk> errorMessage,
                 FormattedText<Pair<Integer, Integer>, Throwable> content);
    void cancelLoad(Pair coords);
    void release();
}
