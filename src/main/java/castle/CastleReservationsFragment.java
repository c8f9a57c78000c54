/*
 * Lists reservation entries, grouped according to filterType. The presenter delivers a list of
 * groups, and createSelectionActionsAt turns each group into a CastleReservationSection; in the
 * pending view it adds a footer with counts. The toolbar menu switches the filter through
 * menuIdToFilter, starts selection, refreshes while keeping the scroll position and opens a
 * new-reservation screen. Search text and filter changes go to the presenter, and a fragment
 * result from the settings screen triggers a snackbar. Tapping an entry opens
 * CastleReservationDetailsFragment with that entry's reservation id.
 */
package castle;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback2.ResultCallback;
import app.section.Section;
import app.sections3.CastleReservationFooterSection;
import app.sections3.CastleReservationSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseListFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.errors.DateFormatter;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.ReservationEntry;

import ui.callbacks.ItemListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CastleReservationsFragment extends BaseListFragment<List<List<ReservationEntry>>, ReservationEntry, HabitatListView, ItemListView> {
    /**
     * Maps filter type 0, 1 or 2 to its menu item id. It is filled in onViewCreated; lookups made
     * before that find nothing, so no filter item is checked or handled.
     */
    private final SparseIntArray menuIdToFilter = new SparseIntArray();
    // 0: grouped by date, 1: grouped by building, 2: pending entries
    private int filterType = 2;

    /**
     * The three selection handlers are identical and pass the entry to presenter.onItemAction;
     * each grouping mode wires its own.
     */
    private void onHabitatSelected(ReservationEntry habitat) {
        final HabitatListView pp = this.presenter;
        if (pp != null) {
            pp.onItemAction(habitat);
        }
    }

    private void onHabitatSelectedFromGroup(ReservationEntry habitat) {
        final HabitatListView pp = this.presenter;
        if (pp != null) {
            pp.onItemAction(habitat);
        }
    }

    private void onHabitatSelectedFromList(ReservationEntry habitat) {
        final HabitatListView pp = this.presenter;
        if (pp != null) {
            pp.onItemAction(habitat);
        }
    }

    /**
     * Never consumes a click on the search menu; that menu only exists to install the SearchView.
     */
    private static boolean onFilterItemClick(MenuItem item) {
        return false;
    }

    private boolean onMenuItemClicked(final MenuItem item) {
        final int id = item.getItemId();
        if (id == MenuIds.newReservation) {
            this.openNewReservation();
            return true;
        }
        if (id == MenuIds.selectItems) {
            contentHelper.startSelection();
            return true;
        }
        if (id == MenuIds.refresh && this.presenter != null) {
            // Remembers the first visible row before reloading and scrolls back to it. Without a
            // recycler or layout manager it scrolls to the top.
            int scrollPosition = 0;
            final RecyclerView listView = contentHelper.getRecyclerView();
            final LinearLayoutManager layoutManager = listView != null ? (LinearLayoutManager) listView.getLayoutManager() : null;
            if (layoutManager != null) {
                scrollPosition = layoutManager.findFirstVisibleItemPosition();
            }
            this.presenter.reload();
            contentHelper.scrollToPosition(scrollPosition);
            return true;
        }
        // Reverse lookup: finds the tapped id among the values, then uses keyAt to get the filter
        // type. For example, tapping the filterByGroup item gives index 1, key 1, and
        // setFilterType(1).
        int currentIndex = menuIdToFilter.indexOfValue(id);
        if (presenter != null && currentIndex > -1) {
            item.setChecked(true);
            presenter.setFilterType(menuIdToFilter.keyAt(currentIndex));
            return true;
        }
        return false;
    }

    private void updateMenuItems(Menu menu) {
        // New reservation and manage appear only when editing is allowed and no selection is
        // running; selection is offered in every mode except pending (2).
        boolean canEditSetting = this.isUpdateAllowed() && !this.isSelectionActive();
        MenuItem menuItem = menu.findItem(MenuIds.newReservation);
        if (menuItem != null) {
            menuItem.setVisible(canEditSetting);
        }
        menuItem = menu.findItem(MenuIds.selectItems);
        if (menuItem != null) {
            menuItem.setVisible(filterType != 2);
        }
        menuItem = menu.findItem(MenuIds.manage);
        if (menuItem != null) {
            menuItem.setVisible(canEditSetting);
        }

        // Checks the menu item of the current filter so the menu matches filterType after each
        // rebuild.
        int currentIndex = menuIdToFilter.indexOfKey(filterType);
        if (currentIndex > -1) {
            menuItem = menu.findItem(menuIdToFilter.valueAt(currentIndex));
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        }
    }

    private boolean onSearchClosed() {
        if (this.presenter != null) {
            this.presenter.setSearchText("");
        }
        // Returning false lets SearchView do its default close handling after the search text is
        // reset.
        return false;
    }

    private void setupSearchView(final Menu menu) {
        // Expects the search menu item to carry a SearchView as its action view.
        final SearchView searchView = (SearchView) menu.findItem(MenuIds.search).getActionView();
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    private void onSettingChanged(String resultKey, Bundle bundle) {
        if (bundle.getBoolean("SETTING_CHANGED_KEY")) {
            showSnackbarText(getString(StringIds.settingChangedMessage));
        }
    }

    @Override
    protected Section[] createSelectionActionsAt(List itemList, Set position, ResultCallback cb, int type) {
        final List<List<ReservationEntry>> items = (List<List<ReservationEntry>>) itemList;
        // A change of grouping rebuilds the menu so updateMenuItems sees the new filterType stored
        // just below.
        if (filterType != type) {
            showEmptyState();
        }
        this.filterType = type;
        final List<Section> sections = new ArrayList<>();
        final ResourceManager li = ResourceManager.getInstance();
        if (FragmentUtils.isSessionConnected(session)) {
            final Player2 me = session.session.getPlayer();
            // sum counts the non-null entries of the first group whose isPending() is false.
            int sum = 0;
            switch (type) {
                case 2: {
                    if (items.size() > 0) {
                        for (ReservationEntry reservationEntry : items.get(0)) {
                            if (reservationEntry != null && !reservationEntry.isPending()) {
                                sum += 1;
                            }
                        }
                        // The pending section is added only when the first group has entries; with
                        // an empty outer list, only the footer is added, with sum 0.
                        if (items.get(0).size() > 0) {
                            String title = li.getStringFromContext(getContext(), StringIds.pendingSectionTitle);
                            final CastleReservationSection section = CastleReservationSection.create(me, items.get(0), position,  title, obj -> openReservation((ReservationEntry) obj), obj -> onHabitatSelectedFromList((ReservationEntry) obj), cb, type);
                            sections.add(section);
                        }
                    }
                    int mySum = me.getAlliance2().getHabitatReservationCount();
                    // Formats the counted sum and the alliance's reservation count; for example, 3
                    // such entries and a count of 10 give the format arguments (3, 10).
                    String footerString = li.getFormattedStringFromContext(getContext(), StringIds.reservationCountFormat, sum, mySum);
                    sections.add(new CastleReservationFooterSection(footerString));
                    break;
                }
                case 1: {
                    for (List<ReservationEntry> subList : items) {
                        // Each group is titled from its first entry's building, so every group
                        // must be non-empty or get(0) throws.
                        String title = subList.get(0).getPlayerBuilding().getDisplayName(getContext());
                        final CastleReservationSection section = CastleReservationSection.create(me, subList, position,  title, obj -> openReservation((ReservationEntry) obj), obj -> onHabitatSelectedFromGroup((ReservationEntry) obj), cb, type);
                        sections.add(section);
                    }
                    break;
                }
                case 0: {
                    for (List<ReservationEntry> subList : items) {
                        // Date groups take their title from the first entry's reservation date.
                        String title = DateFormatter.format(session, subList.get(0).getReservationDate());
                        final CastleReservationSection section = CastleReservationSection.create(me, subList, position,  title, habitat -> openReservation((ReservationEntry) habitat), habitat -> onHabitatSelected((ReservationEntry) habitat), cb, type);
                        sections.add(section);
                    }
                    break;
                }
                default: throw new IllegalArgumentException("Filter type " + type + " is not supported");
            }
            // A single section here can only be the count footer, meaning there was no pending
            // section, so a hint is added under it.
            if (2 == type && sections.size() == 1) {
                sections.add(new CastleReservationFooterSection(li.getStringFromContext(getContext(), StringIds.noPendingReservationsHint)));
            }
        }
        // With a disconnected session the result is empty, although filterType has already been
        // updated.
        return sections.toArray(new Section[0]);
    }

    /** Rebuilds the toolbar's menu, whose items follow the filter and the selection (updateMenuItems). */
    @Override
    public void showEmptyState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuIdToFilter.put(0, MenuIds.filterByDate);
        menuIdToFilter.put(1, MenuIds.filterByGroup);
        menuIdToFilter.put(2, MenuIds.filterPending);
        registerSettingListener();
    }

    @Override
    public MenuConfig[] createActions() {
        MenuConfig baseMenu = super.createMenuAction();
        // Three menus are built: search, whose clicks are never consumed and whose setup installs
        // the SearchView; the reservations menu routed to onMenuItemClicked and updateMenuItems;
        // and the base menu from the superclass.
        final MenuConfig menuAction = new MenuConfig(MenuResources.reservationsMenu, input -> CastleReservationsFragment.this.onMenuItemClicked(input), input -> updateMenuItems(input));

        return new MenuConfig[]{
                new MenuConfig(MenuResources.searchMenu, input -> onFilterItemClick(input), input -> setupSearchView(input)),
                menuAction,
                baseMenu

        };
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && this.presenter != null) {
            // The presenter only receives the session while it is connected; otherwise nothing is
            // loaded.
            this.presenter.setSession(session.session);
        }
    }

    private void openReservation(ReservationEntry entry) {
        // Passes the reservation id, which the details screen looks up in the session database.
        this.attachChild(CastleReservationDetailsFragment.newInstance11(entry.getReservationId()));
    }

    private void openNewReservation() {
        this.attachChild(new ReservationSettingsFragment());
    }

    @Override
    protected int getMenuTitleId() {
        return MenuResources.reservationsListMenu;
    }

    @Override
    protected int getMenuItemId() {
        return MenuIds.reservations;
    }

    @Override
    protected boolean isUpdateAllowed() {
        // Editing requires a connected session and a player who can manage diplomacy.
        return FragmentUtils.isSessionConnected(session) && session.session.getPlayer().canManageDiplomacy();
    }

    @Override
    public String getLogTag() {
        return "CastleReservationsFragment";
    }

    @Override
    public int getTabType() {
        return 3;
    }

    @Override
    protected HabitatListView createPresenter() {
        return new HabitatListPresenter();
    }

    @Override
    protected ItemListView createView() {
        return this;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.reservationsTitle;
    }

    public void registerSettingListener() {
        // Listens on the parent fragment manager under "904", tied to this fragment's lifecycle;
        // onSettingChanged reads the SETTING_CHANGED_KEY flag from the result.
        this.getParentFragmentManager().setFragmentResultListener("904", this, (resultKey, bundle) -> onSettingChanged(resultKey, bundle));
    }
}
