/*
 * Receives recall data to display, reports failures and closes itself; UnitsRecallPresenter calls
 * showRecallData from refresh, onFailure on errors, and closeView once no troops remain.
 */
package com.dorrefen.bk.ui.game.castle.units;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import java.util.Map;

interface RecallUnitsView extends MvpView, RefreshView {

    void showRecallData(
        OwnedHabitat habitat,
        Map troopsByHabitat,
        HabitatCollection habitats,
        HabitatUnitList groupedTroops,
        Map unitStates
    );

    void onFailure(Throwable e);

    void closeView();

}
