package com.dorrefen.bk.net;

import com.dorrefen.bk.engine.net.NetworkException;

import java.io.InputStream;
import java.util.Map;

/**
 * Very simple interface to a network-client.
 */
interface RequestExecutor {

  /**
   * Sends the request.
   */
  InputStream execute(NetworkAction action, Map<String, String> headerMap) throws NetworkException;
}
