/*
 * Drives the events screen. It turns the player's trackable events into EventItem rows and splits
 * them by category into running, weekly, daily and quest lists, or a history list in collected
 * mode. It filters the rows by display option and search text, then writes sections to the
 * attached view. loadHabitats must run first, because it stores the session, context, defaults and
 * preferences that loading and rendering dereference. Search, sort, option change, new tasks and
 * game loaded all hand loadEvents and onLoadSuccess to executeInBackground. The list fields are
 * therefore state written by the load and read by updateView.
 */
package app.events.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.support.DrawableIds;
import app.support.StringIds;

import io.reactivex.Single;

import app.model.collections.BuildingList;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.BkServerActivityPointReward;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;
import com.dorrefen.bk.model.server.BkServerTrackableEventCondition;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUtils;
import com.dorrefen.common.model.BkDeviceDate;

import rxutil.DisposableUtils;

import filters.DefaultFilter;
import app.resources4.EventTarget;
import storage.HabitatResourceAdapter;
import filters.ResourceCostFilter;

import com.trello.rxlifecycle3.LifecycleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import app.log.Logger;

import mvp.MvpView;

import app.net.parse.RxNetHandlerFactory;

import app.rewards.EventProgress;

import app.translation.TranslationManager;
import app.translation.DefaultTranslationRequest;
import app.translation.TranslationRequest;
import app.translation.ResourceProvider;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import game.text.StringUtils;
import game.text.TextFormats;
import kotlin.text.StringsKt;

import app.events3.HistoryTrackedEvent;
import app.events3.GiftEvent;
import app.events3.TrackableEventManager;

import app.errors.BooleanUtils;
import app.errors.CompareUtils;
import app.errors.SchedulerProvider;

public class EventsPresenter extends AbstractBackgroundPresenter implements EventsPresenter2 {

    private final SchedulerProvider schedulerProvider;

    /**
     * Used only in onGameLoaded, which fetches translations and passes refresh as the callback.
     */
    private final TranslationRequest eventConverter = new DefaultTranslationRequest();
    /**
     * Filled by updateRewardsCheck with the level and capacity pair from observeActivityPoints.
     * Every filter chain reads it through a ResourceCostFilter.
     */
    private final Resource resourceCost = new Resource();
    /**
     * A single chain shared by every picked item as its state. loadEventsOfType clears and refills
     * this same object, so items picked earlier see the rebuilt chain too.
     */
    private final EventTarget filterChain = new EventTarget();
    private final ResourceManager textFormatter = ResourceManager.getInstance();
    private BuildingList serverSettings;
    private List collectedEvents;
    private Context context;
    private List dailyRewards;
    private DefaultValues defaultValues;
    /**
     * Every row built from the tracking events. It stays null until reloadEvents or setTasks
     * assigns it. findNotification, loadEventsOfType and saveNotifiedEvents iterate it.
     */
    private List eventItems;
    private RxNetHandlerFactory eventsSource;
    private OwnedHabitat currentHabitat;
    private GameSession session;
    /**
     * Flipped by toggleSortOrder. All three comparators return their raw result when this is true
     * and negate it when it is false, which is the default.
     */
    private boolean descendingOrder = false;
    /**
     * Holds "ALL_OPTION", "CLAIMABLE_OPTION" or "COLLECTED_OPTION". It is persisted under
     * PREF_KEY_DISPLAY_OPTION.
     */
    private String displayOption = "ALL_OPTION";
    private CharSequence searchText = "";
    private HabitatResourceMap playerHabitat;
    private PreferenceStore preferences;
    private List runningEvents;
    private List pendingEvents;
    private List weeklyQuests;
    private ResourceProvider worldData;
    private EventsView view5;


    public EventsPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
        // Lists start empty so that updateView's isEmpty checks and rebuildClaimableRewards work
        // before the first load finishes. eventItems is left unset.
        this.runningEvents = new ArrayList();
        this.weeklyQuests = new ArrayList();
        this.dailyRewards = new ArrayList();
        this.pendingEvents = new ArrayList();
        this.collectedEvents = new ArrayList();
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Adds a collect-all row in claimable mode, but only when the feature flag is on and more than
     * one candidate row exists. Weekly and daily rows count only when their own feature flag is
     * on, matching the list built below. Example: 2 running, 0 pending, 3 weekly with weekly off
     * and 0 daily gives a total of 2, so the row is added.
     */
    private void rebuildClaimableRewards() {

        if (defaultValues == null || !defaultValues.featureCollectAllRewardsButton) {
            return;
        }

        if ("CLAIMABLE_OPTION".equals(displayOption)
                &&  view5 != null) {
            int totalRewards = runningEvents.size() + pendingEvents.size()
                    + (defaultValues.featureWeeklyQuests ? weeklyQuests.size() : 0)
                    + (defaultValues.featureDailyReward ? dailyRewards.size() : 0);

            if (totalRewards > 1) {
                List<EventItem> eventItemList = new ArrayList<>(runningEvents);
                eventItemList.addAll(pendingEvents);
                if (defaultValues.featureWeeklyQuests) {
                    eventItemList.addAll(weeklyQuests);
                }
                if (defaultValues.featureDailyReward) {
                    eventItemList.addAll(dailyRewards);
                }

                // Only events whose getRewards is non-null are gathered. This list can therefore
                // be shorter than the totalRewards passed to the view.
                List<GiftEvent> rewards = new ArrayList<>(eventItemList.size());

                EventProgress rewardProgress = new EventProgress();

                for (EventItem event : eventItemList) {
                    // The item's state is the shared filter chain set in loadEventsOfType, so the
                    // rewards are judged against the current habitat resources and cost.
                    EventProgress eventProgress = event.getTrackableEvent().getRewards(event.getState());

                    if (eventProgress != null){
                        rewardProgress.add(eventProgress);
                        rewards.add(event.getTrackableEvent());
                    }
                }
                // merged() returns the progress used from here on, so the result is reassigned
                // before the filters are applied.
                rewardProgress = rewardProgress.merged();
                rewardProgress.applyFilters(filterChain);

                view5.addGiftRow(totalRewards, rewardProgress, rewards);
            }
        }
    }

    /**
     * Returns an empty list when featureShowLastTasks is off. Otherwise mapNotNull drops histories
     * that buildEventItem rejects (no client info or title key). The rest are kept only if the
     * search text appears in the title, the subtitle or the formatted date, then sorted by
     * compareByDate.
     */
    private List loadCollectedEvents() {
        List<EventItem> collectRewards = new ArrayList<>();

        if(defaultValues != null && defaultValues.featureShowLastTasks) {
            collectRewards  = CollectionsKt.mapNotNull(session.getDatabase().getTrackingEventHistories(), this::buildItemFromTracking);
            collectRewards = CollectionsKt.filter(collectRewards, this::matchesFilter);
        }

        Collections.sort(collectRewards, this::compareByDate);
        return collectRewards;
    }

    /**
     * Loads the player's buildings on the io scheduler. It switches to the main thread and
     * computes a (level, storage) pair lazily in toRewardObservable. loadHabitats subscribes and
     * feeds the pair to updateRewardsCheck.
     */
    private Single observeActivityPoints() {
        return session.getDatabase().loadPlayerBuildings(session.getPlayer().getPlayerBuildingArray()).toSingle()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .flatMap(list -> toRewardObservable((List) list));
    }

    private boolean isNewSearchText(CharSequence charSequence) {
        // TextUtils.equals treats two nulls as equal and compares contents. bindSearch uses this
        // to drop a query equal to the one already applied.
        return !TextUtils.equals(searchText, charSequence);
    }

    private List toEventItems(List list) {
        List items = new ArrayList<>();

        // Rows for which buildEventItem returns null are skipped, so the result can be shorter
        // than the input.
        for (GiftEvent trackable : (List<GiftEvent>) list) {
            EventItem eventItem = buildEventItem(trackable);
            if (eventItem != null) {
                items.add(eventItem);
            }
        }
        return items;
    }

    /**
     * Returns the input list itself only in ALL mode with blank search text; otherwise it builds a
     * new list. Outside ALL mode only completed items pass. Each item must also contain the search
     * text, ignoring case, in its title or in its subtitle. An empty search text is contained in
     * any text, so then only the mode check filters.
     */
    private List filterByText(List list) {
        boolean isFilter = !StringUtils.isBlank(searchText);

        if ("ALL_OPTION".equals(displayOption) && !isFilter) {
            return list;
        } else {
            List filtered = new ArrayList<>();
            for (EventItem item : (List<EventItem>) list) {
                boolean shouldAdd = true;

                if (!"ALL_OPTION".equals(displayOption) && !item.isCompleted()) {
                    shouldAdd = false;
                }

                boolean titleMatch = StringsKt.contains(item.getTitle(),
                    searchText, true);

                BkDeviceDate date = item.getDate();
                CharSequence content = item.getSubtitle();

                // Open items with remaining time are matched against the subtitle with the
                // countdown appended. A query can therefore hit the remaining-time text as well.
                if (date != null && date.hasRemaining() && !item.isCompleted()) {
                    content = textFormatter.getFormattedStringFromContext(context, StringIds.textWithRemainingTime, content, date.formatRemaining());
                }

                boolean contentMatch = StringsKt.contains(content, searchText, true);

                if (shouldAdd && (titleMatch || contentMatch)) {
                    filtered.add(item);
                }
            }
            return filtered;
        }
    }

    /**
     * Builds one row, or returns null when there is no client info or title key. The subtitle is a
     * progress suffix followed by the building name, the progress text or the collected text.
     * Example: limit 1, condition value 10, remaining entry 4 and not completed gives category 4,
     * so the suffix is the pair "4" and "10" formatted by TextFormats plus a space. Repeatable:
     * limit 3, count 2, value 10, progress 4 gives 10*2+4 = 24, so the suffix is "24 ".
     */
    private EventItem buildEventItem(GiftEvent incomingTrackableEvent) {

        final String suffix;

        BkServerTrackableEventClientInfo incomingClientInfo = incomingTrackableEvent.getClientInfo();

        if (incomingClientInfo == null || incomingClientInfo.titleLocKey == null) {
            return null;
        }
        List incomingConditions = incomingTrackableEvent.getConditions();
        Map incomingEventProgress = incomingTrackableEvent.getRemainingConditions();

        // True whenever there is at least one condition and a remaining-conditions map exists,
        // even an empty one.
        boolean hasMetRequirements = incomingConditions.size() > 0 && incomingEventProgress != null;
        boolean eventCategoryProgress = incomingTrackableEvent.isCompleted() && incomingTrackableEvent.isSuccess();

        if(hasMetRequirements){
            BkServerTrackableEventCondition meetCondition = null;
            Map.Entry toRequirementPair = null;

            if(!incomingEventProgress.isEmpty()){

                // Takes the first map entry, in the map's iteration order, whose key equals some
                // condition identifier. The outer check stops after that match.
                for (Map.Entry progressPair: (Set<Map.Entry>) incomingEventProgress.entrySet()) {
                    if(meetCondition != null){
                        break;
                    }
                    for (Object eventConditionObj: incomingConditions ) {
                        BkServerTrackableEventCondition eventCondition = (BkServerTrackableEventCondition)eventConditionObj;

                        if(eventCondition.identifier.equals(progressPair.getKey())){
                            meetCondition = eventCondition;
                            toRequirementPair = progressPair;
                            break;
                        }
                    }
                }
            }
            // With no match, the first condition supplies the requirement and toRequirementPair
            // stays null. Progress is then 0 unless the event completed successfully.
            if(meetCondition == null){
                meetCondition = (BkServerTrackableEventCondition) incomingConditions.get(0);
            }

            int requirementValue = meetCondition.value;
            int category = 0;

            if(eventCategoryProgress){
                category = requirementValue;
            } else if(toRequirementPair != null){
                // Expects the map values to be Integer; the cast unboxes them.
                category = (int)toRequirementPair.getValue();
            }

            if(incomingTrackableEvent.getCompletionLimit() > 1){
                // The cast to long keeps requirement times completion count from overflowing int
                // before it is formatted.
                suffix = textFormatter.formatNumberWithSeparator(((long)requirementValue * incomingTrackableEvent.getCompletionCount()) + category) + " ";
            } else {
                suffix = TextFormats.formatStringPairAlt(textFormatter.formatNumberWithSeparator(category),
                        textFormatter.formatNumberWithSeparator(requirementValue)) + " ";
            }

        } else {
            suffix = "";
        }


        int drawableId;
        // Categories 6, 0, and 1 or 5 get fixed open or done icons chosen by completion and
        // success. Any other category uses the server's requirementImageKey.
        if(incomingTrackableEvent.getCategory() == 6){
            drawableId = eventCategoryProgress ? DrawableIds.dailyRewardDone : DrawableIds.dailyRewardOpen;
        } else if (incomingTrackableEvent.getCategory() == 0) {
            drawableId = eventCategoryProgress ? DrawableIds.eventDone : DrawableIds.eventOpen;
        } else if (incomingTrackableEvent.getCategory() == 1 ||
                incomingTrackableEvent.getCategory() == 5) {
            drawableId = eventCategoryProgress ? DrawableIds.questDone : DrawableIds.questOpen;
        } else {
            drawableId = textFormatter.getDrawableId(incomingClientInfo.requirementImageKey);
        }

        CharSequence title = null;
        // Title and content are only formatted while a view is attached. Without a view the title
        // stays unset on the item.
        if (view5 != null) {
            title = view5.formatMessage(worldData, incomingClientInfo.titleLocKey,
                incomingClientInfo.titleLocArgs);
        }

        CharSequence content = null;
        if (view5 != null) {
            content = view5.formatMessage(worldData,
                incomingClientInfo.onProgressLocKey,
                incomingClientInfo.getLocalizedOnProgressArgs());
        }

        CharSequence subtitle = null;
        boolean requiresPlanet = "ProductionBuildings".equals(incomingClientInfo.onProgressLocKey)
                || "StoreBuildings".equals(incomingClientInfo.onProgressLocKey);

        // For production or storage progress, the first condition's identifier is split on dots
        // and needs at least three parts. Example: "a.b.c" looks up "b/c" in serverSettings, and a
        // found building's name becomes the subtitle.
        if (requiresPlanet && hasMetRequirements && ((BkServerTrackableEventCondition) incomingConditions.get(0)).identifier != null) {
            String[] parts = ((BkServerTrackableEventCondition) incomingConditions.get(0)).identifier.split("\\.");
            if (parts.length > 2) {
                AbstractUpgradeableModelObject building = (Building) serverSettings.findByIdentifier(parts[1] + "/" + parts[2]);
                if (building != null) {
                    subtitle = building.getName(context);
                }
            }
        }

        // A completed, successful daily reward always shows the collected text, overriding any
        // building name.
        if (incomingTrackableEvent.getCategory() == 6 && eventCategoryProgress) {
            subtitle = textFormatter.getStringFromContext(context, StringIds.dailyRewardCollected);
        }

        CharSequence prefix = subtitle != null ? subtitle : content;
        String text = suffix + String.valueOf(prefix);


        EventItem item = new EventItem();
        if (title != null) {
            item.setTitle(title);
        }
        item.setSubtitle(text);
        item.setDate(incomingTrackableEvent.getDeadline());
        // The icon id goes into category and the event category into priority. Sorting, type
        // selection and notification checks rely on that split.
        item.setCategory(drawableId);
        item.setCompleted(eventCategoryProgress);
        item.setPriority(incomingTrackableEvent.getCategory());
        item.setTrackableEvent(incomingTrackableEvent);
        return item;
    }

    private List loadRewardEvents() {
        // Category 6 rows are sorted by completion, then by client order, before text filtering.
        List<EventItem> rewards = loadEventsOfType(6);
        Collections.sort(rewards, statusComparator());
        return filterByText(rewards);
    }

    /**
     * Refills the shared chain in a fixed order: habitat resources, resource cost, default filter.
     * It then gives it to each row of the requested type. Rows of other types keep whatever state
     * they had, but since there is one chain object they see the refill as well.
     */
    private List<EventItem> loadEventsOfType(int type) {
        filterChain.clear();
        filterChain.add(new HabitatResourceAdapter(playerHabitat));
        filterChain.add(new ResourceCostFilter(resourceCost));
        filterChain.add(new DefaultFilter());

        List<EventItem> result = new ArrayList<>();

        for (EventItem eventItem : (List<EventItem>) eventItems) {
            if (eventItem.getPriority() == type) {
                result.add(eventItem);
                eventItem.setState(filterChain);
            }
        }
        return result;
    }

    private List loadQuestEvents() {
        List<EventItem> quests = loadEventsOfType(1);
        Collections.sort(quests, statusComparator());
        return filterByText(quests);
    }

    /**
     * A new holder is built on every updateView. sortGauges runs once, after all rewards are
     * added.
     */
    private WeeklyQuestDataHolder buildActivityPointSummary() {
        List<BkServerActivityPointReward> rewards = session.getDatabase().getActivityPointRewards();
        WeeklyQuestDataHolder activityPointSummary = new WeeklyQuestDataHolder(session.getTextProvider());
        for (BkServerActivityPointReward reward : rewards) {
            activityPointSummary.addReward(reward);
        }
        activityPointSummary.sortGauges();
        return activityPointSummary;
    }

    private List loadRunningEvents() {
        List<EventItem> runningEvents = loadEventsOfType(0);
        // Category 0 rows are ordered by deadline through compareByPoints.
        Collections.sort(runningEvents, this::compareByPoints);
        return filterByText(runningEvents);
    }

    private List loadOngoingEvents() {
        // Category 5 rows keep the order from TrackableEventManager.sortEvents, since no sort is
        // applied. They are stored as weeklyQuests.
        List<EventItem> serverEvents = loadEventsOfType(5);
        return filterByText(serverEvents);
    }

    private void reloadEvents() {
        // When the session is not connected, the previous eventItems and habitat stay in place.
        // When it is connected, this replaces whatever setTasks stored.
        if (session.isConnected()) {
            currentHabitat = session.getHabitatList();
            playerHabitat = currentHabitat.getResources();
            List trackableEventsList = session.getPlayer().getTrackingEvents();
            TrackableEventManager.sortEvents(trackableEventsList);
            this.eventItems = toEventItems(trackableEventsList);
            saveNotifiedEvents();
        }
    }

    private static Pair collectRewardPair(List eventsList) {
        return PlayerBuildingUtils.getLevelAndStorage(eventsList, 8);
    }

    private boolean matchesDateSearch(BkDeviceDate inActivationDate) {
        String titleText = textFormatter.getStringFromContext(context, StringIds.dailyRewardTitle);
        String subtitleText = textFormatter.getStringFromContext(context, StringIds.dailyRewardCollected);

        String valueText = null;
       // The countdown text is only built for a next reward date still in the future. Otherwise
       // just the title and collected text are searched.
       if(inActivationDate != null && inActivationDate.isInFuture()){
           valueText = textFormatter.getFormattedStringFromContext(context, StringIds.nextDailyRewardIn, inActivationDate.formatRemaining());
       }
        return StringsKt.contains(titleText, searchText, true)
                || StringsKt.contains(subtitleText, searchText, true)
                || (valueText != null && StringsKt.contains(valueText, searchText, true));
    }

    /**
     * Reports whether the weekly gauge section matches the search. Earned points are capped at the
     * gauge maximum: earning 1500 against a maximum of 1000 formats 1000 as both the value and the
     * maximum.
     */
    private boolean matchesActivitySearch(WeeklyQuestDataHolder pointsAccumulator,
                                          int earnedPoints, BkDeviceDate inActivationDate) {
        CharSequence pointsTitle = pointsAccumulator.getTitle(context);

        int effectivePoints = Math.min(earnedPoints, pointsAccumulator.getMaxProgress());
        String pointsValue = textFormatter.formatNumberWithSeparator(effectivePoints);
        String accumulatorValue = textFormatter.formatNumberWithSeparator(pointsAccumulator.getMaxProgress());

        CharSequence pointsSubtitle = textFormatter.getFormattedStringFromContext(
                context,
                StringIds.activityPointsProgress,
                pointsValue,
                accumulatorValue);

        // A null date passes null as the remaining-time argument to the format call.
        String activationTime = inActivationDate != null
                ? inActivationDate.formatRemaining() : null;

        pointsSubtitle = textFormatter.getFormattedStringFromContext(
                context, StringIds.textWithRemainingTime, pointsSubtitle, activationTime);

        return StringsKt.contains(pointsTitle, searchText, true)
                || StringsKt.contains(pointsSubtitle, searchText, true);
    }

    private static Single toRewardObservable(List eventsList) {
        return Single.fromCallable(() -> collectRewardPair(eventsList));
    }

    /**
     * The pair's first value is the level and its second the capacity, both unboxed to int. They
     * are stored in resourceCost, which every later filter chain reads.
     */
    private void updateRewardsCheck(Pair capacityPair) {
        int level = (int) capacityPair.first;
        int capacity = (int) capacityPair.second;
        resourceCost.init(8, level, capacity, 0);
    }

    /**
     * History rows take their completion time as their date, when one exists. Collected rows are
     * then sorted and searched by when they finished rather than by deadline.
     */
    private EventItem buildItemFromTracking(HistoryTrackedEvent incomingTracking) {
        EventItem eventItem = buildEventItem(incomingTracking);
        BkDeviceDate date = incomingTracking.getHistoryCompletedAt();
        if (date != null && eventItem != null) {
            eventItem.setDate(date);
        }
        return eventItem;
    }

    /**
     * Returns a boxed Boolean so it can serve as the predicate in CollectionsKt.filter. A null
     * date skips the date check.
     */
    private Boolean matchesFilter(EventItem object) {
        return StringsKt.contains(object.getTitle(), searchText, true)
                || StringsKt.contains(object.getSubtitle(), searchText, true)
                || (object.getDate() != null && StringsKt.contains(object.getDate().formatDateTime(context), searchText, true));
    }

    private int compareByDate(EventItem object1, EventItem object2) {
        int result = CompareUtils.compareDates(object1.getDate(), object2.getDate());
        return descendingOrder ? result : result * -1;
    }

    /**
     * Orders by completion first and by the client info order second. The final sign depends on
     * descendingOrder.
     */
    private int compareByStatus(EventItem object1, EventItem object2) {
        int result = CompareUtils.compare(BooleanUtils.toInt(object1.isCompleted()), BooleanUtils.toInt(object2.isCompleted()));

        if (result == 0) {
            result = CompareUtils.compare(object1.getTrackableEvent().getClientInfo().order, object2.getTrackableEvent().getClientInfo().order);
        }

        return descendingOrder ? result : result * -1;
    }

    private Comparator<EventItem> statusComparator() {
        return this::compareByStatus;
    }

    private void onLoadSuccess() {
        updateView();
    }

    private static void logError(Throwable e) {
        Logger.tag("EventsPresenter").error(e);
    }

    private int compareByPoints(EventItem object1, EventItem object2) {
        // The arguments are swapped compared with compareByDate. For the same flag value,
        // deadlines therefore sort opposite to history dates.
        int result = CompareUtils.compareDates(object2.getTrackableEvent().getDeadline(), object1.getTrackableEvent().getDeadline());
        return descendingOrder ? result : result * -1;
    }

    private void applySearch(CharSequence inQuery) {

        // The text is stored before the reload, because loadEvents' filters read searchText.
        searchText = inQuery;

        executeInBackground(this::loadEvents, this::onLoadSuccess, false);
    }

    // Synchronized: a refresh that comes while another one loads (the game-loaded refresh beside
    // the screen's first one) waits for it, as both read the same translations and lists.
    private synchronized void loadEvents() {
        reloadEvents();

        // Collected mode only rebuilds collectedEvents. The other four lists keep their values
        // from the last non-collected load, and the reverse also holds.
        if ("COLLECTED_OPTION".equals(displayOption)) {
            collectedEvents = loadCollectedEvents();
        } else {
            runningEvents = loadRunningEvents();
            weeklyQuests = loadOngoingEvents();
            dailyRewards = loadRewardEvents();
            pendingEvents = loadQuestEvents();
        }
    }

    /**
     * Renders sections in a fixed order: habitat, an optional empty-state button, then either the
     * collected list or the claim-all row. In the second case it goes on to running events, weekly
     * gauges, daily rewards, quests and an optional no-results footer. submitItems ends the pass.
     */
    private void updateView() {
        BkDeviceDate date = session.getPlayer().getNextDailyRewardDropClaimDate();
        // A daily reward is claimable when a claim date exists and is not in the future.
        boolean hasDailyReward = date != null && !date.isInFuture();

        boolean isRewardSearch = matchesDateSearch(date);

        WeeklyQuestDataHolder activityPointSummary = buildActivityPointSummary();
        int playerPoints = session.getPlayer().getActivityPoints();
        BkDeviceDate banEndDate = session.getBanEndDate();

        boolean showActivityGauges = matchesActivitySearch(
                activityPointSummary,
                playerPoints,
                banEndDate);

        boolean runningStateEmpty = "CLAIMABLE_OPTION".equals(displayOption)
            && (runningEvents.isEmpty()
            && weeklyQuests.isEmpty()
            && dailyRewards.isEmpty()
            && pendingEvents.isEmpty()
            && !hasDailyReward);

        boolean collectedEmptyState = "COLLECTED_OPTION".equals(displayOption)
            && collectedEvents.isEmpty();


        if (view5 != null) {
            view5.clearItems();

            view5.addHabitatSection(currentHabitat, session.getPlayer().getGold());

            if (runningStateEmpty || collectedEmptyState) {
                view5.addCollectButton();
            }

            if ("COLLECTED_OPTION".equals(displayOption)) {
                view5.addGenericList(collectedEvents);
            } else {
                rebuildClaimableRewards();
                view5.addSectionList(runningEvents);

                boolean isWeeklyRewardAvailable = banEndDate != null && banEndDate.hasRemaining();

                // When true, the weekly section is added. && binds tighter than ||, so the last
                // group reads as (ALL mode and ban date still running) or a non-empty weekly list.
                // Example: claimable mode with no weekly rows makes that group false, so the
                // section is left out.
                boolean hideWeeklyQuestGauges = defaultValues != null
                        && defaultValues.featureWeeklyQuests
                        && (showActivityGauges || !weeklyQuests.isEmpty())
                        && (displayOption.equals("ALL_OPTION") && isWeeklyRewardAvailable
                        || !weeklyQuests.isEmpty());

                if (hideWeeklyQuestGauges) {
                    view5.addWeeklyQuest(activityPointSummary, weeklyQuests, banEndDate, playerPoints);
                }

                // When true, the daily section is added. It needs the feature flag, a search hit
                // on the daily texts or a non-empty list, and then ALL mode, a claimable reward or
                // a non-empty list.
                boolean hideDailyReward = defaultValues != null
                        && defaultValues.featureDailyReward
                        && (isRewardSearch || !dailyRewards.isEmpty())
                        && (displayOption.equals("ALL_OPTION") || hasDailyReward
                        || !dailyRewards.isEmpty());

                if (hideDailyReward) {
                    view5.addCollectableRewards(dailyRewards, date);
                }

                view5.addHeaderList(pendingEvents);

                boolean noSearchResults = !TextUtils.isEmpty(searchText)
                    && runningEvents.isEmpty()
                    && weeklyQuests.isEmpty()
                    && dailyRewards.isEmpty()
                    && pendingEvents.isEmpty();

                if (noSearchResults) {
                    view5.addFooter();
                }
            }
            view5.submitItems();
        }
    }

    /**
     * Keys the set by the session prefix and adds the ids of completed rows in categories 0, 1 and
     * 5. Ids are only added, never removed. It runs right after eventItems is assigned.
     */
    private void saveNotifiedEvents() {
        if (preferences != null) {

            String userId = session.getPrefix();
            String localEventKey = "PREF_KEY_NOTIFIED_EVENTS" + userId;
            Set notifiedEvents = preferences.getStringSet(localEventKey, null);

            if (notifiedEvents == null) {
                notifiedEvents = new HashSet();
            }

            for (EventItem event : (List<EventItem>) eventItems) {
                String eventId = event.getTrackableEvent().getId();
                if (event.isCompleted() && (event.getPriority() == 0 || event.getPriority() == 1 || event.getPriority() == 5)) {
                    notifiedEvents.add(eventId);
                }
            }

            preferences.edit()
                .putStringSet(localEventKey, notifiedEvents)
                .apply();
        }
    }

    @Override
    public void	onGameLoaded(app.support.GameSession gameContext) {
        // Translations are only fetched once onResult has supplied a source with a request
        // handler. refresh runs as the completion callback.
        if (eventsSource != null) {
            ServerRequestHandler requestHandler = eventsSource.getRequestHandler();
            if (requestHandler != null) {
                eventConverter.fetchTranslations(requestHandler, new TranslationManager(gameContext), this::refresh);
            }
        }
    }

    @Override
    public void setTasks(List eventList) {
        Logger.tag("EventsPresenter").debug("onEvent - trackingEventList.size()");
        // The rows are built from the given list, but when connected, refresh's reloadEvents
        // rebuilds them from the player's tracking events.
        eventItems = toEventItems(eventList);
        refresh();
    }

    @Override
    public void setSortOption(String inDisplayOption) {
        // The option is stored and persisted before refresh, so the load reads the new mode.
        displayOption = inDisplayOption;

        if (preferences != null) {
            preferences.edit()
                .putString("PREF_KEY_DISPLAY_OPTION", displayOption)
                .apply();
        }

        refresh();
    }

    @Override
    public void bindSearch(Observable searchView, LifecycleProvider viewLifecycle) {
        // Waits 300 ms after typing stops and stops at the fragment's DESTROY event. On the main
        // thread it drops text equal to the last applied query, then runs applySearch on the
        // background scheduler. Errors are only logged.
        this.disposables.add(searchView.debounce(300L, 
                TimeUnit.MILLISECONDS)
                .compose(viewLifecycle.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(getSchedulers().mainThread())
                .observeOn(getSchedulers().mainThread())
                
                .filter(text -> isNewSearchText((CharSequence) text))
                .observeOn(getSchedulers().background())
                
                .subscribe((text) -> applySearch((CharSequence) text), (throwable) -> logError((Throwable) throwable)));
    }

    @Override
    public void toggleSortOrder() {
        descendingOrder = !descendingOrder;
        refresh();
    }

    private void refresh() {
        executeInBackground(this::loadEvents, this::onLoadSuccess, false);
    }

    @Override
    public void onResult(RxNetHandlerFactory eventsSource) {
        // Must be called before onGameLoaded for translations to be fetched.
        this.eventsSource = eventsSource;
    }

    @Override
    public void loadHabitats(Context context, Session gameSession,
        DefaultValues defaultValues, BuildingList buildingList,
        PreferenceStore preferences) {
        this.context = context;
        this.session = (GameSession) gameSession;
        this.defaultValues = defaultValues;
        this.serverSettings = buildingList;
        this.preferences = preferences;
        this.worldData = gameSession.getTextProvider();

        // Disposes every subscription added earlier, including one from bindSearch, and starts a
        // fresh set for the activity-points load.
        DisposableUtils.dispose(this.disposables);
        this.disposables = new CompositeDisposable();
        this.disposables.add(this.observeActivityPoints()
                .subscribe(pair -> updateRewardsCheck((Pair) pair), (error) -> Logger
                .tag("EventsPresenter").report((Throwable) error)));

        // Restores the saved option, falling back to ALL when none or null is stored.
        String savedDisplayOption = preferences.getString("PREF_KEY_DISPLAY_OPTION",
                "ALL_OPTION");

        if(savedDisplayOption == null) {
            savedDisplayOption = "ALL_OPTION";
        }

        displayOption = savedDisplayOption;

        boolean shouldResetOption = view5 != null && !view5.isReadOnly();

        // Collected mode is reset to ALL when an attached view is not read-only, or when the
        // history feature is off. Example: a saved "COLLECTED_OPTION" with featureShowLastTasks
        // false becomes ALL.
        if("COLLECTED_OPTION".equals(displayOption)
                && (shouldResetOption || !defaultValues.featureShowLastTasks)) {
            displayOption = "ALL_OPTION";
        }

        if(view5 != null){
            view5.applySortOption(displayOption);
        }

        refresh();
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((EventsView) view);
    }

    @Override
    public void reloadData() {
        refresh();
    }

    @Override
    public void onDestroyView() {
        // The view is cleared first, so later updateView and buildEventItem calls skip all view
        // work.
        view5 = null;
        super.onDestroyView();
    }

    @Override
    public void reloadHabitats() {
        refresh();
    }

    public void setView(EventsView view5) {
        this.view5 = view5;
    }

    @Override
    public EventItem findNotification(String in) {
        // A linear search by trackable event id; returns null when nothing matches.
        for (EventItem eventItem : (List<EventItem>) eventItems) {
            if (eventItem.getTrackableEvent().getId().equals(in)) {
                return eventItem;
            }
        }

        return null;
    }

    public void attachBackgroundView(BackgroundView view) {
        setView((EventsView) view);
    }
}
