/*
 * Declares the server requests callers can send. Each one takes the net session that provides the
 * request handler, an id or text argument and a completion callback. loginWithId reports a value
 * through a ResultCallback. Every other method signals completion only, through an Action that
 * receives nothing.
 */
package app.network2;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface ServerRequestApi {

    /*
     * Common network requests
     */
    void loginWithId(RxNetHandlerFactory netSession, String requestNickname, ResultCallback callback);

    void fetchInfo(RxNetHandlerFactory netSession, int applicationId, Action callback);
    
    void fetchQueue(RxNetHandlerFactory netSession, int inviteeId, Action callback);
    
    void fetchRelation(RxNetHandlerFactory netSession, int playerId, int permissionId, Action callback);
    
    void fetchAlliance(RxNetHandlerFactory netSession, int invitationId, Action callback);
    
    void fetchPlayer(RxNetHandlerFactory netSession, int playerId, Action callback);
    
    void fetchByName(RxNetHandlerFactory netSession, String name, Action callback);
    
    void fetchCity(RxNetHandlerFactory netSession, int playerId, Action callback);
    
    void fetchReport(RxNetHandlerFactory netSession, int applicationId, Action callback);
}
