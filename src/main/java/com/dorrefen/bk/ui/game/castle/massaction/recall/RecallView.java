package com.dorrefen.bk.ui.game.castle.massaction.recall;

import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.view.BkValuesView;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

/**
 * Display side of the recall screen. The presenter adds the sections of the current mode after
 * clearSections and shows them with submitSections; the lords list holds one value row per habitat.
 */
public interface RecallView extends MassActionView {
    void addHabitatSection(List<PublicHabitat> habitatList, Set<Integer> selectedHabitats, Unit unit, int unitSummary,
                           Set<PublicHabitat.Type.PublicType> habitatTypes);

    void showRecallAllConfirmation(int count);
    void addLordsSection(List<PublicHabitat> habitatList, List<PublicHabitat> checkableHabitats, Set<Integer> selectedHabitats,
                         Set<PublicHabitat.Type.PublicType> habitatTypes, int habitatCount);
    void submitSections();
    void clearSections();

    void setRecallAllEnabled(boolean enabled);
    void setMassActionEnabled(boolean enabled);
    void addResourcesSection(List<PublicHabitat> habitatList, Set<Integer> selectedHabitats,
                             SparseArray<List<BkValuesView.ValueItem>> resourceRows,
                             SparseArray<List<BkValuesView.ValueItem>> unitRows);

    void showRecallConfirmation(int habitatCount);

    void showUnitRecallDialog(int unitId);

    /** Shows a failed recall (the fragment base shows the error). */
    void onError(Throwable error);

    void addLordsOverviewSection(List<PublicHabitat> habitatList, List<BkValuesView.ValueItem> lords, Set<Integer> selectedHabitats);
}
