package app.ranking;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import requests.RankQueryRequest;

/**
 * Loads the ranks of a tournament (one page, optionally filtered by a search term) and the rank
 * elements of a ranking query.
 */
interface TournamentRankGateway {

    void loadAllianceTournament(RxNetHandlerFactory ctx, int tournamentId, int page, String searchTerm, ResultCallback callback2);

    void loadPlayerTournament(RxNetHandlerFactory ctx, int tournamentId, int page, String searchTerm, ResultCallback callback2);

    void loadRankElements(RxNetHandlerFactory ctx, RankQueryRequest request, ResultCallback callback2);
}
