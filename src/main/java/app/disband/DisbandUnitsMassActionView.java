/*
 * Lets the disband presenter drive the fragment: it renders the screen's sections and opens the
 * unit picker.
 */
package app.disband;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface DisbandUnitsMassActionView extends MassActionView {
    /**
     * selectedUnit is null when no unit is available, and the fragment then clears all sections.
     */
    void showSections(List<OwnedHabitat> floatingHabitats,
                      Set<Integer> totalHabitatsForPublicHabitatType,
                      @Nullable Unit selectedUnit,
                      SparseIntArray totalUnitsInHabitatByHabitatType,
                      int selectedAmount,
                      SparseArray resourceValues,
                      SparseArray unitValues,
                      Set<PublicHabitat.Type.PublicType> flaggedHabitatIds);

    /**
     * The given id goes into the picker's arguments.
     */
    void showUnitPicker(int selectedUnitId);
}
