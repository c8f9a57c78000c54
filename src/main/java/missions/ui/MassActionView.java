/*
 * Screen contract for the mission mass-action view. It shows per-habitat summary data and
 * confirmation dialogs that carry a deferred action, and it displays the habitat-type flags
 * result.
 */
package missions.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.List;
import java.util.Set;

import app.callback2.Action;

interface MassActionView extends massaction2.MassActionScreen {

    /**
     * visibleCount is the number of chosen missions across the selected habitats. hiddenCount is
     * the total size of the four per-type mission selections.
     */
    void showSummary(List availableHabitats,
                     SparseIntArray hiddenCountsByHabitat,
                     Set selectedHabitatIds,
                     SparseArray resourceValues,
                     SparseArray unitValues,
                     int visibleCount,
                     int hiddenCount,
                     boolean selectionEnabled,
                     Set flaggedIds);
    void showConfirmation(int habitatCount, int premiumCosts, Action action);
    void showPremiumConfirmation(int habitatCount, int premiumCosts, Action action);
    void showResult(HabitatUtils.HabitatTypeFlags result);
}
