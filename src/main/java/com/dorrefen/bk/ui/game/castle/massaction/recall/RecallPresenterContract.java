/*
 * Actions the recall screen sends to its presenter: refresh and reset, habitat toggles, unit
 * choice, count label updates, and submitting or sending the recall.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import massaction2.MassActionPresenter;

public interface RecallPresenterContract extends MassActionPresenter {
    void onRefresh();
    void onReset();

	void onHabitatToggled(PublicHabitat habitat, boolean checked);

    void selectUnit(int unitId);

    void onSelectedUnitChanged();

    void updateCountLabel();
    void submitSettings();

    void sendRecall();
}
