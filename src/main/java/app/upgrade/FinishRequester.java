/*
 * Submits a request for a unit index and payment type, reporting through a callback and a
 * fallback.
 */
package app.upgrade;

import app.callback2.ResultCallback;

public interface FinishRequester {

  void onResult(int unitIndex, String paymentType, ResultCallback callback, ResultCallback fallback);
}
