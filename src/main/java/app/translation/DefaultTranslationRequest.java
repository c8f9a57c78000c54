/*
 * Requests the translation file from the server only when the provider reports its stored
 * translations as out of date. The callback then runs once the request completes, whatever its
 * result. When the translations are already current, the callback runs at once.
 */
package app.translation;

import app.callback2.Action;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class DefaultTranslationRequest implements TranslationRequest {
  @Override
  public void fetchTranslations(
      ServerRequestHandler requests, ResourceProvider resourceProvider, final Action callback) {
    if (!resourceProvider.isUpToDate()) {
      requests.requestWithTypedData(
          resourceProvider,
          NetworkApi.translationFile(),
          result -> callback.call());
    } else {
      callback.call();
    }
  }
}
