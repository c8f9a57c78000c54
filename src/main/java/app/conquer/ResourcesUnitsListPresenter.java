/*
 * Loads the units and hero skills that the unit and resource picker shows, and drives a
 * ConquerView to rebuild its sections. loadSendAttack stores the session and the option flags,
 * then loadData zips two background Maybes: one filters the visible unit ids and groups those
 * units by combat type, the other merges the active hero skills of each owned habitat. On the main
 * thread, applySkills settles the selected unit and regroups the map unless raw order was asked
 * for. refreshView then pushes the rows, resources and per-type units to the view. The selection
 * and sort methods change unitId, resourceId or the order and redraw at once.
 */
package app.conquer;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.SkillList;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Skill;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.ResourceUtils;

import app.errors.SchedulerProvider;
import app.model.collections.GameModel;
import app.model.collections.UnitList;
import app.support.DrawableIds;
import app.support.StringIds;

import game.modifiers.HeroSelections;

import rxutil.DisposableUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.MaybeSource;
import io.reactivex.Maybe;

import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResourcesUnitsListPresenter extends AbstractBackgroundPresenter
        implements SendAttackView {
    private final DefaultValues defaults;
    private Session playerModel;
    private HabitatCollection habitats;
    private int resourceId;
    private int unitId;
    /**
     * Receives the view's unitsOnly flag: when false the resource rows are shown; when true the
     * unit filters in collectVisibleUnitIds apply and per-type picks finish the screen.
     */
    private boolean showResources;
    /**
     * Adds the all-units row and, together with showResources, selects the habitat-based unit
     * filter.
     */
    private boolean showSecondRow;
    private boolean showFirstRow;
    /**
     * When set, only unit ids found in the habitats' collected resource ids are kept.
     */
    private boolean filterOwned;
    private boolean useRawOrder;
    private final GameModel serverData;

    /**
     * Maps combat type names to UnitLists; applySkills replaces it on each load, and descendingMap
     * gives the reversed order for sorting.
     */
    private NavigableMap units = new TreeMap<>();
    private int[] skillIds = new int[0];
    /**
     * Starts true and is not reset by loadSendAttack, so a flipped order survives a reload.
     */
    private final AtomicBoolean ascending = new AtomicBoolean(true);

    ResourcesUnitsListPresenter(final SchedulerProvider schedulerProvider,
                                final GameModel serverData,
                                final DefaultValues defaults) {
        super(schedulerProvider);
        this.serverData = serverData;
        this.defaults = defaults;
    }

    /**
     * Errors go to the view when one is attached and are only logged otherwise.
     */
    private void showError(final Throwable t) {
        if (view != null) {
            ((ConquerView) view).onFailure(t);
        }
        else {
            Logger.tag("ResourcesUnitsListPresenter").error(t);
        }
    }

    /**
     * Starts from an empty list and adds the active hero skills of each owned habitat for that
     * habitat's current player.
     */
    private SkillList buildSkillSet() {
        final SkillList skills = new SkillList(0);
        for (OwnedHabitat h : habitats) {
            final SkillList src = HeroSelections.INSTANCE.getActiveHeroSkills(playerModel, serverData, h.getId2(), h.getCurrentPlayer().getId());
            skills.addAllFrom(src);
        }
        return skills;
    }

    private Set collectVisibleUnitIds() {
        final Set resources = habitats.collectResourceIds();
        final UnitList unitList = serverData.units;
        // Example: showResources true, showSecondRow false and filterOwned false selects the
        // building filter; with showSecondRow true it selects the habitat filter; filterOwned true
        // or showResources false keeps the full server list.
        final boolean filterByResources = showResources && !showSecondRow && !filterOwned;
        final boolean filterByHabitat = showResources && showSecondRow && !filterOwned;
        final UnitList filteredUnits;
        if (filterByResources) {
            filteredUnits = unitList.filterByBuildingsAndIds(habitats, new int[0]);
        }
        else if (filterByHabitat) {
            filteredUnits = unitList.filterByHabitatUnits(habitats);
        }
        else {
            filteredUnits = unitList;
        }
        // LinkedHashSet keeps the filtered list's order and drops duplicate ids.
        final Set ids = new LinkedHashSet<>();
        for (int i = 0; i < filteredUnits.size(); i++) {
            final Unit unit = (Unit) filteredUnits.getAt(i);
            if (filterOwned) {
                if (resources.contains(unit.getId())) {
                    ids.add(unit.getId());
                }
            }
            else {
                ids.add(unit.getId());
            }
        }
        return ids;
    }

    /**
     * Leaves unitId alone if any unit in the map has it; otherwise only -1 is replaced, by the
     * first unit of the first type in iteration order, and any other missing id stays as passed.
     * An empty map changes nothing.
     */
    private void ensureSelectedUnit(final Map units) {
        if (!units.isEmpty()) {
            String firstType = null;
            for (final Object o : units.entrySet()) {
                String type = (String) ((Map.Entry) o).getKey();
                if (firstType == null) {
                    firstType = type;
                }
                final UnitList unit = (UnitList) ((Map.Entry) o).getValue();
                for (Unit u : (Iterable<Unit>) (Iterable<?>) unit) {
                    if (u.getId() == unitId) {
                        return;
                    }
                }
            }
            // Nothing selected yet: fall back to the first unit of the first type.
            if (unitId == -1) {
                UnitList firstTypeUnits = (UnitList) units.get(firstType);
                unitId = ((Unit) firstTypeUnits.getAt(0)).getId();
            }
        }
    }

    /**
     * Order matters: reset empties the view's sections first, then come the row section, the
     * resource section when showResources is false and the per-type sections, and submit publishes
     * them. Nothing happens without a view.
     */
    private void refreshView() {
        if (view != null) {
            ((ConquerView) view).reset();
            ((ConquerView) view).showUnits(buildSectionItems(), unitId);
            if (!showResources) {
                final List resources = ResourceUtils.getTradableResources(serverData);
                ((ConquerView) view).showTargets(resources, resourceId);
            }
            // descendingMap is a reversed view of the same map, so toggling needs no reload.
            final NavigableMap current = ascending.get() ? units : units.descendingMap();
            ((ConquerView) view).showUnitCounts(current, unitId, showResources);
            ((ConquerView) view).submit();
        }
    }

    private void loadData() {
        // Clears earlier subscriptions so only the latest load reaches refreshView.
        DisposableUtils.clear(disposables);
        final Completable loading = Maybe.zip(
                createUnitsSingle(),
                createSkillsSingle(),
                (units, skills) -> new Object[] {units, skills}
        ).subscribeOn(getSchedulers().background())
                .observeOn(getSchedulers().main())
                // Applied on the main thread, where unitId and units are also read and changed.
                .map(pair -> applySkills((NavigableMap) ((Object[]) pair)[0], (SkillList) ((Object[]) pair)[1]))
                .flatMapCompletable(ResourcesUnitsListPresenter::emptySingle);
        DisposableUtils.clear(disposables);
        // refreshView runs when the chain completes; showError receives a failure from either
        // source or from applySkills.
        disposables.add(loading
                .observeOn(getSchedulers().main())
                .subscribe(this::refreshView, this::showError));
    }

    /**
     * Rows with the fixed ids -6 and -5 come before any unit. With advanced sorting and both rows
     * on, one row per combat type follows, with Unit.getCombatTypeCode as its id. The list is
     * empty without a view.
     */
    private List buildSectionItems() {
        final List items = new ArrayList();
        final ConquerView view = (ConquerView) this.view;
        if (view != null) {
            if (showFirstRow) {
                items.add(new MainCell.CellData(-6, DrawableIds.free_subjects, view.getTitle(StringIds.free_subjects)));
            }
            if (showSecondRow) {
                items.add(new MainCell.CellData(-5, DrawableIds.units, view.getTitle(StringIds.all_units)));
            }
            if (defaults.featureAdvancedUnitSorting) {
                if (showFirstRow && showSecondRow) {
                    // Uses the keys in the map's own order, not the toggled display order.
                    final Set<String> set = units.keySet();
                    for (final String type : set) {
                        items.add(new MainCell.CellData(Unit.getCombatTypeCode(type), DrawableIds.units,
                                view.getTitle(Unit.getCombatTypeResId(type))));
                    }
                }
            }
        }
        return items;
    }

    private Maybe createSkillsSingle() {
        return Maybe.fromCallable(this::buildSkillSet)
                .subscribeOn(getSchedulers().background());
    }

    /**
     * Collects the ids first, then builds the grouped map on the background scheduler.
     */
    private Maybe createUnitsSingle() {
        return createUnitIdsSingle()
                .observeOn(getSchedulers().background())
                .flatMap(ids -> createUnitsSource((Set) ids));
    }

    /**
     * Returns true only so the value can be mapped into a Completable. ensureSelectedUnit sees the
     * map as loaded, before any regrouping.
     */
    private Boolean applySkills(final NavigableMap serverUnits, final SkillList skills) {
        ensureSelectedUnit(serverUnits);
        final SkillList.HeroPerks perks = skills.getPerks();
        // Rebuilt from empty so skill unit ids do not pile up across loads.
        skillIds = new int[0];
        for (final Skill skill : perks.getSkillsList()) {
            skillIds = ArrayUtils.concatAll(skillIds, skill.getUnitFactoryArray());
        }
        units = useRawOrder ? serverUnits : Unit.fillCombatTypeMap(serverUnits, serverData, skillIds);
        return true;
    }

    @Override
    public void showUnitLimit(final int unitId) {
        // Stores the pick and redraws; the view decides whether to also call clearSections.
        this.unitId = unitId;
        refreshView();
    }

    @Override
    public void clearSections() {
        // Hands the current resource and unit ids to the view, whose showResources ends the screen
        // with them.
        if (view != null) {
            ((ConquerView) view).showResources(resourceId, unitId);
        }
    }

    @Override
    public void toggleSortOrder() {
        // Flips the order and redraws from the loaded map without loading again.
        ascending.set(!ascending.get());
        refreshView();
    }

    @Override
    public void showTargetCount(final int resourceId) {
        this.resourceId = resourceId;
        refreshView();
    }

    @Override
    public void loadSendAttack(final Session model,
                               final int resourceId, final int unitId,
                               final boolean showResources, final boolean showSecondRow, final boolean showFirstRow, final boolean filterOwned, final boolean useRawOrder) {
        playerModel = model;
        habitats = model.getPlayer().getHabitats2();
        this.resourceId = resourceId;
        this.unitId = unitId;
        this.showResources = showResources;
        this.showSecondRow = showSecondRow;
        this.showFirstRow = showFirstRow;
        this.filterOwned = filterOwned;
        this.useRawOrder = useRawOrder;
        // Disposing and replacing the container cancels an earlier load before the new flags take
        // effect.
        DisposableUtils.dispose(disposables);
        disposables = new CompositeDisposable();
        loadData();
    }

    private static CompletableSource emptySingle(final Object value) {
        // Discards the value; only completion matters to the subscriber.
        return Completable.complete();
    }

    private NavigableMap loadUnitsById(final Set ids) {
        // The ids are passed to the grouping in the set's iteration order.
        return Unit.createCombatTypeMap(serverData, ArrayUtils.toIntArray(ids));
    }

    private MaybeSource createUnitsSource(final Set ids) {
        return Maybe.fromCallable(() -> loadUnitsById(ids));
    }

    /**
     * Stores a selection in the default preferences under key, written with apply; -1 is never
     * stored.
     */
    public static void saveUnitSelection(final String key, final int unitId) {
        if (unitId != -1) {
            ResourceManager.getInstance().getDefaultPreferences().edit().putInt(key, unitId).apply();
        }
    }

    private Maybe createUnitIdsSingle() {
        // The callable runs when the zip subscribes, so the ids reflect the flags set by the
        // latest loadSendAttack.
        return Maybe.fromCallable(this::collectVisibleUnitIds);
    }
}
