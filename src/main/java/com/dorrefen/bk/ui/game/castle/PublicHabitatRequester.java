/*
 * Declares 22 habitat operations, covering info and member loading, membership changes, roles,
 * naming, tax, visibility, messages, search, groups and ranking. Every method takes the request
 * factory first. Callbacks come in three shapes: an Action run on success, a ResultCallback that
 * passes the result on, or a ResultCallback pair for success and error. Only six methods accept an
 * error callback, so callers of the rest learn of success only.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;

public interface PublicHabitatRequester {

    /**
     * The only method that pairs an Action for completion with a ResultCallback for errors.
     */
    void loadHabitatInfo(RxNetHandlerFactory factory, int markId, int habitatId, Action onComplete, ResultCallback onError);

    void loadHabitatMembers(RxNetHandlerFactory factory, PublicHabitat targetHabitat, OwnedHabitat activeHabitat, Action onComplete);

    void setHabitatName(RxNetHandlerFactory factory, int myHabitatId, ResultCallback onSuccess, ResultCallback onError);

    void leaveHabitat(RxNetHandlerFactory factory, int worldId, int habitatId, Action onSuccess);

    void inviteToHabitat(RxNetHandlerFactory factory, PublicHabitat targetHabitat, OwnedHabitat ownHabitat, Action onSuccess);

    /**
     * The success result reaches the caller as a ResultCallback, but there is no error callback.
     */
    void kickFromHabitat(RxNetHandlerFactory factory, int targetUserId, int myHabitatId, ResultCallback onSuccess);

    void transferHabitat(RxNetHandlerFactory factory, int worldId, int habitatId, Action onSuccess);

    void requestHabitatMerge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, PublicHabitat targetHabitat, int sourceHabitatId, int worldId, Action onSuccess);

    void cancelHabitatRequest(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, int worldId, Action onSuccess);

    void promoteMember(RxNetHandlerFactory factory, int userId, int myHabitatId, ResultCallback onSuccess);

    /**
     * Takes both callbacks but no habitat id, unlike promoteMember.
     */
    void demoteMember(RxNetHandlerFactory factory, int userId, ResultCallback onSuccess, ResultCallback onError);

    void acceptHabitatRequest(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, PublicHabitat publicHabitat, int worldId, int habitatId, Action onSuccess);

    void declineHabitatRequest(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, int myHabitatId, Action onSuccess);

    void blockMember(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, int userId, Action onSuccess);

    void searchHabitats(RxNetHandlerFactory factory, String query, int worldId, Action onSuccess);

    /**
     * The tax rate is a plain int; this interface sets no range for it.
     */
    void setHabitatTax(RxNetHandlerFactory factory, PublicHabitat habitat, int taxRate, ResultCallback onSuccess, ResultCallback onError);

    void changeHabitatRole(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, PublicHabitat targetHabitat, int newRole, int habitatId, Action onSuccess);

    void setHabitatVisibility(RxNetHandlerFactory factory, PublicHabitat targetHabitat, int visibilityType, ResultCallback onSuccess, ResultCallback onError);

    /**
     * Takes the contents as an array, so a single call can carry several of them.
     */
    void sendHabitatMessages(RxNetHandlerFactory factory, String[] contents, int habitatId, Action onSuccess);

    /**
     * One of the six methods with an error callback.
     */
    void joinHabitatGroup(RxNetHandlerFactory factory, OwnedHabitat habitat, int worldId, ResultCallback onSuccess, ResultCallback onError);

    void leaveHabitatGroup(RxNetHandlerFactory factory, int worldId, int habitatId, Action onSuccess);

    void loadHabitatRanking(RxNetHandlerFactory factory, PublicHabitat habitat, OwnedHabitat activeHabitat, Action onSuccess);
}
