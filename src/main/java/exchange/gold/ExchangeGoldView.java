package exchange.gold;

import android.util.SparseIntArray;

import mvp.MvpView;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.GameResource;

/**
 * View for the gold exchange; the presenter drives it with exchange data, errors, the button state
 * and the amount bought.
 */
public interface ExchangeGoldView
    extends
        MvpView {

  /**
   * Shows the data needed to set up the exchange.
   *
   * @param receiver player receiving gold
   * @param habitats player's habitats
   * @param resources resources in current habitat
   * @param habitatGold how much gold there is
   * @param inGold how much gold you are sending
   */
  void showExchange(
      Player receiver,
      HabitatResourceMap habitats,
      SparseIntArray resources,
      GameResource habitatGold,
      int inGold);

  /**
   * Shows a message to player.
   *
   * @param message message to display
   */
  void showError(String message);

  /**
   * Sets the exchange button enabled.
   *
   * @param enabled indicates whether something is selected
   */
  void setFabEnabled(boolean enabled);

  /** Notifies view about the resource amount the selected gold buys. */
  void onAmountChanged(int amount);
}
