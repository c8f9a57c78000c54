/*
 * Declares a tile-chunk request cache keyed by (x, y) pairs. MapPresenter checks keys with
 * contains and isCached, issues chunk requests through request, and calls release when its view is
 * destroyed.
 */
package app.map2;

import android.util.Pair;

import io.reactivex.functions.Function;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;

import app.callback2.ResultCallback;

/**
 * Provides presence checks and tile chunk requests for map viewport requests.
 */
interface ChunkRequestCache {

    boolean contains(Pair<Integer, Integer> key);

    void request(RxNetHandlerFactory factory, AuthNetworkClient client, Pair<Integer, Integer> key, Function parser,
                 ResultCallback callback, NetworkAction.HostUrlProvider hostUrlProvider);

    boolean isCached(Pair<Integer, Integer> key);

    void release();
}
