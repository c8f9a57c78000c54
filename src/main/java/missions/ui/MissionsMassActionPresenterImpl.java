/*
 * Drives the mission mass-action screen. It keeps one chosen mission list per habitat type, counts
 * the chosen missions each habitat can start, and sends start or speed-up batches.
 * restoreSelection loads the lists from preferences or from the game's missions grouped by type.
 * onLoadStarted counts per habitat, and updateView feeds the view and arms a refresh timer. That
 * timer uses the smallest remaining time found by matchesFilter. A speed-up first gets a price
 * from the server and is sent again with it once the user confirms.
 */
package missions.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.errors.SchedulerProvider;
import app.model.collections.MissionList;
import app.net.parse.ActionDictionaryBuilder;

import io.reactivex.disposables.Disposable;
import app.callback2.Action;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import rxutil.DisposableUtils;
import app.log.Logger;

import com.dorrefen.bk.engine.net.RequestInformation;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import massaction2.BaseMassActionPresenter;

class MissionsMassActionPresenterImpl
        extends BaseMassActionPresenter
        implements MassActionPresenter {


    private final MassActionService massActionService = new MassActionServiceImpl();
    /**
     * Maps each habitat id to its startable missions that are in its type's selection.
     * onLoadStarted rebuilds it, and updateView sends a copy to the view.
     */
    private final SparseIntArray missionCountsByHabitat = new SparseIntArray();
    /**
     * These per-type selections are set in restoreSelection. startSelectedMissions reads them
     * without null checks, so restoreSelection has to run first.
     */
    private MissionList castleMissions;
    private MissionList fortressMissions;
    private MissionList cityMissions;
    private MissionList metropolisMissions;
    /**
     * Missions grouped by habitat type, built lazily by loadSelection for types with no saved
     * selection. loadSortingSettings resets it to null afterwards, so the next load groups again.
     */
    private SparseArray<MissionList> missionsArray;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so refreshRunnable runs
     * on that thread.
     */
    private final Handler missionHandler = new Handler();

    /**
     * One Runnable instance, so removeCallbacks can cancel exactly this pending
     * refresh.
     */
    private final Runnable refreshRunnable = () -> onTimerFired();
    /**
     * Sum of missionCountsByHabitat over the selected habitats only.
     */
    private int selectedMissionCount;
    /**
     * Smallest remaining mission time seen by matchesFilter since the last reset. Long.MAX_VALUE
     * means none has been seen yet.
     */
    private long nextFinishTime = Long.MAX_VALUE;

    /**
     * Delay last posted to missionHandler. Long.MAX_VALUE means no refresh is pending.
     */
    private long scheduledTime = Long.MAX_VALUE;

    private HabitatUtils.HabitatTypeFlags typeFlags;

    MissionsMassActionPresenterImpl(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Sends no request. It recomputes the habitat type flags from the current habitats and passes
     * them to the view.
     */
    @Override
    public void recallAll() {
        if (view != null) {
            prepareTypeFilter();
            ((MassActionView) view).showResult(typeFlags);
        }
    }

    /**
     * Builds one speedup action per habitat with active missions, keyed by habitat id and listing
     * their order ids. It sends the batch with premium amount -1. The response carries a price,
     * and handleBatchResponse turns that price into a confirmation. Without a listener nothing is
     * sent, and an empty batch is only logged.
     */
    @Override
    public void speedUpAll() {
        List<String> missionIds;
        // Counts active missions over all habitats. The total is shown in the confirmation dialog.
        int totalMissionCount = 0;
        final ActionDictionaryBuilder acd = new ActionDictionaryBuilder();
        for (OwnedHabitat habitat : getAllHabitats()) {
            if (hasSpeedupTargets(habitat)) {
                com.dorrefen.bk.model.habitat.MissionList filteredMissions = habitat.getMissions().filterActive();
                missionIds = new ArrayList<>();
                totalMissionCount += filteredMissions.size();
                // The double cast lets the mission list be iterated as MissionRecord objects.
                for (MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) filteredMissions) {
                    missionIds.add(String.valueOf(mission.getOrderId()));
                }
                if (!ArrayUtils.isEmpty(missionIds)) {
                    int habitatId = habitat.getId2();
                    acd.addAction(habitatId, "speedup", missionIds.toArray(new String[0]));
                }
            }
        }
        if (listener != null) {
            if (!acd.isEmpty()) {
                // Copied into a final local so the response lambda can capture it.
                final int actionCount = totalMissionCount;
                massActionService.sendBatch(listener, acd.build(), -1, response -> {
                    handleBatchResponse(acd, actionCount, (BkServerResponse) response);
                });
            } else {
                Logger.tag("MissionsMassActionPresenter")
                        .error(new IllegalStateException("batchMission array is empty. No action executes"));
            }
        }
    }

    /** The habitat types the player holds: the mission selection offers these. */
    private void prepareTypeFilter() {
        typeFlags = HabitatUtils.getHabitatTypeFlags(habitats);
    }

    @Override
    public void reloadMissions() {
        reloadData();
    }

    /**
     * True as soon as one habitat has an active mission. updateButtons uses this to enable tab 0.
     */
    private boolean hasAnyMissions() {
        for (OwnedHabitat model : getAllHabitats()) {
            if (hasSpeedupTargets(model)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sum of the four per-type selection sizes, where a null list counts as 0. The view receives
     * it as hiddenCount.
     */
    private int totalMissionCount() {
        int total = 0;
        total += (castleMissions != null) ? castleMissions.size() : 0;
        total += (fortressMissions != null) ? fortressMissions.size() : 0;
        total += (cityMissions != null) ? cityMissions.size() : 0;
        total += (metropolisMissions != null) ? metropolisMissions.size() : 0;
        return total;
    }

    private boolean hasSpeedupTargets(OwnedHabitat model) {
        com.dorrefen.bk.model.habitat.MissionList activeMissions = model.getMissions();
        // The first isEmpty check skips filterActive for a habitat with no missions at all.
        return !activeMissions.isEmpty() && !activeMissions.filterActive().isEmpty();
    }


    /**
     * A habitat passes when at least one of its startable missions is in the selection for its
     * type. As a side effect, it lowers nextFinishTime to the smallest remaining time among all of
     * this habitat's missions, and scheduleTimer later reads that value.
     */
    @Override
    protected boolean matchesFilter(OwnedHabitat model) {
        PublicType selectedTypes = model.getPublicType();
        MissionList selectedMissions = selectionFor(selectedTypes);
        int matchingCount = 0;
        // Example: with selection {A, B} and startable missions [A, C], matchingCount becomes 1
        // and the habitat passes.
        for (Object habitatMission : (Iterable) model.selectExecutableMissions(selectedMissions)) {
            if (selectedMissions.containsObject((Mission) habitatMission)) {
                matchingCount++;
            }
        }
        for (Object missionRecord : (Iterable) model.getMissions()) {
            // The value is later handed to postDelayed unchanged, so it is used as a delay rather
            // than as a clock time.
            long finishTimestamp = ((MissionRecord) missionRecord).getRemainingTime();
            if (finishTimestamp < nextFinishTime) {
                nextFinishTime = finishTimestamp;
            }
        }
        return matchingCount > 0;
    }
    /**
     * Runs only when a habitat is selected and at least one type selection is non-empty. Each
     * selected habitat yields at most one start action, and all actions go out as a single built
     * string through sendSingle.
     */
    @Override
    public void startSelectedMissions() {
        if (!selectedHabitatIds.isEmpty()
                && (!castleMissions.isEmpty()
                || !fortressMissions.isEmpty()
                || !cityMissions.isEmpty()
                || !metropolisMissions.isEmpty())) {
            DisposableUtils.clear(disposables);
            // On the background scheduler, each selected habitat is paired with its startable
            // chosen missions. observeMissions emits nothing for a habitat with none, so that
            // habitat drops out. The missions then become id strings, and the pairs are collected
            // into one builder. An empty builder ends the chain without sending. Loading shows on
            // subscribe and hides in doFinally, and the send happens on the main scheduler.
            disposables.add(Observable.fromIterable(copyAvailableHabitats())
                            .filter(habitat -> isSelected(habitat))
                            .flatMap(
                                    habitat -> observeMissions(habitat),
                                    (habitat, missions) -> new Pair<>(habitat, missions)
                            )
                            .flatMap(
                                    pair -> collectIds((Pair) pair),
                                    (pair, ids) -> pairWithIds((Pair) pair, (String[]) ids)
                            )
                            .collectInto(new ActionDictionaryBuilder(),
                                    (acd, pair) -> addStartAction((ActionDictionaryBuilder) acd, (Pair) pair))
                            .filter(acd -> hasActions((ActionDictionaryBuilder) acd))
                            .map(acd -> ((ActionDictionaryBuilder) acd).build())
                            .subscribeOn(getSchedulers().background())
                            .observeOn(getSchedulers().main())
                            .doOnSubscribe(loadEvent -> handleResult((Disposable) loadEvent))
                            .doFinally(this::refreshBackground)
                            .subscribe(actionStr -> sendSingleAction((String) actionStr),
                                    error -> logError2((Throwable) error))
            );
        }
    }

    private void handleResult(Disposable loadEvent) {
        if (view != null) {
            ((MassActionView) view).showLoading();
        }
    }

    /**
     * Runs from doFinally, so the loading indicator is hidden after success, error or disposal
     * alike.
     */
    private void refreshBackground() {
        if (view != null) {
            ((MassActionView) view).hideLoading();
        }
    }

    /**
     * When the server answers, onActionDone republishes the selection.
     */
    private void sendSingleAction(String actionStr) {
        if (listener != null) {
            massActionService.sendSingle(listener, actionStr, response -> onActionDone((BkServerResponse) response));
        }
    }


    private static void logError2(Throwable error) {
        Logger.tag("MissionsMassActionPresenter").report(error);
    }

    /**
     * Any type other than castle, fortress or city, including null, maps to the metropolis
     * selection.
     */
    private MissionList selectionFor(PublicType publicType) {
        return publicType == PublicType.CASTLE ? castleMissions :
                publicType == PublicType.FORTRESS ? fortressMissions :
                        publicType == PublicType.CITY ? cityMissions : metropolisMissions;
    }

    private boolean isSelected(OwnedHabitat hab) {
        return selectedHabitatIds.contains(hab.getId2());
    }

    /**
     * Emits the habitat's startable missions for its type's selection as one list, or nothing when
     * that list is empty.
     */
    private ObservableSource observeMissions(OwnedHabitat habitat) {
        return Observable.just(habitat.selectExecutableMissions(selectionFor(habitat.getPublicType())))
                .filter(missions -> isNotEmpty(missions));
    }

    private static String[] toStringArray(ArrayList<String> ids) {
        return ids.toArray(new String[0]);
    }

    /**
     * Maps each mission in the pair's list to its id as a string and emits one array. For example,
     * missions with ids 7 and 9 give ["7", "9"].
     */
    private ObservableSource collectIds(Pair pair) {
        return Observable.fromIterable((MissionList) pair.second)
                .map(model -> ((AbstractModelObject) model).getId())
                .map(id -> String.valueOf(id))
                .collectInto(new ArrayList<>(), (ids, id) -> ((ArrayList) ids).add(id))
                .map(ids -> toStringArray((ArrayList) ids))
                .subscribeOn(getSchedulers().background())
                .toObservable();
    }


    /**
     * Republishes the selection after the paid speed-up batch returns.
     */
    private void onResponseReload(BkServerResponse response) {
        publishSelection();
    }

    private void onActionDone(BkServerResponse response) {
        publishSelection();
    }

    private static boolean isNotEmpty(MissionList missions) {
        return !missions.isEmpty();
    }

    /**
     * Replaces the habitat with its id, so the builder receives a habitat id and an array of
     * mission ids.
     */
    private static Pair pairWithIds(Pair pair, String[] ids) {
        int habitatId = ((OwnedHabitat) pair.first).getId2();
        return new Pair<>(habitatId, ids);
    }

    /**
     * Each pair becomes one start action for its habitat id.
     */
    private static void addStartAction(ActionDictionaryBuilder acd, Pair pair) {
        acd.addAction((Integer) pair.first, "start", (String[]) pair.second);
    }

    private static boolean hasActions(ActionDictionaryBuilder acd) {
        return !acd.isEmpty();
    }

    /**
     * Resets both time markers so the next filtering pass and scheduleTimer can arm a fresh
     * refresh. It then republishes if a view is attached.
     */
    private void onTimerFired() {
        nextFinishTime = Long.MAX_VALUE;
        scheduledTime = Long.MAX_VALUE;
        if (view != null) {
            publishSelection();
        }
    }
    /**
     * Second send of a speed-up batch, now with the premium amount the server quoted. It is called
     * only from the confirmation action built in handleBatchResponse.
     */
    private void sendBatchWithPayment(ActionDictionaryBuilder acd, int i) {
        massActionService.sendBatch(listener, acd.build(), i, response -> onResponseReload((BkServerResponse) response));
    }

    /**
     * Suffixed with keySuffix, so each suffix keeps its own saved habitat selection.
     */
    @Override
    protected String getSelectionKey() {
        return "MISSIONS_MA_SELECTED_HABITATS_ARRAY_" + keySuffix;
    }

    /**
     * Reloads the saved mission selections and the type flags after the base settings.
     * missionsArray is cleared last, so the grouping is rebuilt on the next restore.
     */
    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        restoreSelection();
        typeFlags = HabitatUtils.getHabitatTypeFlags(habitats);
        missionsArray = null;
    }

    /**
     * Reads the quoted premium amount from the response's request information. It shows a
     * confirmation whose action resends the same builder with that amount. The premium-style
     * dialog is used when the defaults enable premium popups for mass functions. With no view, no
     * response or no request information, nothing is shown.
     */
    private void handleBatchResponse(ActionDictionaryBuilder acd, int actionCount, BkServerResponse response) {
        if (view != null && response != null) {
            RequestInformation info = response.requestInformation;
            if (info != null) {
                final int premiumAmount = info.paymentAmount;
                Action doAction = () -> sendBatchWithPayment(acd, premiumAmount);
                DefaultValues defaults = this.defaultValues;
                if (defaults != null && defaults.featurePremiumPopupsMassFunctions) {
                    ((MassActionView) view).showPremiumConfirmation(actionCount, premiumAmount, doAction);
                } else {
                    ((MassActionView) view).showConfirmation(actionCount, premiumAmount, doAction);
                }
            }
        }
    }

    /**
     * Also cancels any pending refresh and resets the time markers, so a later view starts with no
     * timer armed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nextFinishTime = Long.MAX_VALUE;
        scheduledTime = Long.MAX_VALUE;
        missionHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * For each available habitat, counts its startable missions that are in its type's selection.
     * Example: a selected castle with 3 such missions and an unselected city with 2 store counts 3
     * and 2, and selectedMissionCount becomes 3.
     */
    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        missionCountsByHabitat.clear();
        selectedMissionCount = 0;
        Iterator<OwnedHabitat> habitatIter = copyAvailableHabitats().iterator();
        while (habitatIter.hasNext()) {
            OwnedHabitat habitat = habitatIter.next();
            MissionList filterList = selectionFor(habitat.getPublicType());
            int selectedCount = 0;
            Iterator missionIter = habitat.selectExecutableMissions(filterList).iterator();
            while (missionIter.hasNext()) {
                Mission mission = (Mission) missionIter.next();
                if (filterList.containsObject(mission)) {
                    selectedCount++;
                }
            }
            missionCountsByHabitat.put(habitat.getId2(), selectedCount);
            if (selectedHabitatIds.contains(habitat.getId2())) {
                selectedMissionCount += selectedCount;
            }
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            // A clone is sent, so the view's copy is unaffected when onLoadStarted later clears
            // and refills the map.
            SparseIntArray resultMap = missionCountsByHabitat.clone();
            boolean hasMissions = hasAnyMissions();
            ((MassActionView) view).showSummary(
                    copyAvailableHabitats(),
                    resultMap,
                    selectedHabitatIds,
                    resourceRows,
                    unitRows,
                    selectedMissionCount,
                    totalMissionCount(),
                    hasMissions,
                    flaggedIds);
            updateButtons(hasMissions);
            // Called on every update, but scheduleTimer posts again only when an earlier finish
            // time has appeared.
            scheduleTimer();
        }
    }

    /**
     * Tab 2 is enabled when any habitat is selected, and tab 0 when any habitat has active
     * missions.
     */
    private void updateButtons(boolean selectionEnabled) {
        super.updateTabState();
        if (view != null) {
            ((MassActionView) view).setTabEnabled(2, getSelectedHabitats().size() > 0);
            ((MassActionView) view).setTabEnabled(0, selectionEnabled);
        }
    }

    // Schedules a refresh for the earliest mission finish time not yet scheduled.
    private void scheduleTimer() {
        // A time of zero is skipped, and a time no earlier than the pending one keeps the existing
        // post. Example: with 60000 pending, 30000 cancels it and posts 30000, while 90000 changes
        // nothing.
        if (nextFinishTime != Long.MAX_VALUE && nextFinishTime != 0 && nextFinishTime < scheduledTime) {
            missionHandler.removeCallbacks(refreshRunnable);
            scheduledTime = nextFinishTime;
            // The stored remaining time is used directly as the delay.
            missionHandler.postDelayed(refreshRunnable, scheduledTime);
        }
    }

    /**
     * Loads the four per-type selections after the base class restores the habitat selection, each
     * under its own key prefix.
     */
    @Override
    protected void restoreSelection() {
        super.restoreSelection();
        castleMissions
                = loadSelection("KEY_SELECTED_CASTLE_MISSIONS_ARRAY_", PublicType.CASTLE.id);
        fortressMissions
                = loadSelection("KEY_SELECTED_FORTRESS_MISSIONS_ARRAY_", PublicType.FORTRESS.id);
        cityMissions
                = loadSelection("KEY_SELECTED_CITY_MISSIONS_ARRAY_", PublicType.CITY.id);
        metropolisMissions
                = loadSelection("KEY_SELECTED_METROPOLIS_MISSIONS_ARRAY_", PublicType.METROPOLIS.id);
    }

    /**
     * Uses the saved id string for this key and suffix when present, resolved against all game
     * missions. Otherwise it uses the game's missions of the given habitat type. Either way, the
     * result is sorted with orderComparator(false).
     */
    private MissionList loadSelection(String keyFile, int type) {
        String data = null;
        if (preferences != null) {
            data = preferences.getString(keyFile + keySuffix, null);
        }
        MissionList allMissions = GameSession2.getInstance().getGameState().missions;
        MissionList selection;
        if (!TextUtils.isEmpty(data)) {
            selection = MissionList.missionsFromIds(data, allMissions);
        } else {
            // The grouping is built once and shared by every type that has no saved selection in
            // this restore.
            if (missionsArray == null) {
                missionsArray = MissionList.groupByHabitatType(allMissions);
            }
            selection = missionsArray.get(type);
        }
        selection.sort(MissionList.orderComparator(false));
        return selection;
    }
}
