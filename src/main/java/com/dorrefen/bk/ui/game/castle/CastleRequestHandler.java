/*
 * Implements CastleRequestService by turning each call into one NetworkApi action sent through the
 * ServerRequestHandler that the factory returns; when that handler is null, nothing is sent and no
 * callback runs. Action callbacks are wrapped in private static helpers that ignore the
 * BkServerResponse and just call onDone. ResultCallback callbacks go to the handler directly,
 * except in fetchHabitat, which passes on the response's habitat. Three construction calls chain a
 * second request that renames the habitat when it could be restocked. The class holds no fields,
 * and every input arrives as a parameter.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

public class CastleRequestHandler implements CastleRequestService {
    /**
     * Second step after the constructCity request from fetchCastleArmy succeeds. When
     * restockAllowed is true, it sends changeHabitatName with the name and habitat id captured
     * before the first request, and onDone runs only from that rename's success callback. When it
     * is false, onDone runs at once. The first response is not read.
     */
    private static void onUpgradeLoaded(boolean restockAllowed, String name, OwnedHabitat habitat, ServerRequestHandler handler, Action onDone, BkServerResponse response) {
        if (restockAllowed) {
            NetworkAction request = NetworkApi.changeHabitatName(name, habitat.getId2());
            handler.requestWithSuccess(request, delegate -> {
                onNameChanged(onDone, (BkServerResponse) delegate);
            });
        } else {
            onDone.call();
        }
    }

    /**
     * Same two-step flow as onUpgradeLoaded, reached from fetchStockpile after constructFortress
     * succeeds; the rename ends through onRecordLoaded.
     */
    private static void onArmyLoaded(boolean restockAllowed, String name, OwnedHabitat habitat, ServerRequestHandler handler, Action onDone, BkServerResponse response) {
        if (restockAllowed) {
            NetworkAction request = NetworkApi.changeHabitatName(name, habitat.getId2());
            handler.requestWithSuccess(request, delegate -> {
                onRecordLoaded(onDone, (BkServerResponse) delegate);
            });
        } else {
            onDone.call();
        }
    }

    /**
     * Same flow again, reached from fetchTroopCount after constructMetropolis succeeds; the rename
     * ends through onStatusLoaded.
     */
    private static void onCastleLoaded(boolean restockAllowed, String name, OwnedHabitat habitat, ServerRequestHandler handler, Action onDone, BkServerResponse response) {
        if (restockAllowed) {
            NetworkAction request = NetworkApi.changeHabitatName(name, habitat.getId2());
            handler.requestWithSuccess(request, delegate -> {
                onStatusLoaded(onDone, (BkServerResponse) delegate);
            });
        } else {
            onDone.call();
        }
    }

    /**
     * Sends NetworkApi.reassignHero with the two coordinates in the order given and calls onDone
     * through onUnitsLoaded on success; errorCallback is given to the handler as the failure path.
     */
    @Override
    public void fetchRegion(RxNetHandlerFactory factory,
                            int topRightX,
                            int topRightY,
                            final Action onDone,
                            ResultCallback errorCallback) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        // With no handler the method returns before either callback can run, so a caller waiting
        // on onDone or errorCallback hears nothing.
        if (handler == null) {
            return;
        }

        handler.requestWithCallbacks(NetworkApi.reassignHero(topRightX, topRightY), delegate -> {
            onUnitsLoaded(onDone, (BkServerResponse) delegate);
        }, errorCallback);
    }

    /**
     * Sends removeMetropolisExpansion with the public habitat's id first and the owned habitat's
     * id second. onDone follows success, and no error callback is passed.
     */
    @Override
    public void fetchHabitatDetails(
                                     RxNetHandlerFactory factory,
                                     final PublicHabitat details,
                                     final OwnedHabitat ownedHabitat,
                                     final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.removeMetropolisExpansion(details.getId2(), ownedHabitat.getId2()), delegate -> {
                onCoordinatesLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends surroundingHabitats for buildingId and hands both callbacks straight to the handler,
     * so they receive whatever the handler delivers.
     */
    @Override
    public void fetchBuildingInfo(RxNetHandlerFactory factory,
                                  int buildingId,
                                  ResultCallback onSuccess,
                                  ResultCallback onError) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler == null) {
            return;
        }

        final NetworkAction method = NetworkApi.surroundingHabitats(buildingId);

        handler.requestWithCallbacks(method, onSuccess, onError);
    }

    /**
     * Sends constructMetropolisCenter for the habitat and building ids and calls onDone through
     * onQueueLoaded after success.
     */
    @Override
    public void fetchUnits(RxNetHandlerFactory factory, final int habitatId,
                           final int buildingId,
                           final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.constructMetropolisCenter(habitatId, buildingId), delegate -> {
                onQueueLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Like fetchHabitatDetails, but with removeCityExpansion. Both habitat ids are read only after
     * a handler is found.
     */
    @Override
    public void fetchHabitatStatus(RxNetHandlerFactory factory, final PublicHabitat details,
                                   final OwnedHabitat ownedHabitat,
                                   final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler == null) {
            return;
        }

        final NetworkAction method = NetworkApi.removeCityExpansion(details.getId2(), ownedHabitat.getId2());

        handler.requestWithSuccess(method, delegate -> {
            onSectionLoaded(onDone, (BkServerResponse) delegate);
        });
    }

    /**
     * The ResultCallback itself is the success callback, so onDone gets the handler's result
     * unchanged; the two ids go to finishReassignHero in parameter order.
     */
    @Override
    public void fetchRange(RxNetHandlerFactory factory, final int outregionId,
                           final int regionId,
                           final ResultCallback onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.finishReassignHero(outregionId, regionId), onDone);
        }
    }

    /**
     * Sends constructCityCenter and calls onDone through onRangeLoaded on success.
     */
    @Override
    public void fetchCastleLevel(RxNetHandlerFactory factory, final int habitatId,
                                 final int buildingId,
                                 final Action onDone) {


        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.constructCityCenter(habitatId, buildingId), delegate -> {
                onRangeLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends createCityExpansion with the owned habitat's id first and the public habitat's id
     * second, the reverse of the removal calls, followed by buildingId and habitatId.
     */
    @Override
    public void fetchPlanetBuildings(RxNetHandlerFactory factory,
                                     final OwnedHabitat ownedHabitat,
                                     final PublicHabitat details,
                                     final int buildingId,
                                     final int habitatId,
                                     final Action onDone) {


        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.createCityExpansion(ownedHabitat.getId2(), details.getId2(), buildingId, habitatId), delegate -> {
                onTilesLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }


    /**
     * Sends constructCity for the selected habitat; the follow-up in onUpgradeLoaded may rename it
     * before onDone runs.
     */
    @Override
    public void fetchCastleArmy(RxNetHandlerFactory factory,
                                final OwnedHabitat selectedHabitat,
                                final int buildingId,
                                final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            NetworkAction action = NetworkApi.constructCity(selectedHabitat.getId2(), buildingId);
            // The name and the restock flag are read here, before the request, so the follow-up
            // uses the values the habitat had at call time, not any change made while the request
            // was in flight.
            String name = selectedHabitat.getDisplayName();
            boolean restockAllowed = selectedHabitat.canRestock();
            handler.requestWithSuccess(action, delegate -> {
                onUpgradeLoaded(restockAllowed, name, selectedHabitat, handler, onDone, (BkServerResponse) delegate);
            });

        }
    }

    /**
     * The action is built before the handler check, so it is created even when nothing is sent.
     * onDone serves directly as the success callback.
     */
    @Override
    public void fetchPlayers(RxNetHandlerFactory factory, final int topLeftX,
                             final int bottomRightX,
                             final ResultCallback onDone) {
        NetworkAction action = NetworkApi.expandRadius(topLeftX, bottomRightX);
        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(action, onDone);
        }
    }

    /**
     * Sends nearestFreeHabitats for habitatId. On success, onDone gets only the response's
     * data.habitat, and onError goes to the handler unchanged.
     */
    @Override
    public void fetchHabitat(RxNetHandlerFactory factory,
                             int habitatId,
                             final ResultCallback onDone,
                             ResultCallback onError) {
        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            NetworkAction action = NetworkApi.nearestFreeHabitats(habitatId);
            handler.requestWithCallbacks(action, delegate -> {
                onHabitatUpdated(onDone, (BkServerResponse) delegate);
            }, onError);
        }
    }



    /**
     * Same argument layout as fetchPlanetBuildings, but with createMetropolisExpansion, and it
     * ends through onNeighborsLoaded.
     */
    @Override
    public void fetchDefenseStats(RxNetHandlerFactory factory,
                                  final OwnedHabitat ownedHabitat,
                                  final PublicHabitat details,
                                  final int buildingId,
                                  final int habitatId,
                                  final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.createMetropolisExpansion(ownedHabitat.getId2(), details.getId2(), buildingId, habitatId), delegate -> {
                onNeighborsLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends constructFortress. onArmyLoaded then may rename the habitat, using the name and
     * restock flag read before the request, and then calls onDone.
     */
    @Override
    public void fetchStockpile(RxNetHandlerFactory factory,
                               final OwnedHabitat selectedHabitat,
                               final int buildingId,
                               final Action onDone) {
        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            NetworkAction action = NetworkApi.constructFortress(selectedHabitat.getId2(), buildingId);
            String name = selectedHabitat.getDisplayName();
            boolean restockAllowed = selectedHabitat.canRestock();
            handler.requestWithSuccess(action, delegate -> {
                onArmyLoaded(restockAllowed, name, selectedHabitat, handler, onDone, (BkServerResponse) delegate);
            });

        }
    }

    /**
     * Sends constructMetropolis with the same capture-then-maybe-rename flow, which continues in
     * onCastleLoaded.
     */
    @Override
    public void fetchTroopCount(RxNetHandlerFactory factory, final OwnedHabitat selectedHabitat,
                                final int buildingId,
                                final Action onDone) {
        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {

            NetworkAction action = NetworkApi.constructMetropolis(selectedHabitat.getId2(), buildingId);
            String name = selectedHabitat.getDisplayName();
            boolean restockAllowed = selectedHabitat.canRestock();
            handler.requestWithSuccess(action, delegate -> {
                onCastleLoaded(restockAllowed, name, selectedHabitat, handler, onDone, (BkServerResponse) delegate);
            });

        }
    }



    /**
     * Renames habitat habitatId to habitatName directly with changeHabitatName, the same action
     * the three construction follow-ups send, and calls onDone after success.
     */
    @Override
    public void fetchNamedResource(RxNetHandlerFactory factory, final String habitatName,
                                   final int habitatId,
                                   final Action onDone) {

        NetworkAction action = NetworkApi.changeHabitatName(habitatName, habitatId);

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(action, delegate -> {
                onResourcesLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends hireUpgradeArchitect for the public habitat and regionId. details.getId2() runs before
     * the handler check, so a null details throws even when no handler exists.
     */
    @Override
    public void fetchHabitatRequest(RxNetHandlerFactory factory,
                                    final PublicHabitat details,
                                    final int regionId,
                                    final ResultCallback onDone,
                                    ResultCallback onError) {

        NetworkAction action = NetworkApi.hireUpgradeArchitect(details.getId2(), regionId);

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithCallbacks(action, onDone, onError);
        }
    }



    /**
     * Sends constructFortressExpansion with the owned id, the public id, buildingId and habitatId
     * in that order; onDone follows through onHabitatLoaded.
     */
    @Override
    public void fetchMapSection(RxNetHandlerFactory factory,
                                final OwnedHabitat ownedHabitat,
                                final PublicHabitat details,
                                final int buildingId,
                                final int habitatId,
                                final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            NetworkAction action = NetworkApi.constructFortressExpansion(ownedHabitat.getId2(), details.getId2(), buildingId, habitatId);
            handler.requestWithSuccess(action, delegate -> {
                onHabitatLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends hireArchitect for the public habitat and buildingId and passes both callbacks through
     * unchanged.
     */
    @Override
    public void fetchHabitatInfo(RxNetHandlerFactory factory,
                                 final PublicHabitat publicHabitat,
                                 final int buildingId,
                                 final ResultCallback onDone,
                                 ResultCallback onError) {

        final NetworkAction method = NetworkApi.hireArchitect(publicHabitat.getId2(), buildingId);

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithCallbacks(method, onDone, onError);
        }
    }

    /**
     * The units array goes to speedupUpgrade as given, with habitatId; onDone follows through
     * onRequestLoaded.
     */
    @Override
    public void fetchSelectedHabitats(RxNetHandlerFactory factory,
                                      final String[] units,
                                      final int habitatId,
                                      final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.speedupUpgrade(units, habitatId), delegate -> {
                onRequestLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends restockResourceStorage for the owned habitat and habitatId; both callbacks go to the
     * handler unchanged.
     */
    @Override
    public void fetchBuildQueue(RxNetHandlerFactory factory,
                                final OwnedHabitat ownedHabitat,
                                final int habitatId,
                                final ResultCallback onDone,
                                ResultCallback onError) {

        final NetworkAction method = NetworkApi.restockResourceStorage(ownedHabitat.getId2(), habitatId);

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithCallbacks(method, onDone, onError);
        }
    }

    /**
     * Sends constructFortressCenter and calls onDone through onRankingLoaded.
     */
    @Override
    public void fetchCastleRanking(RxNetHandlerFactory factory,
                                   final int habitatId,
                                   final int buildingId,
                                   final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.constructFortressCenter(habitatId, buildingId), delegate -> {
                onRankingLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends removeFortressExpansion with the public id before the owned id, in the same order as
     * the other removal calls.
     */
    @Override
    public void fetchHabitatRecord(RxNetHandlerFactory factory,
                                   final PublicHabitat details,
                                   final OwnedHabitat ownedHabitat,
                                   final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.removeFortressExpansion(details.getId2(), ownedHabitat.getId2()), delegate -> {
                onSelectionLoaded(onDone, (BkServerResponse) delegate);
            });
        }
    }


    /**
     * Each of the helpers from here down, except onHabitatUpdated, discards the response and only
     * calls onDone. Each one serves a single request, so a reaction specific to one request
     * belongs in its own helper.
     */
    private static void onRangeLoaded(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void onTilesLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    /**
     * Reached from onUpgradeLoaded after the rename succeeds, and ends the fetchCastleArmy chain.
     */
    private static void onNameChanged(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onRankingLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onHabitatLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    /**
     * Ends the fetchStockpile rename chain.
     */
    private static void onRecordLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onQueueLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onNeighborsLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    /**
     * Ends the fetchTroopCount rename chain.
     */
    private static void onStatusLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onResourcesLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    /**
     * A response whose data is null throws here before onDone is reached; otherwise onDone
     * receives the habitat object itself.
     */
    private static void onHabitatUpdated(final ResultCallback onDone, BkServerResponse delegate) {
        onDone.onResult(delegate.data.habitat);
    }

    private static void onUnitsLoaded(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void onRequestLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onSectionLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onSelectionLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

    private static void onCoordinatesLoaded(final Action onDone, BkServerResponse inServerResponse) {
        onDone.call();
    }

}
