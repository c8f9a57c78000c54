/*
 * Shows the members of one alliance as a medals header plus a player list, built from what the
 * presenter pushes into loadMembers. onLoadData hands the session and alliance id to the
 * presenter, which sorts and filters. The search and sort toolbar actions and the FAB send user
 * input back to it. The FAB exists only for members of this alliance who may send mass mail, and
 * pressing it opens the selectable member screen for the same alliance.
 */
package app.alliance2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import app.sections3.AllianceMedalsUpdateTimeSection;
import app.players.PlayerListSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;

public class AllianceMembersFragment
        extends AllianceMembersBaseFragment<AllianceMembersPresenterContract, AllianceMembersView>
        implements AllianceMembersView {

    /**
     * Stores the alliance id under the key the base class reads in onCreateView, so a fragment
     * built without this method ends up with no alliance id.
     */
    public static AllianceMembersFragment newInstance(int allianceId) {
        AllianceMembersFragment fragment = new AllianceMembersFragment();
        Bundle args = new Bundle(1);
        args.putInt("alliance_id", allianceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void loadMembers(Players filteredPlayers, Players.Sorting sorting,
                                      boolean isInAlliance) {
        // Without a connected session nothing is drawn and the sections already on screen stay as
        // they are.
        Session s = session != null ? session.session : null;
        if (s != null && s.isConnected()) {
            // Two sections replace the content: the medals update time header and the player list,
            // which gets the current player's id, this fragment and showPlayer for taps; the false
            // flag and the two nulls, which the selectable screen sets to true, a selection
            // callback and the selected ids, leave these rows without selection.
            contentHelper.setSections(AllianceMedalsUpdateTimeSection.Factory.create(
                            s.getStartDate(),
                            s.getServerTime(),
                            s.getExpiryDate(), sorting,
                                                                             isInAlliance),
                                    PlayerListSection.create(s.getPlayer()
                                                                           .getId(), isInAlliance,
                                                                        this, sorting,
                                                                        filteredPlayers,
                                                                        this::showPlayer, false,
                                                                        null, null));
            if (isOwnAlliance()) {
                // Tints the FAB added in onSetupRecyclerView, which exists only under this same
                // condition.
                contentHelper.setTinted(2, true);
            }
        }
    }

    /**
     * Search item clicks are not consumed, so the menu's default handling applies.
     */
    private static boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override protected boolean isOwnAlliance() {
        Session alliance = session != null ? session.session : null;
        // A missing session passes this test but then yields no current user, so the result is
        // false; a session that exists but is disconnected also gives false.
        if (alliance == null || alliance.isConnected()) {
            Player2 currentUser = alliance != null ? alliance.getPlayer() : null;
            // All three must hold: the user is in an alliance, it is the alliance shown here, and
            // the user can send mass mail.
            return currentUser != null && currentUser.isInAlliance() &&
                    currentUser.getAlliance().getId() == getAllianceId() &&
                    currentUser.canSendMassMail();
        }
        return false;
    }

    @Override protected MenuConfig[] createActions() {
        return new MenuConfig[] {
                new MenuConfig(MenuResources.menu_search, AllianceMembersFragment::onMenuItemClick,
                                           menu -> setupSearchView(menu)),
                new MenuConfig(MenuResources.menu_sort, this::handleMenuItem),
        };
    }

    @Override protected void onLoadData() {
        if (this.presenter != null && session != null) {
            // Starts the presenter, which loads the members from the session's database and pushes
            // the first sorted list back through loadMembers.
            this.presenter.initialize(session.session, getAllianceId());
        }
    }

    @Override protected AllianceMembersPresenterContract createPresenter() {
        return new AllianceMembersPresenter();
    }

    @Override protected AllianceMembersView createView() {
        return this;
    }

    /**
     * The ids are not used here; the selectable screen opens for the same alliance and keeps its
     * own selection.
     */
    @Override public void openSelectedMembers(int[] ids) {
        attachChild(AllianceMembersSelectableFragment.newInstance(getAllianceId()));
    }

    private void setupSearchView(Menu menu) {
        // Expects the search menu to provide the action_search item with a SearchView as action
        // view, since the cast needs one.
        SearchView view = (SearchView)menu.findItem(MenuIds.action_search).getActionView();
        view.setOnCloseListener(this::clearSearch);
        view.setOnQueryTextListener(new SearchListener(this));
    }

    private boolean clearSearch() {
        if (this.presenter != null) {
            // An empty filter makes the presenter show all members again; returning false lets the
            // SearchView close as usual.
            this.presenter.filterByName("");
        }
        return false;
    }

    private boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        // The toggle item flips whether all players are shown and re-sorts; the sort item opens
        // the sorting popup from the base class.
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
            // The presenter answers by calling openSelectedMembers on this view.
            this.presenter.openSelectedMembers();
        }
    }

    class SearchListener implements SearchView.OnQueryTextListener {
        private final AllianceMembersFragment fragment;

        SearchListener(AllianceMembersFragment fragment) {
            this.fragment = fragment;
        }

        @Override public boolean onQueryTextSubmit(String query) {
            if (fragment.presenter != null) {
                fragment.presenter.filterByName(query);
            }
            return true;
        }

        /**
         * Filtering runs on each text change as well as on submit, so the list follows the typed
         * text.
         */
        @Override public boolean onQueryTextChange(String newText) {
            if (fragment.presenter != null) {
                fragment.presenter.filterByName(newText);
            }
            return true;
        }
    }

    @Override public String getLogTag() {
        return "AllianceMembersFragment";
    }

    @Override protected int getTitleResId() {
        return StringIds.alliance_members_title;
    }
}
