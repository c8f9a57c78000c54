package com.dorrefen.bk.ui.game.regions.map.interactors;

import upgrades.UpgradeList;

import android.util.Pair;

import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.FormattedText;

/**
 * Loads map content per coordinate pair. isLoading and cancelLoad take the same pair key passed to
 * loadMap.
 */
public interface MapLoadInteractor {
    boolean isLoading(Pair coords);
    void loadMap(RxNetHandlerFactory request,
                 AuthNetworkClient client,
                 Pair coordinates,
                 UpgradeList tile,
                 NetworkAction.HostUrlProvider cacheHolder,
                 FormattedText errorMessage,
                 FormattedText content);
    void cancelLoad(Pair coords);
    /**
     * Drops whatever the interactor still holds once the map goes away.
     */
    void release();
}
