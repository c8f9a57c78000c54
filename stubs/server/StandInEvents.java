package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the player's own buildings, the event shop and the player
 * tournament (not the game's server).
 * <p>
 * Player buildings: the world's global buildings ({@code GlobalBuilding} in the session: the ruby
 * store in two levels, the sapphire store, the gemstone hall with its exchange rates, the event
 * shop, the event building in three levels with {@code featureEventBuilding}) and the player's buildings
 * ({@code Data.PlayerBuilding}, their ids in the player's {@code playerBuildingArray}) with the rubies, sapphires and event currency they hold; the
 * player's {@code nextGemstoneDropDate} is an hour ahead. {@code PlayerAction/batchBuildingUpgrade [actions
 * ({start=((building,habitat)); }), paymentAmount, batchContext]}: a payment of -1 only asks the
 * price (the session answer carries {@code requestInformation.paymentAmount}, 0: the upgrade is
 * paid with the habitat's resources: the level's wood and stone, refused when the castle holds less); with the price
 * the upgrade is queued ({@code Data.PlayerBuildingUpgrade}, {@code playerBuildingUpgradeArray}) and the player's
 * building becomes the next level when it completes; {@code finish=(orderId)} and {@code speedup=(orderId)} end it at
 * once for {@link #FINISH_GOLD} gold (-1, or another payment, only asks that price). {@code MarketAction/exchangeGemstones [resourceDictionary
 * (the gemstones paid, {id=amount;})]} exchanges them at the hall's rates into the other stone, at most
 * what the player holds and what the other store has room for.
 * <p>
 * Event shop: {@code EventShopAction/shopListing} answers the listing and its offers (200 wood for 100, 200 stone
 * for 120, 1000 ore for 400 event currency) ({@code Data.ShopListing}, {@code ShopOffer}, {@code ShopPurchasedOffer});
 * {@code purchaseShopOffer [shopOfferID]} pays the offer's price in event currency (the event
 * shop building's {@code r12Amount}) and delivers its resources to the habitat;
 * {@code refreshShopListing [paymentAmount]} offers the next listing for {@link #REFRESH_COST} gold.
 * <p>
 * Daily reward (only when a test turns it on, {@link #offerDailyReward}): the player's
 * {@code nextDailyRewardDropClaimDate} (due at first), the base name of its events in the world's settings
 * ({@code DailyRewardDropEventBaseName}: {@link #DAILY_REWARD_EVENT}); the worlds answer's {@code lastLoginDate} is now,
 * or a day ago ({@link #lastLoginYesterday}: the reward is then offered at login);
 * {@code DailyRewardAction/claim} puts {@link #DAILY_REWARD} wood into the castle and sets the
 * next one a day later.
 * <p>
 * Special package (only when a test turns it on, {@link #offerSpecialPackage}): a pending event
 * ({@code Data.TrackableEvent}, its name in the player's {@code pendingEventArray}) whose client info
 * marks it as a special offer for a store product, with {@code featureSpecialPackageNewDesign};
 * it stays pending until {@code TrackableEventAction/batch} lists it under {@code start}. A verified
 * purchase of its product (the product id {@link #SPECIAL_PACKAGE}) delivers its wood and stone.
 * <p>
 * Tasks package (only when a test turns it on, {@link #offerTasksPackage}): one of the player's tasks
 * ({@code Data.TrackingEvent}, {@link #TASKS_PACKAGE_ID}, offered in the castle) whose client info marks it as a tasks
 * package for the store product {@link #TASKS_PACKAGE}, its {@code taskRewards} the player's open tasks with the
 * reward of each (as the session's tasks give them, StandInShop).
 * <p>
 * Weekly quest (only when a test turns it on, {@link #offerWeeklyQuest}): {@code featureWeeklyQuests},
 * the week's end ({@code activityPointsResetTime}, three days ahead); always the rewards for the week's activity
 * points ({@code Data.ActivityPointReward}: {@link #WEEKLY_REWARD_POINTS}) and the player's
 * {@code activityPoints} so far ({@link #WEEKLY_POINTS}), which the castle's gauges show as well.
 * <p>
 * Player tournament: {@code TournamentAction/infoPlayer} answers the running tournament, its
 * rewards and the player's rank ({@code Data.PlayerTournamentInfo}, {@code PlayerTournamentYield},
 * {@code PlayerTournamentRank}, {@code PlayerTournamentHistory}); the session carries it while it runs as the
 * {@code Data.ActivePlayerTournament} (id, title key, end).
 */
public final class StandInEvents {

    static final int RUBY_STORE = 61;
    static final int RUBY_STORE_2 = 62;
    static final int SAPPHIRE_STORE = 201;
    static final int EVENT_SHOP = 501;
    static final int GEMSTONE_HALL = 601;
    /** The event building's levels 1-3 (the player's building 100, as BkDatabase names it). */
    static final int EVENT_BUILDING = 100;
    static final int EVENT_BUILDING_2 = 101;
    static final int EVENT_BUILDING_3 = 102;
    /** The wood and stone that each level costs to build (level 3 more than the castle holds). */
    private static final Map<Integer, int[]> LEVEL_COSTS = Map.of(RUBY_STORE_2, new int[] {100, 100},
            EVENT_BUILDING_2, new int[] {300, 200}, EVENT_BUILDING_3, new int[] {2000, 2000});
    static final int REFRESH_COST = 20;
    /** The seconds that each level takes to build (its buildDuration, the upgrade's time): an hour, longer than a test's run. */
    static final int BUILD_SECONDS = 3600;
    /** The gold that finishes a running upgrade (its level's buildSpeedupCost). */
    static final int FINISH_GOLD = 5;
    /** The gemstone hall's rates: rubies (8) for sapphires (10) and back, two for one. */
    static final int GEMSTONE_RATE = 2;
    static final long TOURNAMENT_MILLIS = 7 * 86_400_000L;
    static final int DAILY_REWARD = 100;
    /** The base name that marks the daily reward's events ({@code DailyRewardDropEventBaseName}); the tasks are named otherwise. */
    static final String DAILY_REWARD_EVENT = "DailyRewardDrop";
    static final String SPECIAL_PACKAGE = "SpecialPackage1";
    /** The wood and the stone that the special package gives. */
    static final int SPECIAL_PACKAGE_GOODS = 1000;
    static final String TASKS_PACKAGE = "TasksPackage1";
    /** The tasks package's id among the player's tasks (a task's id is not its name). */
    static final String TASKS_PACKAGE_ID = "201";
    /** The weekly quest's reward thresholds (wood at the first, stone at the second) and the player's points this week. */
    static final int[] WEEKLY_REWARD_POINTS = {20, 50};
    static final int WEEKLY_POINTS = 30;

    /** An upgrade of a player's building: the building it changes, the level it builds, its end. */
    private static final class Upgrade {
        final String id;
        final String playerBuilding;
        final int target;
        final int duration;
        final long complete;

        Upgrade(String id, String playerBuilding, int target, int duration, long complete) {
            this.id = id;
            this.playerBuilding = playerBuilding;
            this.target = target;
            this.duration = duration;
            this.complete = complete;
        }
    }

    /** An event shop offer: resource, amount, price in event currency; bought once. */
    private static final class Offer {
        final int id;
        final int resource;
        final int amount;
        final int price;
        Date purchased;

        Offer(int id, int resource, int amount, int price) {
            this.id = id;
            this.resource = resource;
            this.amount = amount;
            this.price = price;
        }
    }

    /** The player's buildings, their upgrades, the shop's offers, the tournament of one world. */
    private static final class State {
        final Map<String, Integer> buildings = new LinkedHashMap<>();
        int rubies = 40;
        int sapphires = 30;
        int eventCurrency = 300;
        final List<Upgrade> upgrades = new ArrayList<>();
        int nextUpgrade = 1;
        final List<Offer> offers = new ArrayList<>();
        final List<Offer> bought = new ArrayList<>();
        int listing = 1;
        final long tournamentStart = System.currentTimeMillis() - 86_400_000L;
        /** Whether the world offers the daily reward (a test turns it on, {@link #offerDailyReward}). */
        boolean dailyReward;
        /** When the next daily reward can be claimed (the first one is due at once). */
        long nextDailyReward = System.currentTimeMillis() - 60_000L;
        /** Whether the special package is offered (a test turns it on, {@link #offerSpecialPackage}) and still pending. */
        boolean specialPackage;
        /** Whether the tasks package is offered (a test turns it on, {@link #offerTasksPackage}). */
        boolean tasksPackage;
        /** The player's last login into the world as the worlds answer gives it (null: just now). */
        Long lastLogin;
        /** Whether the world runs the weekly quest (a test turns it on, {@link #offerWeeklyQuest}). */
        boolean weeklyQuest;
        /** When the week's activity points are reset. */
        final long weekEnd = System.currentTimeMillis() + 3 * 86_400_000L;

        State() {
            buildings.put("1", RUBY_STORE);
            buildings.put("2", GEMSTONE_HALL);
            buildings.put("3", EVENT_SHOP);
            buildings.put("4", SAPPHIRE_STORE);
            buildings.put("5", EVENT_BUILDING);
            fillOffers();
        }

        void fillOffers() {
            offers.clear();
            offers.add(new Offer(listing * 10 + 1, StandInWorld.WOOD, 200, 100));
            offers.add(new Offer(listing * 10 + 2, StandInWorld.STONE, 200, 120));
            offers.add(new Offer(listing * 10 + 3, StandInWorld.ORE, 1000, 400)); // dearer than the 300 event currency
        }
    }

    private static final String[] RESOURCE_IDS = {null, "Wood", "Stone", "Ore", null, "Copper", "Silver"};

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInEvents() {
    }

    private static State state(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    private static NSDictionary global(int primaryKey, String identifier, int level, int next, int store,
                                       int[] storeResources, int wood, int stone) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", primaryKey);
        d.put("identifier", identifier);
        d.put("order", primaryKey);
        d.put("level", level);
        NSDictionary cost = new NSDictionary();
        if (wood > 0) {
            cost.put(String.valueOf(StandInWorld.WOOD), wood);
            cost.put(String.valueOf(StandInWorld.STONE), stone);
        }
        d.put("buildResourceDictionary", cost);
        d.put("buildDuration", BUILD_SECONDS);
        d.put("buildSpeedupCost", FINISH_GOLD);
        d.put("volumeResource", 0);
        d.put("volumeAmount", 0);
        d.put("upgradeToArray", next > 0 ? new NSArray(new NSNumber(next)) : new NSArray());
        NSObject[] stores = new NSObject[storeResources.length];
        for (int i = 0; i < stores.length; i++) {
            stores[i] = new NSNumber(storeResources[i]);
        }
        d.put("storeResourceArray", new NSArray(stores));
        d.put("storeAmount", store);
        d.put("modifierArray", new NSArray());
        d.put("eventShopItems", identifier.equals("GlobalEventShop") ? 2 : 0);
        return d;
    }

    /** Adds the global buildings and the player's buildings to the session (called by {@link StandInWorld#session()}, world locked). */
    static void addTo(StandInWorld world, NSDictionary session) {
        State state = state(world);
        long now = System.currentTimeMillis();
        for (Iterator<Upgrade> it = state.upgrades.iterator(); it.hasNext(); ) {
            Upgrade upgrade = it.next();
            if (upgrade.complete <= now) {
                state.buildings.put(upgrade.playerBuilding, upgrade.target);
                it.remove();
            }
        }
        NSDictionary defaults = (NSDictionary) session.get("defaultValues");
        defaults.put("featureRuby", true);
        defaults.put("featureGemstoneHall", true);
        defaults.put("featureEventShop", true);
        defaults.put("featureEventBuilding", true);
        defaults.put("featurePlayerTournaments", true);
        defaults.put("featureDailyReward", state.dailyReward);
        defaults.put("DailyRewardDropEventBaseName", DAILY_REWARD_EVENT);
        defaults.put("eventShopUpdateCosts", REFRESH_COST);
        session.put("GlobalBuilding", new NSArray(
                global(RUBY_STORE, "GlobalRubyStore", 1, RUBY_STORE_2, 100, new int[] {8}, 50, 50),
                global(RUBY_STORE_2, "GlobalRubyStore", 2, 0, 200, new int[] {8}, LEVEL_COSTS.get(RUBY_STORE_2)[0],
                        LEVEL_COSTS.get(RUBY_STORE_2)[1]),
                global(EVENT_BUILDING, "GlobalEventBuilding", 1, EVENT_BUILDING_2, 0, new int[0], 0, 0),
                global(EVENT_BUILDING_2, "GlobalEventBuilding", 2, EVENT_BUILDING_3, 0, new int[0],
                        LEVEL_COSTS.get(EVENT_BUILDING_2)[0], LEVEL_COSTS.get(EVENT_BUILDING_2)[1]),
                global(EVENT_BUILDING_3, "GlobalEventBuilding", 3, 0, 0, new int[0],
                        LEVEL_COSTS.get(EVENT_BUILDING_3)[0], LEVEL_COSTS.get(EVENT_BUILDING_3)[1]),
                gemstoneHall(),
                global(SAPPHIRE_STORE, "GlobalSapphireStore", 1, 0, 100, new int[] {10}, 0, 0),
                global(EVENT_SHOP, "GlobalEventShop", 1, 0, 1000, new int[] {12}, 0, 0)));
        NSDictionary data = (NSDictionary) session.get("Data");
        List<NSObject> buildings = new ArrayList<>();
        for (Map.Entry<String, Integer> e : state.buildings.entrySet()) {
            NSDictionary building = new NSDictionary();
            building.put("id", e.getKey());
            building.put("buildingID", e.getValue());
            building.put("r8Amount", e.getValue() < 100 ? state.rubies : -1);
            building.put("r10Amount", e.getValue() / 100 == 2 ? state.sapphires : -1);
            building.put("r12Amount", e.getValue() / 100 == 5 ? state.eventCurrency : -1);
            buildings.add(building);
        }
        data.put("PlayerBuilding", new NSArray(buildings.toArray(new NSObject[0])));
        NSDictionary tournament = new NSDictionary(); // BkActiveTournament, for the drawer's Tournaments row
        tournament.put("id", 1);
        tournament.put("titleLocKey", "playerTournamentTitle");
        tournament.put("endDate", new NSDate(new Date(state.tournamentStart + TOURNAMENT_MILLIS)));
        tournament.put("rewardAvailable", false);
        data.put("ActivePlayerTournament", now < state.tournamentStart + TOURNAMENT_MILLIS ? new NSArray(tournament) : new NSArray());
        List<NSObject> upgrades = new ArrayList<>();
        for (Upgrade upgrade : state.upgrades) {
            NSDictionary d = new NSDictionary();
            d.put("id", upgrade.id);
            d.put("buildingTargetID", upgrade.target);
            d.put("complete", new NSDate(new Date(upgrade.complete)));
            d.put("durationInSeconds", upgrade.duration);
            d.put("durationFactor", 1.0);
            upgrades.add(d);
        }
        data.put("PlayerBuildingUpgrade", new NSArray(upgrades.toArray(new NSObject[0])));
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        player.put("playerBuildingArray", strings(state.buildings.keySet()));
        List<String> upgradeIds = new ArrayList<>();
        for (Upgrade upgrade : state.upgrades) {
            upgradeIds.add(upgrade.id);
        }
        player.put("playerBuildingUpgradeArray", strings(upgradeIds));
        player.put("nextGemstoneDropDate", new NSDate(new Date(now + 3_600_000L)));
        player.put("nextDailyRewardDropClaimDate", new NSDate(new Date(state.nextDailyReward)));
        defaults.put("featureWeeklyQuests", state.weeklyQuest);
        if (state.weeklyQuest) {
            session.put("activityPointsResetTime", new NSDate(new Date(state.weekEnd)));
        }
        // the week's activity points and their rewards (the castle's gauges show them too)
        NSObject[] rewards = new NSObject[WEEKLY_REWARD_POINTS.length];
        for (int i = 0; i < rewards.length; i++) {
            NSDictionary reward = new NSDictionary();
            reward.put("id", i + 1);
            reward.put("activityPointsNeeded", WEEKLY_REWARD_POINTS[i]);
            reward.put("content", i == 0 ? "Resource.Wood" : "Resource.Stone");
            reward.put("amount", 100 * (i + 1));
            rewards[i] = reward;
        }
        data.put("ActivityPointReward", new NSArray(rewards));
        player.put("activityPoints", WEEKLY_POINTS);
        if (state.specialPackage) {
            defaults.put("featureSpecialPackageNewDesign", true);
            data.put("TrackableEvent", new NSArray(specialPackage(now)));
            player.put("pendingEventArray", new NSArray(new NSString(SPECIAL_PACKAGE)));
        }
        if (state.tasksPackage) { // after the player's tasks (StandInShop), before the tutorial's
            NSArray tasks = (NSArray) data.get("TrackingEvent");
            data.put("TrackingEvent", adding(tasks, tasksPackage(tasks, now)));
            player.put("trackingEventArray", adding((NSArray) player.get("trackingEventArray"), new NSString(TASKS_PACKAGE_ID)));
        }
        StandInTutorial.addTasks(world, session); // the tutorial's task, after the player's other tasks
    }

    /** The special package: a pending event (its id is its name) offering wood and stone for the store product {@link #SPECIAL_PACKAGE}. */
    private static NSDictionary specialPackage(long now) {
        NSDictionary clientInfo = new NSDictionary();
        clientInfo.put("specialOffer", true);
        clientInfo.put("titleLocKey", SPECIAL_PACKAGE);
        clientInfo.put("descriptionLocKey", SPECIAL_PACKAGE + ".description");
        NSDictionary products = new NSDictionary();
        products.put("Store", SPECIAL_PACKAGE); // keyed by the client's storeId
        clientInfo.put("productIdentifiers", products);
        NSDictionary rewards = new NSDictionary();
        rewards.put("Resource.Wood", SPECIAL_PACKAGE_GOODS);
        rewards.put("Resource.Stone", SPECIAL_PACKAGE_GOODS);
        NSDictionary event = new NSDictionary();
        event.put("id", SPECIAL_PACKAGE);
        event.put("eventName", SPECIAL_PACKAGE);
        event.put("clientInfo", clientInfo);
        event.put("rewards", rewards);
        event.put("timeLimitSeconds", 86_400);
        event.put("deadline", new NSDate(new Date(now + 86_400_000L)));
        return event;
    }

    /** The tasks package: a task for the store product {@link #TASKS_PACKAGE}, listing each open task's title and reward. */
    private static NSDictionary tasksPackage(NSArray tasks, long now) {
        NSObject[] taskRewards = new NSObject[tasks.count()];
        for (int i = 0; i < taskRewards.length; i++) {
            NSDictionary task = (NSDictionary) tasks.objectAtIndex(i);
            NSDictionary taskReward = new NSDictionary();
            taskReward.put("taskTitleLocKey", ((NSDictionary) task.get("clientInfo")).get("titleLocKey"));
            taskReward.put("rewards", task.get("rewards"));
            taskRewards[i] = taskReward;
        }
        NSDictionary clientInfo = new NSDictionary();
        clientInfo.put("taskPackage", true);
        clientInfo.put("titleLocKey", TASKS_PACKAGE);
        clientInfo.put("descriptionLocKey", TASKS_PACKAGE + ".description");
        clientInfo.put("imageKey", "SpecialPackageIcon"); // the castle's offer icon, special_package_icon
        NSDictionary products = new NSDictionary();
        products.put("Store", TASKS_PACKAGE); // keyed by the client's storeId
        clientInfo.put("productIdentifiers", products);
        clientInfo.put("taskRewards", new NSArray(taskRewards));
        NSDictionary event = new NSDictionary();
        event.put("id", TASKS_PACKAGE_ID);
        event.put("eventName", TASKS_PACKAGE);
        event.put("clientInfo", clientInfo);
        event.put("conditions", new NSArray());
        event.put("playerDeadline", new NSDate(new Date(now + 86_400_000L))); // the player's to buy for a day
        return event;
    }

    /** A paid special package (its product's purchase verified, StandInShop): its wood and stone go to the habitat. */
    static void deliverSpecialPackage(StandInWorld world) {
        synchronized (world) {
            world.resources().merge(StandInWorld.WOOD, (long) SPECIAL_PACKAGE_GOODS, Long::sum);
            world.resources().merge(StandInWorld.STONE, (long) SPECIAL_PACKAGE_GOODS, Long::sum);
        }
    }

    /** Turns the special package on: it is the player's pending event until the client reports it started. */
    public static void offerSpecialPackage(StandInWorld world) {
        synchronized (world) {
            state(world).specialPackage = true;
        }
    }

    /** Turns the tasks package on: one of the player's tasks, offered in the castle. */
    public static void offerTasksPackage(StandInWorld world) {
        synchronized (world) {
            state(world).tasksPackage = true;
        }
    }

    /** Whether the special package is still pending (not yet started by the client). */
    public static boolean specialPackagePending(StandInWorld world) {
        synchronized (world) {
            return state(world).specialPackage;
        }
    }

    /** TrackableEventAction/batch's {@code start} list ({@code (name,name)}): a started special package is no longer pending. */
    static void startEvents(String started, StandInWorld world) {
        synchronized (world) {
            if (started != null && started.replace("(", "").replace(")", "").contains(SPECIAL_PACKAGE)) {
                state(world).specialPackage = false;
            }
        }
    }

    /** The gemstone hall: the rates of its exchange (the resource wanted -> the resource paid, rate). */
    private static NSDictionary gemstoneHall() {
        NSDictionary hall = global(GEMSTONE_HALL, "GlobalGemstoneHall", 1, 0, 0, new int[0], 0, 0);
        NSDictionary rates = new NSDictionary();
        NSDictionary forRubies = new NSDictionary();
        forRubies.put("10", GEMSTONE_RATE);
        rates.put("8", forRubies);
        NSDictionary forSapphires = new NSDictionary();
        forSapphires.put("8", GEMSTONE_RATE);
        rates.put("10", forSapphires);
        hall.put("marketRateDictionary", rates);
        return hall;
    }

    /** The array with the object added at its end. */
    private static NSArray adding(NSArray array, NSObject object) {
        NSObject[] objects = java.util.Arrays.copyOf(array.getArray(), array.count() + 1);
        objects[objects.length - 1] = object;
        return new NSArray(objects);
    }

    private static NSArray strings(Iterable<String> values) {
        List<NSObject> list = new ArrayList<>();
        for (String v : values) {
            list.add(new NSString(v));
        }
        return new NSArray(list.toArray(new NSObject[0]));
    }

    /**
     * PlayerAction/batchBuildingUpgrade: starts the upgrade to the named level of the player's
     * building of that kind (the level before it), paid with the habitat's resources; finishes or speeds up
     * (ends at once) the named running upgrades for {@link #FINISH_GOLD} gold each.
     */
    static NSDictionary batchBuildingUpgrade(Map<String, String> params, StandInWorld world) {
        Map<String, java.util.List<Integer>> batch = StandInAllianceWorld.batchUpgrades(params.get("actions"), null);
        java.util.List<Integer> start = batch.get("start");
        batch.get("finish").addAll(batch.get("speedup"));
        if (start.isEmpty() && !batch.get("finish").isEmpty()) {
            return finish(batch.get("finish"), params.get("paymentAmount"), world);
        }
        if (start.size() != 1) {
            throw new StandInWorld.ActionRefused("This upgrade cannot be done here.");
        }
        int target = start.get(0);
        int[] cost = LEVEL_COSTS.get(target);
        if (cost == null) {
            throw new StandInWorld.ActionRefused("This building cannot be upgraded.");
        }
        synchronized (world) {
            NSDictionary session = world.session();
            if ("-1".equals(params.get("paymentAmount"))) {
                NSDictionary info = new NSDictionary();
                info.put("paymentAmount", 0);
                session.put("requestInformation", info);
                return session;
            }
            State state = state(world);
            String building = null;
            for (Map.Entry<String, Integer> e : state.buildings.entrySet()) {
                if (e.getValue() == target - 1) {
                    building = e.getKey();
                }
            }
            if (building == null || !state.upgrades.isEmpty()) {
                throw new StandInWorld.ActionRefused("This building cannot be upgraded now.");
            }
            Map<Integer, Long> resources = world.resources();
            if (resources.getOrDefault(StandInWorld.WOOD, 0L) < cost[0] || resources.getOrDefault(StandInWorld.STONE, 0L) < cost[1]) {
                throw new StandInWorld.ActionRefused("You do not have enough resources.");
            }
            resources.merge(StandInWorld.WOOD, (long) -cost[0], Long::sum);
            resources.merge(StandInWorld.STONE, (long) -cost[1], Long::sum);
            state.upgrades.add(new Upgrade(String.valueOf(state.nextUpgrade++), building, target, BUILD_SECONDS, // the client reads the id as a number
                    System.currentTimeMillis() + BUILD_SECONDS * 1000L));
            return world.session();
        }
    }

    /**
     * Ends the running upgrades of these ids at once for their price in the player's gold; another payment gets
     * the price (requestInformation) and changes nothing.
     */
    private static NSDictionary finish(java.util.List<Integer> ids, String paymentAmount, StandInWorld world) {
        synchronized (world) {
            NSDictionary session = world.session();
            State state = state(world);
            List<Upgrade> ended = new ArrayList<>();
            for (Upgrade upgrade : state.upgrades) {
                if (ids.contains(Integer.valueOf(upgrade.id))) {
                    ended.add(upgrade);
                }
            }
            if (ended.size() != ids.size()) {
                throw new StandInWorld.ActionRefused("This upgrade is already finished.");
            }
            if (!String.valueOf(FINISH_GOLD * ids.size()).equals(paymentAmount)) {
                NSDictionary info = new NSDictionary();
                info.put("paymentAmount", FINISH_GOLD * ids.size());
                session.put("requestInformation", info);
                return session;
            }
            world.spendGold(FINISH_GOLD * ids.size());
            for (Upgrade upgrade : ended) {
                state.buildings.put(upgrade.playerBuilding, upgrade.target);
                state.upgrades.remove(upgrade);
            }
            return world.session();
        }
    }

    /**
     * MarketAction/exchangeGemstones [resourceDictionary]: each paid stone (rubies 8, sapphires 10) buys one of
     * the other for every {@link #GEMSTONE_RATE}; refused for another stone, more than the player holds, an
     * amount that is no multiple of the rate or more than the other store (level 1: 100) holds.
     */
    static NSDictionary exchangeGemstones(String resourceDictionary, StandInWorld world) {
        Map<Integer, Integer> paid = StandInEconomy.amounts(resourceDictionary, "resourceDictionary");
        synchronized (world) {
            State state = state(world);
            int rubies = state.rubies;
            int sapphires = state.sapphires;
            for (Map.Entry<Integer, Integer> e : paid.entrySet()) {
                int amount = e.getValue();
                if (e.getKey() != 8 && e.getKey() != 10 || amount < 0 || amount % GEMSTONE_RATE != 0) {
                    throw new StandInWorld.ActionRefused("These gemstones cannot be exchanged.");
                }
                rubies += e.getKey() == 8 ? -amount : amount / GEMSTONE_RATE;
                sapphires += e.getKey() == 10 ? -amount : amount / GEMSTONE_RATE;
            }
            if (rubies < 0 || sapphires < 0) {
                throw new StandInWorld.ActionRefused("You do not have enough gemstones.");
            }
            if (rubies > storeAmount(state, 8) || sapphires > storeAmount(state, 10)) {
                throw new StandInWorld.ActionRefused("The store has no room for these gemstones.");
            }
            state.rubies = rubies;
            state.sapphires = sapphires;
            return world.session();
        }
    }

    /** What the player's store of the stone holds at most (its level's storeAmount: the ruby store's second level 200). */
    private static int storeAmount(State state, int stone) {
        return stone == 8 && state.buildings.containsValue(RUBY_STORE_2) ? 200 : 100;
    }

    /** EventShopAction/shopListing: the listing, its offers and what was bought from it. */
    static NSDictionary shopListing(StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            NSDictionary listing = new NSDictionary();
            listing.put("id", state.listing);
            listing.put("expirationTime", new NSDate(new Date(System.currentTimeMillis() + 86_400_000L)));
            NSDictionary data = new NSDictionary();
            data.put("ShopListing", new NSArray(listing));
            data.put("ShopOffer", offers(state.offers));
            data.put("ShopPurchasedOffer", offers(state.bought));
            NSDictionary answer = world.session();
            ((NSDictionary) answer.get("Data")).putAll(data);
            return answer;
        }
    }

    private static NSArray offers(List<Offer> offers) {
        NSObject[] array = new NSObject[offers.size()];
        for (int i = 0; i < array.length; i++) {
            Offer offer = offers.get(i);
            NSDictionary d = new NSDictionary();
            d.put("id", offer.id);
            d.put("content", RESOURCE_IDS[offer.resource]);
            d.put("amount", offer.amount);
            d.put("price", offer.price);
            d.put("isAlreadyPurchased", offer.purchased != null);
            if (offer.purchased != null) {
                d.put("purchaseDate", new NSDate(offer.purchased));
            }
            array[i] = d;
        }
        return new NSArray(array);
    }

    /** EventShopAction/purchaseShopOffer [shopOfferID]: pays the price in event currency, delivers the resources. */
    static NSDictionary purchaseShopOffer(String offerId, StandInWorld world) {
        synchronized (world) {
            world.session(); // brings the resources up to now
            State state = state(world);
            for (Offer offer : state.offers) {
                if (String.valueOf(offer.id).equals(offerId) && offer.purchased == null) {
                    if (state.eventCurrency < offer.price) {
                        throw new StandInWorld.ActionRefused("You do not have enough event currency.");
                    }
                    state.eventCurrency -= offer.price;
                    world.resources().merge(offer.resource, (long) offer.amount, Long::sum);
                    offer.purchased = new Date();
                    state.bought.add(offer);
                    return shopListing(world);
                }
            }
            throw new StandInWorld.ActionRefused("This offer cannot be bought.");
        }
    }

    /** EventShopAction/refreshShopListing [paymentAmount]: the next listing for {@link #REFRESH_COST} gold. */
    static NSDictionary refreshShopListing(String paymentAmount, StandInWorld world) {
        synchronized (world) {
            if (!String.valueOf(REFRESH_COST).equals(paymentAmount)) {
                throw new StandInWorld.ActionRefused("The price of a new listing has changed.");
            }
            world.spendGold(REFRESH_COST);
            State state = state(world);
            state.listing++;
            state.fillOffers();
            return shopListing(world);
        }
    }

    /** Turns the world's daily reward on ({@code defaultValues.featureDailyReward}); it is off unless a test asks for it. */
    public static void offerDailyReward(StandInWorld world) {
        synchronized (world) {
            state(world).dailyReward = true;
        }
    }

    /** Turns the world's weekly quest on ({@code defaultValues.featureWeeklyQuests}); it is off unless a test asks for it. */
    public static void offerWeeklyQuest(StandInWorld world) {
        synchronized (world) {
            state(world).weeklyQuest = true;
        }
    }

    /** The player last logged into the world a day ago (a test sets it), so a due daily reward is offered at login. */
    public static void lastLoginYesterday(StandInWorld world) {
        synchronized (world) {
            state(world).lastLogin = System.currentTimeMillis() - 86_400_000L;
        }
    }

    /** The worlds answer's {@code lastLoginDate} of the world (now, unless {@link #lastLoginYesterday}). */
    static Date lastLogin(StandInWorld world) {
        synchronized (world) {
            Long lastLogin = state(world).lastLogin;
            return new Date(lastLogin != null ? lastLogin : System.currentTimeMillis());
        }
    }

    /** DailyRewardAction/claim: the due daily reward ({@link #DAILY_REWARD} wood) into the castle; the next one a day later. */
    static NSDictionary claimDailyReward(StandInWorld world) {
        synchronized (world) {
            world.session(); // brings the resources up to now
            State state = state(world);
            long now = System.currentTimeMillis();
            if (!state.dailyReward || state.nextDailyReward > now) {
                throw new StandInWorld.ActionRefused("The daily reward is not due yet.");
            }
            world.resources().merge(StandInWorld.WOOD, (long) DAILY_REWARD, Long::sum);
            state.nextDailyReward = now + 86_400_000L;
            return world.session();
        }
    }

    /** TournamentAction/infoPlayer: the running player tournament, its rewards and the player's rank. */
    static NSDictionary tournamentInfoPlayer(StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            NSDictionary player = (NSDictionary) ((NSArray) ((NSDictionary) world.session().get("Data")).get("Player")).objectAtIndex(0);
            int points = ((NSNumber) player.get("points")).intValue();
            NSDictionary clientInfo = new NSDictionary();
            clientInfo.put("titleLocKey", "playerTournamentTitle");
            clientInfo.put("descriptionLocKey", "playerTournamentDescription");
            clientInfo.put("onProgressLocKey", "playerTournamentProgress");
            NSDictionary info = new NSDictionary();
            info.put("id", 1);
            info.put("clientInfo", clientInfo);
            info.put("startDate", new NSDate(new Date(state.tournamentStart)));
            info.put("endDate", new NSDate(new Date(state.tournamentStart + TOURNAMENT_MILLIS)));
            info.put("rewardAvailable", false);
            info.put("ownScore", points);
            info.put("ownRank", 1);
            NSDictionary yield = new NSDictionary();
            yield.put("id", 1);
            yield.put("minEligibleRank", 1);
            yield.put("maxEligibleRank", 3);
            NSDictionary rewards = new NSDictionary();
            rewards.put("Resource.Wood", 500);
            yield.put("playerRewards", rewards);
            NSDictionary rank = new NSDictionary();
            rank.put("id", StandInWorld.PLAYER_ID);
            rank.put("nick", player.get("nick"));
            rank.put("type", "player");
            rank.put("row", 1);
            rank.put("rank", 1);
            rank.put("quantifier", points);
            rank.put("currentPoints", points);
            NSDictionary data = new NSDictionary();
            data.put("PlayerTournamentInfo", new NSArray(info));
            data.put("PlayerTournamentYield", new NSArray(yield));
            data.put("PlayerTournamentRank", new NSArray(rank));
            data.put("PlayerTournamentHistory", new NSArray());
            NSDictionary root = new NSDictionary();
            root.put("Data", data);
            return root;
        }
    }
}
