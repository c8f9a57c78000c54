/*
 * Sends alliance server requests through the request handler from an RxNetHandlerFactory, then
 * runs the caller's Action once the server answers with success. The requests cover invitations,
 * applications, sharing and alliance information. Each public method fetches the handler, builds
 * the request with NetworkApi and registers a success lambda. The lambda casts the response to
 * BkServerResponse and passes it to a matching private static on*Response method. No state is kept
 * between calls, so the methods can be called in any order.
 */
package app.alliance.detail;

import app.callback2.Action;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

public class AllianceNetworkRequests implements CyvoTix {
    /**
     * Each on*Response handler ignores the server response and only calls the action, so callers
     * learn only that the request succeeded, not what came back. A null action throws
     * NullPointerException here, when the answer arrives rather than when the request is made.
     */
    private static void onAcceptInvitationResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onAcceptSharingResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onApplyToAllianceResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onDeclineInvitationResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onDeleteSharingResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onAllianceInformationResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onRequestSharingResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    private static void onRevokeApplicationResponse(Action action, BkServerResponse bkServerResponse) {
        action.call();
    }

    @Override
    public void declineInvitation(RxNetHandlerFactory rxNetHandlerFactory, int allianceId, final Action action) {
        // When the factory has no handler, no request is sent and the action is never called, so
        // callers get no callback at all in that case. The same null check repeats in every
        // request method below.
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            // The lambda casts the response to BkServerResponse; any other response type would
            // throw ClassCastException inside the callback.
            handler.requestWithSuccess(NetworkApi.declineInvitation(allianceId), response -> onDeclineInvitationResponse(action, (BkServerResponse) response));
        }
    }

    @Override
    public void acceptInvitation(RxNetHandlerFactory rxNetHandlerFactory, int allianceId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.acceptInvitation(allianceId), response -> onAcceptInvitationResponse(action, (BkServerResponse) response));
        }
    }

    /**
     * Sharing requests are keyed by a String sharing id, while invitation and application requests
     * use an int alliance id.
     */
    @Override
    public void deleteSharing(RxNetHandlerFactory rxNetHandlerFactory, String sharingId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.deleteSharing(sharingId), response -> onDeleteSharingResponse(action, (BkServerResponse) response));
        }
    }

    /**
     * The information response is not read here either; the action is only a signal that the load
     * finished.
     */
    @Override
    public void loadAllianceInformation(RxNetHandlerFactory rxNetHandlerFactory, int allianceId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.allianceInformation(allianceId), response -> onAllianceInformationResponse(action, (BkServerResponse) response));
        }
    }

    @Override
    public void applyToAlliance(RxNetHandlerFactory rxNetHandlerFactory, int allianceId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.applyToAlliance(allianceId), response -> onApplyToAllianceResponse(action, (BkServerResponse) response));
        }
    }

    /**
     * This takes the alliance id as a String, unlike the int alliance id of the other alliance
     * methods.
     */
    @Override
    public void requestSharing(RxNetHandlerFactory rxNetHandlerFactory, String allianceId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.requestSharing(allianceId), response -> onRequestSharingResponse(action, (BkServerResponse) response));
        }
    }

    @Override
    public void revokeApplication(RxNetHandlerFactory rxNetHandlerFactory, int allianceId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.revokeApplication(allianceId), response -> onRevokeApplicationResponse(action, (BkServerResponse) response));
        }
    }

    @Override
    public void acceptSharing(RxNetHandlerFactory rxNetHandlerFactory, String sharingId, final Action action) {
        ServerRequestHandler handler = rxNetHandlerFactory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.acceptSharing(sharingId), response -> onAcceptSharingResponse(action, (BkServerResponse) response));
        }
    }
}
