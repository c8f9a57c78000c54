/*
 * Holds the state of the highlighted-habitats screen and turns it into grouped, sorted lists for
 * HabitatListView. setupData stores the session, worlds and default values, reads the selected
 * habitat ids and the sort preference, then starts a bookmark load. The load needs the net context
 * set by onResult, and its result rebuilds the shared HighlightedHabitatIndex singleton.
 * refreshHabitatList reads that index and picks one of four view methods by groupType. saveState
 * and clearSelectedHabitats write preferences, and the fragment calls them on pause and on view
 * destruction.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.util.SparseArray;

import mvp.MvpView;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerCastlesBookmarks;
import com.dorrefen.bk.model.server.DefaultValues;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import app.net.parse.RxNetHandlerFactory;
import habitat.state.HighlightedHabitats;

class HighlightedHabitatsPresenter implements HighlightedHabitatsPresenterContract {

    /**
     * The current worlds.
     */
    private Worlds worlds;

    /**
     * This context is used for loading information on highlighted habitats.
     */
    private RxNetHandlerFactory bookmarkContext;

    /**
     * The selected bookmarks.
     */
    private Set<Integer> selectedBookmarks = new HashSet<>();

    /**
     * Loads the bookmarks from the server.
     */
    private final BookmarkLoader bookmarkLoader = new BookmarkNetworkLoader();

    /**
     * Our currently attached View
     */
    private HabitatListView view;

    /**
     * The current game session
     */
    private Session session;

    /**
     * The current group type setting
     */
    private int groupType = 0;

    /**
     * The current sorting setting
     */
    private boolean sortingAscending = true;

    /**
     * The current default values
     */
    private DefaultValues defaultValues = null;

    /**
     * Load the stored sorting order.
     */
    private void loadSortingPreference() {
        sortingAscending = ResourceManager.getInstance().getDefaultPreferences().getBoolean("PREF_KEY_SORTING_ASCENDING", true);
    }

    /**
     * Loads the bookmarks from the server and displays them.
     */
    private void loadBookmarks() {
        // A call before onResult has set the net context skips the load, leaving only what the
        // index already holds.
        if (bookmarkContext != null) {
           bookmarkLoader.loadBookmarks(bookmarkContext, selectedBookmarks, value -> {
                saveBookmarks((BkServerCastlesBookmarks) value);
            });
        }
    }

    /**
     * Save the loaded bookmarks to the habitat index and update our display.
     *
     * @param castlesBookmarks the new bookmarks to save.
     */
    private void saveBookmarks(BkServerCastlesBookmarks castlesBookmarks) {
        if (session != null && session.isConnected()) {
            // Bookmarks that arrive after the session disconnects are dropped. Otherwise they are
            // rebuilt against the selected ids, replace the shared index and are displayed.
            castlesBookmarks.rebuildBookmarks(session, selectedBookmarks);
            HighlightedHabitatIndex.createInstance(session.getPlayer(), castlesBookmarks.getBookmarks());
            refreshHabitatList();
        }
    }

    @Override
    public void rebuildHabitatList() {
        HighlightedHabitatIndex habitatIndex = HighlightedHabitatIndex.getInstance();
        SparseArray<HighlightedHabitat> habitats;
        if (habitatIndex != null) {
            habitats = habitatIndex.getHabitats();
        } else {
            // no index, so start with an empty list
            habitats = new SparseArray<>(0);
        }

        Comparator<HighlightedHabitat> comparator;
        if (groupType == 1) {
            comparator = new HighlightedHabitatComparators.ByPlayerComparator();
        } else if (groupType == 2) {
            comparator = new HighlightedHabitatComparators.ByAllianceComparator();
        } else if (groupType == 3) {
            comparator = new HighlightedHabitatComparators.ByTypeComparator();
        } else {
            if (session != null) {
                // Group type 0 needs the session player; without a session the comparator is null
                // and the TreeSet uses the natural ordering of HighlightedHabitat.
                comparator = new HighlightedHabitatComparators.ByAllianceRankComparator(
                        session.getPlayer());
            } else {
                comparator = null;
            }
        }

        // A TreeSet keeps only one of any habitats its comparator ranks as equal.
        Set<HighlightedHabitat> sortedHabitats = new TreeSet<>(comparator);
        for (int i = 0; i < habitats.size(); i++) {
            sortedHabitats.add(habitats.valueAt(i));
        }

        String errorMessage = null;
        if (worlds != null) {
            // Builds text only when worlds is known, and the view shows it only when both view and
            // text exist.
            errorMessage = HighlightedHabitatComparators.buildClipboardText(worlds, sortedHabitats);
        }

        if (view != null && errorMessage != null) {
            view.showMessage(errorMessage);
        }
    }

    @Override
    public void toggleSortingOrder() {
        sortingAscending = !sortingAscending;
        // The new order stays in memory until saveState writes it.
        refreshHabitatList();
    }

    @Override
    public int getGroupType() {
        // Reads the stored value on every call and overwrites the field, so a group type set
        // through setGroupType but not yet written by saveState is replaced by the stored one.
        groupType = ResourceManager.getInstance().getDefaultPreferences().getInt("PREF_KEY_GROUP_TYPE", 0);
        groupType = normalizeGroupType(groupType);
        return groupType;
    }

    @Override
    public void setupData(Session session, Worlds worlds, DefaultValues defaultValues) {
        this.worlds = worlds;
        this.session = session;
        this.defaultValues = defaultValues;
        // Replaces the selected ids with those read for this session before the load below
        // requests them.
        selectedBookmarks = new HighlightedHabitats(session).getHighlightedHabitatIds();
        loadSortingPreference();
        loadBookmarks();
        // Shows whatever index already exists right away; saveBookmarks refreshes again once the
        // server answers.
        refreshHabitatList();
    }

    @Override
    public void refreshHabitatList() {
        HighlightedHabitatIndex habitatIndex = HighlightedHabitatIndex.getInstance();
        // With the extended-link preference on (the default) the larger maximum applies. For
        // example, with a maximum of 100, 100 habitats give hasLimit true and 101 give false.
        boolean extendedLink = ResourceManager.getInstance().getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true);
        // Draws nothing until a view is attached, an index exists and setupData has supplied
        // default values.
        if (view != null && habitatIndex != null && defaultValues != null) {
            final boolean hasLimit;
            int max = extendedLink ? defaultValues.habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink : defaultValues.habitatSelectionMaxCountForHabitatBookmark;
            if (habitatIndex.getHabitats().size() <= max) {
                hasLimit = true;
            } else {
                hasLimit = false;
            }
            switch (groupType) {
                case 1:
                    view.showPlayerHabitatList(habitatIndex.playerHabitatsSorted(sortingAscending), hasLimit);
                    break;
                case 3:
                    view.showWorldHabitatList(habitatIndex.typeHabitatsSorted(sortingAscending), hasLimit);
                    break;
                case 0:
                    view.showGroupedHabitatList(habitatIndex.relationHabitatsSorted(sortingAscending), hasLimit);
                    break;
                // Group type 2 and any unrecognised value show the alliance grouping.
                case 2:
                default:
                    view.showAllianceHabitatList(habitatIndex.allianceHabitatsSorted(sortingAscending), hasLimit);
                    break;
            }
        }
    }

    @Override
    public void clearSelectedHabitats() {
        PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
        // Writes null under the selected-habitats key, so no stored selection remains for the next
        // screen.
        editor.putString("PREF_KEY_SELECTED_HABITATS", null);
        editor.apply();
    }

    @Override
    public void saveState() {
        PreferenceStore.PreferencesEditor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
        editor.putInt("PREF_KEY_GROUP_TYPE", groupType).putBoolean("PREF_KEY_SORTING_ASCENDING", sortingAscending);
        editor.apply();
    }

    @Override
    public void setGroupType(int groupType) {
        this.groupType = groupType;
        refreshHabitatList();
    }

    private int normalizeGroupType(int groupType) {
        return groupType;
    }

    @Override
    public void onResult(RxNetHandlerFactory net) {
        // Stores the context needed by loadBookmarks; it must arrive before setupData for the
        // first load to run.
        this.bookmarkContext = net;
    }

    @Override
    public void attachObserver(MvpView view) {
        // Throws ClassCastException for any MvpView that is not a HabitatListView.
        attachView((HabitatListView) view);
    }

    public void attachView(HabitatListView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        // With the view cleared, refreshHabitatList and rebuildHabitatList draw nothing until a
        // view is attached again.
        view = null;
    }
}
