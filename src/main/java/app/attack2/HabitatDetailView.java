/*
 * View contract for a single local habitat screen. It extends the transit contract with calls that
 * show the habitat index, units, stock and full details, and one that refreshes the units.
 */
package app.attack2;

import android.util.SparseIntArray;

import app.combat.TransitPresenterContract;
import app.model.collections.GameModel;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

import app.callback2.ResultCallback;

/**
 * Common functionality to control a local habitat.
 */
public interface HabitatDetailView extends TransitPresenterContract {

    void showHabitatIndex(int index);

    void showUnits(SparseIntArray units);

    void showStock(SparseIntArray stock);

    /**
     * Takes the session, model, defaults, preferences and popup callback together, so the
     * implementation can render the whole habitat in one call.
     */
    void showHabitat(Session session, GameModel gameModel, DefaultValues defaultValues, PreferenceStore prefStore,
                     String time, int fixedCoords, int deductCoords, ResultCallback popupCallback);

    void refreshUnits();
}
