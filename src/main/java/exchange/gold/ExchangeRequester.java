package exchange.gold;

import androidx.annotation.NonNull;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.GameResource;

/**
 * Sends a count of one exchange resource into one of the player's habitats and reports back
 * through the callback.
 */
public interface ExchangeRequester {

  /**
   * Sends resources into a target habitat
   *
   * @param netHandlerFactory factory to use to make requests
   * @param resourceCount number of resources to send
   * @param targetHabitat target where resources go
   * @param sourceResource exchange resource to send
   * @param callback callback to invoke as result
   */
  void requestExchange(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int resourceCount,
      @NonNull OwnedHabitat targetHabitat,
      @NonNull GameResource sourceResource,
      @NonNull Action callback);
}
