/*
 * Sends knowledge requests through the factory's request handler, mapping each method to one
 * NetworkApi builder and running the caller's Action when the request succeeds. The response is
 * never passed on and no failure callback is given. When the factory has no handler, nothing is
 * sent and onSuccess never runs.
 */
package com.dorrefen.bk.ui.game.castle;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class KnowledgeNetworkRequests implements KnowledgeRequester {

    @Override
    public void loadKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int worldId, Action onSuccess) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            // loadKnowledge sends the speed-up request built from the habitat, the knowledge and
            // the world id.
            requestHandler.requestWithSuccess(NetworkApi.speedupKnowledgeResearch(activeHabitat, knowledge, worldId), response -> onSuccess.call());
        }
    }

    @Override
    public void loadKnowledgeByName(RxNetHandlerFactory factory, String knowledgeName, int habitatId, Action onSuccess) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            // Sends a batch knowledge order identified by name and habitat id.
            requestHandler.requestWithSuccess(NetworkApi.batchKnowledgeOrder(knowledgeName, habitatId), response -> {
                onSuccess.call();
            });
        }
    }

    @Override
    public void upgradeKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int habitatId, Action onSuccess) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            // researchKnowledge takes the knowledge before the habitat, unlike the other builders
            // used here.
            requestHandler.requestWithSuccess(NetworkApi.researchKnowledge(knowledge, activeHabitat, habitatId), response -> onSuccess.call());
        }
    }

    @Override
    public void resetKnowledge(RxNetHandlerFactory factory, OwnedHabitat activeHabitat, Knowledge knowledge, int worldId, Action onSuccess) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            // resetKnowledge sends the finish-research request for the habitat and knowledge.
            requestHandler.requestWithSuccess(NetworkApi.finishKnowledgeResearch(activeHabitat, knowledge, worldId), response -> onSuccess.call());
        }
    }
}
