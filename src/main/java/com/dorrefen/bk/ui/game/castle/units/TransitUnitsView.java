/*
 * Declares the calls a transit screen accepts: setup with a session and model, showing missions
 * and transits as a summary, detail, overview or recall list, updating or dismissing the view, and
 * changing the count at a position.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.Transit;
import app.model.collections.GameModel;

interface TransitUnitsView extends ViewLifecycle, ActionCallback {

    void showSummary(MissionRecord mission);

    void showTransit(Transit data);

    void showDetail(MissionRecord mission);

    void setup(Session gameSession, GameModel modifierRegistry);

    void showTransitOverview(MissionList missions);

    void showRecallList(MissionList recallableMissions);

    void updateView();

    void dismiss();

    void updateCount(int position, int remove);
}
