/*
 * Declares three actions, each given a network handler factory; the primary and indexed actions
 * reply via ResultCallback, and the indexed one also takes an int id.
 */
package tournament;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.Action;
import app.callback2.ResultCallback;

public interface TournamentActionCallback {

    void onPrimaryAction(RxNetHandlerFactory netHandlerFactory, ResultCallback callback);

    void onResultAction(RxNetHandlerFactory netHandlerFactory, Action action);

    void onIndexedAction(RxNetHandlerFactory netHandlerFactory, int id, ResultCallback callback);
}
