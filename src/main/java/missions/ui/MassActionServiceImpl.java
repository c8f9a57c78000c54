package missions.ui;

import app.callback2.ResultCallback;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

/**
 * Sends the mass mission actions (a "start" or "speedup" list per habitat) as one batchMission
 * request through the current server request handler.
 */
class MassActionServiceImpl implements MassActionService {

    @Override
    public void sendBatch(RxNetHandlerFactory factory, String actions, int premiumAmount, ResultCallback callback) {
        ServerRequestHandler handler = factory.getRequestHandler();
        // Without a handler the request is dropped and the callback never runs.
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.batchMission(actions, premiumAmount), callback);
        }
    }

    @Override
    public void sendSingle(RxNetHandlerFactory factory, String action, ResultCallback callback) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.batchMissionActions(action), callback);
        }
    }
}
