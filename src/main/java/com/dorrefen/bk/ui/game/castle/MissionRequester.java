/*
 * Declares six mission operations: starting attack and defense missions, cancelling, recalling,
 * extending, and sending a report. Every method takes the request factory and the active habitat.
 * Success is reported only through an Action, and none takes a failure callback.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.MissionOrder;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Mission;

public interface MissionRequester {

    void startAttackMission(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Mission mission, int habitatId, Action onSuccess);

    void cancelMission(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Mission mission, Action onSuccess);

    void sendMissionReport(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, MissionOrder missionOrder, Action onSuccess);

    void recallMission(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Action onSuccess);

    void extendMission(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, int userAuswahl, Action onSuccess);

    void startDefenseMission(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Mission mission, int worldId, Action onSuccess);
}
