package recruit;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface RecruitUnitsMassActionView extends MassActionView {
    /**
     * Recruitable counts are keyed by habitat id; selectedAmount is their sum over the selected habitats (what is
     * ordered). selectedUnit is null when no unit could be chosen, and the fragment then clears its sections.
     */
    void showSections(List<OwnedHabitat> habitats,
                      Set<Integer> selectedHabitatIds,
                      @Nullable Unit selectedUnit,
                      SparseIntArray recruitableByHabitatId,
                      int selectedAmount,
                      SparseArray resourceValues,
                      SparseArray unitValues,
                      Set<PublicHabitat.Type.PublicType> flaggedTypes);

    /**
     * Opens the unit picker with the given unit preselected.
     */
    void showUnitPicker(int selectedUnitId);
}
