package exchange.gold;

import androidx.annotation.NonNull;

import app.callback2.Action;

import android.util.SparseIntArray;

import app.net.parse.RxNetHandlerFactory;

/**
 * Two ways to move resources: a transfer to another player, or a batch into a habitat; both report
 * success through the callback.
 */
public interface ResourceBatchSender {

  /**
   * Sends resource transfer, i.e. moving resources from one habitat to another.
   *
   * @param netHandlerFactory factory needed to get request handler
   * @param playerId receiving player
   * @param habitatId source id
   * @param resourceCounts resources to move in
   * @param sourceResourceIds resources to send from
   * @param callback callback called on success
   */
  void sendTransfer(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int playerId,
      int habitatId,
      @NonNull SparseIntArray resourceCounts,
      @NonNull SparseIntArray sourceResourceIds,
      @NonNull Action callback);

  /**
   * Sends resource batch, i.e. moving resources from a habitat to another.
   *
   * @param netHandlerFactory factory for request handler
   * @param habitatId habitat to send resources to
   * @param resources resources to send
   * @param callback callback for success
   */
  void sendBatch(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int habitatId,
      @NonNull SparseIntArray resources,
      @NonNull Action callback);
}
