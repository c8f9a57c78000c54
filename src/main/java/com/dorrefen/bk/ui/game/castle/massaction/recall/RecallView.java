package com.dorrefen.bk.ui.game.castle.massaction.recall;

import android.util.SparseArray;

import com.dorrefen.bk.model.server.Unit;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

/**
 * Display side of the recall screen. Collections are raw types, so callers must pass elements of
 * the types the recall sections cast them to, such as PublicHabitat.
 */
public interface RecallView extends MassActionView {
    void showRecallSummary(List habitatList, Set selectedHabitats, Unit unit, int unitSummary, Set missions);

    void showUnitCount(int count);
    void showHabitats(List sections, List habitatList, Set selectedHabitats, Set recalledHabitats, int missionCount);
    void showLoading();
    void hideLoading();

    void setRecallEnabled(boolean enabled);
    void setSelectAllEnabled(boolean checked);
    void showSections(List unitsInHabitatList, Set selectedHabitats, SparseArray unitsByHabitat, SparseArray transitsByHabitat);

    void showError(int errorRes);

    void setProgress(int progress);

    void showMissions(List unitsInHabitatList, List missionSections, Set unselectedHabitats);
}
