package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for regions and
 * countries. A world setting ({@link #enable()}, off by default): a regions world names its region data
 * in the world list (regionDataURL) and has two regions (static model "Region"); the player's alliance
 * holds the first (its RegionInfo: owningAlliance, state 3 = conquered; one RegionControlItem) and the
 * country made of it (RegionCountry, its capital the region); the second, adjacent, is held by no one.
 * The held region has a watchtower (a region building, static model "RegionBuilding", two levels)
 * that the alliance upgrades from its treasury ({@code RegionAction/batchBuildingUpgrade}:
 * {@code {<regionId>={start=(primaryKey);finish=(orderId);speedup=(orderId);};}}; finish and speedup
 * cost UPGRADE_GOLD of the treasury's gold, with paymentAmount -1 only that price is asked).
 * The country has one benefit type (static model "Benefit", two levels), its level 1 active
 * (ActiveCountryBenefit), that the alliance upgrades from its treasury ({@code RegionAction/batchCountryBenefitUpgrade}
 * [paymentAmount, countryId, actions]: {@code {start=(primaryKey);finish=(orderId);speedup=(orderId);}}, finish and
 * speedup as the watchtower's; CountryBenefitUpgradeOrder).
 * The answers carry the keys that the client's BkRegion, BkRegionInfo, BkRegionControlItem,
 * RegionBuilding, BkServerRegionBuildingUpgrade, BkRegionCountry and BkServerAlliance extractors read.
 */
public final class StandInRegions {

    /** The regions (Region primary keys): the alliance's and its neighbour. */
    public static final int HELD_REGION = 1;
    public static final int FREE_REGION = 2;
    /** The alliance's country. */
    public static final int COUNTRY_ID = 1;
    public static final String COUNTRY_NAME = "Testland";
    /** The watchtower's levels (RegionBuilding primary keys); the next level's cost of copper (of the treasury's resources). */
    public static final int WATCHTOWER_1 = 301;
    public static final int WATCHTOWER_2 = 302;
    static final int WATCHTOWER_COST = 100;
    static final int WATCHTOWER_SECONDS = 900;
    static final int UPGRADE_GOLD = 5;
    /** The country benefit's levels (Benefit primary keys); the next level's cost of copper (of the treasury's resources). */
    public static final int BENEFIT_1 = 401;
    public static final int BENEFIT_2 = 402;
    static final int BENEFIT_COST = 100;
    static final int BENEFIT_SECONDS = 600;
    /** The country's active benefit (ActiveCountryBenefit id). */
    static final int ACTIVE_BENEFIT = 1;

    private boolean enabled;
    private int watchtower = WATCHTOWER_1;
    /** Running upgrades: order id -> target primary key, duration in seconds, complete millis, duration factor x100. */
    private final Map<Integer, long[]> upgrades = new TreeMap<>();
    private int nextUpgradeId = 1;
    private int benefit = BENEFIT_1;
    /** Running benefit upgrades: order id -> target primary key, duration in seconds, complete millis, duration factor x100. */
    private final Map<Integer, long[]> benefitUpgrades = new TreeMap<>();

    /** Makes the world a regions world (before the login). */
    public synchronized void enable() {
        enabled = true;
    }

    private boolean country = true;

    /** The alliance holds its region but has made no country of it yet; the world's one country is no one's (before the login). */
    public synchronized void withoutCountry() {
        country = false;
    }

    public synchronized boolean enabled() {
        return enabled;
    }

    private final StandInCountries countries = new StandInCountries(this);

    /** Founding the alliance's country (StandInCountries). */
    public StandInCountries countries() {
        return countries;
    }

    /** Whether the alliance has its country. */
    synchronized boolean hasCountry() {
        return country;
    }

    /** The alliance's country is founded. */
    synchronized void foundCountry() {
        country = true;
    }

    /** The watchtower's level (its primary key) and how many of its upgrades run. */
    public synchronized int[] watchtowerAndUpgrades() {
        settle();
        return new int[] {watchtower, upgrades.size()};
    }

    /** The country benefit's level (its primary key) and how many of its upgrades run. */
    public synchronized int[] benefitAndUpgrades() {
        settle();
        return new int[] {benefit, benefitUpgrades.size()};
    }

    /** The world list's entry of a regions world names its region data. */
    synchronized void addToWorld(NSDictionary world, String mapUrl) {
        if (enabled) {
            world.put("regionDataURL", mapUrl + "/" + DATA_FILE);
        }
    }

    /** The region data's file name under the map url. */
    public static final String DATA_FILE = "regions.bin";
    /** The region map's cells around the habitat: MAP_SIZE x MAP_SIZE fields, the held region left of the free one. */
    static final int MAP_SIZE = 64;

    /**
     * The region data (RegionMapDataParser, RegionMapDataManager.readHeader): two 4-byte sections, then
     * 2-byte big-endian width, height, origin x and y, the region count, per region its id (1 byte) and its
     * centre (2 bytes x, 2 bytes y); then a map cell (2 bytes, {@link #cell}) per map cell, row by row.
     */
    public static byte[] regionData() {
        java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(8 + 10 + 2 * 5 + MAP_SIZE * MAP_SIZE * 2);
        int originX = StandInWorld.HABITAT_X - MAP_SIZE / 2;
        int originY = StandInWorld.HABITAT_Y - MAP_SIZE / 2;
        data.putInt(1).putInt(0);
        data.putShort((short) MAP_SIZE).putShort((short) MAP_SIZE).putShort((short) originX).putShort((short) originY);
        data.putShort((short) 2);
        data.put((byte) HELD_REGION).putShort((short) StandInWorld.HABITAT_X).putShort((short) StandInWorld.HABITAT_Y);
        data.put((byte) FREE_REGION).putShort((short) (originX + MAP_SIZE * 7 / 8)).putShort((short) StandInWorld.HABITAT_Y);
        for (int y = 0; y < MAP_SIZE; y++) {
            for (int x = 0; x < MAP_SIZE; x++) {
                data.putShort((short) cell(x));
            }
        }
        return data.array();
    }

    /** The column of border cells between the two regions. */
    static final int BORDER_X = MAP_SIZE * 3 / 4;

    /**
     * The map cell of column x (RegionMapDataParser.Tile): bits 8-15 its region id, 6-7 its type (3 a region's
     * field, 0 a border, region id 0), 0-5 a border's walls (here its left and right).
     */
    static int cell(int x) {
        return x == BORDER_X ? 1 | 8 : (x < BORDER_X ? HELD_REGION : FREE_REGION) << 8 | 3 << 6;
    }

    /**
     * RegionAction/batchBuildingUpgrade [paymentAmount, actions, batchContext]: starts, finishes or speeds up
     * the held region's building upgrades. Answers the session, or null when the caller answers it.
     */
    public NSDictionary batchBuildingUpgrade(String paymentAmount, String actions, StandInWorld world,
                                             java.util.function.Supplier<NSDictionary> session) {
        Map<String, java.util.List<Integer>> batch = StandInAllianceWorld.batchUpgrades(actions, String.valueOf(HELD_REGION));
        if (!enabled || batch == null || world.alliance().world() == null) {
            throw new StandInWorld.ActionRefused("Your alliance does not hold this region.");
        }
        StandInAllianceWorld treasury = world.alliance().world();
        synchronized (world) {
            synchronized (this) {
                settle();
                NSDictionary quote = treasury.finishOrSpeedUp(batch, upgrades, UPGRADE_GOLD, paymentAmount, session);
                if (quote != null) {
                    return quote;
                }
                long now = System.currentTimeMillis();
                for (int key : batch.get("start")) {
                    startUpgrade(key, now, treasury);
                }
                settle();
            }
        }
        return null;
    }

    /**
     * RegionAction/batchCountryBenefitUpgrade [paymentAmount, countryId, actions]: starts the next level of
     * the alliance's country's benefit for its cost from the alliance's treasury, finishes or speeds up its
     * running upgrade for UPGRADE_GOLD of the treasury's gold (with paymentAmount -1 only that price is
     * asked). Answers the session, or null when the caller answers it.
     */
    public NSDictionary batchCountryBenefitUpgrade(String paymentAmount, String countryId, String actions, StandInWorld world,
                                                   java.util.function.Supplier<NSDictionary> session) {
        Map<String, java.util.List<Integer>> batch = StandInAllianceWorld.batchUpgrades(actions, null);
        StandInAllianceWorld treasury = world.alliance().world();
        if (!enabled || !country || treasury == null || !String.valueOf(COUNTRY_ID).equals(countryId)) {
            throw new StandInWorld.ActionRefused("Your alliance does not hold this country.");
        }
        synchronized (world) {
            synchronized (this) {
                settle();
                NSDictionary quote = treasury.finishOrSpeedUp(batch, benefitUpgrades, UPGRADE_GOLD, paymentAmount, session);
                if (quote != null) {
                    return quote;
                }
                long now = System.currentTimeMillis();
                for (int target : batch.get("start")) {
                    if (benefit != BENEFIT_1 || target != BENEFIT_2 || !benefitUpgrades.isEmpty()) {
                        throw new StandInWorld.ActionRefused("This benefit cannot be upgraded.");
                    }
                    Map<Integer, Integer> cost = new TreeMap<>();
                    cost.put(StandInWorld.COPPER, BENEFIT_COST);
                    treasury.pay(cost);
                    benefitUpgrades.put(nextUpgradeId++, new long[] {target, BENEFIT_SECONDS, now + 1000L * BENEFIT_SECONDS, 100});
                }
                settle();
            }
        }
        return null;
    }

    /** Queues the watchtower's next level for its cost from the alliance's treasury. */
    private void startUpgrade(int target, long now, StandInAllianceWorld treasury) {
        if (watchtower != WATCHTOWER_1 || target != WATCHTOWER_2 || !upgrades.isEmpty()) {
            throw new StandInWorld.ActionRefused("This building cannot be upgraded.");
        }
        Map<Integer, Integer> cost = new TreeMap<>();
        cost.put(StandInWorld.COPPER, WATCHTOWER_COST);
        treasury.pay(cost);
        upgrades.put(nextUpgradeId++, new long[] {target, WATCHTOWER_SECONDS, now + 1000L * WATCHTOWER_SECONDS, 100});
    }

    /** Completes the upgrades whose time has come. */
    private void settle() {
        long now = System.currentTimeMillis();
        upgrades.entrySet().removeIf(e -> {
            if (e.getValue()[2] <= now) {
                watchtower = (int) e.getValue()[0];
                return true;
            }
            return false;
        });
        benefitUpgrades.entrySet().removeIf(e -> {
            if (e.getValue()[2] <= now) {
                benefit = (int) e.getValue()[0];
                return true;
            }
            return false;
        });
    }

    /** Puts the regions into a session answer (after the alliance's part): nothing unless the world has regions. */
    synchronized void addTo(NSDictionary root) {
        if (!enabled) {
            return;
        }
        settle();
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("featureRegion", true);
        defaults.put("featureCountry", true);
        root.put("Region", new NSArray(region(HELD_REGION, FREE_REGION), region(FREE_REGION, HELD_REGION)));
        root.put("RegionBuilding", new NSArray(watchtowerModel(WATCHTOWER_1, 1, WATCHTOWER_2),
                watchtowerModel(WATCHTOWER_2, 2, 0)));
        root.put("Benefit", new NSArray(benefitModel(BENEFIT_1, 1, BENEFIT_2), benefitModel(BENEFIT_2, 2, 0)));
        NSDictionary data = (NSDictionary) root.get("Data");
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        int allianceId = ((NSNumber) player.get("alliance")).intValue();
        NSDictionary alliance = null;
        for (NSObject a : data.get("Alliance") == null ? new NSObject[0] : ((NSArray) data.get("Alliance")).getArray()) {
            if (((NSNumber) ((NSDictionary) a).get("id")).intValue() == allianceId) {
                alliance = (NSDictionary) a;
            }
        }
        int owner = alliance != null ? allianceId : -1;
        data.put("RegionInfo", new NSArray(regionInfo(HELD_REGION, owner, 3), regionInfo(FREE_REGION, -1, 2)));
        NSDictionary control = new NSDictionary();
        control.put("id", 1);
        control.put("regionId", HELD_REGION);
        control.put("type", 0);
        control.put("percentage", 100);
        control.put("playerId", StandInWorld.PLAYER_ID);
        control.put("allianceId", owner);
        control.put("habitatCount", 1);
        data.put("RegionControlItem", new NSArray(control));
        NSArray orders = new NSArray(upgrades.size());
        NSArray orderIds = new NSArray(upgrades.size());
        int i = 0;
        for (Map.Entry<Integer, long[]> e : upgrades.entrySet()) {
            NSDictionary d = new NSDictionary();
            d.put("id", String.valueOf(e.getKey()));
            d.put("regionId", HELD_REGION);
            d.put("buildingTargetID", (int) e.getValue()[0]);
            d.put("complete", new NSDate(new Date(e.getValue()[2])));
            d.put("durationInSeconds", (int) e.getValue()[1]);
            d.put("durationFactor", e.getValue()[3] / 100.0);
            orders.setValue(i, d);
            orderIds.setValue(i++, new NSString(String.valueOf(e.getKey())));
        }
        data.put("RegionBuildingUpgrade", orders);
        if (alliance != null) {
            NSDictionary country = new NSDictionary();
            country.put("id", COUNTRY_ID);
            country.put("name", COUNTRY_NAME);
            // Without a country of the alliance's, Testland is an empty country of no one's.
            country.put("regionInfoArray", this.country ? new NSArray(new NSNumber(HELD_REGION)) : new NSArray());
            country.put("owningAlliance", this.country ? allianceId : -1);
            country.put("capital", HELD_REGION);
            country.put("activeBenefitArray", this.country ? new NSArray(new NSNumber(ACTIVE_BENEFIT)) : new NSArray());
            country.put("adjacentCountries", new NSArray());
            NSArray benefitOrders = new NSArray(benefitUpgrades.size());
            NSArray benefitOrderIds = new NSArray(benefitUpgrades.size());
            int j = 0;
            for (Map.Entry<Integer, long[]> e : benefitUpgrades.entrySet()) {
                NSDictionary d = new NSDictionary();
                d.put("id", String.valueOf(e.getKey()));
                d.put("country", COUNTRY_ID);
                d.put("benefitTargetId", (int) e.getValue()[0]);
                d.put("complete", new NSDate(new Date(e.getValue()[2])));
                d.put("durationInSeconds", (int) e.getValue()[1]);
                d.put("durationFactor", e.getValue()[3] / 100.0);
                benefitOrders.setValue(j, d);
                benefitOrderIds.setValue(j++, new NSString(String.valueOf(e.getKey())));
            }
            data.put("CountryBenefitUpgradeOrder", benefitOrders);
            country.put("countryBenefitUpgradeOrderArray", benefitOrderIds);
            NSDictionary active = new NSDictionary();
            active.put("id", ACTIVE_BENEFIT);
            active.put("benefit", benefit);
            data.put("ActiveCountryBenefit", new NSArray(active));
            country.put("countryUpgradeOrderArray", new NSArray());
            data.put("RegionCountry", new NSArray(country));
            alliance.put("ownedRegionArray", new NSArray(new NSNumber(HELD_REGION)));
            alliance.put("regionCountryArray", this.country ? new NSArray(new NSString(String.valueOf(COUNTRY_ID))) : new NSArray());
            alliance.put("regionBuildingUpgradeArray", orderIds);
        }
        countries.addTo(data, owner);
    }

    private static NSDictionary region(int id, int adjacent) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", id);
        d.put("identifier", "Region" + id);
        d.put("maximumModifiersArray", new NSArray());
        d.put("adjacentRegions", new NSArray(new NSNumber(adjacent)));
        return d;
    }

    private NSDictionary regionInfo(int id, int owner, int state) {
        NSDictionary d = new NSDictionary();
        d.put("regionId", id);
        d.put("owningAlliance", owner);
        d.put("majorityHoldingAlliance", owner);
        d.put("state", state);
        d.put("regionControlItemArray", id == HELD_REGION ? new NSArray(new NSNumber(1)) : new NSArray());
        d.put("spawnedHabitatCount", id == HELD_REGION ? 1 : 0);
        d.put("regionBuildingArray", id == HELD_REGION && owner > 0 ? new NSArray(new NSNumber(watchtower)) : new NSArray());
        d.put("canBeConquered", owner < 0);
        d.put("isCapital", id == HELD_REGION && owner > 0 ? 1 : 0);
        d.put("level", 1);
        d.put("adjacentCountries", new NSArray());
        return d;
    }

    /** One level of the country benefit (Benefit, AbstractUpgradableBuildingModelObject; its order the benefit type). */
    private static NSDictionary benefitModel(int primaryKey, int level, int upgradeTo) {
        NSDictionary d = watchtowerModel(primaryKey, level, upgradeTo);
        d.put("identifier", "Benefit");
        d.put("order", 1);
        d.put("upgradeOf", level == 1 ? 0 : BENEFIT_1);
        NSDictionary cost = new NSDictionary();
        cost.put(String.valueOf(StandInWorld.COPPER), BENEFIT_COST * (level - 1));
        d.put("buildResourceDictionary", cost);
        d.put("buildDuration", BENEFIT_SECONDS * (level - 1));
        return d;
    }

    /** One watchtower level (RegionBuilding, AbstractUpgradableBuildingModelObject). */
    private static NSDictionary watchtowerModel(int primaryKey, int level, int upgradeTo) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", primaryKey);
        d.put("identifier", "Watchtower");
        d.put("order", level);
        d.put("level", level);
        d.put("upgradeOf", level == 1 ? 0 : WATCHTOWER_1);
        d.put("upgradeToArray", upgradeTo > 0 ? new NSArray(new NSNumber(upgradeTo)) : new NSArray());
        NSDictionary cost = new NSDictionary();
        cost.put(String.valueOf(StandInWorld.COPPER), WATCHTOWER_COST * (level - 1));
        d.put("buildResourceDictionary", cost);
        d.put("buildDuration", WATCHTOWER_SECONDS * (level - 1));
        d.put("buildSpeedupCost", UPGRADE_GOLD);
        d.put("volumeResource", 0);
        d.put("volumeAmount", 0);
        d.put("modifierArray", new NSArray());
        return d;
    }
}
