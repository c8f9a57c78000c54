/*
 * Backs a screen that lists the player's owned habitats for a mass action, with search, sorting,
 * selection and per-habitat resource and unit rows. initialize stores the session and game state
 * and clears all lists, then loadData fetches global-building and subscription modifiers into
 * modifierSet and calls reloadData. reloadData reads the sort settings, rebuilds the lists through
 * the subclass filter matchesFilter, sorts them and lets refresh push the sort mode and order to
 * the view. allHabitats holds the full filtered and sorted list, and availableHabitats is the part
 * that matches the search query; selection ids are kept separately and saved to preferences when a
 * subclass supplies a selection key.
 */
package massaction2;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Skill;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.bk.view.BkValuesView;

import app.attack.CountryBenefitHelper;

import com.jakewharton.rxbinding3.InitialValueObservable;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import events.SelectionChangedEvent;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;

import app.net.parse.RxNetHandlerFactory;

import game.modifiers.HeroSelections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;

import app.log.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Maybe;

import rxutil.DisposableUtils;

import app.errors.SchedulerProvider;

import game.text.StringUtils;
import game.text.TextFormats;

public abstract class BaseMassActionPresenter extends AbstractBackgroundPresenter<MassActionScreen> implements MassActionPresenter {

    /**
     * The habitats currently shown: the entries of allHabitats whose display name contains the
     * search query, in the same sorted order. It is a copy-on-write list because background
     * sorting and main-thread search both refill it.
     */
    private final List<OwnedHabitat> availableHabitats;
    /**
     * Snapshot used to restore availableHabitats when the search query is cleared; rebuildLists
     * fills it and sortHabitats sorts it.
     */
    private final List<OwnedHabitat> allHabitats;
    /**
     * The running bulk selection from selectPublicType, kept so the next call can cancel it.
     */
    private Disposable bulkSelection;

    protected RxNetHandlerFactory listener;
    /**
     * -1 means the sort config comes from HabitatSorter.loadSortConfig, -2 is read as "use
     * getDefaultSorting", and any other value is passed to HabitatSortConfig as its logic.
     */
    protected int sortingLogic;
    protected int playerId;
    private int sortingSpecId;
    protected String keySuffix;
    protected Database worldContext;
    protected PreferenceStore preferences;
    protected Session game;
    protected HabitatSorter.HabitatSortConfig sortingFilter;
    protected boolean compactMode;
    /**
     * Null until initialize runs. It mirrors the ascending flag of sortingFilter, and the setters
     * check it before they act.
     */
    private AtomicBoolean ascending;
    protected HabitatCollection habitats;
    protected OwnedHabitat homeHabitat;
    protected GameModel gameData;
    protected DefaultValues defaultValues;
    protected GameResourceList resources;
    protected UnitList units;
    /**
     * Ids of the selected habitats, changed on the main thread by selection subscribers and read
     * by background refreshes.
     */
    protected final Set<Integer> selectedHabitatIds = new CopyOnWriteArraySet<>();
    /**
     * Ids of every habitat that passed matchesFilter in the last rebuildLists.
     */
    protected final Set<Integer> availableIds = new HashSet<>();
    /**
     * The subset of the filtered habitats for which shouldTrackHabitat is true; selectPublicType
     * only works through these.
     */
    private final Set<Integer> enabledIds;
    /**
     * Public types of the habitats in enabledIds, refilled on each rebuildLists.
     */
    protected final Set<PublicHabitat.Type.PublicType> flaggedIds = new HashSet<>();
    /**
     * Resource value rows keyed by habitat id; each filtered habitat gets an entry, which may be
     * an empty list.
     */
    protected final SparseArray<List<BkValuesView.ValueItem>> resourceRows = new SparseArray<>();
    protected final SparseArray<List<BkValuesView.ValueItem>> unitRows = new SparseArray<>();
    /**
     * The selection as last restored from or written to preferences.
     */
    private final Set<Integer> savedSelectedIds;
    /**
     * Set whenever the selection changes; persistSelection writes only while it is true, and
     * refreshData clears it.
     */
    protected final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Always stored in lower case in the default locale, and starts empty, so every habitat
     * matches at first.
     */
    private String searchQuery;
    protected ModifierList modifierSet = new ModifierList();

    protected BaseMassActionPresenter(SchedulerProvider schedulers) {
        super(schedulers);
        availableHabitats = new CopyOnWriteArrayList<>();
        allHabitats = new ArrayList<>();
        enabledIds = new CopyOnWriteArraySet<>();
        savedSelectedIds = new CopyOnWriteArraySet<>();
        searchQuery = "";
    }

    /**
     * Both observers defer the lookup to the io scheduler, so the id gathering runs off the
     * caller's thread once subscribed.
     */
    protected Observable<int[]> observeResourceIds(final OwnedHabitat h) {
        return Observable.fromCallable(() -> getResourceIds(h))
                       .subscribeOn(getSchedulers().io());
    }

    protected Observable<int[]> observeUnitIds(final OwnedHabitat h) {
        return Observable.fromCallable(() -> getUnitIds(h))
                       .subscribeOn(getSchedulers().io());
    }

    private int[] getResourceIds(OwnedHabitat h) {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(h, game, gameData);
    }

    private int[] getUnitIds(OwnedHabitat h) {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(h, game, gameData);
    }

    /**
     * A null game gives empty key arrays, so both modifier sources are queried with no keys
     * instead of failing.
     */
    private void loadData() {
        String[] globalBuildingKeys = (game != null) ?
                                              game.getPlayer().getPlayerBuildingArray() : new String[0];
        String[] premiumSubscriptionKeys = (game != null) ?
                                                   game.getPlayer().getPlayerSubscriptionArray() : new String[0];

        // searchQueryChanged can also create the composite, so this only creates it when none
        // exists yet.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // Zips the two modifier id arrays into one ModifierList, stores it in modifierSet, and
        // then calls reloadData on the main thread. If either Maybe completes empty, zip emits
        // nothing, modifierSet keeps its old value, and reloadData still runs on completion.
        disposables.add(Maybe.zip(
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(game, gameData, globalBuildingKeys, getSchedulers()),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(game, gameData, premiumSubscriptionKeys, getSchedulers()),
                this::collectModifiers
        ).flatMapCompletable(this::saveModifiers).subscribeOn(getSchedulers().io()).observeOn(getSchedulers().mainThread()).subscribe(this::reloadData,
                this::handleLoadError));
    }

    /**
     * A DumbDeveloperException becomes a non-cancelable client command carrying a fixed message.
     * Any other error is passed to the view as it is, and with no view attached the error is only
     * logged.
     */
    private void handleLoadError(Throwable throwable) {
        if (view != null) {
            if (throwable instanceof DumbDeveloperException) {
                NetworkClientCommand m = new NetworkClientCommand(ClientCommand.Builder.builder().setMessage("Received incomplete data from the server. Please login again.").setActions(4, 1).setCancelable(false).build());
                view.showError(m);
            } else {
                view.showError(throwable);
            }
        } else {
            Logger.tag("BaseMassActionPresenter").error(throwable);
        }
    }

    /**
     * Joins the building ids and the subscription ids in that order, and keeps only the ids that
     * gameData.modifiers resolves. With no gameData, the result is an empty list.
     */
    private ModifierList collectModifiers(int[] h, int[] s) {
        int[] ids = ArrayUtils.concatAll(h, s);
        ModifierList modifierList = new ModifierList();
        for (int id : ids) {
            Modifier modifier = (gameData != null) ? gameData.modifiers.findById(id) : null;
            if (modifier != null) {
                modifierList.addObject(modifier);
            }
        }
        return modifierList;
    }

    /**
     * Completes right away; the Completable only exists so that reloadData runs after modifierSet
     * has been replaced.
     */
    private Completable saveModifiers(ModifierList m) {
        modifierSet = m;
        return Completable.wrap(CompletableObserver::onComplete);
    }

    /**
     * Joins the ids from each habitat in iteration order and keeps duplicates. A null collection
     * yields an empty array.
     */
    protected int[] collectAllSkillIds(final HabitatCollection habitats) {
        int[] ids = new int[0];
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                final int[] s = collectSkillIds(habitat);
                ids = ArrayUtils.concatAll(ids, s);
            }
        }
        return ids;
    }

    /**
     * Gathers the unit-factory arrays of the hero skills active for this habitat and its current
     * player, and skips skills whose array is empty.
     */
    protected int[] collectSkillIds(final OwnedHabitat h) {
        final Iterable<Skill> skills = HeroSelections.INSTANCE.getActiveHeroSkills(game, gameData, h.getId2(), h.getCurrentPlayer().getId());
        int[] ids = new int[0];
        for (final Skill skill : skills) {
            if (!ArrayUtils.isEmpty(skill.getUnitFactoryArray())) {
                ids = ArrayUtils.concatAll(ids, skill.getUnitFactoryArray());
            }
        }
        return ids;
    }

    /**
     * Disposes earlier subscriptions and sets every session field before loadData, because
     * loadData reads game and gameData. keySuffix is assigned before ascending is read, because
     * the preference key for the sort order is built from it.
     */
    @Override
    public void initialize(Session game, GameSession2 gameSession, String keySuffix, boolean compact) {
        DisposableUtils.dispose(disposables);
        disposables = new CompositeDisposable();
        compactMode = compact;
        defaultValues = gameSession.getDefaultValues();
        gameData = gameSession.getGameState();
        resources = gameData.resources;
        units = gameData.units;
        this.game = game;
        habitats = game.getPlayer().getHabitats2();
        homeHabitat = game.getHabitatList();
        this.keySuffix = keySuffix;
        playerId = game.getPlayer().getId();
        worldContext = game.getDatabase();
        preferences = ResourceManager.getInstance().getDefaultPreferences();
        ascending = new AtomicBoolean(preferences.getBoolean(getSortingLogicOrderKey(), true));
        availableHabitats.clear();
        savedSelectedIds.clear();
        selectedHabitatIds.clear();
        availableIds.clear();
        enabledIds.clear();
        resourceRows.clear();
        unitRows.clear();
        // The lists stay empty until loadData's chain reaches reloadData.
        loadData();
    }

    @Override
    public void setListener(RxNetHandlerFactory listener) {
        this.listener = listener;
    }

    /**
     * Decides which owned habitats this screen lists at all; rebuildLists skips every habitat for
     * which it returns false.
     */
    protected abstract boolean matchesFilter(OwnedHabitat h);

    /**
     * Returns a habitat only if its id is currently selected, and null otherwise or before
     * initialize.
     */
    protected OwnedHabitat getSelectedHabitat(int id) {
        return habitats != null && selectedHabitatIds.contains(id) ?
                       habitats.findById(id) :
                       null;
    }

    /**
     * Always returns a new list and never null, so callers may change it freely.
     */
    protected List<OwnedHabitat> getAllHabitats() {
        return (habitats != null) ?
                       (habitats.getList() != null) ?
                               new ArrayList<>(habitats.getList()) :
                               new ArrayList<>() :
                       new ArrayList<>();
    }

    protected List<OwnedHabitat> copyAvailableHabitats() {
        return new ArrayList<>(availableHabitats);
    }

    protected List<Integer> getEnabledHabitats() {
        final List<Integer> enabled = new ArrayList<>();
        enabled.addAll(enabledIds);
        return enabled;
    }

    @Override
    public void selectPublicType(final PublicHabitat.Type.PublicType publicType, final boolean select) {
        if (habitats != null) {
            // Cancels the earlier bulk selection so two bulk selections do not interleave.
            if (bulkSelection != null) {
                disposables.remove(bulkSelection);
            }
            // Works on a snapshot of enabledIds, so selection changes during the run do not affect
            // the iteration. Each enabled habitat of the given public type is set to the requested
            // state, progress is shown when the chain is subscribed, and refresh runs once on
            // completion.
            bulkSelection = Observable.fromIterable(new HashSet<>(enabledIds)).map(habitats::findById).filter(h -> matchesType(publicType, h)).subscribeOn(getSchedulers().io()).observeOn(getSchedulers().mainThread()).doOnSubscribe(this::onRequestComplete).subscribe(habitat -> toggleHabitat(select, habitat), BaseMassActionPresenter::logError, this::refresh);
            disposables.add(bulkSelection);
        }
    }

    /**
     * Only habitats in availableHabitats count, so a search that hides every selected habitat
     * returns an empty list even though selectedHabitatIds is not empty.
     */
    protected List<OwnedHabitat> getSelectedHabitats() {
        final List<OwnedHabitat> selected = new ArrayList<>();
        for (OwnedHabitat habitat : availableHabitats) {
            if (habitat != null && selectedHabitatIds.contains(habitat.getId2())) {
                selected.add(habitat);
            }
        }
        return selected;
    }

    public void refresh() {
        executeInBackgroundWithProgress(this::onLoadStarted, this::updateView);
    }

    /**
     * refreshData rebuilds and sorts in the background, and then reloadAll runs as the follow-up,
     * which is refresh by default.
     */
    protected void reloadData() {
        executeInBackgroundWithProgress(this::refreshData, this::reloadAll);
    }

    private void refreshData() {
        if (null != habitats) {
            // A rebuild starts from an unchanged selection, so a later persistSelection writes
            // nothing until something changes it again.
            dirty.set(false);
            loadSortingSettings();
            // rebuildLists must run before sortHabitats, because sorting reorders the allHabitats
            // snapshot that the rebuild fills.
            rebuildLists();
            sortHabitats();
            onDataRefreshed();
        }
    }

    protected void onDataRefreshed() {
    }

    protected void reloadAll() {
        refresh();
    }

    protected void onLoadStarted() {
    }

    /**
     * Example: with no saved value, the preference returns -2, which becomes getDefaultSorting(),
     * which is -1 here, so the stored HabitatSorter config is loaded.
     */
    protected void loadSortingSettings() {
        int sorting = (preferences != null) ?
                              preferences.getInt(getSortingLogicKey(), -2) :
                              -2;
        if (sorting == -2) {
            sorting = getDefaultSorting();
        }
        sortingLogic = sorting;
        // The loaded config has its own order flag, so it is flipped when it disagrees with the
        // saved order; ascending is created from that flag only if it is still missing.
        if (sortingLogic == -1) {
            sortingFilter = HabitatSorter.loadSortConfig();
            final boolean asc = sortingFilter.isAscending();
            if (ascending == null) {
                ascending = new AtomicBoolean(asc);
            } else if (asc != ascending.get()) {
                sortingFilter.toggleAscending();
            }
        } else {
            // For a fixed logic, the order and spec id saved under this screen's keySuffix are
            // read again and a new config is built from them.
            ascending = new AtomicBoolean(preferences.getBoolean(getSortingLogicOrderKey(), true));
            sortingSpecId = preferences.getInt(getSortingSpecKey(), -1);
            sortingFilter = new HabitatSorter.HabitatSortConfig(sortingLogic, ascending.get(), sortingSpecId);
        }
    }

    /**
     * Menu sort choices carry no spec id, so -1 is passed as the spec.
     */
    @Override
    public void setSortingLogic(int sortingLogic) {
        setSorting(sortingLogic, -1);
    }

    protected int getDefaultSorting() {
        return -1;
    }

    @Override
    public void searchQueryChanged(final InitialValueObservable<CharSequence> events) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // Waits for 300 ms of quiet typing, drops queries equal to the stored one, and applies the
        // rest on the main thread. The InitialValueObservable also emits the current text first,
        // which the same filter handles.
        disposables.add(events.debounce(300L, TimeUnit.MILLISECONDS).subscribeOn(getSchedulers().mainThread()).observeOn(getSchedulers().io()).filter(this::isSearchChanged).observeOn(getSchedulers().mainThread()).subscribe(this::applySearch, this::logSearchError));
    }

    /**
     * The stored query is in lower case, so a query that differs only in case counts as changed
     * and is applied again.
     */
    private boolean isSearchChanged(CharSequence newSearch) {
        return !TextUtils.equals(searchQuery, newSearch);
    }

    /**
     * Example: the input "Keep" is stored as "keep", and only habitats whose lower-cased display
     * name contains "keep" stay in availableHabitats; an empty input restores the whole of
     * allHabitats.
     */
    private void applySearch(CharSequence newSearch) {
        // Set new search
        searchQuery = newSearch.toString().toLowerCase(Locale.getDefault());

        // Filter
        if (TextUtils.isEmpty(searchQuery)) {
            availableHabitats.clear();
            availableHabitats.addAll(allHabitats);
        } else {
            // Filters the full list, so every query starts from all habitats;
            // clearing the query restores allHabitats.
            final List<OwnedHabitat> results = CollectionsKt.filter(new ArrayList<>(allHabitats), this::matchesSearch);
            availableHabitats.clear();
            availableHabitats.addAll(results);
        }

        // Update view
        updateView();
    }

    /**
     * Compares lower-cased display names against the already lower-cased query, so the match
     * ignores case.
     */
    private Boolean matchesSearch(OwnedHabitat habitat) {
        return TextUtils.isEmpty(this.searchQuery) || habitat.getDisplayName().toLowerCase(Locale.getDefault()).contains(this.searchQuery);
    }

    private static boolean matchesType(final PublicHabitat.Type.PublicType publicType, final OwnedHabitat h) {
        return h.getType().publicType == publicType;
    }

    private void toggleHabitat(final boolean select, final OwnedHabitat h) {
        setHabitatSelected(h, select);
    }

    private static void logError(final Throwable t) {
        Logger.tag("BaseMassActionPresenter").warn(t);
    }

    /**
     * Each screen passes its own keySuffix, so sort settings are saved per screen under separate
     * preference keys.
     */
    private String getSortingLogicKey() {
        return "KEY_SAVED_SORTING_LOGIC_" + keySuffix;
    }

    private String getSortingLogicOrderKey() {
        return "KEY_SAVED_SORTING_LOGIC_ORDER_" + keySuffix;
    }

    private String getSortingSpecKey() {
        return "KEY_SAVED_SORTING_SPEC_ID_" + keySuffix;
    }

    /**
     * Logs the query and the visible list as well, to give context to a failed search.
     */
    private void logSearchError(final Throwable t) {
        Logger.tag("BaseMassActionPresenter").error(t, "mSearchQuery = " + searchQuery + ", mAvailableHabitatsList = " + availableHabitats);
    }

    // Flips the sort order and stores it.
    @Override
    public void saveSortingSettings() {
        // Does nothing before the sort settings are loaded, since both the config and the order
        // flag are needed.
        if (sortingFilter != null && ascending != null) {
            sortingFilter.toggleAscending();
            final boolean asc = sortingFilter.isAscending();
            // ascending is kept equal to the config flag, so updateView and later setSorting calls
            // see the new order.
            ascending.set(asc);
            if (preferences != null) {
                preferences.edit().putBoolean(getSortingLogicOrderKey(), asc).apply();
            }
            // The resort runs first and the view refresh after it, so the list is redrawn in the
            // new order.
            executeInBackgroundWithProgress(this::sortHabitats, this::refresh);
        }
    }

    /**
     * Tab 2 is enabled only while at least one selected habitat is visible under the current
     * search.
     */
    public void updateTabState() {
        if (view != null) {
            view.setTabEnabled(2, getSelectedHabitats().size() > 0);
        }
    }

    @Override
    public void setSorting(final int id, final int specId) {
        // Repeating the current logic and spec id changes nothing. Example: with logic 0 and spec
        // -1, setSortingLogic(0) is ignored, while setSortingLogic(1) builds a config for logic 1
        // with the current order and spec -1.
        if (sortingFilter != null && ascending != null && (id != sortingLogic || specId != sortingSpecId)) {
            sortingSpecId = specId;
            sortingLogic = (id == -2) ?
                                   getDefaultSorting() :
                                   id;
            // The loaded HabitatSorter config is aligned with the current order, so switching the
            // sort logic keeps ascending or descending as it was.
            if (sortingLogic == -1) {
                sortingFilter = HabitatSorter.loadSortConfig();
                if (sortingFilter.isAscending() != ascending.get()) {
                    sortingFilter.toggleAscending();
                }
            } else {
                sortingFilter = new HabitatSorter.HabitatSortConfig(sortingLogic, ascending.get(), specId);
            }
            // The logic saved here is the resolved value, so a -2 request is stored as the default
            // logic.
            if (preferences != null) {
                preferences.edit().putInt(getSortingLogicKey(), sortingLogic).apply();
                preferences.edit().putInt(getSortingSpecKey(), sortingSpecId).apply();
            }
            executeInBackgroundWithProgress(this::sortHabitats, this::refresh);
        }
    }

    /**
     * Local copies of the config and the collection keep one sort consistent if the fields are
     * replaced during it.
     */
    protected void sortHabitats() {
        final HabitatSorter.HabitatSortConfig sort = sortingFilter;
        final HabitatCollection habitats = this.habitats;
        // Logic 4 is sorted only when a home habitat is known, because the comparator is given
        // homeHabitat; otherwise both lists keep their order.
        if (sort != null && habitats != null && (homeHabitat != null || sort.getLogic() != 4)) {
            final List<OwnedHabitat> copy = new ArrayList<>(allHabitats);
            final Comparator<OwnedHabitat> c = HabitatSorter.getComparator(homeHabitat, habitats.getUnderAttack(), sort);
            Collections.sort(copy, c);
            availableHabitats.clear();
            // The visible list is refilled from the sorted copy with the search reapplied, and
            // allHabitats takes the sorted order, so a later search keeps this order.
            availableHabitats.addAll(CollectionsKt.filter(copy, this::matchesSearch));
            allHabitats.clear();
            allHabitats.addAll(copy);
        }
    }

    /**
     * The base getSelectionKey returns null, so selection is only restored or saved for subclasses
     * that supply a key.
     */
    protected void restoreSelection() {
        final String key = getSelectionKey();
        if (!TextUtils.isEmpty(key)) {
            final String s = (preferences != null) ?
                                     preferences.getString(key, null) :
                                     null;
            savedSelectedIds.clear();
            // Replaces both the saved and the live selection with the ids stored under the key.
            savedSelectedIds.addAll(ArrayUtils.toSet(StringUtils.parseIntArray(s)));
            selectedHabitatIds.clear();
            selectedHabitatIds.addAll(savedSelectedIds);
        }
    }

    protected void persistSelection() {
        final String key = getSelectionKey();
        // Writes only after a change, so leaving the screen without changes skips the preference
        // write.
        if (!TextUtils.isEmpty(key) && dirty.get()) {
            savedSelectedIds.clear();
            savedSelectedIds.addAll(selectedHabitatIds);
            if (preferences != null) {
                preferences.edit().putString(key, StringUtils.intArrayToString(ArrayUtils.toIntArray(selectedHabitatIds))).apply();
            }
            dirty.set(false);
        }
    }

    protected String getSelectionKey() {
        return null;
    }

    /**
     * Sets dirty first so that persistSelection is sure to write, then reloads the lists and posts
     * SelectionChangedEvent on the default EventBus.
     */
    protected void publishSelection() {
        dirty.set(true);
        persistSelection();
        reloadData();
        EventBus.getDefault().post(new SelectionChangedEvent());
    }

    private void setHabitatSelected(final OwnedHabitat h, final boolean select) {
        // Acts only when the state really changes, so selecting an already selected habitat does
        // not set dirty or call the hook.
        if (select != selectedHabitatIds.contains(h.getId2())) {
            dirty.set(true);
            // The hook runs before the set is updated, so inside it selectedHabitatIds still shows
            // the old state.
            onSelectionChanged(h, select);
            if (select) {
                selectedHabitatIds.add(h.getId2());
            } else {
                selectedHabitatIds.remove(h.getId2());
            }
        }
    }

    protected void onSelectionChanged(final OwnedHabitat h, final boolean select) {
    }

    @Override
    public void onHabitatSelected(final OwnedHabitat h, final boolean selected) {
        setHabitatSelected(h, selected);
        refresh();
    }

    /**
     * Saves any pending selection and returns false, leaving the back press unhandled.
     */
    @Override
    public boolean onBackPressed() {
        persistSelection();
        return false;
    }

    /**
     * Clears all derived state first, so habitats that no longer pass matchesFilter leave no stale
     * ids, rows or types behind.
     */
    protected void rebuildLists() {
        flaggedIds.clear();
        availableHabitats.clear();
        allHabitats.clear();
        availableIds.clear();
        enabledIds.clear();
        resourceRows.clear();
        unitRows.clear();
        if (habitats != null && habitats.getList() != null) {
            // Iterates over a copy of the habitat list instead of the live list.
            final List<OwnedHabitat> all = new LinkedList<>(habitats.getList());
            for (OwnedHabitat h : all) {
                if (matchesFilter(h)) {
                    availableHabitats.add(h);
                    allHabitats.add(h);
                    availableIds.add(h.getId2());
                    // Every filtered habitat is listed and gets rows, but only tracked habitats
                    // become targets of public-type bulk selection.
                    if (shouldTrackHabitat(h)) {
                        enabledIds.add(h.getId2());
                        flaggedIds.add(h.getPublicType());
                    }
                    addResourceRows(h);
                    addUnitRows(h);
                    onHabitatBound(h);
                }
            }
        }
    }

    protected void onHabitatBound(final OwnedHabitat h) {
    }

    /**
     * The base tracks every filtered habitat; subclasses can narrow it.
     */
    protected boolean shouldTrackHabitat(final OwnedHabitat h) {
        return true;
    }

    /**
     * Builds one icon and amount item for each resource that has a GameResource definition, with
     * the amount formatted by formatCompactNumber; resources without a definition are skipped.
     */
    protected void addResourceRows(final OwnedHabitat h) {
        final HabitatResourceMap rMap = h.getResources();
        final List<BkValuesView.ValueItem> r = new ArrayList<>();
        for (int i = 0; i < rMap.size(); ++i) {
            final Resource rr = rMap.getResourceAt(i);
            // Compact mode shows only resource types below 6.
            if (!compactMode || rr.getType() < 6) {
                final GameResource gr = (resources != null) ?
                                                (GameResource) resources.findById(rr.getType()) :
                                                null;
                if (gr != null) {
                    r.add(new BkValuesView.ValueItem().setIcon2(gr.getIconId()).setText2(TextFormats.formatCompactNumber(rr.getAmount(), 1000)).setLevelIcon(rr.getLevelIconCompact()));
                }
            }
        }
        // Stored even when empty, so every filtered habitat has an entry in resourceRows.
        resourceRows.put(h.getId2(), r);
    }

    protected void addUnitRows(final OwnedHabitat h) {
        // Only the first local unit group is shown.
        final HabitatUnitGroup localGroup = h.getLocalUnitGroups().getFirst();
        if (localGroup != null && localGroup.getUnitCount() > 0) {
            final List<BkValuesView.ValueItem> u = new ArrayList<>();
            for (int unitId : localGroup.getUnitIds()) {
                final Unit unitItem = (units != null) ?
                                              (Unit) units.findById(unitId) :
                                              null;
                if (unitItem != null) {
                    u.add(new BkValuesView.ValueItem().setIcon2(unitItem.getIconRes()).setText2(TextFormats.formatCompactNumber(localGroup.getUnitAmounts().get(unitId), 1000)));
                }
            }
            // Habitats with no local units get no entry, so unitRows.get returns null for them,
            // unlike resourceRows.
            unitRows.put(h.getId2(), u);
        }
    }

    /**
     * For premium sessions, returns a new list holding modifierSet plus the modifiers resolved
     * from this habitat's building ids and country-benefit ids. Otherwise it returns the shared
     * modifierSet instance itself, so callers must not change that result.
     */
    protected ModifierList getSelectedModifiers(final OwnedHabitat habitat) {
        if (game != null && game.isPremium()) {
            ModifierList modifiers = new ModifierList(modifierSet.size());
            modifiers.addAllFrom(modifierSet);

            int[] unitIds = {};
            unitIds = ArrayUtils.concatAll(unitIds, RegionBuildingDetails.DetailHelper.collectBuildingIds(habitat, game, gameData));
            unitIds = ArrayUtils.concatAll(unitIds, CountryBenefitHelper.Companion.getCountryBenefitIds(habitat, game, gameData));

            for (int unitId : unitIds) {
                Modifier modifier = null;
                if (gameData != null) {
                    modifier = gameData.modifiers.findById(unitId);
                }
                if (modifier != null) {
                    modifiers.addObject(modifier);
                }
            }

            return modifiers;
        }

        return modifierSet;
    }

    /**
     * Pushes the current sort logic, and passes the sort order through setSearchEnabled, which is
     * true while the order is ascending or not yet known.
     */
    protected void updateView() {
        if (view != null) {
            view.setSortingMode(sortingLogic);
            view.setSearchEnabled(ascending == null || ascending.get());
        }
    }

    /**
     * Used as doOnSubscribe for bulk selection, so progress shows when the chain starts.
     */
    private void onRequestComplete(Disposable loadEvent) {
        if (view != null) {
            view.showProgress();
        }
    }

}
