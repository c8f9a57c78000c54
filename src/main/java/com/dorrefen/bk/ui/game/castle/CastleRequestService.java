/*
 * Declares the network fetches behind the castle and map screens. Each takes the request factory
 * first, then habitat, building or map arguments, and its callbacks last. Fetches with only an
 * Action onDone report success alone, with no value. Those with ResultCallbacks hand a value on,
 * and a second ResultCallback, where present, takes the failure.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.net.parse.RxNetHandlerFactory;

/**
 * The castle and map requests of the castle screens; CastleRequestHandler sends them.
 */
public interface CastleRequestService {
    /**
     * The region is addressed by its top-right corner; success comes through an Action and failure
     * through a ResultCallback.
     */
    void fetchRegion(RxNetHandlerFactory factory, int topRightX, int topRightY, Action onDone, ResultCallback errorCallback);

    /**
     * PublicHabitat comes before OwnedHabitat here, as in fetchHabitatStatus and
     * fetchHabitatRecord; fetchPlanetBuildings, fetchDefenseStats and fetchMapSection take them in
     * the reverse order.
     */
    void fetchHabitatDetails(RxNetHandlerFactory factory, PublicHabitat details, OwnedHabitat ownedHabitat, Action onDone);

    void fetchBuildingInfo(RxNetHandlerFactory factory, int buildingId, ResultCallback onSuccess, ResultCallback onError);

    void fetchUnits(RxNetHandlerFactory factory, int habitatId, int buildingId, Action onDone);

    void fetchHabitatStatus(RxNetHandlerFactory factory, PublicHabitat details, OwnedHabitat ownedHabitat, Action onDone);

    /**
     * Takes two region ids and has no error callback; onDone is a ResultCallback, so it receives
     * the result.
     */
    void fetchRange(RxNetHandlerFactory factory, int outregionId, int regionId, ResultCallback onDone);

    void fetchCastleLevel(RxNetHandlerFactory factory, int habitatId, int buildingId, Action onDone);

    void fetchPlanetBuildings(RxNetHandlerFactory factory, OwnedHabitat ownedHabitat, PublicHabitat details, int buildingId, int habitatId, Action onDone);

    void fetchCastleArmy(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, int buildingId, Action onDone);

    /**
     * Only the x bounds topLeftX and bottomRightX are passed; no y coordinate is given.
     */
    void fetchPlayers(RxNetHandlerFactory factory, int topLeftX, int bottomRightX, ResultCallback onDone);

    void fetchHabitat(RxNetHandlerFactory factory, int habitatId, ResultCallback onDone, ResultCallback onError);

    void fetchDefenseStats(RxNetHandlerFactory factory, OwnedHabitat ownedHabitat, PublicHabitat details, int buildingId, int habitatId, Action onDone);

    void fetchStockpile(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, int buildingId, Action onDone);

    void fetchTroopCount(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, int buildingId, Action onDone);

    void fetchNamedResource(RxNetHandlerFactory factory, String habitatName, int habitatId, Action onDone);

    void fetchHabitatRequest(RxNetHandlerFactory factory, PublicHabitat details, int regionId, ResultCallback onDone, ResultCallback onError);

    void fetchMapSection(RxNetHandlerFactory factory, OwnedHabitat ownedHabitat, PublicHabitat details, int buildingId, int habitatId, Action onDone);

    void fetchHabitatInfo(RxNetHandlerFactory factory, PublicHabitat publicHabitat, int buildingId, ResultCallback onDone, ResultCallback onError);

    /**
     * The units come as a String array alongside the habitat id, and only success is reported.
     */
    void fetchSelectedHabitats(RxNetHandlerFactory factory, String[] units, int habitatId, Action onDone);

    void fetchBuildQueue(RxNetHandlerFactory factory, OwnedHabitat ownedHabitat, int habitatId, ResultCallback onDone, ResultCallback onError);

    void fetchCastleRanking(RxNetHandlerFactory factory, int habitatId, int buildingId, Action onDone);

    void fetchHabitatRecord(RxNetHandlerFactory factory, PublicHabitat details, OwnedHabitat ownedHabitat, Action onDone);
}
