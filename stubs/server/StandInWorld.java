package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in game server for local runs and tests (not the game's server): the one world it keeps in
 * memory. A small static game model (resources, buildings, knowledge, units, missions, modifiers),
 * one player with one habitat (further ones: StandInHabitats), and the orders that the game actions start. Orders finish when their
 * time has come, on the next request. Answers are the dictionaries that the client's
 * {@code *$$ModelExtractor} classes read (BkServerResponse, BkServerData, BkServerPlayer,
 * BkServerHabitat, BkServerResource, BkServerOrder and its subclasses, the static model classes).
 */
public final class StandInWorld {

    /** Thrown by an action that the state does not allow; the server answers it with a clientCommand. */
    public static final class ActionRefused extends RuntimeException {
        public ActionRefused(String message) {
            super(message);
        }
    }

    public static final String SERVER_VERSION = "standin-1";
    public static final int WORLD_ID = 1;
    public static final String WORLD_NAME = "Local";
    public static final int PLAYER_ID = 1;
    public static final int HABITAT_ID = 10;
    /** The habitat's map field; a map tile ({@code <x>_<y>.jtile}) spans 32 x 32 fields. */
    public static final int HABITAT_X = 16384;
    public static final int HABITAT_Y = 16384;
    static final int TILE_FIELDS = 32;
    /** The resources a unit carries (every unit kind's storeAmount). */
    static final int UNIT_STORE = 10;
    /** What the keep stores, a level (its storeAmount, the habitat's storage of wood, stone, ore and silver). */
    static final int KEEP_STORE = 1000;
    /** The habitat's storage of copper, which the keep does not store. */
    static final int COPPER_STORE = 2000;
    /**
     * The buildings' first levels; a building's further levels are the keys after it. The client groups a building's
     * levels by the key's hundreds (its base key), and the hundreds are the building's order.
     */
    public static final int KEEP = 101;
    public static final int LUMBERJACK = 201;
    public static final int QUARRY = 301;
    public static final int LIBRARY = 401;
    public static final int MARKET = 501;

    // Resources (GameResource: primaryKey, identifier, order)
    static final int WOOD = 1;
    static final int STONE = 2;
    static final int ORE = 3;
    /** Copper: the spies that SpyAction sends (StandInMap). */
    static final int COPPER = 5;
    static final int SILVER = 6;

    private static final int[][] RESOURCES = {{WOOD, 1}, {STONE, 2}, {ORE, 3}, {SILVER, 4}, {COPPER, 5}};
    private static final String[] RESOURCE_IDS = {"Wood", "Stone", "Ore", "Silver", "Copper"};

    private final List<NSDictionary> resourceModel = new ArrayList<>();
    private final List<NSDictionary> buildingModel = new ArrayList<>();
    private final List<NSDictionary> knowledgeModel = new ArrayList<>();
    private final List<NSDictionary> unitModel = new ArrayList<>();
    private final List<NSDictionary> missionModel = new ArrayList<>();
    private final List<NSDictionary> modifierModel = new ArrayList<>();

    /** Static data used by the actions: primaryKey -> cost, duration, identifier. */
    private final Map<Integer, Static> buildings = new TreeMap<>();
    private final Map<Integer, Static> knowledges = new TreeMap<>();
    private final Map<Integer, Static> units = new TreeMap<>();
    private final Map<Integer, Static> missions = new TreeMap<>();

    // Habitat state
    private final List<Integer> habitatBuildings = new ArrayList<>();
    private final TreeSet<Integer> habitatKnowledge = new TreeSet<>();
    private final Map<Integer, Integer> habitatUnits = new TreeMap<>();
    private final Map<Integer, Long> resourceAmounts = new TreeMap<>();
    private final Map<Integer, Integer> generatePerHour = new TreeMap<>();
    private long resourceUpdate;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrderId = 1;
    private int gold = 500;
    private String habitatName = "Stand-in Castle";

    // Account settings that the client sends (ad id, push registration, locale, push subscriptions)
    private String googleAdId;
    private String deviceToken;
    private int notificationEnabledBitmap = Integer.MIN_VALUE;
    private String locale = "de_DE";
    private final TreeSet<Integer> subscriptions = new TreeSet<>();
    private final StandInAlliance alliance = new StandInAlliance();
    private final StandInHeroes heroes = new StandInHeroes(this);
    private final StandInHabitats habitats = new StandInHabitats(this);
    private final StandInRegions regions = new StandInRegions();

    private static final class Static {
        final int primaryKey;
        final String identifier;
        final Map<Integer, Integer> cost;
        final int duration;
        final Map<Integer, Integer> production;

        Static(int primaryKey, String identifier, Map<Integer, Integer> cost, int duration, Map<Integer, Integer> production) {
            this.primaryKey = primaryKey;
            this.identifier = identifier;
            this.cost = cost;
            this.duration = duration;
            this.production = production;
        }
    }

    private static final class Order {
        final String id;
        final int habitat;
        final String kind;
        final int target;
        final int amount;
        final int durationInSeconds;
        final long complete;

        Order(String id, int habitat, String kind, int target, int amount, int durationInSeconds, long complete) {
            this.id = id;
            this.habitat = habitat;
            this.kind = kind;
            this.target = target;
            this.amount = amount;
            this.durationInSeconds = durationInSeconds;
            this.complete = complete;
        }
    }

    public StandInWorld() {
        for (int i = 0; i < RESOURCES.length; i++) {
            NSDictionary r = new NSDictionary();
            r.put("primaryKey", RESOURCES[i][0]);
            r.put("identifier", RESOURCE_IDS[i]);
            r.put("order", RESOURCES[i][1]);
            resourceModel.add(r);
        }
        // the player's gold (what the gold exchange pays with) and the world's gemstones (StandInEvents), in no habitat's stock
        for (Object[] gemstone : new Object[][] {{7, "Gold", 8}, {8, "Ruby", 6}, {10, "Sapphire", 7}}) {
            NSDictionary r = new NSDictionary();
            r.put("primaryKey", gemstone[0]);
            r.put("identifier", gemstone[1]);
            r.put("order", gemstone[2]);
            resourceModel.add(r);
        }
        // Building levels of one kind are consecutive primary keys in the kind's hundreds (Building looks up the
        // previous level at primaryKey - 1).
        // the keep also recruits the Swordman, whom the tutorial's recruitment has the player recruit (tutorial2.RecruitmentStartStep)
        addBuilding(KEEP, "Keep", 1, costs(WOOD, 30, STONE, 30), 60, new int[] {11, 13}, new int[0], new int[] {21}, null);
        addBuilding(KEEP + 1, "Keep", 2, costs(WOOD, 60, STONE, 60), 120, new int[] {11, 13}, new int[0], new int[] {21}, null);
        addBuilding(KEEP + 2, "Keep", 3, costs(WOOD, 120, STONE, 120), 240, new int[] {11, 13}, new int[0], new int[] {21, 22}, null);
        addBuilding(LUMBERJACK, "Lumberjack", 1, costs(STONE, 20), 30, new int[0], new int[0], new int[0], costs(WOOD, 60));
        addBuilding(LUMBERJACK + 1, "Lumberjack", 2, costs(STONE, 40), 60, new int[0], new int[0], new int[0], costs(WOOD, 90));
        addBuilding(QUARRY, "Quarry", 1, costs(WOOD, 20), 30, new int[0], new int[0], new int[0], costs(STONE, 60));
        addBuilding(QUARRY + 1, "Quarry", 2, costs(WOOD, 40), 60, new int[0], new int[0], new int[0], costs(STONE, 90));
        addBuilding(LIBRARY, "Library", 1, costs(WOOD, 50, STONE, 50), 60, new int[0], new int[] {31, 32}, new int[0], null);
        addBuilding(LIBRARY + 1, "Library", 2, costs(WOOD, 100, STONE, 100), 120, new int[0], new int[] {31, 32}, new int[0], null);
        addBuilding(MARKET, "Market", 1, costs(WOOD, 50, STONE, 50), 60, new int[0], new int[0], new int[0], null);
        StandInEconomy.addMarketRates(buildingModel.get(buildingModel.size() - 1)); // the market's rates (StandInEconomy)

        for (NSDictionary d : buildingModel) { // Building.getUpgradeToArray: the next level of the same kind
            Static next = buildings.get(((NSNumber) d.get("primaryKey")).intValue() + 1);
            boolean same = next != null && next.identifier.equals(d.get("identifier").toJavaObject());
            d.put("upgradeToArray", same ? ints(next.primaryKey) : ints());
        }

        addKnowledge(31, "Agriculture", costs(WOOD, 40, SILVER, 10), 60, new int[0]);
        addKnowledge(32, "Stonework", costs(STONE, 40, SILVER, 10), 60, new int[] {31});

        addUnit(11, "Spearman", costs(WOOD, 10, ORE, 5), 10, "Infantry", "Defense");
        addUnit(12, "Archer", costs(WOOD, 15, ORE, 5), 12, "Artillery", "Defense");
        // the other units of the tutorial's raid (tutorial2.AttackStartStep: Swordman, Archer, Pushcart)
        addUnit(13, "Swordman", costs(WOOD, 15, ORE, 10), 15, "Infantry", "Offense");
        addUnit(14, "Pushcart", costs(WOOD, 20), 20, "Cart", "Transport");

        addMission(21, "Overtime", costs(), 60, costs(WOOD, 50, STONE, 50));
        addMission(22, "Hunt", costs(), 60, costs(ORE, 30));

        NSDictionary modifier = new NSDictionary();
        modifier.put("primaryKey", 41);
        modifier.put("identifier", "AgricultureModifier");
        modifier.put("order", 1);
        modifier.put("type", "production");
        modifier.put("percentageInt", 10);
        modifier.put("percentageScale", 0);
        modifier.put("targetArray", new NSArray(new NSString("Lumberjack")));
        modifier.put("resource", WOOD);
        modifierModel.add(modifier);

        habitatBuildings.add(KEEP);
        habitatBuildings.add(LUMBERJACK);
        habitatBuildings.add(QUARRY);
        habitatBuildings.add(LIBRARY);
        habitatBuildings.add(MARKET);
        habitatUnits.put(11, 20);
        for (int[] r : RESOURCES) {
            resourceAmounts.put(r[0], r[0] == SILVER ? 100L : 500L);
        }
        resourceUpdate = System.currentTimeMillis();
        recountProduction();
    }

    // ---- static model -------------------------------------------------------------------------

    private static Map<Integer, Integer> costs(int... pairs) {
        Map<Integer, Integer> map = new TreeMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A SparseIntArray in the plist: a dictionary with decimal string keys. */
    private static NSDictionary sparse(Map<Integer, ? extends Number> map) {
        NSDictionary dict = new NSDictionary();
        for (Map.Entry<Integer, ? extends Number> e : map.entrySet()) {
            dict.put(String.valueOf(e.getKey()), e.getValue().longValue());
        }
        return dict;
    }

    private static NSArray ints(Iterable<Integer> values) {
        List<NSObject> list = new ArrayList<>();
        for (Integer v : values) {
            list.add(new NSNumber(v));
        }
        return new NSArray(list.toArray(new NSObject[0]));
    }

    private static NSArray ints(int... values) {
        NSObject[] array = new NSObject[values.length];
        for (int i = 0; i < values.length; i++) {
            array[i] = new NSNumber(values[i]);
        }
        return new NSArray(array);
    }

    private static NSArray strings(Iterable<String> values) {
        List<NSObject> list = new ArrayList<>();
        for (String v : values) {
            list.add(new NSString(v));
        }
        return new NSArray(list.toArray(new NSObject[0]));
    }

    private NSDictionary base(int primaryKey, String identifier, Map<Integer, Integer> cost, int duration) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", primaryKey);
        d.put("identifier", identifier);
        d.put("order", primaryKey);
        d.put("buildResourceDictionary", sparse(cost));
        d.put("buildDuration", duration);
        d.put("buildSpeedupCost", 5);
        d.put("volumeResource", 0);
        d.put("volumeAmount", 0);
        return d;
    }

    private void addBuilding(int pk, String identifier, int level, Map<Integer, Integer> cost, int duration,
                             int[] unitFactory, int[] knowledgeFactory, int[] missionFactory,
                             Map<Integer, Integer> generate) {
        NSDictionary d = base(pk, identifier, cost, duration);
        d.put("order", pk / 100); // the same for each level of the building
        d.put("functionArray", new NSArray());
        d.put("level", level);
        d.put("requiredKnowledgeArray", ints());
        d.put("storeResourceArray", identifier.equals("Keep") ? ints(WOOD, STONE, ORE, SILVER) : ints());
        d.put("storeAmount", identifier.equals("Keep") ? KEEP_STORE * level : 0);
        d.put("generateResourceDictionary", sparse(generate != null ? generate : costs()));
        d.put("unitFactoryArray", ints(unitFactory));
        d.put("knowledgeFactoryArray", ints(knowledgeFactory));
        d.put("missionFactoryArray", ints(missionFactory));
        d.put("upgradeFactoryArray", ints());
        d.put("category", "default");
        d.put("habitatType", 0);
        buildingModel.add(d);
        buildings.put(pk, new Static(pk, identifier, cost, duration, generate != null ? generate : costs()));
    }

    private void addKnowledge(int pk, String identifier, Map<Integer, Integer> cost, int duration, int[] required) {
        NSDictionary d = base(pk, identifier, cost, duration);
        d.put("habitatTypeArray", ints(0));
        d.put("requiredKnowledgeArray", ints(required));
        d.put("modifierArray", ints());
        knowledgeModel.add(d);
        knowledges.put(pk, new Static(pk, identifier, cost, duration, costs()));
    }

    private void addUnit(int pk, String identifier, Map<Integer, Integer> cost, int duration, String corps, String combatType) {
        NSDictionary d = base(pk, identifier, cost, duration);
        d.put("habitatTypeArray", ints(0));
        d.put("storeResourceArray", ints(WOOD, STONE, ORE));
        d.put("storeAmount", UNIT_STORE);
        d.put("secondsPerField", 600);
        d.put("requiredKnowledgeArray", ints());
        d.put("specialAbilityArray", ints());
        d.put("corps", corps);
        d.put("combatType", combatType);
        d.put("battleValueDictionary", new NSDictionary());
        unitModel.add(d);
        units.put(pk, new Static(pk, identifier, cost, duration, costs()));
    }

    private void addMission(int pk, String identifier, Map<Integer, Integer> cost, int duration, Map<Integer, Integer> production) {
        NSDictionary d = base(pk, identifier, cost, duration);
        d.put("habitatTypeArray", ints(0));
        d.put("resourceConsumption", sparse(cost));
        d.put("unitConsumption", sparse(costs()));
        d.put("unitProduction", sparse(costs()));
        d.put("resourceProduction", sparse(production));
        d.put("resourceProductionVariance", 0.0);
        d.put("unitProductionVariance", 0.0);
        missionModel.add(d);
        missions.put(pk, new Static(pk, identifier, cost, duration, production));
    }

    // ---- state --------------------------------------------------------------------------------

    private void recountProduction() {
        generatePerHour.clear();
        for (int[] r : RESOURCES) {
            generatePerHour.put(r[0], 0);
        }
        for (int b : habitatBuildings) {
            for (Map.Entry<Integer, Integer> e : buildings.get(b).production.entrySet()) {
                generatePerHour.merge(e.getKey(), e.getValue(), Integer::sum);
            }
        }
    }

    /** Brings resources to {@code now} and finishes every order whose time has come. */
    private void settle(long now) {
        double hours = (now - resourceUpdate) / 3_600_000.0;
        if (hours > 0) {
            for (Map.Entry<Integer, Long> e : resourceAmounts.entrySet()) {
                long grown = e.getValue() + (long) (generatePerHour.getOrDefault(e.getKey(), 0) * hours);
                e.setValue(Math.min(grown, Math.max(e.getValue(), storeAmount(HABITAT_ID, e.getKey()))));
            }
            resourceUpdate = now;
        }
        for (Iterator<Order> it = orders.values().iterator(); it.hasNext(); ) {
            Order o = it.next();
            if (o.complete <= now) {
                it.remove();
                complete(o);
            }
        }
    }

    private void complete(Order o) {
        if (o.habitat != HABITAT_ID && habitats.get(o.habitat) == null) {
            return; // the castle is gone
        }
        switch (o.kind) {
            case "building":
                List<Integer> buildings = buildingsOf(o.habitat);
                int index = buildings.indexOf(o.target - 1);
                if (index >= 0) {
                    buildings.set(index, o.target);
                } else {
                    buildings.add(o.target);
                }
                recountProduction();
                break;
            case "unit":
                habitats.unitsOf(o.habitat).merge(o.target, o.amount, Integer::sum);
                break;
            case "knowledge":
                knowledgeOf(o.habitat).add(o.target);
                break;
            case "mission":
                for (Map.Entry<Integer, Integer> e : missions.get(o.target).production.entrySet()) {
                    habitats.resourcesOf(o.habitat).merge(e.getKey(), (long) e.getValue(), Long::sum);
                }
                break;
            default:
                break;
        }
    }

    private void pay(int habitat, Map<Integer, Integer> cost, int times) {
        Map<Integer, Long> stock = habitats.resourcesOf(habitat);
        for (Map.Entry<Integer, Integer> e : cost.entrySet()) {
            if (stock.getOrDefault(e.getKey(), 0L) < (long) e.getValue() * times) {
                throw new ActionRefused("Not enough resources.");
            }
        }
        for (Map.Entry<Integer, Integer> e : cost.entrySet()) {
            stock.merge(e.getKey(), -(long) e.getValue() * times, Long::sum);
        }
    }

    /** Starts an order in the habitat, after the habitat's running orders of its kind. */
    private Order start(int habitat, String kind, int target, int amount, int durationInSeconds, long now) {
        long begin = now;
        for (Order o : orders.values()) {
            if (o.kind.equals(kind) && o.habitat == habitat) {
                begin = Math.max(begin, o.complete);
            }
        }
        Order o = new Order(String.valueOf(nextOrderId++), habitat, kind, target, amount, durationInSeconds,
                begin + durationInSeconds * 1000L);
        orders.put(o.id, o);
        return o;
    }

    private Order findOrder(int habitat, String kind, int target) {
        for (Order o : orders.values()) {
            if (o.kind.equals(kind) && o.target == target && o.habitat == habitat) {
                return o;
            }
        }
        return null;
    }

    /** The habitat a request names: the first habitat when it names none, else one of the player's habitats. */
    private int checkHabitat(String habitatId) {
        if (habitatId == null || habitatId.trim().equals(String.valueOf(HABITAT_ID))) {
            return HABITAT_ID;
        }
        int id = parseInt(habitatId, "habitatID");
        if (habitats.get(id) == null) {
            throw new ActionRefused("This castle does not exist.");
        }
        return id;
    }

    /**
     * One of the player's habitats' storage of a resource: what its keep stores (wood, stone, ore, silver) its keep's
     * storeAmount, KEEP_STORE a level; copper, which the keep does not store, COPPER_STORE.
     */
    int storeAmount(int habitat, int resource) {
        if (resource == COPPER) {
            return COPPER_STORE;
        }
        for (int building : buildingsOf(habitat)) {
            if (building / 100 == KEEP / 100) {
                return KEEP_STORE * (building % 100);
            }
        }
        return 0;
    }

    /** The building keys of one of the player's habitats (the first or a further one). */
    private List<Integer> buildingsOf(int habitat) {
        return habitat == HABITAT_ID ? habitatBuildings : habitats.get(habitat).buildings;
    }

    private java.util.Set<Integer> knowledgeOf(int habitat) {
        return habitat == HABITAT_ID ? habitatKnowledge : habitats.get(habitat).knowledge;
    }

    /** The habitat's units (primaryKey -> amount) and resources, for the map part ({@link StandInMap}); lock the world. */
    public Map<Integer, Integer> units() {
        return habitatUnits;
    }

    Map<Integer, Long> resources() {
        return resourceAmounts;
    }

    /** The resources one unit of the kind carries (its storeAmount). */
    int unitStore(int unitId) {
        return units.containsKey(unitId) ? UNIT_STORE : 0;
    }

    private static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new ActionRefused("Invalid parameter " + name + ".");
        }
    }

    // ---- actions ------------------------------------------------------------------------------

    /** Starts the upgrade of a building of the habitat to the level {@code targetKey}. */
    private void upgradeBuilding(int habitat, int targetKey) {
        long now = System.currentTimeMillis();
        settle(now);
        Static target = buildings.get(targetKey);
        Static from = buildings.get(targetKey - 1);
        boolean queued = findOrder(habitat, "building", targetKey - 1) != null;
        if (target == null || from == null || !from.identifier.equals(target.identifier)
                || !(buildingsOf(habitat).contains(targetKey - 1) || queued) || findOrder(habitat, "building", targetKey) != null) {
            throw new ActionRefused("This building cannot be upgraded.");
        }
        pay(habitat, target.cost, 1);
        start(habitat, "building", targetKey, 1, target.duration, now);
    }

    /**
     * The batch actions (HabitatAction/batchBuildingUpgrade, batchKnowledgeOrder, batchMission,
     * batchUnitOrder [paymentAmount, actions]): {@code actions} is OpenStep plist text as ActionDictionaryBuilder writes it,
     * {@code {<habitatId>={start=(primaryKeys);finish=(orderIds);speedup=(orderIds);};}}, read
     * leniently (an enclosing array is allowed). {@code start} starts each primary key (a building's
     * next level, a knowledge, a mission; units as {@code {unitId=amount;}}); {@code finish},
     * {@code speedup} and {@code immediate} finish the given orders at once for gold, one per started
     * minute of each order's rest of time; a building batch's {@code cancel} cancels the given orders
     * (cancelBuildingOrders). A payment below that price (-1 or none: the client asks it) gets the
     * session answer with the price ({@code requestInformation.paymentAmount}) and nothing changes,
     * as does a batchKnowledgeOrder without any payment (a price of 0: no requestInformation);
     * else the price is paid. Null when the batch is done (the caller answers the session).
     */
    public synchronized NSDictionary batch(String kind, String actions, String paymentAmount,
                                           java.util.function.Supplier<NSDictionary> session) {
        NSObject parsed = parseActions(actions);
        if (parsed == null) {
            throw new ActionRefused("Invalid parameter actions.");
        }
        settle(System.currentTimeMillis());
        List<String> ids = new ArrayList<>();
        collectFinishes(parsed, ids);
        int price = finishPrice(ids);
        // batchKnowledgeOrder without a payment only asks (the mass research then sends its start with 0).
        boolean asked = "knowledge".equals(kind) && paymentAmount == null;
        if (asked || price > 0 && (paymentAmount == null || parseInt(paymentAmount, "paymentAmount") < price)) {
            NSDictionary answer = session.get();
            if (price > 0) {
                NSDictionary info = new NSDictionary();
                info.put("paymentAmount", price);
                answer.put("requestInformation", info);
            }
            return answer;
        }
        spendGold(price);
        applyBatch(kind, parsed, HABITAT_ID);
        return null;
    }

    /** The order ids of the batch's finish, speedup and immediate actions (checking the habitats). */
    private void collectFinishes(NSObject obj, List<String> ids) {
        if (obj instanceof NSArray) {
            for (NSObject o : ((NSArray) obj).getArray()) {
                collectFinishes(o, ids);
            }
        } else if (obj instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) obj).entrySet()) {
                String key = e.getKey().trim();
                if (isFinish(key)) {
                    collectValues(e.getValue(), ids);
                } else if (!key.equalsIgnoreCase("start") && !key.equalsIgnoreCase("cancel")) {
                    checkHabitat(key);
                    collectFinishes(e.getValue(), ids);
                }
            }
        }
    }

    private static boolean isFinish(String key) {
        return key.equalsIgnoreCase("finish") || key.equalsIgnoreCase("speedup") || key.equalsIgnoreCase("immediate");
    }

    /** The gold that finishes the given running orders now: one per started minute of each one's rest of time. */
    private int finishPrice(List<String> ids) {
        long now = System.currentTimeMillis();
        int price = 0;
        for (String id : ids) {
            Order o = orders.get(id);
            if (o == null) {
                throw new ActionRefused("This order is already finished.");
            }
            price += (int) ((o.complete - now + 59_999) / 60_000);
        }
        return price;
    }

    /** Applies the batch's actions; {@code habitat}: the habitat whose key encloses them. */
    private void applyBatch(String kind, NSObject obj, int habitat) {
        if (obj instanceof NSArray) {
            for (NSObject o : ((NSArray) obj).getArray()) {
                applyBatch(kind, o, habitat);
            }
        } else if (obj instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) obj).entrySet()) {
                String key = e.getKey().trim();
                if (key.equalsIgnoreCase("start")) {
                    startAll(kind, e.getValue(), habitat);
                } else if (isFinish(key)) {
                    List<String> ids = new ArrayList<>();
                    collectValues(e.getValue(), ids);
                    finishOrders(ids);
                } else if (key.equalsIgnoreCase("cancel") && "building".equals(kind)) {
                    List<String> ids = new ArrayList<>();
                    collectValues(e.getValue(), ids);
                    cancelBuildingOrders(ids);
                } else {
                    applyBatch(kind, e.getValue(), checkHabitat(key));
                }
            }
        } else {
            throw new ActionRefused("Invalid parameter actions.");
        }
    }

    private void startAll(String kind, NSObject values, int habitat) {
        String habitatId = String.valueOf(habitat);
        if ("unit".equals(kind) && values instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) values).entrySet()) {
                buildUnit(e.getKey(), e.getValue().toJavaObject().toString(), habitatId);
            }
            return;
        }
        List<String> keys = new ArrayList<>();
        collectValues(values, keys);
        if (keys.isEmpty()) {
            throw new ActionRefused("Invalid parameter actions.");
        }
        for (String key : keys) {
            switch (kind) {
                case "building":
                    upgradeBuilding(habitat, parseInt(key, "actions"));
                    break;
                case "knowledge":
                    researchKnowledge(key, habitatId);
                    break;
                case "mission":
                    executeMission(key, habitatId);
                    break;
                default:
                    buildUnit(key, "1", habitatId);
                    break;
            }
        }
    }

    private static void collectValues(NSObject obj, List<String> out) {
        if (obj instanceof NSArray) {
            for (NSObject o : ((NSArray) obj).getArray()) {
                collectValues(o, out);
            }
        } else if (obj instanceof NSDictionary) {
            for (NSObject o : ((NSDictionary) obj).values()) {
                collectValues(o, out);
            }
        } else if (obj != null) {
            out.add(obj.toJavaObject().toString().trim());
        }
    }

    /** Finishes the given orders at once (batch has taken their price). */
    private void finishOrders(List<String> ids) {
        List<Order> done = new ArrayList<>();
        for (String id : ids) {
            Order o = orders.get(id);
            if (o == null) {
                throw new ActionRefused("This order is already finished.");
            }
            done.add(o);
        }
        for (Order o : done) {
            orders.remove(o.id);
            complete(o);
        }
    }

    /** Cancels the given building orders with the queued further levels of their building; their resources go back. */
    private void cancelBuildingOrders(List<String> ids) {
        for (String id : ids) {
            Order o = orders.get(id);
            if (o == null || !o.kind.equals("building")) {
                throw new ActionRefused("This order cannot be cancelled.");
            }
            for (Order next = o; next != null; next = findOrder(o.habitat, "building", next.target + 1)) {
                orders.remove(next.id);
                for (Map.Entry<Integer, Integer> e : buildings.get(next.target).cost.entrySet()) {
                    habitats.resourcesOf(o.habitat).merge(e.getKey(), (long) e.getValue(), Long::sum);
                }
            }
        }
    }

    private static NSObject parseActions(String actions) {
        if (actions == null) {
            return null;
        }
        try {
            return com.dd.plist.ASCIIPropertyListParser.parse(actions.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ActionRefused("Invalid parameter actions.");
        }
    }

    /** HabitatAction/buildUnit [primaryKey, orderAmount, habitatID]. */
    public synchronized void buildUnit(String primaryKey, String orderAmount, String habitatId) {
        int habitat = checkHabitat(habitatId);
        long now = System.currentTimeMillis();
        settle(now);
        Static unit = units.get(parseInt(primaryKey, "primaryKey"));
        int amount = orderAmount == null ? 1 : parseInt(orderAmount, "orderAmount");
        if (unit == null || amount <= 0) {
            throw new ActionRefused("This unit cannot be recruited.");
        }
        pay(habitat, unit.cost, amount);
        start(habitat, "unit", unit.primaryKey, amount, unit.duration * amount, now);
    }

    /** HabitatAction/dismissUnits [dismissOrders]: a plist text {unitId=amount;} or keyed by habitat. */
    public synchronized void dismissUnits(String dismissOrders) {
        settle(System.currentTimeMillis());
        NSObject parsed = parseActions(dismissOrders);
        if (!(parsed instanceof NSDictionary)) {
            throw new ActionRefused("Invalid parameter dismissOrders.");
        }
        NSDictionary dict = habitats.dismissUnits((NSDictionary) parsed); // those of further habitats: StandInHabitats
        NSObject inner = dict.get(String.valueOf(HABITAT_ID));
        if (inner instanceof NSDictionary) {
            dict = (NSDictionary) inner;
        }
        for (Map.Entry<String, NSObject> e : dict.entrySet()) {
            int unitId = parseInt(e.getKey(), "dismissOrders");
            int amount = parseInt(e.getValue().toJavaObject().toString(), "dismissOrders");
            int have = habitatUnits.getOrDefault(unitId, 0);
            if (amount > have) {
                throw new ActionRefused("Not enough units.");
            }
            habitatUnits.put(unitId, have - amount);
        }
    }

    /** HabitatAction/researchKnowledge [primaryKey, habitatID]. */
    public synchronized void researchKnowledge(String primaryKey, String habitatId) {
        int habitat = checkHabitat(habitatId);
        long now = System.currentTimeMillis();
        settle(now);
        Static knowledge = knowledges.get(parseInt(primaryKey, "primaryKey"));
        if (knowledge == null || knowledgeOf(habitat).contains(knowledge.primaryKey)
                || findOrder(habitat, "knowledge", knowledge.primaryKey) != null) {
            throw new ActionRefused("This knowledge cannot be researched.");
        }
        pay(habitat, knowledge.cost, 1);
        start(habitat, "knowledge", knowledge.primaryKey, 1, knowledge.duration, now);
    }

    /** HabitatAction/finishKnowledgeResearch and speedupKnowledgeResearch: finish at once for gold. */
    public synchronized void finishKnowledgeResearch(String primaryKey, String habitatId) {
        int habitat = checkHabitat(habitatId);
        settle(System.currentTimeMillis());
        Order o = findOrder(habitat, "knowledge", parseInt(primaryKey, "primaryKey"));
        if (o == null) {
            throw new ActionRefused("This knowledge is not being researched.");
        }
        spendGold(5);
        orders.remove(o.id);
        complete(o);
    }

    /** HabitatAction/executeMission [primaryKey, habitatID]. */
    public synchronized void executeMission(String primaryKey, String habitatId) {
        executeMissionStartedAt(primaryKey, habitatId, System.currentTimeMillis());
    }

    /**
     * Starts a mission as if it had started at {@code begin} (a test's way to a mission past its half
     * time). Missions run side by side, as the client counts them (Mission.checkRequiredCondition).
     */
    public synchronized void executeMissionStartedAt(String primaryKey, String habitatId, long begin) {
        int habitat = checkHabitat(habitatId);
        settle(System.currentTimeMillis());
        Static mission = missions.get(parseInt(primaryKey, "primaryKey"));
        if (mission == null || findOrder(habitat, "mission", mission.primaryKey) != null) {
            throw new ActionRefused("This mission cannot be started.");
        }
        pay(habitat, mission.cost, 1);
        Order o = new Order(String.valueOf(nextOrderId++), habitat, "mission", mission.primaryKey, 1, mission.duration,
                begin + mission.duration * 1000L);
        orders.put(o.id, o);
    }

    /** HabitatAction/executeMissions [habitatID, primaryKeys]: (a,b) list text. */
    public synchronized void executeMissions(String primaryKeys, String habitatId) {
        for (String key : listItems(primaryKeys)) {
            executeMission(key, habitatId);
        }
    }

    /** HabitatAction/cancelMission [primaryKey?, habitatID]: cancels one or all running missions. */
    public synchronized void cancelMission(String primaryKey, String habitatId) {
        int habitat = checkHabitat(habitatId);
        settle(System.currentTimeMillis());
        boolean any = false;
        for (Iterator<Order> it = orders.values().iterator(); it.hasNext(); ) {
            Order o = it.next();
            if (o.kind.equals("mission") && o.habitat == habitat && (primaryKey == null || String.valueOf(o.target).equals(primaryKey.trim()))) {
                it.remove();
                any = true;
            }
        }
        if (!any) {
            throw new ActionRefused("This mission is not running.");
        }
    }

    /** HabitatAction/speedupMission [primaryKey?, habitatID]: finishes one or all running missions for gold. */
    public synchronized void speedupMission(String primaryKey, String habitatId) {
        int habitat = checkHabitat(habitatId);
        settle(System.currentTimeMillis());
        List<Order> done = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.kind.equals("mission") && o.habitat == habitat && (primaryKey == null || String.valueOf(o.target).equals(primaryKey.trim()))) {
                done.add(o);
            }
        }
        if (done.isEmpty()) {
            throw new ActionRefused("This mission is not running.");
        }
        spendGold(5 * done.size()); // each mission's buildSpeedupCost
        for (Order o : done) {
            orders.remove(o.id);
            complete(o);
        }
    }

    /** HabitatAction/changeHabitatName [name, habitatID]. */
    public synchronized void changeHabitatName(String name, String habitatId) {
        int habitat = checkHabitat(habitatId);
        int length = name == null ? 0 : name.trim().length();
        if (length < StandInHabitats.NAME_LENGTH_MIN || length > StandInHabitats.NAME_LENGTH_MAX) {
            throw new ActionRefused("The castle name must have " + StandInHabitats.NAME_LENGTH_MIN + " to "
                    + StandInHabitats.NAME_LENGTH_MAX + " characters.");
        }
        if (habitat == HABITAT_ID) {
            habitatName = name.trim();
        } else {
            habitats.get(habitat).name = name.trim();
        }
    }

    /** LoginAction/addGoogleAdId [googleAdId]: kept for the account. */
    public synchronized void addGoogleAdId(String adId) {
        googleAdId = adId;
    }

    /** The ad id the account sent last (LoginAction/addGoogleAdId), or null. */
    public synchronized String googleAdId() {
        return googleAdId;
    }

    /**
     * NotificationAction/setDeviceToken [deviceToken, notificationEnabledBitmap]: the push
     * registration; the world list sends it back (BkServerWorldsResponse deviceToken,
     * notificationEnabledBitmap).
     */
    public synchronized void setDeviceToken(String token, String enabledBitmap) {
        int bitmap = parseInt(enabledBitmap, "notificationEnabledBitmap");
        if (token == null || token.isEmpty()) {
            throw new ActionRefused("Invalid parameter deviceToken.");
        }
        deviceToken = token;
        notificationEnabledBitmap = bitmap;
    }

    /** PlayerAction/localeSettings [lang]: the player's locale ({@code de_DE}). */
    public synchronized void setLocale(String lang) {
        if (lang == null || lang.trim().isEmpty()) {
            throw new ActionRefused("Invalid parameter lang.");
        }
        locale = lang.trim();
    }

    /** NotificationAction/subscribe and unsubscribe [subscriptionId]. */
    public synchronized void subscribe(String subscriptionId, boolean subscribe) {
        int id = parseInt(subscriptionId, "subscriptionId");
        if (subscribe) {
            subscriptions.add(id);
        } else {
            subscriptions.remove(id);
        }
    }

    /** The alliance part of the world (AllianceAction/...). */
    public StandInAlliance alliance() {
        return alliance;
    }

    /** The player's further habitats (none in the default world). */
    public StandInHabitats habitats() {
        return habitats;
    }

    /** The world's regions and countries (a world setting: {@link StandInRegions#enable()}). */
    public StandInRegions regions() {
        return regions;
    }

    /** The heroes part of the world (HeroAction/...). */
    public StandInHeroes heroes() {
        return heroes;
    }

    /** Takes the player's gold (also a test's way to a player short of gold); refused when the player lacks it. */
    public synchronized void spendGold(int amount) {
        if (gold < amount) {
            throw new ActionRefused("You do not have enough gold.");
        }
        gold -= amount;
    }

    /** Credits bought gold (StandInShop's verified purchases). */
    void addGold(int amount) {
        gold += amount;
    }

    private static List<String> listItems(String text) {
        List<String> items = new ArrayList<>();
        if (text != null) {
            for (String part : text.replace("(", "").replace(")", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    items.add(part.trim());
                }
            }
        }
        return items;
    }

    // ---- answers ------------------------------------------------------------------------------

    /** The worlds answer (BkServerWorldsResponse): this one world, its url pointing back at {@code worldUrl}. */
    public NSDictionary worlds(String worldUrl, String mapUrl) {
        NSDictionary world = new NSDictionary();
        world.put("id", String.valueOf(WORLD_ID));
        world.put("name", WORLD_NAME);
        world.put("country", "DE");
        world.put("language", "de");
        world.put("url", worldUrl);
        world.put("mapURL", mapUrl);
        world.put("requiredCapabilities", new NSArray(new NSString("base")));
        regions.addToWorld(world, mapUrl);
        StandInFeatures.addToWorld(this, world);
        NSDictionary connected = new NSDictionary();
        connected.put("id", String.valueOf(WORLD_ID));
        connected.put("lastLoginDate", new NSDate(StandInEvents.lastLogin(this)));
        NSDictionary root = new NSDictionary();
        root.put("loginConnectedWorlds", new NSArray(connected));
        root.put("allAvailableWorlds", new NSArray(world));
        root.put("serverVersion", SERVER_VERSION);
        root.put("featureDirectPlay", false);
        root.put("showTosPopup", false);
        root.put("facebookLoginSwitchOn", false);
        root.put("googleLoginSwitchOn", false);
        root.put("appleSignInSwitchOn", false);
        root.put("featureAccountDeletion", true); // the account screen offers Delete (LoginAction/delete, StandInAccount)
        synchronized (this) {
            if (deviceToken != null) {
                root.put("deviceToken", deviceToken);
                root.put("notificationEnabledBitmap", notificationEnabledBitmap);
            }
        }
        return root;
    }

    /** StoreAction/productArray (BkServerProductListWrapper): the gold packages this world sells ({@link StandInShop#products}). */
    public NSDictionary products() {
        return StandInShop.products();
    }

    /**
     * The political map tile {@code <x>_<y>.jtile}: JSONP that the client's JsonpReader and
     * HabitatListDeserializer read, {@code tile({"habitatArray":[{id, mapx, mapy, points,
     * habitattype, playerid, allianceid}], "frame":{"left":x*32, "top":y*32}})}, with the world's
     * habitats on the tile's 32 x 32 fields (the ids as strings). No line break after the closing
     * parenthesis (JsonpReader drops it only as the last character).
     */
    public synchronized String tile(int x, int y) {
        StringBuilder habitats = new StringBuilder();
        if (Math.floorDiv(HABITAT_X, TILE_FIELDS) == x && Math.floorDiv(HABITAT_Y, TILE_FIELDS) == y) {
            habitats.append("{\"id\":").append(HABITAT_ID)
                    .append(",\"mapx\":").append(HABITAT_X)
                    .append(",\"mapy\":").append(HABITAT_Y)
                    .append(",\"points\":").append(10 * habitatBuildings.size())
                    .append(",\"habitattype\":0")
                    .append(",\"playerid\":\"").append(PLAYER_ID)
                    .append("\",\"allianceid\":\"").append(alliance.getAllianceId()).append("\"}");
        }
        return "tile({\"habitatArray\":[" + habitats + "],\"frame\":{\"left\":" + x * TILE_FIELDS
                + ",\"top\":" + y * TILE_FIELDS + "}})";
    }

    /** The full session (BkServerResponse) that LoginAction/login, SessionAction/update and actions answer. */
    public synchronized NSDictionary session() {
        long now = System.currentTimeMillis();
        settle(now);
        NSDictionary root = new NSDictionary();
        root.put("time", new NSDate(new Date(now)));
        root.put("serverVersion", SERVER_VERSION);
        root.put("serverName", WORLD_NAME);
        root.put("selectedPlayer", PLAYER_ID);
        root.put("sessionTimeout", 3600.0);
        root.put("responseTimestamp", String.valueOf(now));
        root.put("playerGoldAmount", gold);
        root.put("unreadDiscussionCount", 0);
        root.put("unreadSystemMessageCount", 0);
        root.put("unreadReportCount", 0);
        long nextOrder = Long.MAX_VALUE;
        for (Order o : orders.values()) {
            nextOrder = Math.min(nextOrder, o.complete);
        }
        if (nextOrder != Long.MAX_VALUE) {
            root.put("nextUpdateDate", new NSDate(new Date(nextOrder + 1000)));
        }
        NSDictionary defaults = new NSDictionary();
        defaults.put("featureFortress", false);
        defaults.put("featureCity", false);
        // The drawer's legal entries, bookmarks, guest account and global forum link (only the drawer reads these).
        defaults.put("featureShowLegalInformation", true);
        defaults.put("featureCastleBookmarks", true);
        defaults.put("featureGuestAccount", true);
        defaults.put("globalForumURL", "https://forum.example.invalid/");
        // The mass recruitment's limit (by unit, then public habitat type): 50 swordmen (13) a castle at most, the default
        // of the amount that the unit picker's limits set; the other units have none (a castle recruits all it pays for).
        defaults.put("massRecruitmentLimitDictionary", Map.of("13", Map.of("0", 50)));
        StandInDiscussions.addLimits(defaults);
        StandInForum.addFeatures(defaults);
        StandInTutorial.addTo(this, defaults);
        StandInHabitats.addDefaults(defaults);
        StandInReports.addFeatures(this, defaults);
        StandInProfile.addDefaults(defaults);
        StandInFeatures.addDefaults(this, defaults);
        StandInMap.addDefaults(defaults);
        root.put("defaultValues", defaults);
        root.put("Resource", new NSArray(resourceModel.toArray(new NSObject[0])));
        root.put("Building", new NSArray(buildingModel.toArray(new NSObject[0])));
        root.put("Knowledge", new NSArray(knowledgeModel.toArray(new NSObject[0])));
        root.put("Unit", new NSArray(unitModel.toArray(new NSObject[0])));
        root.put("Mission", new NSArray(missionModel.toArray(new NSObject[0])));
        root.put("Modifier", new NSArray(modifierModel.toArray(new NSObject[0])));
        root.put("Data", data(now));
        alliance.addTo(root);
        StandInSharing.addTo(this, root);
        StandInEconomy.addTo(this, root);
        StandInShop.addTo(this, root);
        StandInEvents.addTo(this, root);
        StandInOptions.addTo(root);
        heroes.addTo(root, now);
        regions.addTo(root);
        StandInRankings.addTo(root);
        StandInCity.addTo(this, root);
        return root;
    }

    private NSDictionary data(long now) {
        NSDictionary player = new NSDictionary();
        player.put("id", PLAYER_ID);
        player.put("nick", StandInEntry.of(this).nick);
        player.put("gold", gold);
        player.put("points", 10 * habitatBuildings.size());
        player.put("rank", 1);
        player.put("alliance", -1);
        player.put("alliancePermission", 0);
        player.put("habitatArray", habitats.ids(HABITAT_ID));
        player.put("availableMissionsArray", ints(missions.keySet()));
        player.put("creationDate", new NSDate(new Date(now - 86_400_000L)));
        player.put("settingsVersion", 1);
        player.put("isOnVacation", false);

        List<NSObject> unitOrders = new ArrayList<>();
        List<NSObject> knowledgeOrders = new ArrayList<>();
        List<NSObject> missionOrders = new ArrayList<>();
        List<NSObject> buildingOrders = new ArrayList<>();
        // Each habitat's order ids by its order list's key (habitatBuildingUpgradeArray ...).
        Map<Integer, Map<String, List<String>>> orderIds = new TreeMap<>();
        for (Order o : orders.values()) {
            Map<String, List<String>> ids = orderIds.computeIfAbsent(o.habitat, h -> new TreeMap<>());
            NSDictionary d = new NSDictionary();
            d.put("id", o.id);
            d.put("complete", new NSDate(new Date(o.complete)));
            d.put("durationInSeconds", o.durationInSeconds);
            d.put("durationFactor", 1.0);
            switch (o.kind) {
                case "building":
                    d.put("buildingTargetID", o.target);
                    buildingOrders.add(d);
                    ids.computeIfAbsent("habitatBuildingUpgradeArray", k -> new ArrayList<>()).add(o.id);
                    break;
                case "unit":
                    d.put("unitId", o.target);
                    d.put("orderAmount", o.amount);
                    d.put("durationPerUnitInSeconds", o.durationInSeconds / Math.max(1, o.amount));
                    unitOrders.add(d);
                    ids.computeIfAbsent("habitatUnitOrderArray", k -> new ArrayList<>()).add(o.id);
                    break;
                case "knowledge":
                    d.put("knowledgeId", o.target);
                    knowledgeOrders.add(d);
                    ids.computeIfAbsent("habitatKnowledgeOrderArray", k -> new ArrayList<>()).add(o.id);
                    break;
                default:
                    d.put("missionId", o.target);
                    missionOrders.add(d);
                    ids.computeIfAbsent("habitatMissionArray", k -> new ArrayList<>()).add(o.id);
                    break;
            }
        }

        List<NSObject> habitatUnitList = new ArrayList<>();
        List<String> habitatUnitIds = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : habitatUnits.entrySet()) {
            if (e.getValue() <= 0) {
                continue;
            }
            String id = HABITAT_ID + "-" + e.getKey();
            NSDictionary d = new NSDictionary();
            d.put("id", id);
            d.put("habitat", HABITAT_ID);
            d.put("sourceHabitat", HABITAT_ID);
            d.put("unitId", e.getKey());
            d.put("amount", e.getValue());
            d.put("battleType", 0);
            habitatUnitList.add(d);
            habitatUnitIds.add(id);
        }

        NSDictionary resources = new NSDictionary();
        for (Map.Entry<Integer, Long> e : resourceAmounts.entrySet()) {
            NSDictionary r = new NSDictionary();
            r.put("resourceId", e.getKey());
            r.put("amount", e.getValue());
            r.put("storeAmount", storeAmount(HABITAT_ID, e.getKey()));
            r.put("generateAmount", generatePerHour.getOrDefault(e.getKey(), 0));
            r.put("lastUpdate", new NSDate(new Date(resourceUpdate)));
            resources.put(String.valueOf(e.getKey()), r);
        }

        NSDictionary habitat = new NSDictionary();
        habitat.put("id", HABITAT_ID);
        habitat.put("name", habitatName);
        habitat.put("mapX", HABITAT_X);
        habitat.put("mapY", HABITAT_Y);
        habitat.put("points", 10 * habitatBuildings.size());
        habitat.put("player", PLAYER_ID);
        habitat.put("allianceId", -1);
        habitat.put("habitatType", 0);
        habitat.put("publicHabitatType", 0);
        habitat.put("creationDate", new NSDate(new Date(now - 86_400_000L)));
        habitat.put("habitatResourceDictionary", resources);
        habitat.put("habitatBuildingKeyArray", ints(habitatBuildings));
        habitat.put("habitatKnowledgeIdArray", ints(habitatKnowledge));
        habitat.put("habitatTransitArray", new NSArray());
        habitat.put("localHabitatUnitArray", strings(habitatUnitIds));
        habitat.put("remoteHabitatUnitArray", new NSArray());
        habitat.put("habitatBuffArray", new NSArray());
        habitat.put("habitatUpgradeOrderArray", new NSArray());
        habitat.put("transitCount", 0);

        NSDictionary data = new NSDictionary();
        data.put("Player", new NSArray(player));
        data.put("Habitat", new NSArray(habitat));
        data.put("HabitatUnit", new NSArray(habitatUnitList.toArray(new NSObject[0])));
        data.put("HabitatBuildingUpgrade", new NSArray(buildingOrders.toArray(new NSObject[0])));
        data.put("HabitatUnitOrder", new NSArray(unitOrders.toArray(new NSObject[0])));
        data.put("HabitatKnowledgeOrder", new NSArray(knowledgeOrders.toArray(new NSObject[0])));
        data.put("HabitatMission", new NSArray(missionOrders.toArray(new NSObject[0])));
        habitats.addTo(data, now);
        for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) { // each habitat's orders
            NSDictionary h = (NSDictionary) o;
            Map<String, List<String>> ids = orderIds.getOrDefault(((NSNumber) h.get("id")).intValue(), Map.of());
            for (String list : new String[] {"habitatBuildingUpgradeArray", "habitatUnitOrderArray",
                    "habitatKnowledgeOrderArray", "habitatMissionArray"}) {
                h.put(list, strings(ids.getOrDefault(list, List.of())));
            }
        }
        return data;
    }
}
