/*
 * View side of the selectable screen: besides the plain list it receives the selected ids and
 * whether all members are selected.
 */
package app.alliance2;

import com.dorrefen.bk.model.Players;

import java.util.Set;

public interface SelectableAllianceMembersView extends AllianceMembersView {

    void loadSelectableMembers(Players filteredPlayers, Set selectedIds, Players.Sorting sorting,
                               boolean isInAlliance, boolean allSelected);
}
