/*
 * Implements each request the same way. It takes the ServerRequestHandler from the net session,
 * builds a NetworkApi request and registers a success lambda. That lambda casts the response and
 * calls a static finish helper, which runs the caller's callback. The request built does not
 * follow the method name; fetchInfo, for example, sends acceptApplication. When the session has no
 * handler, nothing is sent and the callback never runs. Only the invitation helpers post an
 * analytics event, and only login passes data back.
 */
package app.network2;

import com.dorrefen.bk.model.server.BkServerLoginResponse;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import tracking.AnalyticsEvent;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

public class ServerRequestSender implements ServerRequestApi {

    /*
     * Common network requests
     */
    @Override
    public void loginWithId(RxNetHandlerFactory netSession, String requestNickname, final ResultCallback callback) {
        // A null handler makes the call a silent no-op, so callback is never invoked.
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // requestWithClass parses the reply as BkServerLoginResponse for the changeNickname
            // request built from the nickname; the last argument is passed as null.
            handler.requestWithClass(BkServerLoginResponse.class, NetworkApi.changeNickname(requestNickname), loginResponse -> {
                completeLogin(callback, (BkServerLoginResponse) loginResponse);
            }, null);
        }
    }

    @Override
    public void fetchInfo(RxNetHandlerFactory netSession, int applicationId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends acceptApplication with the given id; the Action runs only from this success
            // lambda.
            handler.requestWithSuccess(NetworkApi.acceptApplication(applicationId), response -> {
                finishLoad(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchQueue(RxNetHandlerFactory netSession, int inviteeId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends sendInvitation for the invitee; its finish helper posts an analytics event
            // before running the callback.
            handler.requestWithSuccess(NetworkApi.sendInvitation(inviteeId), response -> {
                finishInviteBySearch(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchRelation(RxNetHandlerFactory netSession, int playerId, int permissionId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends setPermission with both the player id and the permission id.
            handler.requestWithSuccess(NetworkApi.setPermission(playerId, permissionId), response -> {
                finishRequest(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchAlliance(RxNetHandlerFactory netSession, int invitationId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends cancelInvitation with the given id.
            handler.requestWithSuccess(NetworkApi.cancelInvitation(invitationId), response -> {
                finishTrade(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchPlayer(RxNetHandlerFactory netSession, int playerId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends playerInformation; the response reaches finishPlayer but is not handed to the
            // Action.
            handler.requestWithSuccess(NetworkApi.playerInformation(playerId), response -> {
                finishPlayer(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchByName(RxNetHandlerFactory netSession, String name, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends editPlayerDescription with the given text.
            handler.requestWithSuccess(NetworkApi.editPlayerDescription(name), response -> {
                finishAlliance(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchCity(RxNetHandlerFactory netSession, int playerId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Its completion only signals that the request is done.
            handler.requestWithSuccess(NetworkApi.dismissPlayer(playerId), response -> {
                finishRequest(callback, (BkServerResponse) response);
            });
        }
    }

    @Override
    public void fetchReport(RxNetHandlerFactory netSession, int applicationId, final Action callback) {
        ServerRequestHandler handler = netSession.getRequestHandler();
        if (handler != null) {
            // Sends declineApplication with the given id.
            handler.requestWithSuccess(NetworkApi.declineApplication(applicationId), response -> {
                finishReport(callback, (BkServerResponse) response);
            });
        }
    }


    /* Request Response Handling and Completion*/
    private static void finishInvitationSend(Action iTriggerable, BkServerResponse response) {
        // Posts an analytics event with the value 1 on the default EventBus, then runs the action.
        EventBus.getDefault().post(new AnalyticsEvent("com.dorrefen.BKClient.sendInvitation", 1));
        iTriggerable.call();
    }

    private static void finishInviteBySearch(Action iTriggerable, BkServerResponse response) {
        // The event is posted before the callback, so it is sent even if the callback then throws.
        EventBus.getDefault().post(new AnalyticsEvent("com.dorrefen.BKClient.sendInvitation", 1));
        iTriggerable.call();
    }

    private static void finishRequest(Action iTriggerable, BkServerResponse response) {
        // The response is ignored; callers learn only that the request succeeded.
        iTriggerable.call();
    }

    private static void finishLoad(Action iTriggerable, BkServerResponse response) {
        iTriggerable.call();
    }

    private static void finishTrade(Action iTriggerable, BkServerResponse response) {
        iTriggerable.call();
    }

    private static void finishPlayer(Action iTriggerable, BkServerResponse response) {
        iTriggerable.call();
    }

    private static void finishReport(Action iTriggerable, BkServerResponse response) {
        iTriggerable.call();
    }

    private static void finishAlliance(Action iTriggerable, BkServerResponse response) {
        iTriggerable.call();
    }

    private static void completeLogin(ResultCallback callback, BkServerLoginResponse loginResponse) {
        // Only the possible nickname from the login response reaches the caller, not the response
        // object.
        callback.onResult(loginResponse.getPossibleNickname());
    }

}
