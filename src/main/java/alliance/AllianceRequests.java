/*
 * Sends one alliance server request per method through the handler supplied by the factory, and
 * runs the caller's Action only from that request's success callback. When getRequestHandler
 * returns null, nothing is sent and the action never runs. Each callback ignores the
 * BkServerResponse, so callers learn only that the request succeeded.
 */
package alliance;

import app.callback2.Action;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

class AllianceRequests implements AllianceActionRunner {
    @Override
    public void executeWithText(RxNetHandlerFactory rxNetHandlerFactory, String name, Action action) {
      ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
      if (handler != null) {
        // Sends the name change with the given text.
        handler.requestWithSuccess(NetworkApi.changeAllianceName(name), response -> onNameLoaded(action, (BkServerResponse) response));
      }
    }

    /**
     * The response is dropped; only the action runs.
     */
    private static void onNameLoaded(Action action, BkServerResponse r) {
      action.call();
    }

    @Override
    public void executeForPlayer(RxNetHandlerFactory rxNetHandlerFactory, Player self, String name, Action action) {
      ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
      if (handler != null) {
        // Creating an alliance needs both the acting player and the chosen name.
        handler.requestWithSuccess(NetworkApi.createAlliance(self, name), response -> onPlayerLinked(action, (BkServerResponse) response));
      }
    }

    private static void onPlayerLinked(Action action, BkServerResponse response) {
      action.call();
    }

    @Override
    public void executeAction(RxNetHandlerFactory rxNetHandlerFactory, Action action) {
      ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
      if (handler != null) {
        // Leaving takes no arguments beyond the request itself.
        handler.requestWithSuccess(NetworkApi.leaveAlliance(), response -> onListLoaded(action, (BkServerResponse) response));
      }
    }

    private static void onListLoaded(Action action, BkServerResponse response) {
      action.call();
    }

    @Override
    public void executeWithIndex(RxNetHandlerFactory rxNetHandlerFactory, int index, Action action) {
      ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
      if (handler != null) {
        // The index is passed unchanged to the disband request.
        handler.requestWithSuccess(NetworkApi.disbandAlliance(index),
            response -> onRankingsLoaded(action, (BkServerResponse) response));
      }
    }

    private static void onRankingsLoaded(Action action, BkServerResponse response) {
      action.call();
    }

    @Override
    public void executeWithConfirmation(RxNetHandlerFactory rxNetHandlerFactory, String name, Action action) {
      ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
      if (handler != null) {
        // Sends the given text as the new alliance description.
        handler.requestWithSuccess(NetworkApi.changeAllianceDescription(name), response -> onDetailsLoaded(action, (BkServerResponse) response));
      }
    }

    private static void onDetailsLoaded(Action action, BkServerResponse r) {
      action.call();
    }
  }
