/*
 * Lets the user tick alliance members, with a select-all row, and then write a message to the
 * ticked players. The presenter pushes the list, the selected ids and the select-all state into
 * loadSelectableMembers; row checkboxes and the select-all row call back into the presenter, which
 * redraws. The FAB asks the presenter for the selected ids, which come back through
 * openSelectedMembers and open the message composer in a modal activity. isOwnAlliance always
 * returns true here, so the FAB is always added.
 */
package app.alliance2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import app.forum.compose.CreateMessageFragment;
import app.players.PlayerListSection;
import app.section.SelectAllSection;
import app.support.DrawableIds;
import com.dorrefen.bk.model.LimitModel;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.ModalActivity;

import java.util.Set;

public class AllianceMembersSelectableFragment
        extends
        AllianceMembersBaseFragment<SelectableAllianceMembersPresenterContract, SelectableAllianceMembersView>
        implements SelectableAllianceMembersView {

    /**
     * Built like the plain list so the base class finds the alliance id under the same key.
     */
    public static AllianceMembersSelectableFragment newInstance(int allianceId) {
        AllianceMembersSelectableFragment fragment = new AllianceMembersSelectableFragment();
        Bundle args = new Bundle(2);
        args.putInt("alliance_id", allianceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty: this screen draws only through loadSelectableMembers, which the selectable
     * presenter calls instead.
     */
    @Override public void loadMembers(Players filteredPlayers, Players.Sorting sorting,
                                      boolean isInAlliance) {
    }

    @Override public void loadSelectableMembers(Players filteredPlayers, Set selectedIds,
                                                Players.Sorting sorting, boolean isInAlliance,
                                                boolean allSelected) {
        // Nothing is drawn while the session is not connected.
        if (FragmentUtils.isSessionConnected(session)) {
            // Current player's id for the list section, or -1 when there is no session.
            int id = session != null ? session.session.getPlayer().getId() : -1;
            // The select-all row shows the select or deselect label and reports toggles to
            // updateSelectAll; the list rows report per-player toggles to updateSelection and show
            // the ids in selectedIds as ticked.
            contentHelper.setSections(new SelectAllSection(new LimitModel(StringIds.selectAll, StringIds.deselectAll, DrawableIds.selectAllIcon), allSelected,
                                                            this::updateSelectAll),
                                    PlayerListSection.create(id,
                                                                                            isInAlliance,
                                                                                            this,
                                                                                            sorting,
                                                                                            filteredPlayers,
                                                                                            this::showPlayer,
                                                                                            true,
                                                                                            this::updateSelection,
                                                                                            selectedIds));
            // The FAB is tinted only while at least one member is selected.
            contentHelper.setTinted(2, !selectedIds.isEmpty());
        }
    }

    private void updateSelection(boolean selected, Player player) {
        if (presenter != null) {
            // Each toggle goes to the presenter, which changes its id set and redraws the list.
            if (selected) {
                presenter.selectItem(player);
            } else {
                presenter.deselectItem(player);
            }
        }
    }

    private void updateSelectAll(boolean selected) {
        if (presenter != null) {
            // Selecting all takes every member of the full list, including those hidden by the
            // current search; deselecting clears every id.
            if (selected) {
                presenter.selectAll();
            } else {
                presenter.deselectAll();
            }
        }
    }

    private static boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override protected boolean isOwnAlliance() {
        // Always true, so onSetupRecyclerView always adds the FAB on this screen.
        return true;
    }

    @Override protected MenuConfig[] createActions() {
        return new MenuConfig[] {
                new MenuConfig(MenuResources.menu_search, AllianceMembersSelectableFragment::onMenuItemClick,
                                           menu -> setupSearchView(menu)),
                new MenuConfig(MenuResources.menu_sort, this::handleMenuItem),
        };
    }

    @Override protected void onLoadData() {
        if (this.presenter != null && session != null) {
            // During initialize the presenter removes the current player from the list before
            // drawing.
            this.presenter.initialize(session.session, getAllianceId());
        }
    }

    @Override protected SelectableAllianceMembersPresenterContract createPresenter() {
        return new SelectableAllianceMembersPresenter();
    }

    @Override protected SelectableAllianceMembersView createView() {
        return this;
    }

    @Override public void openSelectedMembers(int[] ids) {
        // A null id array opens nothing; otherwise the ids become the arguments of the message
        // composer.
        if (ids != null) {
            startActivity(ModalActivity.IntentBuilder.from(this)
                                  .withArguments(CreateMessageFragment.createArgumentsForIds(ids))
                                  .build(CreateMessageFragment.class));
        }
    }

    private void setupSearchView(Menu menu) {
        // Expects the search menu to provide the action_search item with a SearchView as action
        // view, since the cast needs one.
        SearchView view = (SearchView)menu.findItem(MenuIds.action_search).getActionView();
        view.setOnCloseListener(this::clearSearch);
        view.setOnQueryTextListener(new SelectableSearchListener(this));
    }

    private boolean clearSearch() {
        if (this.presenter != null) {
            // Restores the full list when the search closes; the selection is kept.
            this.presenter.filterByName("");
        }
        return false;
    }

    private boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        // Same actions as the plain list: toggle flips show-all and re-sorts, sort opens the
        // popup.
        if (id == MenuIds.action_toggle && this.presenter != null) {
            this.presenter.toggleSortOrder();
            return true;
        } else if (id == MenuIds.action_sort) {
            showSortOptions();
            return true;
        }
        return false;
    }

    @Override public void openMembersList() {
        if (this.presenter != null) {
            // The presenter replies with its selected ids through openSelectedMembers.
            this.presenter.openSelectedMembers();
        }
    }

    class SelectableSearchListener implements SearchView.OnQueryTextListener {
        private final AllianceMembersSelectableFragment fragment;

        SelectableSearchListener(AllianceMembersSelectableFragment fragment) {
            this.fragment = fragment;
        }

        @Override public boolean onQueryTextSubmit(String query) {
            if (fragment.presenter != null) {
                fragment.presenter.filterByName(query);
            }
            return true;
        }

        /**
         * Filtering only changes which rows are shown; the selected ids are kept in the presenter.
         */
        @Override public boolean onQueryTextChange(String newText) {
            if (fragment.presenter != null) {
                fragment.presenter.filterByName(newText);
            }
            return true;
        }
    }

    @Override public String getLogTag() {
        return "AllianceMembersSelectableFragment";
    }

    @Override protected int getTitleResId() {
        return StringIds.alliance_members_select_title;
    }
}
