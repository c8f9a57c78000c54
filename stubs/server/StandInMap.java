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
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Stand-in game server (not the game's server): its part for the map and transits. Beside the
 * player's habitat the world holds one neighbour's habitat ({@link #NEIGHBOUR_HABITAT_ID}) that the
 * map shows and transits can go to.
 * <ul>
 * <li>{@code <mapURL>/<x>_<y>.jtile}: the world's political map tile, with the neighbour's habitat and the free castle.</li>
 * <li>{@code MapAction/map [mapX, mapY, mapWidth, mapHeight]}: the session with {@code map.tileArray},
 * the 8 x 8 field tiles (BkServerTile: habitatArray, frame origin/size) that cover the rectangle
 * (of an area larger than 64 x 64 tiles only those with habitats), and the public data of the
 * habitats on them.</li>
 * <li>{@code TransitAction/startTransit [transitType 0 support, 2 attack, 4 transport (1: the return of units that
 * defend the neighbour, as the recall below, by amounts),
 * unitDictionary, resourceDictionary, sourceHabitatID, destinationHabitatID (the neighbour; an attack also the
 * free castle; a support or transport from any of the player's habitats also another of them)]}: the units and
 * resources leave the source habitat; the session carries the transit (BkServerTransit) and the habitat's
 * habitatTransitArray. On arrival an attack or transport turns round (its return type, the same travel time);
 * when the return arrives the units and resources are home again. An arrived support (type 0) stays: its
 * units defend the neighbour (HabitatUnit, battleType 1, in the own habitat's remoteHabitatUnitArray; 5
 * spearmen do from the start); one at another own habitat defends it (HabitatUnit from the source habitat, in the
 * habitat's localHabitatUnitArray and the source's remoteHabitatUnitArray). Each own habitat's habitatTransitArray holds
 * the transits from or to it. World event: {@link #transitsArrive}. The stand-in fights no battles and delivers nothing. The player's data
 * carries the silver that conquering a castle takes (conquerResourceAmountForTypeDictionary), which the attack screen shows.</li>
 * <li>{@code SpyAction/startSpyingTransit [copperAmount, sourceHabitatID, destinationHabitatID]}: a spy
 * transit (type 6) that carries the copper, which turns round and comes home like the others (no spy
 * report). The session's defaultValues carry spyAttackSecondsPerField.</li>
 * <li>The world also holds a free castle ({@link #FREE_HABITAT_ID}, no owner) on the map tiles (MapAction/map, the
 * political map's .jtile) and in
 * the session; {@code HabitatAction/nearestFreeHabitats [habitatID]} answers the free habitats (Data.Habitat).</li>
 * <li>{@code HabitatAction/habitatArrayInformation [habitatIDArray]}: the bookmarked habitats' public data and
 * their owners (Data.Habitat, Data.Player).</li>
 * <li>The session carries the alliance's castle reservations ({@link StandInTroops}).</li>
 * <li>{@code HabitatAction/transits [habitatID]}, {@code allVisibleTransits}: the session, with the transits.</li>
 * <li>{@code TransitAction/cancelTransit [transitID]}: an own transit under way turns round at once and comes
 * home after the time it has travelled (defaultValues.featureCancelAttack is on).</li>
 * <li>{@code TransitAction/finishTransits [transitIDs, paymentAmount]}: returning transits arrive at once, for
 * gold (defaultValues.speedUpReturningUnitsUnit: 1 gold per {@link #SPEED_UP_UNITS} units and minute left).</li>
 * <li>{@code TransitAction/recallDefendingUnitsOfTypesToHabitat [destinationHabitatID, unitIDArray]}: the units of
 * these types that defend the neighbour return home (transit type 1).</li>
 * <li>{@code TransitAction/recallUnitsOfTypesFromHabitat [sourceHabitatID, unitIDArray]}: the same, named by the
 * habitat where the units stand (the neighbour), and the units of these types in the battle there (below) too;
 * {@code recallStationedUnitsFromHabitats [stationedHabitatIdArray,
 * unitIDArray, battleType]} too, for the mass recall's habitat selection (defaultValues.featureMassCallBackCurrentHabitat).</li>
 * <li>World events: {@link #attackersInBattle} (the player's units in a battle at the neighbour, battleType 2), which
 * {@code TransitAction/recallAttackingUnitsOfTypesToHabitat [destinationHabitatID, unitIDArray]} calls home (transit
 * type 3); {@link #supportFromNeighbour} (the neighbour's units defend the player's habitat), which
 * {@code returnUnitsOfTypesFromHabitat [sourceHabitatID, unitIDArray]} sends back.</li>
 * </ul>
 */
public final class StandInMap {

    public static final int NEIGHBOUR_PLAYER_ID = 2;
    public static final int NEIGHBOUR_HABITAT_ID = 20;
    static final int NEIGHBOUR_X = StandInWorld.HABITAT_X + 3;
    static final int NEIGHBOUR_Y = StandInWorld.HABITAT_Y + 2;
    /** A free castle (no owner) near the player's habitat. */
    public static final int FREE_HABITAT_ID = 21;
    static final int FREE_X = StandInWorld.HABITAT_X - 2;
    static final int FREE_Y = StandInWorld.HABITAT_Y + 1;
    /** The fields a map tile spans each way (ServerHabitatTile's 8 x 8 grid). */
    static final int TILE = 8;
    /** The seconds per field of the world's units (StandInWorld's unit model). */
    static final int SECONDS_PER_FIELD = 600;
    /** The spies' seconds per field (defaultValues.spyAttackSecondsPerField). */
    static final int SPY_SECONDS_PER_FIELD = 300;
    /** defaultValues.speedUpReturningUnitsUnit: returning units cost 1 gold per this many units and minute left. */
    static final int SPEED_UP_UNITS = 10;
    /** The silver that conquering a castle takes. */
    static final int CONQUER_SILVER = 100;

    private static final class Transit {
        final String id;
        final int type;
        final int source;
        final int destination;
        final Map<Integer, Integer> units;
        final Map<Integer, Integer> resources;
        final long departure;
        final long arrival;

        Transit(String id, int type, int source, int destination, Map<Integer, Integer> units,
                Map<Integer, Integer> resources, long departure, long arrival) {
            this.id = id;
            this.type = type;
            this.source = source;
            this.destination = destination;
            this.units = units;
            this.resources = resources;
            this.departure = departure;
            this.arrival = arrival;
        }
    }

    private final StandInWorld world;
    private final Map<String, Transit> transits = new LinkedHashMap<>();
    /** The player's units that defend the neighbour's habitat (from an earlier support: 5 spearmen). */
    private final Map<Integer, Integer> stationed = new TreeMap<>(Map.of(11, 5));
    /** The player's units that defend another of the player's habitats: (habitat, source habitat) -> unit -> amount. */
    private final Map<List<Integer>, Map<Integer, Integer>> supports = new LinkedHashMap<>();
    private int nextTransitId = 1;
    /** Per world (world events): the player's units in a battle at the neighbour; the neighbour's units that defend the player's habitat. */
    private static final Map<StandInWorld, Map<Integer, Integer>> ATTACKING = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<StandInWorld, Map<Integer, Integer>> GUESTS = Collections.synchronizedMap(new WeakHashMap<>());
    /** The alliance's castle reservations, in every session answer. */
    private final StandInTroops reservations;

    /** Per world: its map part, for the world events that act on the transits. */
    private static final Map<StandInWorld, java.lang.ref.WeakReference<StandInMap>> MAPS = Collections.synchronizedMap(new WeakHashMap<>());

    StandInMap(StandInWorld world) {
        this.world = world;
        this.reservations = new StandInTroops(world);
        MAPS.put(world, new java.lang.ref.WeakReference<>(this));
    }

    /** A world event: time passes until the transits under way have arrived (a transit that turns round sets out back). */
    public static void transitsArrive(StandInWorld world) {
        StandInMap map = MAPS.get(world).get();
        synchronized (world) {
            long now = System.currentTimeMillis();
            map.transits.replaceAll((id, t) -> new Transit(id, t.type, t.source, t.destination, t.units, t.resources, t.departure, Math.min(t.arrival, now)));
            map.settle(now);
        }
    }

    /** The player's attacks on their way (transit type 2): each the destination habitat and the arrival time. */
    List<long[]> attacks() {
        synchronized (world) {
            List<long[]> attacks = new ArrayList<>();
            for (Transit t : transits.values()) {
                if (t.type == 2) {
                    attacks.add(new long[] {t.destination, t.arrival});
                }
            }
            return attacks;
        }
    }

    /** A transit under way as {type, source, destination, arrival}, or null ({@link StandInSyncTime}). */
    long[] transit(String id) {
        synchronized (world) {
            settle(System.currentTimeMillis());
            Transit t = transits.get(id);
            return t == null ? null : new long[] {t.type, t.source, t.destination, t.arrival};
        }
    }

    /** The id that the next transit gets ({@link StandInSyncTime}). */
    String nextTransitId() {
        synchronized (world) {
            return "T" + nextTransitId;
        }
    }

    /** Moves the arrival of a transit under way ({@link StandInSyncTime}). */
    void setArrival(String id, long arrival) {
        synchronized (world) {
            Transit t = transits.get(id);
            transits.put(id, new Transit(t.id, t.type, t.source, t.destination, t.units, t.resources, t.departure, arrival));
        }
    }

    /** The world's session with the map part: the neighbour, the transits, and {@code map} if given. */
    NSDictionary session(NSDictionary map) {
        synchronized (world) {
            settle(System.currentTimeMillis()); // first, so that units that came home are in the world's answer
            StandInTutorial.raidSent(world, !attacks().isEmpty()); // an attack under way completes the tutorial's raid task
        }
        NSDictionary root = world.session();
        synchronized (world) {
            NSDictionary data = (NSDictionary) root.get("Data");
            List<NSObject> transitList = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Transit t : transits.values()) {
                NSDictionary d = new NSDictionary();
                d.put("id", t.id);
                d.put("transitType", t.type);
                d.put("sourceHabitat", t.source);
                d.put("destinationHabitat", t.destination);
                d.put("unitDictionary", sparse(t.units));
                d.put("resourceDictionary", sparse(t.resources));
                d.put("departureTime", new NSDate(new Date(t.departure)));
                d.put("destinationETA", new NSDate(new Date(t.arrival)));
                d.put("slowestUnitId", t.units.isEmpty() ? -1 : t.units.keySet().iterator().next());
                transitList.add(d);
                ids.add(t.id);
            }
            data.put("Transit", new NSArray(transitList.toArray(new NSObject[0])));
            NSObject[] habitats = ((NSArray) data.get("Habitat")).getArray();
            NSDictionary own = (NSDictionary) habitats[0];
            for (NSObject o : habitats) { // each of the player's habitats: the transits from or to it
                int id = ((NSNumber) ((NSDictionary) o).get("id")).intValue();
                List<String> related = new ArrayList<>();
                transits.values().stream().filter(t -> t.source == id || t.destination == id).forEach(t -> related.add(t.id));
                ((NSDictionary) o).put("habitatTransitArray", strings(related));
                ((NSDictionary) o).put("transitCount", related.size());
            }
            own.put("relationship", 5); // the player's own habitat (PublicHabitat.isOwnHabitat)
            List<NSObject> habitatUnits = new ArrayList<>(List.of(((NSArray) data.get("HabitatUnit")).getArray()));
            List<String> remote = new ArrayList<>();
            stationed.forEach((unit, amount) -> remote.add(unitGroup(habitatUnits, NEIGHBOUR_HABITAT_ID,
                    StandInWorld.HABITAT_ID, "", unit, amount, 1))); // defending
            ATTACKING.getOrDefault(world, Map.of()).forEach((unit, amount) -> remote.add(unitGroup(habitatUnits,
                    NEIGHBOUR_HABITAT_ID, StandInWorld.HABITAT_ID, "attack-", unit, amount, 2))); // attacking
            List<NSObject> local = new ArrayList<>(List.of(((NSArray) own.get("localHabitatUnitArray")).getArray()));
            GUESTS.getOrDefault(world, Map.of()).forEach((unit, amount) -> local.add(new NSString(unitGroup(habitatUnits,
                    StandInWorld.HABITAT_ID, NEIGHBOUR_HABITAT_ID, "", unit, amount, 1)))); // defending
            own.put("localHabitatUnitArray", new NSArray(local.toArray(new NSObject[0])));
            own.put("remoteHabitatUnitArray", strings(remote));
            supports.forEach((at, group) -> group.forEach((unit, amount) -> { // defending another own habitat
                String id = unitGroup(habitatUnits, at.get(0), at.get(1), "", unit, amount, 1);
                append(habitats, at.get(0), "localHabitatUnitArray", id);
                append(habitats, at.get(1), "remoteHabitatUnitArray", id);
            }));
            data.put("HabitatUnit", new NSArray(habitatUnits.toArray(new NSObject[0])));
            List<NSObject> all = new ArrayList<>(List.of(habitats));
            all.add(neighbourHabitat(ids));
            if (!world.habitats().freeCastleTaken()) { // until the player buys it or moves a castle there (StandInHabitats)
                all.add(freeHabitat());
            }
            data.put("Habitat", new NSArray(all.toArray(new NSObject[0])));
            List<NSObject> players = new ArrayList<>(List.of(((NSArray) data.get("Player")).getArray()));
            // The silver (6) that taking a castle (public habitat type 0) needs, which the attack screen shows.
            NSDictionary conquer = new NSDictionary();
            conquer.put("0", sparse(Map.of(StandInWorld.SILVER, CONQUER_SILVER)));
            ((NSDictionary) players.get(0)).put("conquerResourceAmountForTypeDictionary", conquer);
            players.add(world.alliance().membership(neighbourPlayer()));
            data.put("Player", new NSArray(players.toArray(new NSObject[0])));
            if (!transits.isEmpty()) {
                long next = Long.MAX_VALUE;
                for (Transit t : transits.values()) {
                    next = Math.min(next, t.arrival);
                }
                NSDate known = (NSDate) root.get("nextUpdateDate");
                if (known == null || known.getDate().getTime() > next + 1000) {
                    root.put("nextUpdateDate", new NSDate(new Date(next + 1000)));
                }
            }
        }
        reservations.addTo((NSDictionary) root.get("Data"));
        if (map != null) {
            root.put("map", map);
        }
        return root;
    }

    /** The map's and transits' default values, which every session answer carries (StandInWorld.session). */
    static void addDefaults(NSDictionary defaults) {
        defaults.put("spyAttackSecondsPerField", SPY_SECONDS_PER_FIELD);
        defaults.put("featureCancelAttack", true); // own transits can turn round
        defaults.put("speedUpReturningUnitsUnit", (double) SPEED_UP_UNITS);
        defaults.put("featureMassCallBackCurrentHabitat", true); // the mass recall by stationed habitat
        defaults.put("featurePoliticalMapLegend", true); // the political map's legend
        defaults.put("featureMapPainting", true); // the political map's diplomacy painting
        defaults.put("featureHeroesMap", true); // the heroes button and hero markers on the map
    }

    /** The alliance's castle reservations (StandInTroops). */
    StandInTroops reservations() {
        return reservations;
    }

    /** The political map tile {@code <x>_<y>.jtile}: the world's tile with the neighbour's habitat on it. */
    String tile(int x, int y) {
        String tile = world.tile(x, y);
        tile = addToTile(tile, x, y, NEIGHBOUR_HABITAT_ID, NEIGHBOUR_X, NEIGHBOUR_Y, 30, NEIGHBOUR_PLAYER_ID);
        return world.habitats().freeCastleTaken() ? tile : addToTile(tile, x, y, FREE_HABITAT_ID, FREE_X, FREE_Y, 20, -1);
    }

    /** The tile with the habitat added to its habitatArray if the habitat lies on it. */
    private static String addToTile(String tile, int x, int y, int id, int mapX, int mapY, int points, int player) {
        if (Math.floorDiv(mapX, StandInWorld.TILE_FIELDS) != x || Math.floorDiv(mapY, StandInWorld.TILE_FIELDS) != y) {
            return tile;
        }
        String start = "\"habitatArray\":[";
        int at = tile.indexOf(start) + start.length();
        String habitat = "{\"id\":" + id + ",\"mapx\":" + mapX + ",\"mapy\":" + mapY
                + ",\"points\":" + points + ",\"habitattype\":0,\"playerid\":\"" + player + "\",\"allianceid\":\"-1\"}";
        return tile.substring(0, at) + habitat + (tile.charAt(at) == ']' ? "" : ",") + tile.substring(at);
    }

    /** MapAction/map: the tiles that cover the rectangle. */
    NSDictionary map(String mapX, String mapY, String mapWidth, String mapHeight) {
        int x = number(mapX, "mapX");
        int y = number(mapY, "mapY");
        int width = Math.max(1, number(mapWidth, "mapWidth"));
        int height = Math.max(1, number(mapHeight, "mapHeight"));
        int left = Math.floorDiv(x, TILE);
        int top = Math.floorDiv(y, TILE);
        int right = Math.floorDiv(x + width - 1, TILE);
        int bottom = Math.floorDiv(y + height - 1, TILE);
        // A larger area than 64 x 64 tiles gets only the tiles with habitats on them.
        List<int[]> cover = new ArrayList<>();
        if (right - left >= 64 || bottom - top >= 64) {
            for (int[] field : new int[][] {{StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y}, {NEIGHBOUR_X, NEIGHBOUR_Y}, {FREE_X, FREE_Y}}) {
                int[] xy = {Math.floorDiv(field[0], TILE), Math.floorDiv(field[1], TILE)};
                if (xy[0] >= left && xy[0] <= right && xy[1] >= top && xy[1] <= bottom
                        && cover.stream().noneMatch(c -> c[0] == xy[0] && c[1] == xy[1])) {
                    cover.add(xy);
                }
            }
        } else {
            for (int ty = top; ty <= bottom; ty++) {
                for (int tx = left; tx <= right; tx++) {
                    cover.add(new int[] {tx, ty});
                }
            }
        }
        List<NSObject> tiles = new ArrayList<>();
        for (int[] xy : cover) {
            List<Integer> ids = new ArrayList<>();
            addIfOn(ids, StandInWorld.HABITAT_ID, StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, xy[0], xy[1]);
            addIfOn(ids, NEIGHBOUR_HABITAT_ID, NEIGHBOUR_X, NEIGHBOUR_Y, xy[0], xy[1]);
            addIfOn(ids, FREE_HABITAT_ID, FREE_X, FREE_Y, xy[0], xy[1]);
            NSDictionary origin = new NSDictionary();
            origin.put("x", xy[0] * TILE);
            origin.put("y", xy[1] * TILE);
            NSDictionary size = new NSDictionary();
            size.put("width", TILE);
            size.put("height", TILE);
            NSDictionary frame = new NSDictionary();
            frame.put("origin", origin);
            frame.put("size", size);
            NSObject[] habitatArray = new NSObject[ids.size()];
            for (int i = 0; i < habitatArray.length; i++) {
                habitatArray[i] = new NSNumber(ids.get(i));
            }
            NSDictionary tile = new NSDictionary();
            tile.put("habitatArray", new NSArray(habitatArray));
            tile.put("frame", frame);
            tiles.add(tile);
        }
        NSDictionary map = new NSDictionary();
        map.put("tileArray", new NSArray(tiles.toArray(new NSObject[0])));
        return session(map);
    }

    /**
     * TransitAction/startTransit: starts a support (0), attack (2) or transport (4) from the player's habitat (a support or
     * transport also from any of the player's habitats to another of them), or the
     * return of a support (1): these units that defend the neighbour (destinationHabitatID) go home to the player's
     * habitat (sourceHabitatID).
     */
    NSDictionary startTransit(Map<String, String> params) {
        int type = number(params.get("transitType"), "transitType");
        int source = number(params.get("sourceHabitatID"), "sourceHabitatID");
        int destination = number(params.get("destinationHabitatID"), "destinationHabitatID");
        Map<Integer, Integer> units = dictionary(params.get("unitDictionary"), "unitDictionary");
        Map<Integer, Integer> resources = dictionary(params.get("resourceDictionary"), "resourceDictionary");
        if (type == 1) {
            return recallDefenders(source, destination, units);
        }
        if (type != 0 && type != 2 && type != 4) {
            throw new StandInWorld.ActionRefused("Invalid parameter transitType.");
        }
        if (units.isEmpty() || (type == 0 && !resources.isEmpty())) {
            throw new StandInWorld.ActionRefused("Invalid parameter unitDictionary.");
        }
        synchronized (world) {
            int[] from = ownField(source);
            if (from == null) {
                throw new StandInWorld.ActionRefused("This castle does not exist.");
            }
            int[] to = type == 2 || destination == source ? null : ownField(destination); // a support or transport to another own castle
            boolean free = destination == FREE_HABITAT_ID && type == 2 && !world.habitats().freeCastleTaken(); // a raid on the free castle
            if (to == null && (source != StandInWorld.HABITAT_ID || destination != NEIGHBOUR_HABITAT_ID && !free)) {
                throw new StandInWorld.ActionRefused("The destination does not exist.");
            }
            to = to != null ? to : free ? new int[] {FREE_X, FREE_Y} : new int[] {NEIGHBOUR_X, NEIGHBOUR_Y};
            long now = System.currentTimeMillis();
            settle(now);
            Map<Integer, Integer> home = world.habitats().unitsOf(source);
            Map<Integer, Long> stock = world.habitats().resourcesOf(source);
            int capacity = 0;
            for (Map.Entry<Integer, Integer> e : units.entrySet()) {
                if (e.getValue() <= 0 || home.getOrDefault(e.getKey(), 0) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough units.");
                }
                capacity += e.getValue() * world.unitStore(e.getKey());
            }
            long load = 0;
            for (Map.Entry<Integer, Integer> e : resources.entrySet()) {
                if (e.getValue() < 0 || stock.getOrDefault(e.getKey(), 0L) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough resources.");
                }
                load += e.getValue();
            }
            if (load > capacity) {
                throw new StandInWorld.ActionRefused("The units cannot carry these resources.");
            }
            units.forEach((unit, amount) -> home.merge(unit, -amount, Integer::sum));
            resources.forEach((resource, amount) -> stock.merge(resource, -(long) amount, Long::sum));
            long duration = 1000L * SECONDS_PER_FIELD * distance(from[0], from[1], to[0], to[1]);
            String id = "T" + nextTransitId++;
            transits.put(id, new Transit(id, type, source, destination, units, resources, now, now + duration));
        }
        return session(null);
    }

    /** SpyAction/startSpyingTransit [copperAmount, sourceHabitatID, destinationHabitatID]: spies (copper) leave the habitat. */
    NSDictionary startSpyingTransit(Map<String, String> params) {
        int copper = number(params.get("copperAmount"), "copperAmount");
        int source = number(params.get("sourceHabitatID"), "sourceHabitatID");
        int destination = number(params.get("destinationHabitatID"), "destinationHabitatID");
        if (source != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        if (destination != NEIGHBOUR_HABITAT_ID) {
            throw new StandInWorld.ActionRefused("The destination does not exist.");
        }
        synchronized (world) {
            long now = System.currentTimeMillis();
            settle(now);
            Map<Integer, Long> stock = world.resources();
            if (copper <= 0 || stock.getOrDefault(StandInWorld.COPPER, 0L) < copper) {
                throw new StandInWorld.ActionRefused("Not enough copper.");
            }
            stock.merge(StandInWorld.COPPER, -(long) copper, Long::sum);
            long duration = 1000L * SPY_SECONDS_PER_FIELD * distance(StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, NEIGHBOUR_X, NEIGHBOUR_Y);
            String id = "T" + nextTransitId++;
            transits.put(id, new Transit(id, 6, source, destination, new TreeMap<>(), new TreeMap<>(Map.of(StandInWorld.COPPER, copper)), now, now + duration));
        }
        return session(null);
    }

    /**
     * TransitAction/cancelTransit [transitID]: an own transit under way turns round where it is; it comes home
     * after the time it has travelled.
     */
    NSDictionary cancelTransit(String transitId) {
        synchronized (world) {
            long now = System.currentTimeMillis();
            settle(now);
            Transit t = transits.get(transitId);
            if (t == null || t.type % 2 != 0 || t.source != StandInWorld.HABITAT_ID) {
                throw new StandInWorld.ActionRefused("This transit cannot be cancelled.");
            }
            transits.put(t.id, new Transit(t.id, t.type + 1, t.destination, t.source, t.units, t.resources, now, now + (now - t.departure)));
        }
        return session(null);
    }

    /**
     * TransitAction/recallDefendingUnitsOfTypesToHabitat [destinationHabitatID, unitIDArray "(11,12)"]: the player's
     * units of these types that defend the neighbour go home (a returning support).
     */
    NSDictionary recallDefendingUnits(Map<String, String> params) {
        if (number(params.get("destinationHabitatID"), "destinationHabitatID") != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        Map<Integer, Integer> units = new TreeMap<>();
        synchronized (world) {
            settle(System.currentTimeMillis());
            String list = params.getOrDefault("unitIDArray", "").replace("(", "").replace(")", "");
            for (String unit : list.split(",")) {
                if (!unit.trim().isEmpty() && stationed.containsKey(number(unit, "unitIDArray"))) {
                    units.put(number(unit, "unitIDArray"), stationed.get(number(unit, "unitIDArray")));
                }
            }
        }
        return recallDefenders(StandInWorld.HABITAT_ID, NEIGHBOUR_HABITAT_ID, units);
    }

    /** These of the player's units (unit -> amount) that defend the neighbour go home to the player's habitat (transit type 1). */
    private NSDictionary recallDefenders(int home, int stationedAt, Map<Integer, Integer> units) {
        if (home != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        synchronized (world) {
            long now = System.currentTimeMillis();
            settle(now);
            units.values().removeIf(amount -> amount == 0); // a type the recall screen left at none
            if (stationedAt != NEIGHBOUR_HABITAT_ID || units.isEmpty()
                    || units.entrySet().stream().anyMatch(e -> e.getValue() <= 0 || stationed.getOrDefault(e.getKey(), 0) < e.getValue())) {
                throw new StandInWorld.ActionRefused("There are no such units to recall.");
            }
            units.forEach((unit, amount) -> stationed.merge(unit, -amount, Integer::sum));
            stationed.values().removeIf(amount -> amount <= 0);
            long duration = 1000L * SECONDS_PER_FIELD * distance(StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, NEIGHBOUR_X, NEIGHBOUR_Y);
            String id = "T" + nextTransitId++;
            transits.put(id, new Transit(id, 1, NEIGHBOUR_HABITAT_ID, StandInWorld.HABITAT_ID, units, new TreeMap<>(), now, now + duration));
        }
        return session(null);
    }

    /**
     * TransitAction/recallUnitsOfTypesFromHabitat [sourceHabitatID, unitIDArray "(11,12)"]: the player's units of these
     * types that stand at the habitat sourceHabitatID (the neighbour) return home: those that defend it as in
     * recallDefendingUnits, those in the battle there as in recallAttackingUnits (the request names no battle type).
     */
    NSDictionary recallUnitsFromHabitat(Map<String, String> params) {
        if (number(params.get("sourceHabitatID"), "sourceHabitatID") != NEIGHBOUR_HABITAT_ID) {
            throw new StandInWorld.ActionRefused("There are no such units to recall.");
        }
        Map<String, String> recall = new TreeMap<>();
        recall.put("destinationHabitatID", String.valueOf(StandInWorld.HABITAT_ID));
        recall.put("unitIDArray", params.getOrDefault("unitIDArray", ""));
        synchronized (world) {
            settle(System.currentTimeMillis());
            boolean attacking = holdsAny(ATTACKING.getOrDefault(world, Map.of()), recall.get("unitIDArray"));
            if (attacking) {
                recallAttackingUnits(recall);
            }
            if (attacking && !holdsAny(stationed, recall.get("unitIDArray"))) {
                return session(null);
            }
            return recallDefendingUnits(recall);
        }
    }

    /** Whether the group holds units of any of the listed types "(11,12)". */
    private static boolean holdsAny(Map<Integer, Integer> group, String unitIds) {
        for (String unit : unitIds.replace("(", "").replace(")", "").split(",")) {
            if (!unit.trim().isEmpty() && group.containsKey(number(unit, "unitIDArray"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * TransitAction/recallStationedUnitsFromHabitats [stationedHabitatIdArray "(20)", unitIDArray, battleType 1]: the
     * player's defending units of these types that stand in the listed habitats (the neighbour) return home, as in
     * recallDefendingUnits.
     */
    NSDictionary recallStationedUnits(Map<String, String> params) {
        boolean neighbour = false;
        for (String id : params.getOrDefault("stationedHabitatIdArray", "").replaceAll("[()\\s]", "").split(",")) {
            neighbour |= !id.isEmpty() && number(id, "stationedHabitatIdArray") == NEIGHBOUR_HABITAT_ID;
        }
        if (!neighbour || number(params.get("battleType"), "battleType") != 1) {
            throw new StandInWorld.ActionRefused("There are no such units to recall.");
        }
        Map<String, String> recall = new TreeMap<>();
        recall.put("destinationHabitatID", String.valueOf(StandInWorld.HABITAT_ID));
        recall.put("unitIDArray", params.getOrDefault("unitIDArray", ""));
        return recallDefendingUnits(recall);
    }

    /**
     * A world event: the player's attack on the neighbour is in a battle there; these units of the habitat fight at the
     * neighbour (HabitatUnit, battleType 2, in the own habitat's remoteHabitatUnitArray) until they are recalled.
     */
    public static void attackersInBattle(StandInWorld world, int unit, int amount) {
        synchronized (world) {
            if (world.units().getOrDefault(unit, 0) < amount) {
                throw new StandInWorld.ActionRefused("Not enough units.");
            }
            world.units().merge(unit, -amount, Integer::sum);
            ATTACKING.computeIfAbsent(world, w -> new TreeMap<>()).merge(unit, amount, Integer::sum);
        }
    }

    /**
     * A world event: the neighbour's units defend the player's habitat (HabitatUnit from the neighbour, battleType 1, in
     * the habitat's localHabitatUnitArray) until the player sends them back.
     */
    public static void supportFromNeighbour(StandInWorld world, int unit, int amount) {
        synchronized (world) {
            GUESTS.computeIfAbsent(world, w -> new TreeMap<>()).merge(unit, amount, Integer::sum);
        }
    }

    /** The neighbour's units that defend the player's habitat (unit -> amount). */
    public static Map<Integer, Integer> guests(StandInWorld world) {
        synchronized (world) {
            return new TreeMap<>(GUESTS.getOrDefault(world, Map.of()));
        }
    }

    /**
     * TransitAction/recallAttackingUnitsOfTypesToHabitat [destinationHabitatID, unitIDArray "(11,12)"]: the player's
     * units of these types in the battle at the neighbour return home (transit type 3).
     */
    NSDictionary recallAttackingUnits(Map<String, String> params) {
        if (number(params.get("destinationHabitatID"), "destinationHabitatID") != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        synchronized (world) {
            long now = System.currentTimeMillis();
            settle(now);
            Map<Integer, Integer> units = take(ATTACKING.getOrDefault(world, new TreeMap<>()), params.get("unitIDArray"));
            long duration = 1000L * SECONDS_PER_FIELD * distance(StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, NEIGHBOUR_X, NEIGHBOUR_Y);
            String id = "T" + nextTransitId++;
            transits.put(id, new Transit(id, 3, NEIGHBOUR_HABITAT_ID, StandInWorld.HABITAT_ID, units, new TreeMap<>(), now, now + duration));
        }
        return session(null);
    }

    /**
     * TransitAction/returnUnitsOfTypesFromHabitat [sourceHabitatID, unitIDArray "(11,12)"]: the neighbour's units of
     * these types that defend the player's habitat sourceHabitatID are sent back (they leave at once).
     */
    NSDictionary returnUnits(Map<String, String> params) {
        if (number(params.get("sourceHabitatID"), "sourceHabitatID") != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        synchronized (world) {
            take(GUESTS.getOrDefault(world, new TreeMap<>()), params.get("unitIDArray"));
        }
        return session(null);
    }

    /** Takes the units of the listed types "(11,12)" out of the group; none of them there is refused. */
    private static Map<Integer, Integer> take(Map<Integer, Integer> group, String unitIds) {
        Map<Integer, Integer> units = new TreeMap<>();
        for (String unit : (unitIds == null ? "" : unitIds).replace("(", "").replace(")", "").split(",")) {
            if (!unit.trim().isEmpty() && group.containsKey(number(unit, "unitIDArray"))) {
                units.put(number(unit, "unitIDArray"), group.remove(number(unit, "unitIDArray")));
            }
        }
        if (units.isEmpty()) {
            throw new StandInWorld.ActionRefused("There are no such units to recall.");
        }
        return units;
    }

    /**
     * TransitAction/finishTransits [transitIDs "(T1,T2)", paymentAmount]: the returning units of these transits are
     * home at once, for gold: ceil(units / SPEED_UP_UNITS * minutes left) each; the payment must cover it.
     */
    NSDictionary finishTransits(Map<String, String> params) {
        synchronized (world) {
            long now = System.currentTimeMillis();
            settle(now);
            List<Transit> finished = new ArrayList<>();
            int cost = 0;
            String list = params.getOrDefault("transitIDs", "").replace("(", "").replace(")", "");
            for (String id : list.split(",")) {
                Transit t = transits.get(id.trim());
                if (t == null || t.type % 2 == 0 || t.destination != StandInWorld.HABITAT_ID) {
                    throw new StandInWorld.ActionRefused("Only returning units can be sped up.");
                }
                int units = t.units.values().stream().mapToInt(Integer::intValue).sum();
                cost += Math.max(1, (int) Math.ceil(units / (double) SPEED_UP_UNITS * ((t.arrival - now) / 60000.0)));
                finished.add(t);
            }
            String payment = params.get("paymentAmount");
            if (payment != null && number(payment, "paymentAmount") < cost) {
                throw new StandInWorld.ActionRefused("The payment does not cover the speed-up.");
            }
            world.spendGold(cost);
            for (Transit t : finished) {
                transits.put(t.id, new Transit(t.id, t.type, t.source, t.destination, t.units, t.resources, t.departure, now));
            }
            settle(now);
        }
        return session(null);
    }

    /** Turns arrived transits round, stations arrived supports and brings arrived returns home. */
    private void settle(long now) {
        List<Transit> turned = new ArrayList<>();
        for (Iterator<Transit> it = transits.values().iterator(); it.hasNext(); ) {
            Transit t = it.next();
            if (t.arrival > now) {
                continue;
            }
            it.remove();
            if (t.type == 0) { // the support stays
                t.units.forEach((unit, amount) -> (t.destination == NEIGHBOUR_HABITAT_ID ? stationed
                        : supports.computeIfAbsent(List.of(t.destination, t.source), k -> new TreeMap<>())).merge(unit, amount, Integer::sum));
            } else if (t.type % 2 == 0) {
                long duration = t.arrival - t.departure;
                turned.add(new Transit(t.id, t.type + 1, t.destination, t.source, t.units, t.resources,
                        t.arrival, t.arrival + duration));
            } else {
                t.units.forEach((unit, amount) -> world.habitats().unitsOf(t.destination).merge(unit, amount, Integer::sum));
                t.resources.forEach((resource, amount) -> world.habitats().resourcesOf(t.destination).merge(resource, (long) amount, Long::sum));
            }
        }
        for (Transit t : turned) {
            transits.put(t.id, t);
        }
        if (!turned.isEmpty()) {
            settle(now);
        }
    }

    /** The map field of one of the player's habitats, or null; lock the world. */
    private int[] ownField(int id) {
        StandInHabitats.Habitat further = world.habitats().get(id);
        return id == StandInWorld.HABITAT_ID ? new int[] {StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y}
                : further == null ? null : new int[] {further.mapX, further.mapY};
    }

    private static void addIfOn(List<Integer> ids, int id, int x, int y, int tileX, int tileY) {
        if (Math.floorDiv(x, TILE) == tileX && Math.floorDiv(y, TILE) == tileY) {
            ids.add(id);
        }
    }

    /** The map's field distance (odd rows are shifted by half a field). */
    static int distance(int x, int y, int x2, int y2) {
        double dx = Math.abs((x + 0.5 * (y & 1)) - (x2 + 0.5 * (y2 & 1)));
        int dy = Math.abs(y - y2);
        return dy * 0.5 >= dx ? dy : (int) (dy * 0.5 + dx);
    }

    private NSDictionary neighbourHabitat(List<String> transitIds) {
        List<String> incoming = new ArrayList<>();
        for (String id : transitIds) {
            Transit t = transits.get(id);
            if (t.source == NEIGHBOUR_HABITAT_ID || t.destination == NEIGHBOUR_HABITAT_ID) {
                incoming.add(id);
            }
        }
        NSDictionary habitat = new NSDictionary();
        habitat.put("id", NEIGHBOUR_HABITAT_ID);
        habitat.put("name", "Neighbour Castle");
        habitat.put("mapX", NEIGHBOUR_X);
        habitat.put("mapY", NEIGHBOUR_Y);
        habitat.put("points", 30);
        habitat.put("player", NEIGHBOUR_PLAYER_ID);
        habitat.put("allianceId", -1);
        habitat.put("habitatType", 0);
        habitat.put("publicHabitatType", 0);
        habitat.put("habitatTransitArray", strings(incoming));
        return habitat;
    }

    private static NSDictionary freeHabitat() {
        NSDictionary habitat = new NSDictionary();
        habitat.put("id", FREE_HABITAT_ID);
        habitat.put("name", "Free Castle");
        habitat.put("mapX", FREE_X);
        habitat.put("mapY", FREE_Y);
        habitat.put("points", 20);
        habitat.put("player", -1);
        habitat.put("allianceId", -1);
        habitat.put("habitatType", 0);
        habitat.put("publicHabitatType", 0);
        return habitat;
    }

    /** HabitatAction/nearestFreeHabitats [habitatID]: the habitats without an owner (Data.Habitat), the nearest first. */
    NSDictionary nearestFreeHabitats(String habitatId) {
        if (number(habitatId, "habitatID") != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        NSDictionary data = new NSDictionary();
        data.put("Habitat", world.habitats().freeCastleTaken() ? new NSArray() : new NSArray(freeHabitat())); // the world's one free habitat
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }

    /**
     * HabitatAction/habitatArrayInformation [habitatIDArray "(20,21)"]: the public data of these habitats
     * (Data.Habitat) and of their owners (Data.Player); unknown ids are left out.
     */
    NSDictionary habitatArrayInformation(String habitatIds) {
        List<Integer> ids = new ArrayList<>();
        String list = habitatIds == null ? "" : habitatIds.replace("(", "").replace(")", "");
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(number(id, "habitatIDArray"));
            }
        }
        NSDictionary session = (NSDictionary) session(null).get("Data");
        List<NSObject> habitats = new ArrayList<>();
        List<Integer> owners = new ArrayList<>();
        for (NSObject o : ((NSArray) session.get("Habitat")).getArray()) {
            NSDictionary habitat = (NSDictionary) o;
            if (ids.contains(((NSNumber) habitat.get("id")).intValue())) {
                NSDictionary shown = new NSDictionary();
                for (String key : new String[] {"id", "name", "mapX", "mapY", "points", "player", "allianceId", "publicHabitatType", "relationship"}) {
                    if (habitat.containsKey(key)) {
                        shown.put(key, habitat.get(key));
                    }
                }
                habitats.add(shown);
                owners.add(((NSNumber) habitat.get("player")).intValue());
            }
        }
        List<NSObject> players = new ArrayList<>();
        for (NSObject o : ((NSArray) session.get("Player")).getArray()) {
            NSDictionary player = (NSDictionary) o;
            if (owners.contains(((NSNumber) player.get("id")).intValue())) {
                NSDictionary shown = new NSDictionary();
                for (String key : new String[] {"id", "nick", "points", "alliance"}) {
                    if (player.containsKey(key)) {
                        shown.put(key, player.get(key));
                    }
                }
                players.add(shown);
            }
        }
        NSDictionary data = new NSDictionary();
        data.put("Habitat", new NSArray(habitats.toArray(new NSObject[0])));
        data.put("Player", new NSArray(players.toArray(new NSObject[0])));
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }

    private static NSDictionary neighbourPlayer() {
        NSDictionary player = new NSDictionary();
        player.put("id", NEIGHBOUR_PLAYER_ID);
        player.put("nick", "Neighbour");
        player.put("points", 30);
        player.put("rank", 2);
        player.put("alliance", -1);
        player.put("habitatArray", new NSArray(new NSNumber(NEIGHBOUR_HABITAT_ID)));
        player.put("isOnVacation", false);
        return player;
    }

    private static NSDictionary sparse(Map<Integer, Integer> map) {
        NSDictionary dict = new NSDictionary();
        map.forEach((key, value) -> dict.put(String.valueOf(key), value.longValue()));
        return dict;
    }

    /**
     * Adds a HabitatUnit entry: the amount of the unit type from the source habitat at the habitat, defending (battle
     * type 1) or attacking (2); answers its id ("habitat-source-" with the infix, then the unit).
     */
    private static String unitGroup(List<NSObject> habitatUnits, int habitat, int source, String infix, Object unit,
                                    Object amount, int battleType) {
        String id = habitat + "-" + source + "-" + infix + unit;
        NSDictionary d = new NSDictionary();
        d.put("id", id);
        d.put("habitat", habitat);
        d.put("sourceHabitat", source);
        d.put("unitId", unit);
        d.put("amount", amount);
        d.put("battleType", battleType);
        habitatUnits.add(d);
        return id;
    }

    /** Adds the value to the array under the key of the habitat with this id. */
    private static void append(NSObject[] habitats, int id, String key, String value) {
        for (NSObject o : habitats) {
            NSDictionary habitat = (NSDictionary) o;
            if (((NSNumber) habitat.get("id")).intValue() == id) {
                List<NSObject> values = new ArrayList<>(List.of(((NSArray) habitat.get(key)).getArray()));
                values.add(new NSString(value));
                habitat.put(key, new NSArray(values.toArray(new NSObject[0])));
            }
        }
    }

    private static NSArray strings(List<String> values) {
        NSObject[] array = new NSObject[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = new NSString(values.get(i));
        }
        return new NSArray(array);
    }

    private static int number(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }

    /** A SparseIntArray as the client writes it: {@code {11=5;12=3;}} (empty text: none). */
    private static Map<Integer, Integer> dictionary(String text, String name) {
        Map<Integer, Integer> map = new TreeMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.replace("{", "").replace("}", "").split(";")) {
            if (pair.trim().isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) {
                throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
            }
            int amount = number(kv[1], name);
            if (amount != 0) {
                map.merge(number(kv[0], name), amount, Integer::sum);
            }
        }
        return map;
    }
}
