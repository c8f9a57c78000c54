package exchange.gold;

import android.util.SparseIntArray;

import mvp.MvpView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.GameResource;

/**
 * View for the gold exchange; the presenter drives it with dispatch data, messages, loading state
 * and transport capacity.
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
  void showDispatchInfo(
      Player2 receiver,
      HabitatResourceMap habitats,
      SparseIntArray resources,
      GameResource habitatGold,
      int inGold);

  /**
   * Shows a message to player.
   *
   * @param message message to display
   */
  void showMessage(String message);

  /**
   * Sets loading indicator visible.
   *
   * @param loadingVisible indicates whether loading is visible
   */
  void setLoadingVisible(boolean loadingVisible);

  /** Notifies view about transport capacity count. */
  void setCount(int transportCapacity);
}
