/*
 * MVP view contract for effort filters: it shows three TimePickerDialog values with an inverted
 * flag and a map of public habitat types to on/off states, and it can apply or reset the filters
 * or be dismissed.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter;

import mvp.MvpView;

import app.ui.base.TimePickerDialog;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Map;

public interface EffortFilterListView extends MvpView {
    void showSelection(TimePickerDialog.Values first, TimePickerDialog.Values second, TimePickerDialog.Values third, boolean inverted);

    void hideProgress();

    void applyFilters();

    void resetFilters();

    void showFilters(Map<PublicHabitat.Type.PublicType, Boolean> filters);

    void showEmpty();

    void dismiss();
}
