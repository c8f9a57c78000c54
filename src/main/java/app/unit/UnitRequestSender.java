/*
 * Sends a build-unit request for a habitat through the factory's request handler and runs the
 * success action when a response arrives. The flag passed with the request is true exactly when
 * upgradeLevel is above zero; if the factory has no handler, nothing is sent and neither callback
 * runs.
 */
package app.unit;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class UnitRequestSender implements RecruitAction {
  @Override
  public void recruit(RxNetHandlerFactory rxNetHandlerFactory, OwnedHabitat srcHabitat,
                          Unit unit, int allianceBuildingTypeId, int upgradeLevel, boolean attackBuildingFirst,
                          Action successCallback, ResultCallback noServerResponse) {
    ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
    // Without a handler the call returns without notifying either callback.
    if (handler != null) {
      handler.requestWithCallbacks(NetworkApi.buildUnit(srcHabitat, upgradeLevel > 0,
          unit, allianceBuildingTypeId, upgradeLevel, attackBuildingFirst
      ), response -> invokeCallback(successCallback, (BkServerResponse) response), noServerResponse);

    }
  }

  /**
   * The response is not inspected; any delivered response counts as success.
   */
  private static void invokeCallback(Action successCallback, BkServerResponse response) {
    successCallback.call();
  }
}
