/*
 * Sends mission requests for a habitat through the ServerRequestHandler from the given factory and
 * calls onDone once the request reports success. When the factory returns no handler, nothing is
 * sent and onDone is not called. Only executeMissions does extra work on success: it posts two
 * AnalyticsEvents on the default EventBus carrying the number of missions, and then calls onDone.
 * The other handle helpers ignore the server response.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import org.greenrobot.eventbus.EventBus;

import app.model.collections.MissionList;

import app.net.parse.RxNetHandlerFactory;

import tracking.AnalyticsEvent;

public class MissionRequestHandler implements MissionRequests {
    /**
     * The count is taken from missions.size() when the success callback runs, not when the request
     * was built, so a change to the list in between shows up in it. For example, 3 missions post
     * two events, each carrying 3, and then onDone runs.
     */
    private static void handleExecuteMissions(MissionList missions, Action onDone, BkServerResponse serverResponse) {
        int missionCount = missions.size();

        EventBus bus = EventBus.getDefault();
        bus.post(new AnalyticsEvent("com.dorrefen.BKClient.executeMissions0", missionCount));
        bus.post(new AnalyticsEvent("com.dorrefen.BKClient.executeConcurrentMissions0", missionCount));

        // Called only after both events have been posted.
        onDone.call();
    }

    /**
     * Sends a speedupMission action for this mission with usePremium passed through as given, and
     * calls onDone after success.
     */
    @Override
    public void startMission(RxNetHandlerFactory factory,
                             final OwnedHabitat selectedHabitat,
                             final Mission mission,
                             final int usePremium,
                             final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.speedupMission(selectedHabitat, mission, usePremium), delegate -> {
                handleStartResponse(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends an executeMission action for this mission; onDone follows success through
     * handleRecallResponse.
     */
    @Override
    public void recallMission(RxNetHandlerFactory factory,
                              final OwnedHabitat selectedHabitat,
                              final Mission mission,
                              final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.executeMission(selectedHabitat, mission), delegate -> {
                handleRecallResponse(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * The same MissionList goes into the request and, on success, into the analytics count.
     */
    @Override
    public void executeMissions(RxNetHandlerFactory factory,
                                final OwnedHabitat selectedHabitat,
                                final MissionList missionList,
                                final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.executeMissions(selectedHabitat, missionList), delegate -> {
                handleExecuteMissions(missionList, onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends speedupMissionNow for the whole habitat, without naming a mission, and calls onDone
     * after success.
     */
    @Override
    public void loadMissionList(RxNetHandlerFactory factory,
                                final OwnedHabitat selectedHabitat,
                                final Action onDone) {


        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.speedupMissionNow(selectedHabitat), delegate -> {
                handleLoadResponse(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Identifies the mission by missionId alone, not by a Mission object, and passes it to
     * cancelMissionById.
     */
    @Override
    public void cancelMissions(RxNetHandlerFactory factory,
                               final OwnedHabitat selectedHabitat,
                               final int missionId,
                               final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.cancelMissionById(selectedHabitat, missionId), delegate -> {
                handleCancelResponse(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * Sends cancelMission with reset passed through unchanged; onDone follows success through
     * handleSendResponse.
     */
    @Override
    public void sendMission(RxNetHandlerFactory factory,
                            final OwnedHabitat selectedHabitat,
                            final Mission mission,
                            final int reset,
                            final Action onDone) {

        final ServerRequestHandler handler = factory.getRequestHandler();

        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.cancelMission(selectedHabitat, mission, reset), delegate -> {
                handleSendResponse(onDone, (BkServerResponse) delegate);
            });
        }
    }

    /**
     * This handler and the ones below all ignore the response and only call onDone; they differ
     * only in which request uses them.
     */
    private static void handleCancelResponse(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void handleSendResponse(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void handleRecallResponse(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void handleLoadResponse(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

    private static void handleStartResponse(final Action onDone, BkServerResponse delegate) {
        onDone.call();
    }

}
