/*
 * Declares the hero assignment operations: reassign to a slot, assign to a habitat, batch assign
 * by a filter map, and finish a reassignment. Each takes a network handler factory and reports
 * through callbacks, an Action on success and a Throwable on error, except finishReassignHero2,
 * which delivers a BkServerResponse and takes no error callback.
 */
package com.dorrefen.bk.ui.main.heroes.selection;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import com.dorrefen.bk.model.server.BkServerResponse;

import java.util.Map;

public interface HeroInteractor {
    void reassignHero(RxNetHandlerFactory rxNetHandlerFactory, int habitatId, int slotId, Action success, ResultCallback<Throwable> error);

    void assignHero(RxNetHandlerFactory rxNetHandlerFactory, int habitatId, Action success, ResultCallback<Throwable> error);

    void batchAssignHeroes(RxNetHandlerFactory rxNetHandlerFactory, Map filter, Action success, ResultCallback<Throwable> error);

    void finishReassignHero2(RxNetHandlerFactory rxNetHandlerFactory, Integer slotId, int habitatId, ResultCallback<BkServerResponse> success);
}
