/*
 * Presenter contract the settings fragment calls for slider changes, loading the stored count and
 * duration, hidden alliances, confirming on back and opening the summary.
 */
package castle;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player;

import java.util.Set;

interface ReservationSettingsView extends ViewLifecycle, ActionCallback {
  void confirmChanges();

  void removeReservations(Set reservedIds);

  void setSlotY(int slotY);

  void loadPlayerSettings(Player player, int days, int slots);

  void showSummary();

  void setSlotX(int slotX);
}
