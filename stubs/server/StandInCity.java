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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for upgrading the player's castle to a fortress and a city (not
 * the game's server). Only when a test turns it on ({@link #enable}): the world then has fortresses
 * and cities and metropolises ({@code featureFortress}, {@code featureCity}, {@code featureMetropolis},
 * {@code featureExpandRadius}), the habitat upgrades in the session's model ({@code Upgrade}: for each of
 * the three kinds fortress, city and metropolis its center, expansion and construction, their costs,
 * duration and speed-up price) and the keep offers the centers and constructions ({@code upgradeFactoryArray}).
 * <p>
 * The castle's state: its habitat type ({@code habitatType}, 0 castle, 1 fortress center, 2 fortress,
 * 3 city center, 4 city, 5 metropolis center, 6 metropolis; {@code publicHabitatType}: a center shows as the
 * type below it) and its one running upgrade ({@code Data.HabitatUpgradeOrder}, {@code habitatUpgradeOrderArray});
 * when the upgrade completes the castle takes the upgrade's type (a kind's center: the center; its
 * construction: the kind itself, and the joined castles are part of it: the center's list is empty again).
 * A test may give the player's further castles a type ({@link #habitatType}).
 * <ul>
 * <li>{@code HabitatUpgradeAction/constructFortressCenter}, {@code constructCityCenter} and {@code
 * constructMetropolisCenter} [habitatID, buildResourceDictionary (1: paid with resources)]: a castle (a
 * fortress, a city) with no running upgrade pays the upgrade's resources and starts it. {@code
 * constructFortress}, {@code constructCity} and {@code constructMetropolis}: the same for the kind's
 * center once it has joined {@link #EXPANSIONS} castles.</li>
 * <li>{@code HabitatUpgradeAction/speedupUpgrade} [habitatUpgradeIdArray, paymentAmount]: the named
 * running upgrades (the castle's own or its expansions) complete at once for their speed-up price in gold.</li>
 * <li>{@code HabitatUpgradeAction/surroundingHabitats} [habitatID]: the session with the habitats of
 * the world around the castle (the map part's answer).</li>
 * <li>Starting again: after {@link #loseAllCastles} every session answer is the game-over command
 * ({@code clientCommand} "You have no castle left. Do you want to start anew?");
 * {@code HabitatAction/createNewHabitat} [acceptAllianceHelp] gives the player a new castle.</li>
 * <li>The architects: after {@link #offerArchitect} the castle offers an architect or an upgrade
 * architect for a day ({@code hireArchitectOfferExpirationDate}, {@code hireUpgradeArchitectOfferExpirationDate},
 * with {@code featureArchitect}, {@code featureUpgradeArchitect} and the architect's points in the default
 * values). {@code HabitatAction/hireArchitect} and {@code hireUpgradeArchitect} [habitatID, paymentAmount]:
 * a payment of -1 asks the price (the session with {@code requestInformation.paymentAmount}); the price hires
 * the architect, who builds the castle up to {@link #ARCHITECT_POINTS} points, and the offer ends.</li>
 * <li>Expansions: a center ({@link #habitatType}) joins up to {@link #EXPANSIONS} of the
 * player's further castles of the type below it (a fortress center castles, a city center fortresses, a
 * metropolis center cities) within its radius ({@link #RADIUS} fields in x and in y; {@code FortressExpansion},
 * {@code CityExpansion}, {@code MetropolisExpansion}; the construction names how many). {@code
 * HabitatUpgradeAction/constructFortressExpansion}, {@code constructCityExpansion} and {@code
 * constructMetropolisExpansion} [habitatID (the center), id (the castle), buildResourceDictionary (1: paid
 * with resources)] take the expansion's resources from the castle and start its order ({@code
 * destinationHabitat}); when it completes the castle is in the center's {@code fortressExpansionArray}
 * (the one list for all kinds). {@code removeFortressExpansion}, {@code removeCityExpansion} and {@code
 * removeMetropolisExpansion} [id, habitatID] take a joined castle out again.</li>
 * <li>{@code HabitatUpgradeAction/expandRadius} [habitatID, paymentAmount]: a center's radius grows by
 * {@link #RADIUS_STEP} (the expansions' {@code maximumHabitatDistance}; {@code expandRadiusSumAmount}) for
 * {@link #RADIUS_GOLD} gold; a payment of -1 asks the price (requestInformation). Then the radius rests for
 * the upgrade's duration: the sessions carry its end ({@code extendedExpansionRadiusTimeout}).</li>
 * </ul>
 */
public final class StandInCity {

    /** The server's command to a player who has no castle left (the client shows its game-over dialog). */
    static final String GAME_OVER = "You have no castle left. Do you want to start anew?";
    public static final int FORTRESS_CENTER = 71;
    static final int COST = 200;
    static final int DURATION = 3600;
    static final int SPEEDUP_GOLD = 100;
    public static final int CITY_CONSTRUCTION = 76;
    public static final int METROPOLIS_CENTER = 77;
    /** The three kinds; kind k's center, expansion and construction are the upgrades 71 + 3k, +1, +2. */
    private static final String[] KINDS = {"Fortress", "City", "Metropolis"};
    /** A center's radius (fields in x and in y) at the start, its growth per expandRadius and the price. */
    public static final int RADIUS = 5;
    static final int RADIUS_STEP = 2;
    static final int RADIUS_GOLD = 30;
    /** The castles a center joins before its construction. */
    static final int EXPANSIONS = 2;
    /** The points a hired architect builds the castle up to (the castle starts below them). */
    public static final int ARCHITECT_POINTS = 100;
    static final int ARCHITECT_GOLD = 50;
    static final long ARCHITECT_OFFER = 86_400_000L;

    /** The city part of one world. */
    private static final class State {
        boolean enabled;
        int type;
        String upgradeId;
        int upgrade;
        long complete;
        int nextUpgrade = 1;
        /** The player has lost all castles (a test's setting, {@link #loseAllCastles}) until a new one is created. */
        boolean castlesLost;
        /** The end of the architect's and of the upgrade architect's offer (0: not offered). */
        long architectOffer;
        long upgradeArchitectOffer;
        /** The points a hired architect built the castle up to (0: none hired). */
        int architectPoints;
        /** The running expansions (order id -> joining castle, completion, upgrade) and the joined castles. */
        final Map<String, long[]> expansionOrders = new LinkedHashMap<>();
        final List<Integer> expansions = new ArrayList<>();
        /** The habitat types of the player's further castles (absent: 0, a castle). */
        final Map<Integer, Integer> types = new LinkedHashMap<>();
        /** The center's radius and the end of its rest after an expansion of it (0: none). */
        int radius = RADIUS;
        long radiusRest;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInCity() {
    }

    private static State state(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** Gives the world fortresses and cities. */
    public static void enable(StandInWorld world) {
        synchronized (world) {
            state(world).enabled = true;
        }
    }

    /** The castle offers an architect (or, with upgrade, an upgrade architect) for a day. */
    public static void offerArchitect(StandInWorld world, boolean upgrade) {
        synchronized (world) {
            State state = state(world);
            if (upgrade) {
                state.upgradeArchitectOffer = System.currentTimeMillis() + ARCHITECT_OFFER;
            } else {
                state.architectOffer = System.currentTimeMillis() + ARCHITECT_OFFER;
            }
        }
    }

    /** Gives the player a further castle with every building at its last level (a castle that may join a fortress). */
    public static void addFullyBuiltCastle(StandInWorld world, int id, String name, int mapX, int mapY) {
        synchronized (world) {
            world.habitats().add(id, name, mapX, mapY);
            world.habitats().get(id).buildings.clear();
            world.habitats().get(id).buildings.addAll(java.util.Arrays.asList(StandInWorld.KEEP + 2, StandInWorld.LUMBERJACK + 1,
                    StandInWorld.QUARRY + 1, StandInWorld.LIBRARY + 1, StandInWorld.MARKET));
        }
    }

    /** The castles joined to the fortress center (their habitat ids). */
    public static List<Integer> expansions(StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            settle(state);
            return new ArrayList<>(state.expansions);
        }
    }

    /** The castles whose expansion runs (their habitat ids). */
    public static List<Integer> expanding(StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            settle(state);
            List<Integer> ids = new ArrayList<>();
            for (long[] order : state.expansionOrders.values()) {
                ids.add((int) order[0]);
            }
            return ids;
        }
    }

    /** Gives the world fortresses, cities and metropolises; the player's castle (or a further one) has this habitat type. */
    public static void habitatType(StandInWorld world, int habitatId, int type) {
        synchronized (world) {
            enable(world);
            if (habitatId == StandInWorld.HABITAT_ID) {
                state(world).type = type;
            } else {
                state(world).types.put(habitatId, type);
            }
        }
    }

    /** The center's radius (fields in x and in y within which castles may join it). */
    public static int radius(StandInWorld world) {
        synchronized (world) {
            return state(world).radius;
        }
    }

    /** The castle (one of the player's further habitats) is joined to the center from the start. */
    public static void addExpansion(StandInWorld world, int habitatId) {
        synchronized (world) {
            state(world).expansions.add(habitatId);
        }
    }

    /** The player loses all castles: every session answer is the game-over command until HabitatAction/createNewHabitat. */
    public static void loseAllCastles(StandInWorld world) {
        synchronized (world) {
            state(world).castlesLost = true;
        }
    }

    /** The castle's habitat type (0 castle, 1 fortress center, ...) and its running upgrade's model id (0: none). */
    public static int[] typeAndUpgrade(StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            settle(state);
            return new int[] {state.type, state.upgradeId != null ? state.upgrade : 0};
        }
    }

    private static void settle(State state) {
        if (state.upgradeId != null && state.complete <= System.currentTimeMillis()) {
            int kind = (state.upgrade - FORTRESS_CENTER) / 3;
            boolean center = state.upgrade == FORTRESS_CENTER + 3 * kind;
            state.type = 2 * kind + (center ? 1 : 2);
            if (!center) {
                state.expansions.clear(); // the joined castles are part of the new fortress, city or metropolis
            }
            state.upgradeId = null;
        }
        state.expansionOrders.entrySet().removeIf(e -> {
            if (e.getValue()[1] > System.currentTimeMillis()) {
                return false;
            }
            state.expansions.add((int) e.getValue()[0]);
            return true;
        });
    }

    private static NSDictionary upgrade(int primaryKey, String identifier) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", primaryKey);
        d.put("identifier", identifier);
        d.put("order", primaryKey);
        NSDictionary cost = new NSDictionary();
        cost.put(String.valueOf(StandInWorld.WOOD), COST);
        cost.put(String.valueOf(StandInWorld.STONE), COST);
        cost.put(String.valueOf(StandInWorld.ORE), COST);
        d.put("buildResourceDictionary", cost);
        d.put("buildDuration", DURATION);
        d.put("buildSpeedupCost", SPEEDUP_GOLD);
        d.put("requiredKnowledgeArray", new NSArray());
        d.put("habitatAmount", 0);
        d.put("maximumHabitatDistance", 0);
        d.put("expandRadiusSumAmount", 0);
        d.put("listBoundary", 0);
        return d;
    }

    /** Adds the upgrades and the castle's type and upgrade to the session (called by {@link StandInWorld#session()}, world locked). */
    static void addTo(StandInWorld world, NSDictionary root) {
        State state = state(world);
        if (state.castlesLost) {
            throw new StandInWorld.ActionRefused("".equals(HELP.get(world)) ? ALLIANCE_HELP : GAME_OVER);
        }
        if (state.architectOffer != 0 || state.upgradeArchitectOffer != 0) {
            NSDictionary defaults = (NSDictionary) root.get("defaultValues");
            defaults.put("featureArchitect", true);
            defaults.put("featureUpgradeArchitect", true);
            defaults.put("architectRequiredHabitats", 1);
            defaults.put("architectHabitatActionPointValue", ARCHITECT_POINTS);
            NSDictionary habitat = (NSDictionary) ((NSArray) ((NSDictionary) root.get("Data")).get("Habitat")).objectAtIndex(0);
            habitat.put("hireArchitectOfferExpirationDate", new NSDate(new Date(state.architectOffer)));
            habitat.put("hireUpgradeArchitectOfferExpirationDate", new NSDate(new Date(state.upgradeArchitectOffer)));
            if (state.architectPoints > 0) {
                habitat.put("points", state.architectPoints);
            }
        }
        if (!state.enabled) {
            return;
        }
        settle(state);
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("featureFortress", true);
        defaults.put("featureCity", true);
        defaults.put("featureMetropolis", true);
        defaults.put("featureExpandRadius", true);
        List<NSObject> upgrades = new ArrayList<>();
        List<NSObject> offered = new ArrayList<>();
        for (int kind = 0; kind < KINDS.length; kind++) {
            int center = FORTRESS_CENTER + 3 * kind;
            NSDictionary expansion = upgrade(center + 1, KINDS[kind] + "Expansion");
            expansion.put("habitatAmount", EXPANSIONS);
            expansion.put("listBoundary", EXPANSIONS); // the expansions within it are paid with resources only
            expansion.put("maximumHabitatDistance", state.radius);
            expansion.put("expandRadiusSumAmount", RADIUS_STEP);
            NSDictionary construction = upgrade(center + 2, KINDS[kind] + "Construction");
            construction.put("habitatAmount", EXPANSIONS);
            upgrades.addAll(java.util.Arrays.asList(upgrade(center, KINDS[kind] + "Center"), expansion, construction));
            offered.addAll(java.util.Arrays.asList(new NSNumber(center), new NSNumber(center + 2)));
        }
        root.put("Upgrade", new NSArray(upgrades.toArray(new NSObject[0])));
        for (NSObject o : ((NSArray) root.get("Building")).getArray()) {
            NSDictionary building = (NSDictionary) o;
            if ("Keep".equals(building.get("identifier").toJavaObject())) {
                building.put("upgradeFactoryArray", new NSArray(offered.toArray(new NSObject[0])));
                // The keep also trades silver at the market's rates: the habitat upgrade's silver row opens its market.
                StandInEconomy.addMarketRates(building);
                ((NSDictionary) building.get("marketRateDictionary")).remove(String.valueOf(StandInWorld.WOOD));
            }
        }
        if (state.radiusRest > System.currentTimeMillis()) {
            root.put("extendedExpansionRadiusTimeout", new NSDate(new Date(state.radiusRest)));
        }
        NSDictionary data = (NSDictionary) root.get("Data");
        for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) {
            NSDictionary further = (NSDictionary) o;
            Integer type = state.types.get(((NSNumber) further.get("id")).intValue());
            if (type != null) {
                further.put("habitatType", type);
                further.put("publicHabitatType", type - type % 2);
            }
        }
        NSDictionary habitat = (NSDictionary) ((NSArray) data.get("Habitat")).objectAtIndex(0);
        habitat.put("habitatType", state.type);
        habitat.put("publicHabitatType", state.type - state.type % 2); // the public type: a center still looks like the type below it
        List<NSObject> orders = new ArrayList<>();
        List<NSObject> orderIds = new ArrayList<>();
        if (state.upgradeId != null) {
            orders.add(order(state.upgradeId, state.upgrade, state.complete, -1, root));
            orderIds.add(new NSString(state.upgradeId));
        }
        for (Map.Entry<String, long[]> e : state.expansionOrders.entrySet()) {
            orders.add(order(e.getKey(), (int) e.getValue()[2], e.getValue()[1], (int) e.getValue()[0], root));
            orderIds.add(new NSString(e.getKey()));
        }
        if (!orderIds.isEmpty()) {
            habitat.put("habitatUpgradeOrderArray", new NSArray(orderIds.toArray(new NSObject[0])));
        }
        habitat.put("fortressExpansionArray", new NSArray(state.expansions.stream().map(NSNumber::new).toArray(NSObject[]::new)));
        data.put("HabitatUpgradeOrder", new NSArray(orders.toArray(new NSObject[0])));
    }

    /** One running habitat upgrade order (destination -1: the castle's own upgrade); the session is due again at its end. */
    private static NSDictionary order(String id, int upgrade, long complete, int destination, NSDictionary root) {
        NSDictionary order = new NSDictionary();
        order.put("id", id);
        order.put("upgradeId", upgrade);
        order.put("complete", new NSDate(new Date(complete)));
        order.put("durationInSeconds", DURATION);
        order.put("durationFactor", 1.0);
        if (destination != -1) {
            order.put("destinationHabitat", destination);
        }
        NSDate known = (NSDate) root.get("nextUpdateDate");
        if (known == null || known.getDate().getTime() > complete + 1000) {
            root.put("nextUpdateDate", new NSDate(new Date(complete + 1000)));
        }
        return order;
    }

    /**
     * HabitatUpgradeAction/construct{Fortress,City,Metropolis}Center: starts the castle's center upgrade;
     * construct{Fortress,City,Metropolis}: starts the center's construction once its castles have joined.
     */
    static void construct(String action, Map<String, String> params, StandInWorld world) {
        int kind = kind(action);
        boolean center = action.endsWith("Center");
        synchronized (world) {
            State state = state(world);
            settle(state);
            if (!state.enabled || !String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID"))) {
                throw new StandInWorld.ActionRefused("This castle cannot be upgraded.");
            }
            if (state.upgradeId != null || state.type != 2 * kind + (center ? 0 : 1)
                    || (!center && state.expansions.size() < EXPANSIONS)) {
                throw new StandInWorld.ActionRefused("This upgrade is not possible now.");
            }
            if (!"1".equals(params.get("buildResourceDictionary"))) {
                throw new StandInWorld.ActionRefused("This upgrade is paid with resources only.");
            }
            Map<Integer, Long> resources = world.resources();
            for (int resource : new int[] {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE}) {
                if (resources.getOrDefault(resource, 0L) < COST) {
                    throw new StandInWorld.ActionRefused("You do not have enough resources.");
                }
            }
            for (int resource : new int[] {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE}) {
                resources.merge(resource, -(long) COST, Long::sum);
            }
            state.upgradeId = "hu" + state.nextUpgrade++;
            state.upgrade = FORTRESS_CENTER + 3 * kind + (center ? 0 : 2);
            state.complete = System.currentTimeMillis() + DURATION * 1000L;
        }
    }

    /** HabitatUpgradeAction/speedupUpgrade: completes the named running upgrades (the castle's own, expansions) for their price in gold. */
    static void speedupUpgrade(Map<String, String> params, StandInWorld world) {
        String ids = String.valueOf(params.get("habitatUpgradeIdArray")).replace("(", "").replace(")", "");
        List<String> named = java.util.Arrays.asList(ids.split("\\s*,\\s*"));
        synchronized (world) {
            State state = state(world);
            settle(state);
            boolean own = state.upgradeId != null && named.contains(state.upgradeId);
            List<String> expansions = new ArrayList<>(state.expansionOrders.keySet());
            expansions.retainAll(named);
            int count = (own ? 1 : 0) + expansions.size();
            if (count == 0) {
                throw new StandInWorld.ActionRefused("This upgrade is no longer running.");
            }
            String payment = params.get("paymentAmount");
            if (payment != null && !payment.equals(String.valueOf(count * SPEEDUP_GOLD))) {
                throw new StandInWorld.ActionRefused("The price has changed.");
            }
            world.spendGold(count * SPEEDUP_GOLD);
            long now = System.currentTimeMillis();
            if (own) {
                state.complete = now;
            }
            expansions.forEach(id -> state.expansionOrders.get(id)[1] = now);
            settle(state);
        }
    }

    /**
     * HabitatAction/createNewHabitat [acceptAllianceHelp]: a player who has lost all castles starts
     * again with a new castle (a plain castle with no upgrade).
     */
    static void createNewHabitat(Map<String, String> params, StandInWorld world) {
        String help = params.get("acceptAllianceHelp");
        if (help == null) {
            throw new StandInWorld.ActionRefused("Invalid parameter acceptAllianceHelp.");
        }
        synchronized (world) {
            State state = state(world);
            if (!state.castlesLost) {
                throw new StandInWorld.ActionRefused("You still have a castle.");
            }
            state.castlesLost = false;
            HELP.computeIfPresent(world, (w, offered) -> help);
            state.type = 0;
            state.upgradeId = null;
        }
    }

    /**
     * HabitatAction/hireArchitect and hireUpgradeArchitect: while the castle's offer runs, a payment
     * of -1 answers the price (the session with requestInformation, nothing changes); the price hires
     * the architect, who builds the castle up to its points, and ends the offer (null: the caller
     * answers the session).
     */
    static NSDictionary hireArchitect(String action, Map<String, String> params, StandInWorld world,
                                      java.util.function.Supplier<NSDictionary> session) {
        boolean upgrade = action.endsWith("/hireUpgradeArchitect");
        boolean asked = "-1".equals(params.get("paymentAmount"));
        synchronized (world) {
            State state = state(world);
            long now = System.currentTimeMillis();
            if (!String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID"))
                    || (upgrade ? state.upgradeArchitectOffer : state.architectOffer) <= now) {
                throw new StandInWorld.ActionRefused("No architect can be hired for this castle.");
            }
            if (!asked) { // a payment of -1 only asks the price: nothing changes
                if (!String.valueOf(ARCHITECT_GOLD).equals(params.get("paymentAmount"))) {
                    throw new StandInWorld.ActionRefused("The price has changed.");
                }
                world.spendGold(ARCHITECT_GOLD);
                state.architectPoints = ARCHITECT_POINTS;
                if (upgrade) {
                    state.upgradeArchitectOffer = now;
                } else {
                    state.architectOffer = now;
                }
            }
        }
        return asked ? price(ARCHITECT_GOLD, session) : null;
    }

    /** The session answer with the asked price in requestInformation. */
    private static NSDictionary price(int gold, java.util.function.Supplier<NSDictionary> session) {
        NSDictionary info = new NSDictionary();
        info.put("paymentAmount", gold);
        NSDictionary answer = session.get();
        answer.put("requestInformation", info);
        return answer;
    }

    /**
     * HabitatUpgradeAction/construct{Fortress,City,Metropolis}Expansion: the kind's center starts to join one
     * of the player's further castles of the type below it within its radius, paid with that castle's resources.
     */
    static void constructExpansion(String action, Map<String, String> params, StandInWorld world) {
        int kind = kind(action);
        synchronized (world) {
            State state = state(world);
            settle(state);
            StandInHabitats.Habitat castle = parseId(params.get("id")) == null ? null : world.habitats().get(parseId(params.get("id")));
            if (!state.enabled || state.type != 2 * kind + 1 || !String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID"))) {
                throw new StandInWorld.ActionRefused("Only a center of this kind can be expanded.");
            }
            if (castle == null || state.types.getOrDefault(castle.id, 0) != 2 * kind
                    || state.expansions.contains(castle.id) || expanding(world).contains(castle.id)
                    || state.expansions.size() + state.expansionOrders.size() >= EXPANSIONS) {
                throw new StandInWorld.ActionRefused("This castle cannot join the center.");
            }
            if (Math.abs(castle.mapX - StandInWorld.HABITAT_X) > state.radius || Math.abs(castle.mapY - StandInWorld.HABITAT_Y) > state.radius) {
                throw new StandInWorld.ActionRefused("This castle is too far away.");
            }
            if (!"1".equals(params.get("buildResourceDictionary"))) {
                throw new StandInWorld.ActionRefused("This upgrade is paid with resources only.");
            }
            for (int resource : new int[] {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE}) {
                if (castle.resources.getOrDefault(resource, 0L) < COST) {
                    throw new StandInWorld.ActionRefused("You do not have enough resources.");
                }
            }
            for (int resource : new int[] {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE}) {
                castle.resources.merge(resource, -(long) COST, Long::sum);
            }
            state.expansionOrders.put("hu" + state.nextUpgrade++,
                    new long[] {castle.id, System.currentTimeMillis() + DURATION * 1000L, FORTRESS_CENTER + 3 * kind + 1});
        }
    }

    /** HabitatUpgradeAction/remove{Fortress,City,Metropolis}Expansion: a joined castle leaves the kind's center. */
    static void removeExpansion(String action, Map<String, String> params, StandInWorld world) {
        int kind = kind(action);
        synchronized (world) {
            State state = state(world);
            settle(state);
            Integer castle = parseId(params.get("id"));
            if (!String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID")) || state.type != 2 * kind + 1
                    || !state.expansions.remove(castle)) {
                throw new StandInWorld.ActionRefused("This castle is not part of the center.");
            }
        }
    }

    /**
     * HabitatUpgradeAction/expandRadius: a payment of -1 answers the price (the session with
     * requestInformation); the price widens the center's radius, which then rests (null: the caller
     * answers the session).
     */
    static NSDictionary expandRadius(Map<String, String> params, StandInWorld world,
                                     java.util.function.Supplier<NSDictionary> session) {
        boolean asked = "-1".equals(params.get("paymentAmount"));
        synchronized (world) {
            State state = state(world);
            settle(state);
            long now = System.currentTimeMillis();
            if (!state.enabled || state.type % 2 != 1 || !String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID"))) {
                throw new StandInWorld.ActionRefused("Only a center can expand its radius.");
            }
            if (state.radiusRest > now) {
                throw new StandInWorld.ActionRefused("The radius cannot be expanded yet.");
            }
            if (!asked) {
                if (!String.valueOf(RADIUS_GOLD).equals(params.get("paymentAmount"))) {
                    throw new StandInWorld.ActionRefused("The price has changed.");
                }
                world.spendGold(RADIUS_GOLD);
                state.radius += RADIUS_STEP;
                state.radiusRest = now + DURATION * 1000L;
            }
        }
        return asked ? price(RADIUS_GOLD, session) : null;
    }

    /** The kind (0 fortress, 1 city, 2 metropolis) an action's name names. */
    private static int kind(String action) {
        return action.contains("Metropolis") ? 2 : action.contains("City") ? 1 : 0;
    }

    private static Integer parseId(String id) {
        try {
            return Integer.valueOf(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** HabitatUpgradeAction/surroundingHabitats: only the player's castle has surroundings to list. */
    static void checkSurroundings(Map<String, String> params) {
        if (!String.valueOf(StandInWorld.HABITAT_ID).equals(params.get("habitatID"))) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
    }

    /** The server's command to a player who lost all castles and may take the alliance's help for the new one. */
    static final String ALLIANCE_HELP = "You lost all your castles. Do you want to get help from your alliance to upgrade the new one?";
    /** Per world: "" while the alliance's help is offered, then createNewHabitat's acceptAllianceHelp. */
    private static final Map<StandInWorld, String> HELP = Collections.synchronizedMap(new WeakHashMap<>());

    /** As {@link #loseAllCastles}, but every session answer offers the alliance's help (its command) until a new castle is created. */
    public static void loseAllCastlesWithAllianceHelp(StandInWorld world) {
        loseAllCastles(world);
        HELP.put(world, "");
    }

    /** The acceptAllianceHelp the new castle was created with ("true"/"false"; "" or null: none yet). */
    public static String allianceHelpAccepted(StandInWorld world) {
        return HELP.get(world);
    }
}
