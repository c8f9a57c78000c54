/*
 * Sends three kinds of ranking request, for alliance tournament pages, player tournament pages and
 * generic rank queries. Each one uses the request handler from the network context, parses the
 * reply into its own response class and reports it to the caller's callback. When the context has
 * no handler, the request is dropped and the callback is never called.
 */
package app.ranking;

import com.dorrefen.bk.model.server.BkServerAllianceTournament;
import com.dorrefen.bk.model.server.BkServerPlayerTournament;
import com.dorrefen.bk.model.server.RankElementArrayResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import requests.RankQueryRequest;

class TournamentRankLoader implements TournamentRankGateway {

  @Override
  public void loadAllianceTournament(
      RxNetHandlerFactory ctx,
      int tournamentId,
      int page,
      String searchTerm,
      ResultCallback callback2) {
    ServerRequestHandler callback = ctx.getRequestHandler();
    if (callback != null) {
      // The page number and the search term pass unchanged into the tournament info request.
      callback.requestWithClass(BkServerAllianceTournament.class,
          NetworkApi.tournamentInfo(tournamentId, page, searchTerm),
          callback2,
          null);
    }
  }

  @Override
  public void loadPlayerTournament(
      RxNetHandlerFactory ctx,
      int tournamentId,
      int page,
      String searchTerm,
      ResultCallback callback2) {
    ServerRequestHandler callback = ctx.getRequestHandler();
    if (callback != null) {
      callback.requestWithClass(BkServerPlayerTournament.class,
          NetworkApi.tournamentInfoPlayer(tournamentId, page, searchTerm),
          callback2,
          null);
    }
  }

  @Override
  public void loadRankElements(
      RxNetHandlerFactory ctx,
      RankQueryRequest request,
      ResultCallback callback2) {
    ServerRequestHandler callback = ctx.getRequestHandler();
    if (callback != null) {
      // What is ranked, and how, is defined entirely by the query request object.
      callback.requestWithClass(RankElementArrayResponse.class,
          NetworkApi.queryRequest(request),
          callback2,
          null);
    }
  }
}
