/*
 * Covers the calls the exchange presenter makes on its screen: replace all sections with fresh
 * habitat, resource and loyalty figures, and open the resource-and-unit picker for a result.
 */
package app.exchange;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;

import java.util.List;
import java.util.Set;

import massaction2.MassActionView;

interface ExchangeResourcesView extends MassActionView {

    void setSections(final List habitatList,
                     final Set editedHabitats,
                     final GameResource gameResource,
                     final Unit loyaltyPoints,
                     final SparseArray resourceAmounts,
                     final SparseIntArray resourceCounts,
                     int amount,
                     int loyaltyAmount,
                     final SparseArray loyaltyAmounts,
                     final SparseArray loyaltyCounts,
                     final Set excludedHabitats);

    /**
     * The picked ids come back to the presenter through onResourceSelected.
     */
    void launchExchangeScreen(int resId, int unitId);

}
