package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.dorrefen.bk.model.alliance.OwnAlliance;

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
    void showCallTargets(@NonNull List callTargets,
                         @NonNull OwnAlliance userAlliance,
                         @NonNull Set<Integer> acceptWarning,
                         @NonNull SparseArray callExpandCellsMap,
                         @NonNull SparseArray providedResourcesCellMap);

    /**
     * Shown while the call targets are being loaded; each showProgress call is expected to be
     * paired with hideProgress.
     */
    void showProgress();
    void hideProgress();

    /**
     * Shows the selection of help request attacks.
     *
     * @param helpRequestAttacks all possible help request attacks
     * @param callTargets list of call targets
     * @param acceptWarning accepted warnings
     * @param selectedHelpRequestTypes indexes of the help request attacks that are selected.
     * @param otherBoxVisibility visibility of the other box
     */
    void showHelpSelection(@NonNull List helpRequestAttacks,
                           @NonNull List callTargets, @NonNull Set<Integer> acceptWarning,
                           @NonNull Set<Integer> selectedHelpRequestTypes, int otherBoxVisibility);
}
