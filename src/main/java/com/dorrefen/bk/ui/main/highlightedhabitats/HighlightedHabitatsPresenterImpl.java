/*
 * Holds the list, selection and highlight state behind the highlighted habitats screen, and pushes
 * it to the view through onRefresh2. Each show method takes one group's list from the shared
 * HighlightedHabitatIndex, sets the sort mode and title, and calls initialize. initialize sorts
 * the list, loads the stored highlight sets, restores the saved selection and pushes the first
 * state. Removal and clear-all edit the highlight id sets, save them through the
 * HighlightedHabitats store, delete habitats from the index's SparseArray and rebuild the index.
 * The selection is kept twice: as habitat ids, which are persisted, and as habitat objects from
 * the current list.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.util.SparseArray;

import habitat.state.HighlightedHabitats;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import dialog.DialogArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import mvp.MvpView;

import game.text.StringUtils;

class HighlightedHabitatsPresenterImpl implements HighlightedHabitatsActions {
    /**
     * Ids of habitats highlighted one by one. loadBookmarkSets replaces this set with the stored
     * one, and it is saved back after removals.
     */
    private Set bookmarkedIds = new HashSet();
    private DialogArgs title;
    /**
     * 0 diplomacy, 1 player, 2 alliance, 3 type; it picks the comparator used when the selection
     * is copied.
     */
    private int sortMode;
    private HighlightedHabitatsView view;
    private Set selectedHabitats;
    /**
     * The limit that onRefresh2 applies both to the list size and to the count of selected ids.
     */
    private int maxSelection;
    /**
     * Ids of highlighted alliances, loaded from getHighlightedAllianceIds.
     */
    private Set linkedWorldIds;
    /**
     * May hold ids of habitats outside the current list. Those ids still count against the limit
     * and are still copied.
     */
    private Set selectedIds;
    private Worlds worlds;
    /**
     * Set only for the diplomacy group, where the alliance-rank comparator uses it.
     */
    private Player2 owner;
    private HighlightedHabitats bookmark;
    private List habitats;

    HighlightedHabitatsPresenterImpl() {
        super();

        this.linkedWorldIds = new HashSet();
        this.selectedHabitats = new HashSet();
        this.selectedIds = new HashSet();
        this.habitats = new ArrayList();
    }

    /**
     * Keeps the unselected habitats of each alliance whose highlight is removed as single
     * highlights and drops the highlight of those alliances.
     */
    private void collectRemovedIds(SparseArray selectedIdsByAlliance) {
        for (HighlightedHabitat habitat: (List<HighlightedHabitat>) habitats) {

            int alliance = habitat.getAlliance() != null ? habitat.getAlliance().getId() : -1;

            // The indexOfKey check comes first, so the set fetched from the SparseArray is never
            // null when cast.
            if (selectedIdsByAlliance.indexOfKey(alliance) >= 0 && !((Set) selectedIdsByAlliance.get(alliance)).contains(habitat.getHabitatId())) {
                bookmarkedIds.add(habitat.getHabitatId());
            }
        }

        for (int i=0; i < selectedIdsByAlliance.size(); i++) {
            int allianceID = selectedIdsByAlliance.keyAt(i);

            linkedWorldIds.remove(allianceID);
        }
    }

    private void loadBookmarkSets() {
        if (bookmark != null) {
            bookmarkedIds = bookmark.getHighlightedHabitatIds();
            linkedWorldIds = bookmark.getHighlightedAllianceIds();
        }
    }

    private void initialize(Worlds worlds, HighlightedHabitats bookmarks, List habitats, DialogArgs title) {
        this.worlds = worlds;
        this.bookmark = bookmarks;
        this.title = title;
        // A group with no entry in the index yields an empty list.
        this.habitats = habitats != null ? habitats : new ArrayList(0);

        boolean extendedLink = ResourceManager.getInstance().getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true);
        DefaultValues defaultRules = GameSession2.getInstance().getDefaultValues();
        // isExtendedLinkEnabled defaults to true, so the extended-link maximum applies unless the
        // preference is set to false.
        maxSelection = extendedLink ? defaultRules.habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink : defaultRules.habitatSelectionMaxCountForHabitatBookmark;

        // The list is the index's own list, not a copy, so this sort in natural order also
        // reorders it inside the index.
        Collections.sort(this.habitats);
        // The highlight sets load before the selection is restored and the first state is pushed,
        // so that first push already reflects the stored sets.
        loadBookmarkSets();
        restoreSelection();

        onRefresh2();
    }

    private void restoreSelection() {
        // A missing preference passes null to StringUtils.parseIntSet.
        String idString = ResourceManager.getInstance().getDefaultPreferences().getString("PREF_KEY_SELECTED_HABITATS", null);

        selectedIds = StringUtils.parseIntSet(idString);
        // Habitats already selected are kept, and listed habitats whose ids were saved are added.
        // Example: saved ids {5, 9} and a list holding only habitat 5 add that one habitat, while
        // selectedIds still counts two.
        Set selected = new HashSet(selectedHabitats);
        for (HighlightedHabitat habitat: (List<HighlightedHabitat>) this.habitats) {
            if (selectedIds.contains(habitat.getHabitatId())) {
                selected.add(habitat);
            }
        }
        selectedHabitats = selected;
    }

    @Override
    public void onLoadStarted() {
        if (view != null && worlds != null) {
            // Uses the same text building as the selection copy, but over the whole list in its
            // current order.
            String quote = HighlightedHabitatComparators.buildClipboardText(worlds, habitats);
            view.showMessage(quote);
        }
    }

    @Override
    public void onLoadFinished() {
        // Selected ids are looked up in the whole index, not only in the current list, so ids
        // saved from other groups are copied too.
        SparseArray indexHabitats = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getHabitats() : new SparseArray();
        Comparator comparator = null;

        switch (sortMode) {
            case 1:
                comparator = new HighlightedHabitatComparators.ByPlayerComparator();
                break;

            case 2:
                comparator = new HighlightedHabitatComparators.ByAllianceComparator();
                break;

            case 3:
                comparator = new HighlightedHabitatComparators.ByTypeComparator();
                break;

            default:
                // Without an owner, the TreeSet below falls back to the habitats' natural order.
                if (owner != null) {
                    comparator = new HighlightedHabitatComparators.ByAllianceRankComparator(owner);
                }
                break;
        }

        // The TreeSet collapses habitats its comparator ranks equal, and ids missing from the
        // index are skipped.
        Set habitatList = comparator != null ? new TreeSet(comparator) : new TreeSet();
        for (Integer id: (Set<Integer>) selectedIds) {
            HighlightedHabitat habitat = (HighlightedHabitat) indexHabitats.get(id.intValue());
            if (habitat != null) {
                habitatList.add(habitat);
            }
        }

        if (worlds != null) {
            String quote = HighlightedHabitatComparators.buildClipboardText(worlds, habitatList);

            if (view != null) {
                view.showMessage(quote);
            }
        }
    }

    @Override
    public void onRefresh() {
        // This is the index's own SparseArray, so the deletes below change the index's data before
        // update rebuilds the maps from it.
        SparseArray indexHabitats = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getHabitats() : new SparseArray();

        for (HighlightedHabitat habitat: (List<HighlightedHabitat>) habitats) {
            int habitatId = habitat.getHabitatId();
            indexHabitats.delete(habitatId);

            selectedIds.remove(habitatId);
            bookmarkedIds.remove(habitatId);
        }

        HighlightedHabitatIndex.getInstance().update(indexHabitats);
        selectedHabitats.clear();

        if (bookmark != null) {
            bookmark.saveHabitatIds(bookmarkedIds);
            bookmark.saveAllianceIds(linkedWorldIds);
        }

        // The list is emptied only after the id sets have been saved.
        habitats = new ArrayList(0);
        linkedWorldIds.clear();

        onRefresh2();
    }

    @Override
    public void showPlayerHabitats(Worlds worlds, HighlightedHabitats bookmarks, HighlightedHabitat.HighlightedHabitatPlayer habitat) {
        sortMode = 1;

        Map habitat1 = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getPlayerHabitats() : null;
        // A null player leaves the presenter uninitialized; title stays null, so onRefresh2 pushes
        // nothing.
        if (habitat != null) {
            initialize(worlds, bookmarks, habitat1 != null ? (List) habitat1.get(habitat) : null, new DialogArgs(habitat.getNick()));
        }
    }

    @Override
    public void onRefresh2() {
        if (view != null) {
            // An empty id set also empties the object set, which keeps the two in step.
            if (selectedIds.isEmpty()) {
                selectedHabitats.clear();
            }

            // Example: with maxSelection 25, 26 listed habitats and 3 selected give counts false
            // and selections true. The view then hides copy-all and warns about the habitat limit.
            boolean counts = habitats.size() <= maxSelection;
            boolean selections = selectedIds.size() <= maxSelection;
            // A null title means no show method has initialized this presenter yet, so nothing is
            // pushed.
            if (title != null) {
                view.showHabitatsList(title, habitats, selectedHabitats, counts, selections, selectedIds.isEmpty());
            }
        }
    }

    @Override
    public void showWorldHabitats(Worlds worlds, HighlightedHabitats bookmarks, int habitatType) {
        sortMode = 3;

        Map habitat = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getTypeHabitats() : null;
        // habitatType is a public type id. fromId maps it to a type, and that type's getGrowthRate
        // value builds the title with no format arguments.
        initialize(worlds, bookmarks, habitat != null ? (List) habitat.get(habitatType) : null, new DialogArgs(PublicHabitat.Type.fromId(habitatType).getGrowthRate(), new Object[0]));
    }

    @Override
    public void onSelectionCleared() {
        PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();

        PreferenceStore.PreferencesEditor editor = preferences.edit();
        // Written in the form that restoreSelection parses back with StringUtils.parseIntSet.
        editor.putString("PREF_KEY_SELECTED_HABITATS", StringUtils.collectionToString(selectedIds));
        editor.apply();
    }

    @Override
    public void toggleSortOrder() {
        // Reverses a copy, so the list held by the index keeps its order.
        List reversed = new ArrayList(habitats);
        Collections.reverse(reversed);

        habitats = reversed;

        onRefresh2();
    }

    @Override
    public void showAllianceHabitats(Worlds worlds, HighlightedHabitats bookmarks, HighlightedHabitat.HighlightedHabitatAlliance habitat) {
        sortMode = 2;

        Map habitat1 = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getAllianceHabitats() : null;
        // An alliance without a name is not loaded.
        if (habitat != null && habitat.getName() != null) {
            initialize(worlds, bookmarks, habitat1 != null ? (List) habitat1.get(habitat) : null, new DialogArgs(habitat.getName()));
        }
    }

    public void toggleSelection(HighlightedHabitat habitat) {
        // The set is replaced by an edited copy rather than changed in place, so a set the view
        // received earlier keeps its contents.
        Set selected = new HashSet(selectedHabitats);

        if (selected.contains(habitat)) {
            selected.remove(habitat);
            selectedIds.remove(habitat.getHabitatId());
        } else {
            selected.add(habitat);
            selectedIds.add(habitat.getHabitatId());
        }

        selectedHabitats = selected;

        if (view != null) {
            // The counts are reported before the list is pushed.
            view.showCounts(selectedIds.size(), maxSelection);
        }

        onRefresh2();
    }

    @Override
    public void refreshState() {
        // Nothing happens when no habitat object is selected, even if selectedIds holds ids from
        // other groups.
        if (!selectedHabitats.isEmpty()) {
            SparseArray selectedIdsByAlliance = new SparseArray();

            List newHabitats = new ArrayList(habitats);

            for (HighlightedHabitat habitat: (Set<HighlightedHabitat>) selectedHabitats) {
                int alliance = habitat.getAlliance() != null ? habitat.getAlliance().getId() : -1;

                /*
                 * Selected habitats of highlighted alliances are grouped by
                 * alliance id, the others lose their single highlight.
                 */
                if (linkedWorldIds.contains(alliance)) {
                    Set habitats = (Set) selectedIdsByAlliance.get(alliance);

                    if (habitats == null) {
                        habitats = new HashSet();
                    }

                    habitats.add(habitat.getHabitatId());
                    // Storing the set again under its alliance makes selected habitats of one
                    // alliance collect into one set. Example: two selected habitats of alliance 7
                    // give {7: {a, b}}.
                    selectedIdsByAlliance.append(alliance, habitats);
                } else {
                    bookmarkedIds.remove(habitat.getHabitatId());
                }

                newHabitats.remove(habitat);
            }

            habitats = newHabitats;

            // Example: alliance 7 is highlighted, the list holds its habitats 1, 2 and 3, and 1 is
            // selected. Habitats 2 and 3 become single highlights and alliance 7 loses its
            // highlight.
            collectRemovedIds(selectedIdsByAlliance);

            if (bookmark != null) {
                bookmark.saveHabitatIds(bookmarkedIds);
                bookmark.saveAllianceIds(linkedWorldIds);
            }

            // Again the index's own array: the selected ids leave selectedIds, the habitats are
            // deleted from the array, and the maps are then rebuilt.
            SparseArray indexHabitats = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getHabitats() : new SparseArray();
            for (HighlightedHabitat habitat: (Set<HighlightedHabitat>) selectedHabitats) {
                selectedIds.remove(habitat.getHabitatId());
                indexHabitats.delete(habitat.getHabitatId());
            }
            HighlightedHabitatIndex.getInstance().update(indexHabitats);

            selectedHabitats.clear();

            onRefresh2();
        }
    }

    @Override
    public void dismiss() {

        // Only the habitat objects are cleared. selectedIds keeps its ids, so onRefresh2 still
        // counts them and the saved selection is unchanged.
        selectedHabitats.clear();

        onRefresh2();
    }
    @Override
    public void showHabitatDetails(Worlds worlds, Player2 player2, HighlightedHabitats bookmarks, int habitatType) {
        // Here habitatType is a diplomacy relation. It is used as the key into the relation map
        // and passed to DiplomacyUtils.getDiplomacyColorRes for the title.
        sortMode = 0;
        owner = player2;

        Map habitat = HighlightedHabitatIndex.getInstance() != null ? HighlightedHabitatIndex.getInstance().getRelationHabitats() : null;
        initialize(worlds, bookmarks, habitat != null ? (List) habitat.get(habitatType) : null, new DialogArgs(DiplomacyUtils.getDiplomacyColorRes(habitatType), new Object[0]));
    }

    @Override
    public void onDataLoaded(Object data) {
        // View callbacks arrive here as data and toggle that habitat's selection.
        toggleSelection((HighlightedHabitat) data);
    }

    @Override
    public void attachObserver(MvpView mvpView) {
        setView((HighlightedHabitatsView) mvpView);
    }

    public void setView(HighlightedHabitatsView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        // From here on, every push to the view is skipped until a view is attached again.
        view = null;
    }

    @Override
    public void onShow() {
        // The remove confirmation in the fragment ends up here.
        refreshState();
    }


}
