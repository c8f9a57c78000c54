/*
 * Contract implemented by KnowledgeNetworkRequests. Each of its four methods takes the request
 * factory and an Action that runs only on success, and none offers a failure callback.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;

public interface KnowledgeRequester {

    void loadKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int worldId, Action onSuccess);

    void loadKnowledgeByName(RxNetHandlerFactory factory, String knowledgeName, int habitatId, Action onSuccess);

    void upgradeKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int worldId, Action onSuccess);

    void resetKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int habitatId, Action onSuccess);
}
