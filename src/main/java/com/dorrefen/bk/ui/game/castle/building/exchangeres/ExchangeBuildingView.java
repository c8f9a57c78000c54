/*
 * Declares the calls a presenter makes on the exchange building screen, pushing display values
 * such as costs, counts, end times and the chosen resource, and opening the exchange dialog with a
 * habitat's production and support-unit data.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.util.SparseIntArray;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.GameResource;

interface ExchangeBuildingView extends MvpView, DialogView {
    void showMessage(String message);

    void setUpgradeCost(int value);

    /**
     * Set required speedup.
     */
    void setRequiredSpeedup(int speedup);

    void setButtonsEnabled(boolean enabled);

    void showExchangeDialog(OwnedHabitat habitat,
                            SparseIntArray productionIds,
                            GameResource resource,
                            CategorizedUnits currentSupportUnits,
                            SparseIntArray IdsCans);

    void setItemCount(int count);

    /**
     * The end time is passed together with the upgrade id it belongs to.
     */
    void setEndTime(long endTime, int upgradeId);

    void setResource(GameResource resource);
}
