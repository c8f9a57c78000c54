/*
 * Declares the mission calls of a habitat's screens, each taking the request factory and the
 * selected OwnedHabitat first.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Mission;

import app.model.collections.MissionList;

import app.net.parse.RxNetHandlerFactory;

/**
 * Mission requests of a habitat (MissionRequestHandler sends them). Each call reports only
 * success, through onDone.
 */
public interface MissionRequests {
    void startMission(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, Mission mission, int usePremium,
                      Action onDone);

    void recallMission(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, Mission mission, Action onDone);

    /**
     * This MissionList is the app.model.collections type, not the habitat package's class of the
     * same name.
     */
    void executeMissions(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, MissionList missionList,
                         Action onDone);

    void loadMissionList(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, Action onDone);

    /**
     * Cancels by a mission id rather than a Mission object, unlike recallMission and sendMission.
     */
    void cancelMissions(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, int missionId, Action onDone);

    void sendMission(RxNetHandlerFactory factory, OwnedHabitat selectedHabitat, Mission mission, int reset,
                     Action onDone);
}
