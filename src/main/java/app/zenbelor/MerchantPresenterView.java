/*
 * Callbacks the presenter uses to drive the screen: showTradeSections on every view update, two
 * confirm dialogs that receive the price, the reschedule flag and the action to run on
 * confirmation, a date picker that returns its choice through the callback, and onSettingsChanged
 * once a back-press submit completes.
 */
package app.zenbelor;

import android.util.SparseArray;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface MerchantPresenterView extends MassActionView {
    void showTradeSections(List availableHabitats,
                           Set selectedHabitatIds,
                           SparseArray resources,
                           BkDeviceDate selectedDate,
                           BkDeviceDate validityEndDate,
                           Set flaggedIds);

    /**
     * reschedule is true while a trade is already active.
     */
    void showConfirmDialog(int silverPrice,
                           boolean reschedule,
                           Action confirmCallback);
    /**
     * initialSelection may be null before settings have loaded.
     */
    void showDateDialog(BkDeviceDate initialSelection,
                        ResultCallback callback);

    void onSettingsChanged();

    void showPremiumConfirmDialog(int silverPrice,
                                  boolean reschedule,
                                  Action confirmCallback);
}
