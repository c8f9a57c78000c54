/*
 * Callback contract that receives a network handler factory and an action.
 */
package alliance.report;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

interface AllianceRankingCallback {
  void onResult(RxNetHandlerFactory data, Action action);
}
