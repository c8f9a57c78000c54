/*
 * The view side of reservation settings, implemented by ReservationSettingsFragment and driven by
 * ReservationSettingsPresenter.
 */
package castle;

import mvp.MvpView;
import mvp.RefreshView;

import java.util.Map;
import java.util.Set;

public interface ReservationSettingsScreen extends MvpView, RefreshView {
    void showReservationSettings(Map reservations, Set selectedIds, int slotX, int slotY);

    void showReservedSummary();

    void notifySettingChanged(boolean showDialog);
}
