/*
 * Interface for sending alliance requests through an RxNetHandlerFactory, each taking an Action to
 * run once the request completes. AlliancePresenter holds one, built as AllianceRequests, and
 * passes its stored factory with a completion that renders again.
 */
package alliance;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Player;

interface AllianceActionRunner {
  void executeForPlayer(RxNetHandlerFactory handlerFactory, Player player, String text, Action callback);
  
  void executeAction(RxNetHandlerFactory handlerFactory, Action callback);
  
  void executeWithIndex(RxNetHandlerFactory handlerFactory, int index, Action callback);
  
  void executeWithText(RxNetHandlerFactory handlerFactory, String text, Action callback);
  
  void executeWithConfirmation(RxNetHandlerFactory handlerFactory, String text, Action callback);
}
