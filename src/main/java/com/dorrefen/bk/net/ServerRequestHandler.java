package com.dorrefen.bk.net;

import app.callback2.ResultCallback;
import io.reactivex.functions.Function;
import app.translation.ResourceProvider;

/**
 * Network request handler abstraction.
 */
public interface ServerRequestHandler {

  /**
   * Performs a network request for a BkServerResponse.
   * The result is pushed into successCallback, a failure into failureCallback (if given).
   */
  @SuppressWarnings("unchecked")
  void requestWithCallbacks(NetworkAction action, ResultCallback successCallback, ResultCallback failureCallback);

  /**
   * Performs a network request for a BkServerResponse without a failure callback.
   */
  @SuppressWarnings("unchecked")
  void requestWithSuccess(NetworkAction action, ResultCallback successCallback);

  /**
   * Fires and forget the request
   */
  @SuppressWarnings("unchecked")
  void request(NetworkAction action);

  /**
   * Parses the response into the given class instead of a BkServerResponse.
   */
  @SuppressWarnings("unchecked")
  void requestWithClass(Class myClass, NetworkAction action, ResultCallback successCallback,
                        ResultCallback errorCallback);

  /**
   * Stops all running requests
   */
  void destroy();

  /**
   * Loads localized resources; a failure is reported to successCallback with null.
   */
  @SuppressWarnings("unchecked")
  void requestWithTypedData(ResourceProvider resourceProvider, NetworkAction action, ResultCallback successCallback);

  /**
   * Performs a network request for a BkServerResponse.
   * The result is pushed into successCallback, a failure into failureCallback (if given).
   */
  @SuppressWarnings("unchecked")
  void requestBkResponse(NetworkAction action, ResultCallback successCallback, ResultCallback failureCallback, boolean updatePortSession);

  /**
   * Performs a network request on the given host through the given network client.
   */
  void requestWithHostType(NetworkAction.HostUrlProvider hostUrlProvider, AuthNetworkClient networkClient, NetworkAction action, Function responseParser, ResultCallback successCallback, ResultCallback failureCallback);
}
