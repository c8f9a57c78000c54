/*
 * Fills the research picker: for every available building with a knowledge factory it lists the
 * factory's research, split by first habitat type into castle, fortress, city and other, and by
 * whether its habitat count is above zero. loadResearchData stores the session data and starts a
 * chain: per-habitat modifiers are built on a background thread, then each research's habitat
 * count is computed in the background and its cell is added on the main thread. When that stream
 * ends, a selection is fixed and the lists for the selected type are sorted and shown. Picking a
 * research closes the screen with the selected type and research id.
 */
package research;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.CompareUtils;
import app.errors.SchedulerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.attack.CountryBenefitHelper;
import game.modifiers.HeroSelections;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.support.StringIds;

import rxutil.DisposableUtils;
import io.reactivex.Observable;
import io.reactivex.Single;
import app.log.Logger;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

class ResearchSelectionPresenter2 extends AbstractBackgroundPresenter implements ResearchSelectionPresenter {

    /**
     * Cells by first habitat type and by habitat count above zero; any type other than castle,
     * fortress and city goes to the other lists. All eight are cleared at the start of each load
     * and filled only on the main thread.
     */
    private final List<MainCell.CellData> castleAvailable = new ArrayList<>();
    private final List<MainCell.CellData> fortressAvailable = new ArrayList<>();
    private final List<MainCell.CellData> cityAvailable = new ArrayList<>();
    private final List<MainCell.CellData> otherAvailable = new ArrayList<>();
    private final List<MainCell.CellData> castleUnavailable = new ArrayList<>();
    private final List<MainCell.CellData> fortressUnavailable = new ArrayList<>();
    private final List<MainCell.CellData> cityUnavailable = new ArrayList<>();
    private final List<MainCell.CellData> otherUnavailable = new ArrayList<>();
    private HabitatCollection habitatList;
    private GameModel researchState;
    private SortedObjectList knowledgeLookup;
    /**
     * selectedType is the habitat type whose lists are shown; defaultType is used when no castle,
     * fortress or city research is available; selectedKnowledgeId is -1 when nothing is selected.
     */
    private int selectedType;
    private int defaultType;
    private int selectedKnowledgeId;
    /**
     * Per-habitat modifier lists keyed by habitat id, replaced by applyModifiers and passed to
     * prepareAllArrivals.
     */
    private SparseArray<ModifierList> modifierStates = new SparseArray<>();
    /**
     * Separate from disposables: clearing one never cancels work held by the other.
     */
    private final CompositeDisposable selectionDisposables = new CompositeDisposable();

    ResearchSelectionPresenter2(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Does nothing without habitats. The loading indicator is shown on subscribe; modifiersFor
     * runs in the background and its result continues on the main thread.
     */
    private void loadData(Context context, Session session) {
        if (habitatList != null) {
            DisposableUtils.clear(disposables);
            disposables.add(
                    Single.fromCallable(() -> modifiersFor(session))
                            .subscribeOn(getSchedulers().background())
                            .doOnSubscribe(this::refreshView)
                            .observeOn(getSchedulers().mainThread())
                            .subscribe(modifiers -> applyModifiers(context, modifiers))
            );
        }
    }

    /**
     * Lists are cleared before the null check, so a load with missing data leaves all eight empty.
     * Clearing disposables drops any earlier building stream, whose cells would otherwise be added
     * to the fresh lists.
     */
    private void loadBuildings(Context context) {
        castleAvailable.clear();
        fortressAvailable.clear();
        cityAvailable.clear();
        otherAvailable.clear();
        castleUnavailable.clear();
        fortressUnavailable.clear();
        cityUnavailable.clear();
        otherUnavailable.clear();

        if (habitatList == null || researchState == null || knowledgeLookup == null) {
            return;
        }

        DisposableUtils.clear(disposables);
        // Cells are added on the main thread one at a time; selectDefault runs on completion,
        // after every list is filled. After an error it runs with the cells added so far.
        disposables.add(
                Observable.fromIterable((Iterable<Building>) researchState.buildingList)
                        .filter(ResearchSelectionPresenter2::isBuildingReady)
                        .map(ResearchSelectionPresenter2::knowledgeFactories)
                        .flatMap(this::loadKnowledge)
                        .observeOn(getSchedulers().mainThread())
                        .subscribe(
                                cellData -> addCell(context, cellData),
                                throwable -> {
                                    logError(throwable);
                                    selectDefault();
                                },
                                this::selectDefault)
        );
    }

    /**
     * Runs on a background thread; buildModifiers reads researchState, which loadResearchData sets
     * before loading starts.
     */
    private SparseArray<ModifierList> modifiersFor(Session session) {
        return buildModifiers(session, habitatList.getList());
    }

    private static boolean isBuildingReady(Building building) {
        return building.hasKnowledgeFactory() && building.isAvailable();
    }

    private static int[] knowledgeFactories(Building building) {
        return building.knowledgeFactoryArray;
    }

    /**
     * For one building's factory ids it looks each research up, drops unsupported ones and pairs
     * each with its habitat count. The inner streams run in the background and flatMap may emit
     * them interleaved, so cells can arrive in any order; sortedLists orders them later.
     */
    private Observable<Pair<Knowledge, Long>> loadKnowledge(int[] knowledgeArray) {
        return Observable.fromIterable(Ints.asList(knowledgeArray))
                .map(id -> (Knowledge) knowledgeLookup.findById(id))
                .filter(this::isSupported)
                .flatMap(
                        this::loadResearchState,
                        (knowledge, researchState) -> new Pair<>(knowledge, (Long) researchState)
                )
                .subscribeOn(getSchedulers().background());
    }

    /**
     * Needs at least one habitat type, and the player must own a habitat of the first one; later
     * types are not considered.
     */
    private boolean isSupported(Knowledge knowledge) {
        return knowledge != null && !ArrayUtils.isEmpty(knowledge.habitatTypeArray)
                && habitatList.hasType(knowledge.habitatTypeArray[0]);
    }

    /**
     * Returns a raw Observable; the combiner in loadKnowledge casts its value to Long.
     */
    private Observable loadResearchState(Knowledge knowledge) {
        return habitatList.prepareAllArrivals(knowledge, modifierStates)
                .map(habitats -> (long) habitats.size()) // the habitats where it can be researched: their count
                .subscribeOn(getSchedulers().background())
                .toObservable();
    }

    private void addCell(Context context, Pair<Knowledge, Long> result) {
        addKnowledgeCell(context, result);
    }

    private void refreshView(Disposable subscription) {
        if (view != null) {
            ((ResearchSelectionView) view).showLoading();
        }
    }

    /**
     * Runs on the main thread; modifiers are stored before loadBuildings because loadResearchState
     * reads them.
     */
    private void applyModifiers(
            Context context,
            SparseArray<ModifierList> modifiers) {
        modifierStates = modifiers;
        loadBuildings(context);
    }

    /**
     * Called on completion or error; the selection is fixed before the lists are sorted, so any
     * first cell it takes is the first one added in this load.
     */
    private void selectDefault() {
        updateSelection(availableList(selectedType));
        loadSelection();
    }

    private static void logError(Throwable throwable) {
        Logger.tag("ResearchSelectionPresenter").error(throwable);
    }

    /**
     * This sorts the live lists in place by cell index, which is the knowledge id, and runs on the
     * main thread, where the lists are filled.
     */
    private Pair<List<MainCell.CellData>, List<MainCell.CellData>> sortedLists() {
        Comparator<MainCell.CellData> comparator = (left, right) -> compareCells(left, right);
        List<MainCell.CellData> available = availableList(selectedType);
        List<MainCell.CellData> unavailable = unavailableList(selectedType);
        Collections.sort(available, comparator);
        Collections.sort(unavailable, comparator);
        return new Pair<>(available, unavailable);
    }

    private static int compareCells(MainCell.CellData firstCell, MainCell.CellData secondCell) {
        return CompareUtils.compare(firstCell.getIndex(), secondCell.getIndex());
    }

    /**
     * Only hides the loading indicator; loadSelection calls it through doFinally.
     */
    private void showEmpty() {
        if (view != null) {
            ((ResearchSelectionView) view).hideLoading();
        }
    }

    /**
     * Passes the sorted available and unavailable cells with the selected id, then the type.
     */
    private void showLists(Pair<List<MainCell.CellData>, List<MainCell.CellData>> lists) {
        if (view != null) {
            ((ResearchSelectionView) view).setHabitats(
                    lists.first,
                    lists.second,
                    selectedKnowledgeId);
            ((ResearchSelectionView) view).setHabitatType(selectedType);
        }
    }

    /**
     * With an empty list for the current type, takes the first castle, then fortress, then city
     * research and switches to its type; other-type research is never picked here, and if none
     * exists the id becomes -1 and the type defaultType. With a non-empty list, a selected id
     * found in it is kept, else the first cell and its type are taken. Example: type city with no
     * city cells, castle empty, fortress cells [7, 3], so id 7 and type fortress.
     */
    private void updateSelection(List<MainCell.CellData> availableCells) {
        if (availableCells.isEmpty()) {
            MainCell.CellData outcome = null;
            if (!ArrayUtils.isEmpty(castleAvailable)) {
                outcome = castleAvailable.get(0);
            } else if (!ArrayUtils.isEmpty(fortressAvailable)) {
                outcome = fortressAvailable.get(0);
            } else if (!ArrayUtils.isEmpty(cityAvailable)) {
                outcome = cityAvailable.get(0);
            }
            selectedKnowledgeId = outcome != null ? outcome.getIndex() : -1;
            selectedType = outcome != null ? outcome.getFlags() : defaultType;
            return;
        }

        for (MainCell.CellData cellData : availableCells) {
            if (cellData.getIndex() == selectedKnowledgeId) {
                return;
            }
        }
        selectedKnowledgeId = availableCells.get(0).getIndex();
        selectedType = availableCells.get(0).getFlags();
    }

    /**
     * Clearing first cancels an earlier pending show. Sorting and showing run on the main thread,
     * and doFinally hides the loading indicator whether the show succeeds, fails or is disposed.
     */
    private void loadSelection() {
        DisposableUtils.clear(selectionDisposables);
        selectionDisposables.add(
                Single.fromCallable(this::sortedLists)
                        .subscribeOn(getSchedulers().mainThread())
                        .observeOn(getSchedulers().mainThread())
                        .doFinally(this::showEmpty)
                        .subscribe(this::showLists)
        );
    }

    /**
     * Switches tab and selects that type's first cell, or -1 when it has none; get(0) is read
     * before loadSelection sorts the list.
     */
    @Override
    public void selectHabitatType(int selectType) {
        selectedType = selectType;
        List<MainCell.CellData> availableCells = availableList(selectType);
        selectedKnowledgeId = ArrayUtils.isEmpty(availableCells) ? -1 : availableCells.get(0).getIndex();
        loadSelection();
    }

    /**
     * Closes at once with selectedType as it stands; the type is not read from the chosen cell.
     */
    @Override
    public void selectKnowledge(int selectionId) {
        selectedKnowledgeId = selectionId;
        onClosed();
    }

    /**
     * A disposed CompositeDisposable disposes anything added later, so a new container is made
     * after disposing the old one and before loading.
     */
    @Override
    public void loadResearchData(
            Context context,
            Session session,
            GameModel researchState,
            int type,
            int defaultType,
            int selectionId) {
        this.habitatList = session.getPlayer().getHabitats2();
        this.researchState = researchState;
        this.knowledgeLookup = researchState.knowledge;
        this.selectedType = type;
        this.defaultType = defaultType;
        this.selectedKnowledgeId = selectionId;
        DisposableUtils.dispose(disposables);
        disposables = new CompositeDisposable();
        loadData(context, session);
    }

    @Override
    public void onClosed() {
        if (view != null) {
            ((ResearchSelectionView) view).finishWithResult(selectedType, selectedKnowledgeId);
        }
    }

    /**
     * disposables is disposed and only replaced by loadResearchData; selectionDisposables is only
     * cleared and stays usable.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisposableUtils.dispose(disposables);
        DisposableUtils.clear(selectionDisposables);
    }

    /**
     * Castle, fortress and city ids map to their own lists; every other id, metropolis included,
     * shares the other list. availableList below follows the same rule.
     */
    private List<MainCell.CellData> unavailableList(int requestedType) {
        if (requestedType == PublicHabitat.Type.PublicType.CASTLE.id) {
            return castleUnavailable;
        } else if (requestedType == PublicHabitat.Type.PublicType.FORTRESS.id) {
            return fortressUnavailable;
        } else if (requestedType == PublicHabitat.Type.PublicType.CITY.id) {
            return cityUnavailable;
        } else {
            return otherUnavailable;
        }
    }

    private List<MainCell.CellData> availableList(int requestedType) {
        if (requestedType == PublicHabitat.Type.PublicType.CASTLE.id) {
            return castleAvailable;
        } else if (requestedType == PublicHabitat.Type.PublicType.FORTRESS.id) {
            return fortressAvailable;
        } else if (requestedType == PublicHabitat.Type.PublicType.CITY.id) {
            return cityAvailable;
        } else {
            return otherAvailable;
        }
    }

    /**
     * Only the first habitat type is used. The effect text prefers the research's best modifier
     * from researchState.modifiers, else the first thing it enables, else none; the subtitle is
     * the habitat-count text plus " / " and the effect when there is one. The cell index is the
     * knowledge id and its flags hold the habitat type, which the selection code reads back.
     */
    private void addKnowledgeCell(Context context, Pair<Knowledge, Long> result) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        Knowledge knowledge = result.first;
        long availableInHabitats = result.second;
        int habitatType = knowledge.habitatTypeArray[0];

        List<MainCell.CellData> target = availableInHabitats > 0
                ? availableList(habitatType)
                : unavailableList(habitatType);

        String effect = null;
        Modifier modifier = researchState != null ? knowledge.getBestModifier(researchState.modifiers) : null;
        if (modifier != null) {
            effect = resourceManager.getFormattedStringFromContext(
                    context,
                    StringIds.researchEffectFormat,
                    modifier.getDisplayName(context));
        } else {
            Pair<Knowledge.Enables, AbstractUpgradeableModelObject> enables = knowledge.getFirstEnabled();
            if (enables != null) {
                String enablesDescription = enables.first.describe(context, enables.second);
                effect = resourceManager.getFormattedStringFromContext(
                        context,
                        StringIds.researchEffectFormat,
                        enablesDescription);
            }
        }
        String subtitle = resourceManager.getFormattedStringFromContext(context, StringIds.researchHabitatsFormat, availableInHabitats)
                + (TextUtils.isEmpty(effect) ? "" : " / " + effect);
        MainCell.CellData cellData = new MainCell.CellData(
                knowledge.getId(),
                knowledge.getIconId(),
                knowledge.getLocalizedName(context),
                subtitle);
        cellData.setFlags(habitatType);
        target.add(cellData);
    }

    /**
     * For each habitat, joins country-benefit and hero-selection modifier ids and keeps those
     * found in researchState.modifiers; unknown ids are skipped, and with no researchState every
     * habitat gets an empty list. The result is keyed by habitat id.
     */
    private SparseArray<ModifierList> buildModifiers(
            Session session,
            List<OwnedHabitat> habitats) {
        ModifierList modifiers;
        Modifier modifier;
        SparseArray<ModifierList> result = new SparseArray<>(habitats.size());
        int playerId = session.getPlayer().getId();
        for (OwnedHabitat habitat : habitats) {
            modifiers = new ModifierList();
            int[] heroModifiers = CountryBenefitHelper.Companion.getCountryBenefitIds(habitat, session, researchState);
            int[] selectionModifiers = HeroSelections.getModifierIds(
                    session,
                    researchState,
                    habitat.getId2(),
                    playerId);
            int[] allModifiers = ArrayUtils.concatAll(heroModifiers, selectionModifiers);

            for (int modifierId : allModifiers) {
                modifier = researchState != null
                        ? researchState.modifiers.findById(modifierId)
                        : null;
                if (modifier != null) {
                    modifiers.addObject(modifier);
                }
            }
            result.append(habitat.getId2(), modifiers);
        }
        return result;
    }

}
