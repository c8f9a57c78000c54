package com.dorrefen.bk.ui.game.castle.map.arrivaltime.base;

import android.util.SparseIntArray;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;

public interface BaseArrivalTimeView extends MvpView, RefreshView, DialogView {

    /**
     * Setup the sections needed to display all active player habitats and the possible user interactions
     *
     * @param actionCallback A habitat action callback
     */
    void setupSections(PublicHabitat habitat, BaseArrivalTimePresenter.ArrivalTimeType timeType, Unit unitType, long time, List castles, int unitImageResource, int habitatIndex, BaseArrivalTimePresenter.CyvoTix actionCallback, BaseArrivalTimePresenter.CyvoTix.Type actionType, int transitIndex, SparseIntArray unitCounts, SparseIntArray resourceCounts);

    /**
     * Display the time picker
     */
    void showTimePicker(BaseArrivalTimePresenter.ArrivalTimeType timeType, long time);

}
