/*
 * Keeps a filtered, sorted list of habitats with per-habitat resource and unit summaries, and
 * leaves the display to subclasses through onContentReady. initialize must run first: it captures
 * game state, restores the saved unit selection and sort configuration, and starts a background
 * pass. Each pass, run by applyFilters, reloads habitats from the collection, narrows them by
 * saved habitat types and then by search text, and rebuilds the summary arrays. Debounced search
 * input, unit selection, sort logic changes and order toggles each start a new pass, after which
 * refreshContent calls onContentReady.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.errors.SchedulerProvider;
import app.model.collections.GameResourceList;
import app.model.collections.UnitList;
import app.conquer.ResourcesUnitsListPresenter;

import com.trello.rxlifecycle3.LifecycleProvider;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import game.text.StringUtils;
import game.text.TextFormats;

import habitat.sort.HabitatSortPresenter;

import rxutil.DisposableUtils;

import io.reactivex.Observable;

import unitfilter.UnitTypeFilterPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;

public abstract class AbstractHabitatListPresenter<V extends BackgroundView> extends AbstractBackgroundPresenter<V>
        implements HabitatSortPresenter {
    protected OwnedHabitat selectedHabitat;
    protected UnitList units;
    protected GameResourceList habitatTypes;
    protected boolean showUnitsOnly;
    /**
     * Replaced as a whole by the loaded list or a filtered list rather than changed in place;
     * starts empty, so a summary built before any load produces nothing.
     */
    protected List habitats = new CopyOnWriteArrayList();
    protected HabitatCollection habitatCollection;
    protected String searchPrefix;
    protected boolean hasSearchText;
    /**
     * Keyed by habitat id, each value a list of resource value items for that habitat.
     */
    protected SparseArray resourceItems = new SparseArray();
    /**
     * Keyed by habitat id, each value a list of unit value items for that habitat.
     */
    protected SparseArray unitItems = new SparseArray();
    /**
     * Unit id mapped to its amount summed over every listed habitat.
     */
    protected SparseIntArray unitTotals = new SparseIntArray();
    /**
     * Resource type mapped to one ResourceRatio that accumulates amount and capacity across all
     * listed habitats.
     */
    protected SparseArray resourceRatios = new SparseArray();
    /**
     * Restored from preferences, or -5 when none is stored; becomes the special value of the sort
     * configuration when the user changes it.
     */
    protected int selectedUnitId;
    protected HabitatSorter.HabitatSortConfig sortConfig;
    private CharSequence searchText = "";
    private List availableTypes;
    private final List selectedTypes = new ArrayList();
    /**
     * Resource ids given to the sort configurations that onUnitSelected and setSortFilter build;
     * set by loadFilterState.
     */
    private int[] resourceFilter = new int[0];
    private DefaultValues defaults;

    protected AbstractHabitatListPresenter(SchedulerProvider schedulers) {
        super(schedulers);
    }

    /**
     * Order matters: defaults are stored before loadFilterState, which reads their resource filter
     * flag. The old disposables are disposed and replaced, so subscriptions from an earlier
     * initialization are released.
     */
    protected void initialize(GameSession2 session, HabitatCollection collection, OwnedHabitat habitat, String prefix) {
        this.habitatTypes = session.getGameState().resources;
        this.showUnitsOnly = session.hasGlobalSilver();
        this.units = session.getGameState().units;
        this.defaults = session.getDefaultValues();
        this.habitatCollection = collection;
        this.selectedHabitat = habitat;
        this.searchPrefix = prefix;
        this.availableTypes = PublicHabitat.Type.PublicType.getAvailableTypes();
        this.selectedUnitId = this.loadPreference("habitat_list_selected_unit", -5);
        DisposableUtils.dispose(this.disposables);
        this.disposables = new CompositeDisposable();
        this.loadFilterState();
        this.executeInBackgroundWithProgress(this::applyFilters, this::refreshContent);
    }

    @Override
    public void bindSearch(Observable searchInput, LifecycleProvider lifecycle) {
        // Listens on the main thread (as the search view requires), waits 300 ms after typing stops,
        // checks for a change on the main thread, then filters on
        // the io scheduler. Ends at fragment destroy.
        this.disposables.add(searchInput
                .debounce(300L, TimeUnit.MILLISECONDS)
                .compose(lifecycle.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(this.getSchedulers().mainThread())
                .observeOn(this.getSchedulers().mainThread())
                .filter(sequence -> this.isSearchChanged((CharSequence) sequence))
                .observeOn(this.getSchedulers().io())
                .subscribe(sequence -> this.onSearchChanged((CharSequence) sequence),
                        error -> AbstractHabitatListPresenter.logError((Throwable) error))
        );
    }

    /**
     * Compares by content, so text that is the same after the debounce starts no pass; a null
     * sequence differs from any non-null text.
     */
    private boolean isSearchChanged(CharSequence sequence) {
        return !TextUtils.equals(this.searchText, sequence);
    }

    private void refreshContent() {
        this.onContentReady();
    }

    /**
     * Runs on the io scheduler from bindSearch; the text is stored first so that applyFilters
     * reads the new value.
     */
    private void onSearchChanged(CharSequence newSearchText) {
        this.searchText = newSearchText;
        this.executeInBackground(this::applyFilters, this::refreshContent, false);
    }

    private static void logError(Throwable error) {
        Logger.forTag("HabitatListPresenter").error(error);
    }

    /**
     * The filters run in this order because each one narrows the current habitats field, and the
     * summaries must describe the final list.
     */
    private void applyFilters() {
        if (this.habitatCollection == null) {
            return;
        }
        List loadedHabitats = this.loadHabitats();
        // An empty load, as when no habitat or sort configuration is set, keeps the previous list,
        // and the filters below then narrow that list again.
        if (!ArrayUtils.isEmpty(loadedHabitats)) {
            this.habitats = loadedHabitats;
        }
        this.filterByType();
        this.filterByName(this.searchText);
        this.buildSummaries();
    }

    /**
     * Blank text leaves the list as it is and clears hasSearchText; any other text replaces the
     * list with the case-insensitive matches.
     */
    private void filterByName(CharSequence name) {
        this.hasSearchText = !StringUtils.isBlank(name);
        if (this.hasSearchText) {
            this.habitats = this.searchHabitats(name);
        }
    }

    private void filterByType() {
        PreferenceStore settings = ResourceManager.getInstance().getDefaultPreferences();
        this.selectedTypes.clear();
        if (this.availableTypes != null) {
            for (PublicHabitat.Type.PublicType type : (List<PublicHabitat.Type.PublicType>) this.availableTypes) {
                // A type counts as selected unless its preference, keyed by type id and
                // searchPrefix, is stored as false. A null searchPrefix selects no type, so every
                // habitat is filtered out whenever any types are available.
                if (this.searchPrefix != null && settings.getBoolean(HabitatTypeFilterPresenter.prefsKey(type.id, this.searchPrefix), true)) {
                    this.selectedTypes.add(type);
                }
            }
            // Skipped when every available type is selected, so the full list passes through
            // unchanged.
            if (this.selectedTypes.size() != this.availableTypes.size()) {
                this.habitats = this.filterByTypeSelection();
            }
        }
    }

    /**
     * Results are built in local arrays and assigned to the fields only at the end, after the old
     * arrays have been cleared.
     */
    private void buildSummaries() {
        this.resourceItems.clear();
        this.unitItems.clear();
        this.resourceRatios.clear();
        this.unitTotals.clear();
        SparseArray ratios = new SparseArray();
        SparseArray rawResources = new SparseArray();
        SparseIntArray rawUnits = new SparseIntArray();
        SparseArray rawResourceRatios = new SparseArray();
        PreferenceStore settings = ResourceManager.getInstance().getDefaultPreferences();
        boolean isSortEnabled = GameSession2.getInstance().getDefaultValues().featureOverallUnitAmountSorting;
        // With 0 only each habitat's own units are counted. With 1, which is read from the saved
        // unit filter preference when searchPrefix is set and the overall unit amount sorting
        // feature is on, units in territory and in transit are counted too.
        int sortType = 0;
        if (this.searchPrefix != null && isSortEnabled) {
            sortType = settings.getInt(UnitTypeFilterPresenter.Companion.getPrefsKey(this.searchPrefix), 0);
        }
        List habitats = new ArrayList(this.habitats.size());
        habitats.addAll(this.habitats);

        for (OwnedHabitat habitat : (List<OwnedHabitat>) habitats) {
            HabitatResourceMap resources = habitat.getResources();
            List resourceList = new ArrayList();
            for (int index = 0; index < resources.size(); ++index) {
                Resource resource = resources.getResourceAt(index);
                int type = resource.getType();
                GameResource gameResource = this.habitatTypes != null
                        ? (GameResource) this.habitatTypes.findById(type)
                        : null;
                // With global silver, only resource types below 6 get a display item, but every
                // type still feeds the shared ratios.
                if (gameResource != null && (!this.showUnitsOnly || type < 6)) {
                    resourceList.add(new BkValuesView.ValueItem().setNameRes(gameResource.getNameRes()).setText2(TextFormats.formatCompactNumber(resource.getDisplayedAmount(), 1000)).setLevelIcon(resource.getLevelIconCompact()));
                }
                // Each resource type has one ratio, shared across habitats. It is created the
                // first time the type is seen, with a flag that is false only for type 4 and, when
                // the type is known, the resource's icon res as its selected index; each habitat
                // then adds its amount and capacity.
                ResourceRatio ratio = (ResourceRatio) ratios.get(type);
                if (ratio == null) {
                    ratio = new ResourceRatio(type != 4);
                    if (gameResource != null) {
                        ratio.setSelectedIndex(gameResource.getIconRes());
                    }

                    ratios.put(type, ratio);
                }
                ratio.add(resource.getAmount(), resource.getCapacity());
            }
            rawResources.put(habitat.getId2(), resourceList);
            // Only the first local unit group counts as the habitat's own units.
            HabitatUnitGroup ownUnits = habitat.getLocalUnitGroups().getFirst();
            SparseIntArray unitAmounts;
            HabitatUnitList territoryUnits = habitat.getRemoteUnitGroups();
            // Territory units, or none when absent, are merged by accumulate with the units in
            // active transit to form the extra counts that sortType 1 adds.
            if (territoryUnits != null) {
                unitAmounts = territoryUnits.collectAll();
            } else {
                unitAmounts = new SparseIntArray(0);
            }
            ArrayUtils.accumulate(habitat.getActiveTransitList().getUnitCounts(), unitAmounts);

            List unitList = new ArrayList();
            if (ownUnits != null && ownUnits.getUnitCount() > 0) {
                for (int unitId : ownUnits.getUnitIds()) {
                    // Example: 10 own units of id 3 plus 4 in territory or transit show 14 and add
                    // 14 to the total with sortType 1, but show 10 with sortType 0; in both cases
                    // id 3 is then removed from unitAmounts.
                    int transferCount = sortType == 1 ? unitAmounts.get(unitId) : 0;
                    int localCount = ownUnits.getUnitAmounts().get(unitId);
                    int actual = transferCount + localCount;
                    String actualCount = ResourceManager.getInstance().formatNumberWithOptions(actual, this.defaults != null && this.defaults.featureThousandSeparatorDetailViews);
                    Unit info = this.units != null ? (Unit) this.units.findById(unitId) : null;
                    if (info != null) {
                        unitList.add(new BkValuesView.ValueItem().setNameRes(info.getNameRes()).setText2(actualCount));
                    }
                    rawUnits.put(unitId, rawUnits.get(unitId, 0) + actual);
                    unitAmounts.delete(unitId);
                }
            }
            if (sortType == 1) {
                for (int index = 0; index < unitAmounts.size(); ++index) {
                    int unitId = unitAmounts.keyAt(index);
                    int amount = unitAmounts.get(unitId);
                    Unit unit = this.units != null ? (Unit) this.units.findById(unitId) : null;
                    // Lists units present only in transit or territory; a unit already counted
                    // from this habitat's own units was removed above, so it is neither listed
                    // nor totalled twice.
                    if (unit != null) {
                        unitList.add(new BkValuesView.ValueItem().setNameRes(unit.getNameRes()).setText2(TextFormats.formatShortNumber(amount)));
                    }
                    rawUnits.put(unitId, rawUnits.get(unitId, 0) + amount);
                }
            }
            // These per-habitat unit lists become unitItems.
            rawResourceRatios.put(habitat.getId2(), unitList);
        }
        this.resourceRatios = ratios;
        this.resourceItems = rawResources;
        this.unitTotals = rawUnits;
        this.unitItems = rawResourceRatios;
    }

    /**
     * Case-insensitive substring match in the default locale: the text "ber" keeps a habitat named
     * "Oberdorf".
     */
    private List searchHabitats(CharSequence name) {
        Locale locale = Locale.getDefault();
        String text = String.valueOf(name).toLowerCase(locale);
        List filtered = new ArrayList();
        for (PublicHabitat habitat : (List<PublicHabitat>) this.habitats) {
            if (text.isEmpty() || habitat.getDisplayName().toLowerCase(locale).contains(text)) {
                filtered.add(habitat);
            }
        }
        return filtered;
    }

    /**
     * Keeps, in their original order, the habitats whose public type is among the selected types.
     */
    private List filterByTypeSelection() {
        List filtered = new ArrayList();
        for (PublicHabitat habitat : (List<PublicHabitat>) this.habitats) {
            if (this.selectedTypes.contains(habitat.getPublicType())) {
                filtered.add(habitat);
            }
        }
        return filtered;
    }

    /**
     * Uses the saved resource selection only when the resource filter feature is on, and the
     * sorter's default ids otherwise; the sort configuration is loaded from storage in both cases.
     */
    private void loadFilterState() {
        boolean showResourceSelection = this.defaults != null && this.defaults.featureResourceFilter;
        this.resourceFilter = showResourceSelection ? HabitatSorter.loadResourceSelection() : HabitatSorter.defaultResourceIds;
        this.sortConfig = HabitatSorter.loadSortConfig();
    }

    /**
     * Returns an empty list when the collection, the opened habitat or the sort configuration is
     * missing. Otherwise the collection is given the selection and sort state before its habitats
     * are read.
     */
    private List loadHabitats() {
        if (this.habitatCollection == null || this.selectedHabitat == null || this.sortConfig == null) {
            return Collections.emptyList();
        }

        this.habitatCollection.setSelected(this.selectedHabitat);
        this.habitatCollection.setSortState(this.sortConfig);
        return this.habitatCollection.getHabitats(true);
    }

    /**
     * Runs as the completion of each background pass started here; subclasses render from habitats
     * and the summary arrays.
     */
    public abstract void onContentReady();

    /**
     * The habitat the list was opened for (set by initialize).
     */
    protected OwnedHabitat getCurrentHabitat() {
        return selectedHabitat;
    }

    private int loadPreference(String prefKey, int defaultValue) {
        return ResourceManager.getInstance().getDefaultPreferences().getInt(prefKey, defaultValue);
    }

    /**
     * Does nothing for the unit already selected. Otherwise the choice is persisted and the sort
     * configuration is rebuilt with the unit id as its special value, keeping logic and order but
     * taking resource ids from resourceFilter; a null configuration stays null, yet a pass still
     * runs.
     */
    @Override
    public void onUnitSelected(int unitId) {
        if (this.selectedUnitId != unitId) {
            this.selectedUnitId = unitId;
            ResourcesUnitsListPresenter.saveUnitSelection("habitat_list_selected_unit", unitId);
            this.sortConfig = this.sortConfig != null
                    ? new HabitatSorter.HabitatSortConfig(this.sortConfig.getLogic(), this.sortConfig.isAscending(), this.selectedUnitId, this.resourceFilter)
                    : null;
            this.executeInBackgroundWithProgress(this::applyFilters, this::refreshContent);
        }
    }

    /**
     * Sets the habitat sort logic with special value -1.
     */
    @Override
    public void setHabitatFilter(int habitat) {
        this.setSortFilter(habitat, -1);
    }

    /**
     * Acts only when the logic differs from the current one, so choosing the active option again
     * starts no pass; the special value is replaced and the order is kept.
     */
    @Override
    public void setSortFilter(int logic, int special) {
        if (this.sortConfig != null && logic != this.sortConfig.getLogic()) {
            this.sortConfig = new HabitatSorter.HabitatSortConfig(logic, this.sortConfig.isAscending(), special, this.resourceFilter);
            this.executeInBackgroundWithProgress(this::applyFilters, this::refreshContent);
        }
    }

    /**
     * Flips between ascending and descending order, keeps logic, special value and resource ids,
     * and reruns the pass.
     */
    @Override
    public void openDetails() {
        this.sortConfig = this.sortConfig != null
                ? new HabitatSorter.HabitatSortConfig(this.sortConfig.getLogic(), !this.sortConfig.isAscending(), this.sortConfig.getSpecial(), this.sortConfig.getResourceIds())
                : null;
        this.executeInBackgroundWithProgress(this::applyFilters, this::refreshContent);
    }

    /**
     * Drops the view reference before the base class cleanup runs.
     */
    @Override
    public void onDestroyView() {
        this.view = null;
        super.onDestroyView();
    }
}
