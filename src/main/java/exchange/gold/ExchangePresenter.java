package exchange.gold;

import app.callback2.ActionCallback;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;

/**
 * Presenter for the gold exchange screen: transfer preview, completion and current resources.
 */
public interface ExchangePresenter
    extends
        ViewLifecycle,
        ActionCallback {

  /** Shows the transfer preview.
   * @param playerSession Current player session.
   * @param model Current model.
   * @param inGold How much gold to send.
   */
  void showTransferPreview(Session playerSession, GameModel model, int inGold);

  /** Called when the transfer is done. */
  void onTransferComplete();

  /** Shows current resources. */
  void showResources(SparseIntArray resources);
}
