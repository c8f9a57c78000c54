package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

/**
 * Defines interface for the View for Call for help Screen.
 */
public interface CallForHelpView extends MassActionView {

    /**
     * Shows the targets that help can be called for.
     *
     * @param callTargets list of call targets
     * @param userAlliance user's alliance
     * @param acceptWarning accepted warnings
     */
    void showCallTargets(@NonNull List<OwnedHabitat> callTargets,
                         @Nullable OwnAlliance userAlliance,
                         @NonNull Set<Integer> acceptWarning,
                         @NonNull SparseArray<?> callExpandCellsMap,
                         @Nullable SparseArray<?> providedResourcesCellMap);

    /**
     * Shown while the call targets are being loaded; each showProgress call is expected to be
     * paired with hideProgress.
     */
    void showProgress();
    void hideProgress();

    /**
     * Adds the summary: type filter rows for the checkable habitats, the selection count and the
     * status row.
     */
    void addSummarySection(@NonNull List<OwnedHabitat> habitats, @NonNull List<OwnedHabitat> checkableHabitats,
                           @NonNull Set<Integer> selections,
                           @NonNull Set<PublicHabitat.Type.PublicType> availableHabitatTypes, int habitatCount);
}
