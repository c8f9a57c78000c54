/*
 * Implements the alliance requests by getting a ServerRequestHandler from the factory and sending
 * one NetworkApi request per call. Each method checks that handler first: when getRequestHandler
 * returns null, nothing is sent and no callback runs, success or error. Responses are cast to
 * BkServerResponse and then ignored, and the callers' Actions are called with no arguments. Only
 * requestAllianceList and requestAllianceEvent register an error path, and requestAllianceEvent
 * hands its ResultCallback to the handler as it is rather than wrapping it.
 */
package app.alliance.help;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class NetworkAllianceRequests
    implements
        AllianceRequests {

  @Override
  public void requestAllianceInfo(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      int page,
      @NonNull Action callback) {
    ServerRequestHandler request = netHandlerFactory.getRequestHandler();
    if (request != null) {
      // Sends NetworkApi.needyMembers and registers only a success handler, so callback runs just
      // when the request succeeds.
      request.requestWithSuccess(
          NetworkApi.needyMembers(allianceId),
          networkResponse -> runInfoCallback(callback, (BkServerResponse) networkResponse));
    }
  }

  @Override
  public void requestAllianceMembers(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      @NonNull Action callback) {
    ServerRequestHandler request = netHandlerFactory.getRequestHandler();
    if (request != null) {
      // Sends acceptAllianceHelp(allianceId, true), again with success as the only registered
      // outcome.
      request.requestWithSuccess(
          NetworkApi.acceptAllianceHelp(allianceId, true),
          networkResponse -> runMembersCallback(callback, (BkServerResponse) networkResponse));
    }
  }

  private static void runInfoCallback(@NonNull Action callback, BkServerResponse networkResponse) {
    callback.call();
  }

  private static void runMembersCallback(@NonNull Action callback, BkServerResponse networkResponse) {
    callback.call();
  }

  @Override
  public void requestAllianceList(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      @NonNull Action successCallback,
      @NonNull Action errorCallback) {
    ServerRequestHandler request = netHandlerFactory.getRequestHandler();
    if (request != null) {
      request.requestWithCallbacks(
          NetworkApi.helpAllMembersForFree(),
          networkResponse -> runListCallback(successCallback, (BkServerResponse) networkResponse),
          error -> runListErrorCallback(errorCallback, (Throwable) error));
    }
  }

  private static void runListCallback(@NonNull Action successCallback, BkServerResponse networkResponse) {
    successCallback.call();
  }

  private static void runListErrorCallback(@NonNull Action errorCallback, Throwable error) {
    errorCallback.call();
  }

  @Override
  public void requestAllianceEvent(
      @NonNull RxNetHandlerFactory netHandlerFactory,
      int allianceId,
      int userId,
      @NonNull ResultCallback successCallback,
      @NonNull Action errorCallback) {
    ServerRequestHandler request = netHandlerFactory.getRequestHandler();
    if (request != null) {
      // The ResultCallback goes to the handler unwrapped, so it gets whatever the handler passes
      // on success, unlike the Action-based methods.
      request.requestWithCallbacks(
          NetworkApi.helpMember(allianceId, userId),
          successCallback,
          error -> runEventErrorCallback(errorCallback, (Throwable) error));
    }
  }

  private static void runEventErrorCallback(@NonNull Action errorCallback, Throwable error) {
    errorCallback.call();
  }
}
