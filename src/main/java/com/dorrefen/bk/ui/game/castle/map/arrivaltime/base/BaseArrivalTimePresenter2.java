/*
 * Declares the calls the arrival time fragment makes into its presenter: time and unit choices,
 * refresh, habitat actions and list order.
 */
package com.dorrefen.bk.ui.game.castle.map.arrivaltime.base;

import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;
import app.model.collections.UnitList;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;

public interface BaseArrivalTimePresenter2 extends ViewLifecycle, ActionCallbackBase {

    /**
     * Receives both picked arrival dates and picked transport durations from the fragment.
     */
    void setArrivalDate(long time);

    void refresh();

    void selectUnit(int unitId);

    void setArrivalTime(long arrivalTime, BaseArrivalTimePresenter.ArrivalTimeType timeType);

    void performHabitatAction(BaseArrivalTimePresenter.CyvoTix.Type actionType);

    void loadHabitat(PublicHabitat habitat, Session session, GameModel model, UnitList catalog, String playerPoints, long scoreTime, int allianceId);

    /** Reverses the display order of the arrival list and shows it again. */
    void toggleReversed();
}
