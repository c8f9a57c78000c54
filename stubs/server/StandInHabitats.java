package server;

import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in game server's part for the player's further habitats (not the game's server): beside the
 * first habitat that {@link StandInWorld} keeps ({@link StandInWorld#HABITAT_ID}), a test may give the
 * player more habitats ({@link #add}, before the login). Each has a name, a map field, the first levels of
 * the buildings, wood/stone/ore/silver/copper and spearmen; it produces nothing. The HabitatAction and
 * MarketAction requests act on it as on the first habitat ({@link StandInWorld}'s orders, {@link StandInEconomy}). The
 * session lists them after the first habitat (Player.habitatArray, Data.Habitat, Data.HabitatUnit).
 * <ul>
 * <li>{@code TransitAction/requestProducableResources} and {@code requestNobleMetal} [destinationHabitatID,
 * habitatIDResourceAndUnitDictionary {@code {<sourceId>={"unitDictionary"={unitId=n;};"resourceDictionary"={resourceId=n;};};}}]:
 * each source habitat sends the resources to the destination with its units as carriers (each unit carries
 * {@link StandInWorld#UNIT_STORE}); the stand-in delivers at once and the carriers stay home.</li>
 * <li>{@code HabitatAction/dismissUnits} [dismissOrders {@code {<habitatId>={unitId=n;};}}]: the orders keyed by a
 * further habitat dismiss its units ({@link StandInWorld} dismisses those of the first habitat).</li>
 * <li>{@code TransitAction/recallUnitsToHabitats} [destinationHabitatIdArray "(10,30)", unitIDArray, battleType]: the
 * mass recall; the first habitat's units that defend elsewhere go home ({@link StandInMap}); further habitats have
 * none elsewhere.</li>
 * <li>{@code HabitatAction/buyFreeHabitat} [habitatID, paymentAmount]: the player buys the map's free castle
 * ({@link StandInMap#FREE_HABITAT_ID}) for {@link #FREE_CASTLE_PRICE} gold (the default values' price of a free castle);
 * it becomes one of the player's further habitats and is no longer free.</li>
 * <li>{@code HabitatAction/abandonHabitat} [habitatID]: the player gives up a further habitat (the bought free castle
 * is free again) and gets {@link #ABANDON_REWARD} wood in the first habitat (the default values' abandon reward); the
 * first habitat cannot be abandoned here.</li>
 * <li>{@code HabitatAction/relocateHabitatRepeatable} [paymentAmount, srcHabitatId, dstHabitatId, destinationMapX,
 * destinationMapY]: a further habitat moves onto the field of the map's free castle for {@link #RELOCATE_PRICE} gold
 * (the default values' repeatable relocation); the free castle is gone. The first habitat keeps its field here.</li>
 * </ul>
 */
public final class StandInHabitats {

    /** One further habitat of the player. */
    static final class Habitat {
        final int id;
        String name;
        int mapX;
        int mapY;
        final List<Integer> buildings = new ArrayList<>(Arrays.asList(StandInWorld.KEEP, StandInWorld.LUMBERJACK,
                StandInWorld.QUARRY, StandInWorld.LIBRARY, StandInWorld.MARKET));
        final java.util.Set<Integer> knowledge = new java.util.TreeSet<>();
        final Map<Integer, Long> resources = new TreeMap<>();
        final Map<Integer, Integer> units = new TreeMap<>();

        Habitat(int id, String name, int mapX, int mapY) {
            this.id = id;
            this.name = name;
            this.mapX = mapX;
            this.mapY = mapY;
            for (int r : new int[] {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE, StandInWorld.SILVER, StandInWorld.COPPER}) {
                resources.put(r, r == StandInWorld.SILVER ? 100L : 500L);
            }
            units.put(11, 10);
        }
    }

    /** The gold a free castle (public habitat type 0) costs. */
    static final int FREE_CASTLE_PRICE = 100;
    /** The gold that moving a castle onto the free castle's field costs. */
    static final int RELOCATE_PRICE = 50;
    /** The wood that abandoning a castle yields. */
    static final int ABANDON_REWARD = 100;
    /** The length limits of a habitat's name (the keep's rename field). */
    static final int NAME_LENGTH_MIN = 3;
    static final int NAME_LENGTH_MAX = 30;

    private final StandInWorld world;
    private final Map<Integer, Habitat> habitats = new LinkedHashMap<>();
    /** Whether a habitat moved onto the free castle's field (the free castle is then gone). */
    private boolean freeCastleBuiltOver;

    StandInHabitats(StandInWorld world) {
        this.world = world;
    }

    /** Gives the player a further habitat (a castle) at the map field. */
    public void add(int id, String name, int mapX, int mapY) {
        synchronized (world) {
            habitats.put(id, new Habitat(id, name, mapX, mapY));
        }
    }

    /** HabitatAction/buyFreeHabitat: see the class comment. */
    public void buyFreeHabitat(Map<String, String> params) {
        synchronized (world) {
            int id = parseInt(params.get("habitatID"), "habitatID");
            if (id != StandInMap.FREE_HABITAT_ID || freeCastleTaken()) {
                throw new StandInWorld.ActionRefused("This castle is not free.");
            }
            if (parseInt(params.get("paymentAmount"), "paymentAmount") < FREE_CASTLE_PRICE) {
                throw new StandInWorld.ActionRefused("The payment does not cover the price.");
            }
            world.spendGold(FREE_CASTLE_PRICE);
            add(id, "Free Castle", StandInMap.FREE_X, StandInMap.FREE_Y);
        }
    }

    /** HabitatAction/abandonHabitat: see the class comment. */
    public void abandonHabitat(String habitatId) {
        synchronized (world) {
            int id = parseInt(habitatId, "habitatID");
            if (id == StandInWorld.HABITAT_ID) {
                throw new StandInWorld.ActionRefused("This castle cannot be abandoned.");
            }
            if (habitats.remove(id) == null) {
                throw new StandInWorld.ActionRefused("This castle does not exist.");
            }
            world.resources().merge(StandInWorld.WOOD, (long) ABANDON_REWARD, Long::sum);
        }
    }

    /** HabitatAction/relocateHabitatRepeatable: see the class comment. */
    public void relocateHabitat(Map<String, String> params) {
        synchronized (world) {
            Habitat source = habitats.get(parseInt(params.get("srcHabitatId"), "srcHabitatId"));
            if (source == null) {
                throw new StandInWorld.ActionRefused("This castle cannot be moved.");
            }
            if (parseInt(params.get("dstHabitatId"), "dstHabitatId") != StandInMap.FREE_HABITAT_ID || freeCastleTaken()
                    || parseInt(params.get("destinationMapX"), "destinationMapX") != StandInMap.FREE_X
                    || parseInt(params.get("destinationMapY"), "destinationMapY") != StandInMap.FREE_Y) {
                throw new StandInWorld.ActionRefused("There is no free castle at this field.");
            }
            if (parseInt(params.getOrDefault("paymentAmount", "0"), "paymentAmount") < RELOCATE_PRICE) {
                throw new StandInWorld.ActionRefused("The payment does not cover the price.");
            }
            world.spendGold(RELOCATE_PRICE);
            source.mapX = StandInMap.FREE_X;
            source.mapY = StandInMap.FREE_Y;
            freeCastleBuiltOver = true;
        }
    }

    /** Whether the map's free castle is no longer free: the player bought it or moved a castle onto its field. */
    boolean freeCastleTaken() {
        synchronized (world) {
            return freeCastleBuiltOver || habitats.containsKey(StandInMap.FREE_HABITAT_ID);
        }
    }

    /**
     * The default values' habitat name limits, the price of a free castle (freeHabitatPurchasePriceDictionary, by public
     * habitat type), the abandoning of castles (the player needs two habitats; the reward by public habitat type, then
     * resource id) and the repeatable relocation of a castle (its price by public habitat type).
     */
    static void addDefaults(NSDictionary defaults) {
        defaults.put("habitatNameLengthMin", NAME_LENGTH_MIN);
        defaults.put("habitatNameLengthMax", NAME_LENGTH_MAX);
        NSDictionary prices = new NSDictionary();
        prices.put("0", FREE_CASTLE_PRICE);
        defaults.put("freeHabitatPurchasePriceDictionary", prices);
        defaults.put("featureAbandonHabitat", true);
        defaults.put("abandonHabitatRequiredHabitats", 2);
        NSDictionary points = new NSDictionary();
        points.put("0", 0);
        defaults.put("abandonHabitatRequiredPoints", points);
        NSDictionary reward = new NSDictionary();
        reward.put(String.valueOf(StandInWorld.WOOD), ABANDON_REWARD);
        NSDictionary rewards = new NSDictionary();
        rewards.put("0", reward);
        defaults.put("abandonHabitatRewardDictionary", rewards);
        defaults.put("featureRelocateHabitatRepeatablePremium", true);
        NSDictionary relocation = new NSDictionary();
        relocation.put("0", RELOCATE_PRICE);
        defaults.put("relocateHabitatRepeatableCosts", relocation);
    }

    /** A copy of the resources (resource id -> amount) of one of the player's habitats. */
    public Map<Integer, Long> resources(int id) {
        synchronized (world) {
            return new TreeMap<>(resourcesOf(id));
        }
    }

    /** The further habitat with this id, or null; lock the world. */
    Habitat get(int id) {
        return habitats.get(id);
    }

    /** The resources of one of the player's habitats (the first or a further one); lock the world. */
    Map<Integer, Long> resourcesOf(int id) {
        if (id == StandInWorld.HABITAT_ID) {
            return world.resources();
        }
        if (!habitats.containsKey(id)) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        return habitats.get(id).resources;
    }

    /** The units at home in one of the player's habitats; lock the world. */
    Map<Integer, Integer> unitsOf(int id) {
        return id == StandInWorld.HABITAT_ID ? world.units() : habitats.get(id).units;
    }

    /** TransitAction/requestProducableResources, requestNobleMetal: see the class comment. */
    public void requestResources(Map<String, String> params) {
        synchronized (world) {
            int destination = parseInt(params.get("destinationHabitatID"), "destinationHabitatID");
            Map<Integer, Long> target = resourcesOf(destination);
            NSObject parsed;
            try {
                parsed = ASCIIPropertyListParser.parse(params.get("habitatIDResourceAndUnitDictionary").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new StandInWorld.ActionRefused("Invalid parameter habitatIDResourceAndUnitDictionary.");
            }
            if (!(parsed instanceof NSDictionary) || ((NSDictionary) parsed).isEmpty()) {
                throw new StandInWorld.ActionRefused("Invalid parameter habitatIDResourceAndUnitDictionary.");
            }
            Map<Integer, Map<Integer, Integer>> sent = new TreeMap<>();
            for (Map.Entry<String, NSObject> e : ((NSDictionary) parsed).entrySet()) {
                int source = parseInt(e.getKey(), "habitatIDResourceAndUnitDictionary");
                Map<Integer, Long> stock = resourcesOf(source);
                if (source == destination || !(e.getValue() instanceof NSDictionary)) {
                    throw new StandInWorld.ActionRefused("Invalid parameter habitatIDResourceAndUnitDictionary.");
                }
                Map<Integer, Integer> resources = amounts(((NSDictionary) e.getValue()).get("resourceDictionary"));
                Map<Integer, Integer> carriers = amounts(((NSDictionary) e.getValue()).get("unitDictionary"));
                long load = 0;
                for (Map.Entry<Integer, Integer> r : resources.entrySet()) {
                    if (stock.getOrDefault(r.getKey(), 0L) < r.getValue()) {
                        throw new StandInWorld.ActionRefused("Not enough resources.");
                    }
                    load += r.getValue();
                }
                long capacity = 0;
                for (Map.Entry<Integer, Integer> u : carriers.entrySet()) {
                    if (unitsOf(source).getOrDefault(u.getKey(), 0) < u.getValue()) {
                        throw new StandInWorld.ActionRefused("Not enough units.");
                    }
                    capacity += (long) world.unitStore(u.getKey()) * u.getValue();
                }
                if (load == 0 || load > capacity) {
                    throw new StandInWorld.ActionRefused("The units cannot carry these resources.");
                }
                sent.put(source, resources);
            }
            for (Map.Entry<Integer, Map<Integer, Integer>> s : sent.entrySet()) {
                for (Map.Entry<Integer, Integer> r : s.getValue().entrySet()) {
                    resourcesOf(s.getKey()).merge(r.getKey(), -(long) r.getValue(), Long::sum);
                    target.merge(r.getKey(), (long) r.getValue(), Long::sum);
                }
            }
        }
    }

    /** A copy of the units at home (unit id -> amount) of one of the player's habitats. */
    public Map<Integer, Integer> units(int id) {
        synchronized (world) {
            resourcesOf(id);
            return new TreeMap<>(unitsOf(id));
        }
    }

    /**
     * HabitatAction/dismissUnits: dismisses the units of the orders keyed by a further habitat and returns
     * the other orders (those of the first habitat); lock the world.
     */
    NSDictionary dismissUnits(NSDictionary orders) {
        NSDictionary rest = new NSDictionary();
        Map<Integer, Map<Integer, Integer>> dismissed = new TreeMap<>();
        for (Map.Entry<String, NSObject> e : orders.entrySet()) {
            Habitat h = habitats.get(parseInt(e.getKey(), "dismissOrders"));
            if (h == null) {
                rest.put(e.getKey(), e.getValue());
                continue;
            }
            Map<Integer, Integer> amounts = amounts(e.getValue());
            for (Map.Entry<Integer, Integer> u : amounts.entrySet()) {
                if (h.units.getOrDefault(u.getKey(), 0) < u.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough units.");
                }
            }
            dismissed.put(h.id, amounts);
        }
        dismissed.forEach((id, amounts) -> amounts.forEach((unit, n) -> habitats.get(id).units.merge(unit, -n, Integer::sum)));
        return rest;
    }

    /**
     * TransitAction/recallUnitsToHabitats: the parameters of StandInMap's recall of the first habitat's defenders
     * (destinationHabitatID, unitIDArray) when the first habitat is among the destinations.
     */
    Map<String, String> recallToFirstHabitat(Map<String, String> params) {
        String ids = params.getOrDefault("destinationHabitatIdArray", "").replaceAll("[()\\s]", "");
        for (String id : ids.split(",")) {
            if (!id.isEmpty() && parseInt(id, "destinationHabitatIdArray") == StandInWorld.HABITAT_ID) {
                Map<String, String> recall = new TreeMap<>();
                recall.put("destinationHabitatID", id);
                recall.put("unitIDArray", params.getOrDefault("unitIDArray", ""));
                return recall;
            }
        }
        throw new StandInWorld.ActionRefused("There are no such units to recall.");
    }

    /** A dictionary {@code {id=n;}} as id -> n (positive amounts only). */
    private static Map<Integer, Integer> amounts(NSObject dict) {
        Map<Integer, Integer> map = new TreeMap<>();
        if (dict instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) dict).entrySet()) {
                int amount = parseInt(e.getValue().toJavaObject().toString(), "habitatIDResourceAndUnitDictionary");
                if (amount > 0) {
                    map.put(parseInt(e.getKey(), "habitatIDResourceAndUnitDictionary"), amount);
                }
            }
        }
        return map;
    }

    private static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }

    /** The player's habitat ids: the first one, then the further ones. */
    NSArray ids(int first) {
        List<NSObject> ids = new ArrayList<>();
        ids.add(new NSNumber(first));
        for (int id : habitats.keySet()) {
            ids.add(new NSNumber(id));
        }
        return new NSArray(ids.toArray(new NSObject[0]));
    }

    /** Adds the further habitats and their units to the session's Data (after the first habitat). */
    void addTo(NSDictionary data, long now) {
        List<NSObject> all = new ArrayList<>(Arrays.asList(((NSArray) data.get("Habitat")).getArray()));
        List<NSObject> units = new ArrayList<>(Arrays.asList(((NSArray) data.get("HabitatUnit")).getArray()));
        for (Habitat h : habitats.values()) {
            List<NSObject> unitIds = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : h.units.entrySet()) {
                if (e.getValue() <= 0) {
                    continue;
                }
                NSDictionary d = new NSDictionary();
                d.put("id", h.id + "-" + e.getKey());
                d.put("habitat", h.id);
                d.put("sourceHabitat", h.id);
                d.put("unitId", e.getKey());
                d.put("amount", e.getValue());
                d.put("battleType", 0);
                units.add(d);
                unitIds.add(new NSString(h.id + "-" + e.getKey()));
            }
            all.add(habitat(h, now, unitIds));
        }
        data.put("Habitat", new NSArray(all.toArray(new NSObject[0])));
        data.put("HabitatUnit", new NSArray(units.toArray(new NSObject[0])));
    }

    private NSDictionary habitat(Habitat h, long now, List<NSObject> unitIds) {
        NSDictionary resources = new NSDictionary();
        for (Map.Entry<Integer, Long> e : h.resources.entrySet()) {
            NSDictionary r = new NSDictionary();
            r.put("resourceId", e.getKey());
            r.put("amount", e.getValue());
            r.put("storeAmount", world.storeAmount(h.id, e.getKey()));
            r.put("generateAmount", 0);
            r.put("lastUpdate", new NSDate(new Date(now)));
            resources.put(String.valueOf(e.getKey()), r);
        }
        List<NSObject> buildings = new ArrayList<>();
        for (int b : h.buildings) {
            buildings.add(new NSNumber(b));
        }
        NSDictionary d = new NSDictionary();
        d.put("id", h.id);
        d.put("name", h.name);
        d.put("mapX", h.mapX);
        d.put("mapY", h.mapY);
        d.put("points", 10 * h.buildings.size());
        d.put("player", StandInWorld.PLAYER_ID);
        d.put("allianceId", -1);
        d.put("habitatType", 0);
        d.put("publicHabitatType", 0);
        d.put("relationship", 5); // the player's own habitat (PublicHabitat.isOwnHabitat)
        d.put("creationDate", new NSDate(new Date(now - 86_400_000L)));
        d.put("habitatResourceDictionary", resources);
        d.put("habitatBuildingKeyArray", new NSArray(buildings.toArray(new NSObject[0])));
        List<NSObject> knowledge = new ArrayList<>();
        h.knowledge.forEach(k -> knowledge.add(new NSNumber(k)));
        d.put("habitatKnowledgeIdArray", new NSArray(knowledge.toArray(new NSObject[0]))); // its orders: StandInWorld
        d.put("habitatTransitArray", new NSArray());
        d.put("localHabitatUnitArray", new NSArray(unitIds.toArray(new NSObject[0])));
        d.put("remoteHabitatUnitArray", new NSArray());
        d.put("habitatBuffArray", new NSArray());
        d.put("habitatUpgradeOrderArray", new NSArray());
        d.put("transitCount", 0);
        return d;
    }
}
