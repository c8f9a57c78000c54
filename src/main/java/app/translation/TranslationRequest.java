/*
 * Fetches translations into a resource provider through a request handler, then runs the callback.
 */
package app.translation;

import app.callback2.Action;

import com.dorrefen.bk.net.ServerRequestHandler;

public interface TranslationRequest {
  void fetchTranslations(
      ServerRequestHandler requests, ResourceProvider resourceProvider, Action callback);
}
