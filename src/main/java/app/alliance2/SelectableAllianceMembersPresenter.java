/*
 * Extends the member list presenter with a set of selected player ids and leaves the current
 * player out of the list. initialize drops that player, then each select, deselect, filter or sort
 * change edits the state and redraws through updateMembers, which also works out whether all
 * members are selected. openSelectedMembers turns the set into an int array for the view.
 */
package app.alliance2;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.HashSet;
import java.util.Set;

import mvp.MvpView;

public class SelectableAllianceMembersPresenter extends AllianceMembersPresenter
        implements SelectableAllianceMembersPresenterContract {

    /**
     * Holds player ids rather than players, so a selection stays across filtering and re-sorting.
     */
    private final Set selectedIds = new HashSet();

    private Players excludeCurrentPlayer(Players unsorted) {
        // Copies only players other than the connected player; with no connected session the
        // result is empty.
        Players tmp = new Players(unsorted.size() - 1);
        if (this.alliance != null && this.alliance.isConnected()) {
            int id = alliance.getPlayer().getId();
            for (Player player : (Players<Player>) unsorted) {
                if (player.getId() != id) {
                    tmp.add(player);
                }
            }
        }
        return tmp;
    }

    @Override public void initialize(Session session, int allianceId) {
        super.initialize(session, allianceId);
        if (members != null) {
            // Both lists point to the reduced copy, so the current player can never be selected or
            // counted toward select-all.
            filteredMembers = members = excludeCurrentPlayer(members);
        }
        // Redraws after the exclusion, because any draw made inside super.initialize still used
        // the list that held the current player.
        updateMembers();
    }

    public void deselectMember(Player player) {
        selectedIds.remove(player.getId());
        updateMembers();
    }

    public void selectMember(Player player) {
        selectedIds.add(player.getId());
        updateMembers();
    }

    @Override public void selectAll() {
        // Rebuilds the set from the full member list, ignoring any name filter; nothing is redrawn
        // when members is null.
        selectedIds.clear();
        if (members != null) {
            for (Player player : members) {
                int id = player.getId();
                selectedIds.add(id);
            }
            updateMembers();
        }
    }

    @Override public void filterByName(String nameFilter) {
        // Unlike the parent, this runs even before members were found; an empty filter or a
        // missing list gives members itself.
        filteredMembers = nameFilter.isEmpty() || members == null ? members : members.filterByName(
                nameFilter);
        updateMembers();
    }

    @Override protected void updateMembers() {
        if (view != null) {
            filteredMembers = filteredMembers != null
                    ? filteredMembers.sorted(sorting)
                    : null;
            boolean allSelected;
            // Compares counts only: with 5 members and 5 selected ids the select-all row shows as
            // selected.
            if (members != null && members.size() == selectedIds.size()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
            // Nothing is pushed until a sorting is set and a list exists.
            if (filteredMembers != null && sorting != null) {
                ((SelectableAllianceMembersView)view).loadSelectableMembers(filteredMembers,
                                                                            selectedIds,
                                                                            sorting,
                                                                            isInAlliance,
                                                                            allSelected);
            }
        }
    }

    @Override public void openSelectedMembers() {
        if (view != null) {
            view.openSelectedMembers(ArrayUtils.toIntArray(selectedIds));
        }
    }

    @Override public void deselectAll() {
        selectedIds.clear();
        updateMembers();
    }

    /** Same as deselectAll: no member stays selected. */
    @Override public void clearSelection() {
        deselectAll();
    }

    @Override public void toggleSortOrder() {
        showAll.set(!showAll.get());
        Players.saveShowAll(showAll.get());
        if (sorting != null) {
            setSorting(sorting);
        }
    }

    @Override public void setSorting(Players.Sorting mode) {
        // The show-all flag is applied to the mode even without a view, but the mode is stored and
        // redrawn only while a view is attached; no habitat count loading happens here.
        mode.setShowAll(showAll.get());
        if (view != null) {
            this.sorting = mode;
            Players.setMemberSorting(sorting);
            updateMembers();
        }
    }

    @Override public void selectItem(Object item) {
        // Items from the list section are players; the cast fails for any other type.
        selectMember((Player)item);
    }

    @Override public void deselectItem(Object item) {
        deselectMember((Player)item);
    }

    @Override public void attachObserver(MvpView target) {
        setView((SelectableAllianceMembersView)target);
    }

    @Override public void onDestroyView() {
        this.view = null;
    }

    public void setView(SelectableAllianceMembersView view) {
        this.view = view;
    }
}
