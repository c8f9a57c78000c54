/*
 * Callbacks the transport presenter uses to drive its screen: the add methods collect sections
 * after clearSections, showSections displays them, and the update methods adjust the resource and
 * unit sections already shown as selections change.
 */
package app.cyrerio;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import mvp.DialogView;

import dialog.DialogArgs;

import app.combat.TransitView;

public interface CyreRioView extends TransitView, DialogView {
    void addTargetSection(PublicHabitat target, DialogArgs habitatDialogArgs, HabitatResourceMap ownResources);

    void addTransportTimeSection();

    void showSections();

    /**
     * Shows a failed request to the player (the game fragment's error handling).
     */
    void onError(Throwable error);

    void updateCapacity(int capacity);

    void clearSections();

    void addResourceSection(HabitatResourceMap habitatResourceMap, SparseIntArray resourceSelectionMap);

    void setUnitsAmounts(SparseIntArray unitSelectionMap);

    void addExpectedAmountSection(HabitatResourceMap ownResources);

    void addUnitsSections(CategorizedUnits categorizedUnits, SparseIntArray unitSelectionMap);
}
