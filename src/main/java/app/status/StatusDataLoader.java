/*
 * Sends the two status requests and runs onFinish after the server reports success.
 */
package app.status;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

interface StatusDataLoader {
    void loadStatusById(RxNetHandlerFactory netFactory, int id, Action onFinish);

    void loadStatus(RxNetHandlerFactory netFactory, Action onFinish);
}
