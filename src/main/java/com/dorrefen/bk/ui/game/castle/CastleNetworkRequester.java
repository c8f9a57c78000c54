package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;

/**
 * Contract for all CastleFragment network requests
 */
public interface CastleNetworkRequester {

    /**
     * The raw response goes to onSuccess. Nothing is called back on failure or when no handler is
     * available.
     */
    void loadVisibleTransits(RxNetHandlerFactory factory, int[] habitatIds, ResultCallback onSuccess);

    /**
     * Finishes the given Transit.
     *
     * @param worldId         the related habitat id.
     * @param transit         the Transit to be finished.
     * @param onSuccess       the action to be run when the transit was successfully finished.
     */
    void finishTransit(RxNetHandlerFactory factory, int worldId, Transit transit, Action onSuccess);

    /**
     * Finishes the given Transits.
     *
     * @param worldId         the related habitat id.
     * @param transitList     the Transits to be finished.
     * @param onSuccess       the action to be run when the transits were successfully finished
     */
    void finishTransitList(RxNetHandlerFactory factory, int worldId, TransitList transitList, Action onSuccess);

    /**
     * Same contract as loadVisibleTransits, but for the transits of a single habitat.
     */
    void loadHabitatTransits(RxNetHandlerFactory factory, int habitatId, ResultCallback onSuccess);
}
