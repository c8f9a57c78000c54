package exchange.gold;

import app.callback2.ActionCallback;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;

/**
 * Presenter for the gold exchange screen: start, selection changes and the exchange request.
 */
public interface ExchangePresenter
    extends
        ViewLifecycle,
        ActionCallback {

  /** Starts the screen for one wanted resource.
   * @param playerSession Current player session.
   * @param model Current model.
   * @param resourceType Id of the resource bought with gold.
   */
  void start(Session playerSession, GameModel model, int resourceType);

  /** Sends the selected exchange. */
  void exchange();

  /** The gold amounts the player selected changed. */
  void onSelectionChanged(SparseIntArray resources);
}
