/*
 * Keeps the screen's query state (session, category, subject, tab, rank type, search term) in
 * fields, so each later call only changes one of them and runs requestPage again. loadRanking
 * picks the tab's rank type and asks for the page around the subject. requestPage sends nothing
 * until the network context, session, category and rank type are all set, then goes to a
 * tournament loader or to a rank query. onRanks either builds a fresh RankTabDelegate or adds the
 * rows to the current one, and hands it to the view when one is attached.
 */
package app.ranking;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;
import com.dorrefen.bk.model.server.BkServerAllianceTournament;
import com.dorrefen.bk.model.server.BkServerPlayerTournament;
import com.dorrefen.bk.model.server.RankElement;
import com.dorrefen.bk.model.server.RankElementArrayResponse;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.Map;

import app.callback2.ActionCallback;
import app.net.parse.RxNetHandlerFactory;
import mvp.MvpView;
import requests.RankQueryRequest;

/**
 * Loads the ranking of one category a page (50 rows, the batch of the tab's buffer) at a time and
 * hands the tab to the view. The first page is centred on the subject (player or alliance); a
 * search term filters by name. Tournament categories read the tournament's ranks, the others run
 * the rank query of the tab's rank type. The fragment hands in the network context (onResult).
 */
public class RankingListPresenterImpl implements RankingListPresenter, ActionCallback {

    /**
     * Rows asked for per request: the limit of each rank query, and also passed to both tournament
     * loaders.
     */
    private static final int PAGE_SIZE = 50;

    private final TournamentRankGateway loader = new TournamentRankLoader();
    private RankingListView view;
    private RxNetHandlerFactory networkContext;
    private Session session;
    private RankCategory rankCategory;
    private RankTabDelegate delegate;
    private int subjectId;
    private int selectedTabIndex;
    private String rankType;
    private String searchTerm = "";
    /**
     * Stays true until a result first reaches an attached view; results that arrive while no view
     * is attached leave it set.
     */
    private boolean initialize = true;

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        // Until this arrives, requestPage returns early, so a loadRanking called before it shows
        // no rows.
        networkContext = factory;
    }

    @Override
    public void attachObserver(MvpView view) {
        this.view = (RankingListView) view;
    }

    @Override
    public void onDestroyView() {
        view = null;
    }

    @Override
    public void loadRanking(Session session, RankCategory rankCategory, int subjectId, int selectedTabIndex) {
        this.session = session;
        this.rankCategory = rankCategory;
        this.subjectId = subjectId;
        this.selectedTabIndex = selectedTabIndex;
        String[] rankTypes = rankCategory.rankTypes;
        // A category without rankTypes, or an index outside them, falls back to the default; for
        // example tab 3 of a category with two types uses defaultRankType.
        rankType = rankTypes != null && selectedTabIndex >= 0 && selectedTabIndex < rankTypes.length
                ? rankTypes[selectedTabIndex] : rankCategory.defaultRankType;
        requestPage(-1);
    }

    @Override
    public void onRankElementClicked(RankElement element, Integer type) {
        // Rows with a negative id open no details.
        if (view == null || element == null || element.id < 0) {
            return;
        }
        // Alliance tournaments and alliance categories open alliance details; any other row opens
        // player details.
        if (isAllianceRanking()) {
            view.showAllianceDetails(element.id);
        } else {
            view.showPlayerDetails(element.id);
        }
    }

    @Override
    public void onRankingActionSelected() {
        // Offset -1 never appends, so the page around the subject replaces the filtered list even
        // though delegate is kept.
        searchTerm = "";
        requestPage(-1);
    }

    @Override
    public void search(String term) {
        searchTerm = term != null ? term : "";
        delegate = null; // the search's ranks replace the shown ones instead of being added to them
        // An empty term goes back to the page around the subject; a term starts at offset 0, and
        // because delegate was just cleared, that page builds a new list.
        requestPage(searchTerm.isEmpty() ? -1 : 0);
    }

    /** The rank type picked in the section's menu; null keeps the current one. */
    @Override
    public void onTextSelected(String text) {
        if (text == null || rankCategory == null) {
            return;
        }
        // The type is kept even when it is not in rankTypes; the tab index then stays as it was.
        rankType = text;
        String[] rankTypes = rankCategory.rankTypes;
        // With duplicate entries the last match sets the index.
        for (int i = 0; rankTypes != null && i < rankTypes.length; i++) {
            if (text.equals(rankTypes[i])) {
                selectedTabIndex = i;
            }
        }
        requestPage(-1);
    }

    /** The first or last row asks for the page that starts at this offset. */
    @Override
    public void onIndexSelected(Integer index) {
        // A null index reads as 0 and a negative one is clamped to 0, so this always asks by
        // offset and appends to a list already shown.
        requestPage(index == null ? 0 : Math.max(0, index));
    }

    private boolean isTournament() {
        return "tournament".equals(rankCategory.subjectType) || "player_tournament".equals(rankCategory.subjectType);
    }

    private boolean isAllianceRanking() {
        return "tournament".equals(rankCategory.subjectType)
                || rankCategory.getSubjectType() == RankCategory.SupportedSubjectType.ALLIANCE;
    }

    /** offset -1: the page around the subject's own rank. */
    private void requestPage(final int offset) {
        if (networkContext == null || session == null || rankCategory == null || rankType == null) {
            return;
        }
        // Only offset pages add to a shown list; offset -1, or no delegate yet, starts a new one.
        final boolean append = offset >= 0 && delegate != null;
        // Checked before isTournament, which also matches player tournaments.
        if ("player_tournament".equals(rankCategory.subjectType)) {
            loader.loadPlayerTournament(networkContext, Math.max(0, offset), PAGE_SIZE, searchTerm,
                    response -> onRanks(tournamentRanks(((BkServerPlayerTournament) response).data == null ? null
                            : ((BkServerPlayerTournament) response).data.playerTournamentRank), append));
        } else if (isTournament()) {
            loader.loadAllianceTournament(networkContext, Math.max(0, offset), PAGE_SIZE, searchTerm,
                    response -> onRanks(tournamentRanks(
                            ((BkServerAllianceTournament) response).getData().allianceTournamentRank), append));
        } else {
            // Anonymous subclass so the query name is the rank type current at this call.
            RankQueryRequest request = new RankQueryRequest() {
                @Override
                public String getQueryName() {
                    return rankType;
                }
            };
            // The subject type's own query parameters are copied in first, when it has any.
            Map<String, String> query = rankCategory.getSubjectType().buildQuery();
            if (query != null) {
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    request.put(entry.getKey(), entry.getValue());
                }
            }
            // The subject's id centres the page on its rank; otherwise the offset picks the page.
            if (offset < 0) {
                request.put("id", subjectId);
            } else {
                request.put("offset", offset);
            }
            request.put("limit", PAGE_SIZE);
            // An empty term sends no name filter.
            if (!searchTerm.isEmpty()) {
                request.put("name", searchTerm);
            }
            loader.loadRankElements(networkContext, request,
                    response -> onRanks((RankElementArrayResponse) response, append));
        }
    }

    private RankElementArrayResponse tournamentRanks(RankElement[] ranks) {
        RankElementArrayResponse response = new RankElementArrayResponse();
        if (ranks != null) {
            for (RankElement element : ranks) {
                // Tags each tournament row with the category's subject type, changing the
                // response's elements in place.
                element.type = rankCategory.subjectType;
            }
        }
        // A missing array becomes an empty one, so the delegate always gets a ranks array.
        response.ranks = ranks != null ? ranks : new RankElement[0];
        return response;
    }

    private void onRanks(RankElementArrayResponse response, boolean append) {
        if (response == null || session == null || rankCategory == null) {
            return;
        }
        Database database = session.getDatabase();
        // Built from the current rankType and subject, so a changed tab, category or search starts
        // from a clean list.
        if (!append) {
            delegate = new RankTabDelegate(session.getTextProvider(), rankType, subjectId, subjectId,
                    rankCategory.getSubjectType());
            delegate.setFormatKey(rankCategory.rank != null ? rankCategory.rank.descriptionLocKey : null);
            delegate.setRanks(database, response, database != null ? database.getRankingList(rankCategory) : null);
        } else if (delegate != null) {
            delegate.updateRanks(database, response, database != null ? database.getRankingList(rankCategory) : null);
        } else {
            // An append with no delegate is dropped and the view is not told.
            return;
        }
        if (view != null) {
            // Each call passes the time of this result as the refresh time.
            view.showRankingDialog(delegate, selectedTabIndex, searchTerm, BkDeviceDate.now(), initialize);
            initialize = false;
        }
    }
}
