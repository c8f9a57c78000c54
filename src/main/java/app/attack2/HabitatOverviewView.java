/*
 * View contract for the habitat overview screen. It lists items, marks a selection, and shows
 * army, stock, reinforcements, transits and public habitats. It also enables or disables the
 * reinforce, withdraw and attack buttons separately. Loading is shown through showProgress and
 * hideProgress and queried with isLoading.
 */
package app.attack2;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

import java.util.List;

import app.combat.TransitView;

import dialog.DialogArgs;

public interface HabitatOverviewView extends TransitView {

    void showList(List items);

    void showSelection(int selection);

    void updateCategorizedUnits(CategorizedUnits selectedUnitsSummary, SparseIntArray stock);

    void showStock(SparseIntArray habitatStock);

    void showReinforcements(SparseIntArray selectedHabitatReinforcements);

    void showArmy(SparseArray units, SparseIntArray availableUnits, boolean showTotal, boolean editMode);

    void showPublicHabitat(PublicHabitat selectedPublicHabitat, DialogArgs callback, boolean showItemSelection, boolean showStockSelection);

    void showMessage(int resId);

    void setButtonsEnabled(boolean reinforce, boolean withdraw, boolean attack);

    /**
     * Receives both the count and the limit so the dialog can show them together.
     */
    void showConfirmationDialog(int count, int limit);

    void showProgress();

    void hideProgress();

    boolean isLoading();

    void showCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray stock);

    void showTransit(Transit transit, boolean alwaysNew);
}
