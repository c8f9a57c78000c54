/*
 * Holds the member list of one alliance and pushes a sorted, name-filtered copy to the view.
 * initialize must come first: it takes the current player and the alliance members from the
 * session's database and applies the stored sorting. filterByName, setSorting and toggleSortOrder
 * then rebuild the list through updateMembers. When sorting by habitat count while the counts look
 * unloaded, it asks the network loader first and updates once that returns, which needs a factory
 * from onResult.
 */
package app.alliance2;

import app.alliance.detail.AllianceNetworkRequests;
import app.alliance.detail.CyvoTix;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;

import java.util.concurrent.atomic.AtomicBoolean;

import mvp.MvpView;

public class AllianceMembersPresenter implements AllianceMembersPresenterContract {

    private final CyvoTix loader = new AllianceNetworkRequests();
    protected AllianceMembersView view;
    protected Session alliance;
    int allianceId;
    /**
     * members is the full list and filteredMembers the subset matching the name filter; both stay
     * null while the alliance is not in the database.
     */
    Players<Player> members;
    Players<Player> filteredMembers;
    Players.Sorting sorting;
    boolean isInAlliance;
    /**
     * Whether all players are shown, restored from and saved to Players storage and applied to
     * each sorting mode before use.
     */
    AtomicBoolean showAll = new AtomicBoolean(false);
    private RxNetHandlerFactory factory;
    private Player2 currentPlayer;

    @Override public void initialize(Session session, int allianceId) {
        this.currentPlayer = session.getPlayer();
        this.alliance = session;
        this.allianceId = allianceId;
        // True only when the current player belongs to this very alliance, not merely to any
        // alliance.
        this.isInAlliance = this.currentPlayer.isInAlliance() && this.currentPlayer.getAlliance().getId() == allianceId;
        this.showAll.set(Players.loadShowAll());
        Alliance a = alliance.getDatabase().getAlliance(this.allianceId);
        if (a != null) {
            filteredMembers = members = a.getPlayers();
        }
        setSorting(Players.getMemberSorting(isInAlliance));
    }

    @Override public void filterByName(String nameFilter) {
        if (filteredMembers != null) {
            // An empty filter restores the full list; nothing happens until members were found,
            // because filteredMembers is null before that.
            filteredMembers = nameFilter.isEmpty() || members == null ? members : members.filterByName(nameFilter);
            updateMembers();
        }
    }

    protected void updateMembers() {
        if (view != null && sorting != null) {
            // Retries the database lookup when initialize found no alliance.
            if (filteredMembers == null && alliance != null) {
                Alliance a = alliance.getDatabase().getAlliance(this.allianceId);
                if (a != null) {
                    filteredMembers = members = a.getPlayers().sorted(sorting);
                }
            }
            filteredMembers = filteredMembers != null
                    ? filteredMembers.sorted(sorting)
                    : null;
            if (filteredMembers != null) {
                view.loadMembers(filteredMembers, sorting, isInAlliance);
            }
        }
    }

    @Override public void openSelectedMembers() {
        if (view != null) {
            view.openSelectedMembers(null);
        }
    }

    @Override public void toggleSortOrder() {
        showAll.set(!showAll.get());
        Players.saveShowAll(showAll.get());
        if (sorting != null) {
            setSorting(sorting);
        }
    }

    @Override public void setSorting(Players.Sorting mode) {
        mode.setShowAll(showAll.get());
        this.sorting = mode;
        Players.setMemberSorting(sorting);
        // Picks a player other than the current one to check whether habitat counts are present; a
        // count of -1 counts as missing.
        Player player = filteredMembers != null && currentPlayer != null
                ? filteredMembers.find(this::isNotCurrentPlayer)
                : null;
        // habitat counts are loaded first when they are still missing
        if (this.factory != null && this.sorting == Players.Sorting.HABITATS_COUNT &&
                (player == null || player.getWeightedHabitatCount() == -1)) {
            // updateMembers is passed as the callback, so the list is drawn after the alliance
            // information request.
            loader.loadAllianceInformation(factory, allianceId, this::updateMembers);
        } else if (this.view != null) {
            updateMembers();
        }
    }

    private boolean isNotCurrentPlayer(Player player) {
        // Needs currentPlayer to be set, which setSorting checks before calling find.
        return player.getId() != currentPlayer.getId();
    }

    @Override public void onResult(RxNetHandlerFactory factory) {
        this.factory = factory;
    }

    @Override public void attachObserver(MvpView target) {
        setView((AllianceMembersView)target);
    }

    @Override public void onDestroyView() {
        this.view = null;
    }

    public void setView(AllianceMembersView view) {
        this.view = view;
    }
}
