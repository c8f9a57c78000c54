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
import java.util.TreeSet;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for founding and growing the
 * alliance's country (part countries3), on top of {@link StandInRegions}. World settings (off by default, before
 * the login): {@link #holdFreeRegion()}, the alliance holds the second region too (conquered, no capital);
 * {@link #holdSecondCountry()}, the second region is the alliance's second country (Otherland, next to its first).
 * The alliance makes a held region a capital ({@code RegionAction/createCapital} [regionInfoId, paymentAmount]: a
 * CountryCapitalCreationOrder of CAPITAL_SECONDS, named by the region's countryCapitalCreationOrder) and founds
 * its country from a capital and a held region next to it ({@code RegionAction/createCountry} [name, centerId
 * (the added region), regionInfoId (the capital)]: a CountryCreationOrder of COUNTRY_SECONDS, named by the
 * capital's countryCreationOrder; done, the regions' country is the alliance's, with the given name). Both
 * orders are finished or sped up ({@code RegionAction/speedupCountryCreationOrder} [actionType finish|speedup,
 * orderId, regionInfoId, paymentAmount]) for ORDER_GOLD of the treasury's gold; with another paymentAmount only
 * that price is asked. The country adds a held region next to it ({@code RegionAction/batchExtendCountry}: a
 * CountryUpgradeOrder of EXTEND_SECONDS, finished or sped up as above), takes in the second country's region
 * ({@code RegionAction/mergeCountries}) and is renamed ({@code RegionAction/changeCountryName}).
 */
public final class StandInCountries {

    public static final int CAPITAL_SECONDS = 3600;
    static final int COUNTRY_SECONDS = 7200;
    static final int EXTEND_SECONDS = 1800;
    public static final int ORDER_GOLD = 5;

    /** The alliance's second country (after {@link #holdSecondCountry()}): the second region. */
    public static final int SECOND_COUNTRY_ID = 2;
    public static final String SECOND_COUNTRY_NAME = "Otherland";

    private final StandInRegions regions;
    private boolean freeRegionHeld;
    private boolean secondCountry;
    /** Regions made capitals by an order (the held region is one from the start). */
    private final TreeSet<Integer> capitals = new TreeSet<>();
    /** Running capital orders: order id -> region, duration in seconds, complete millis, duration factor x100. */
    private final Map<Integer, long[]> capitalOrders = new TreeMap<>();
    /** Running country orders: order id -> capital, added region, duration in seconds, complete millis, duration factor x100. */
    private final Map<Integer, long[]> countryOrders = new TreeMap<>();
    private final Map<Integer, String> countryOrderNames = new TreeMap<>();
    /** Running region additions to the alliance's country: order id -> region, duration in seconds, complete millis, duration factor x100. */
    private final Map<Integer, long[]> extendOrders = new TreeMap<>();
    private int nextOrderId = 1;
    /** The alliance country's name and the regions added to it (beyond its capital), once it has them. */
    private String countryName;
    private final TreeSet<Integer> countryRegions = new TreeSet<>();

    StandInCountries(StandInRegions regions) {
        this.regions = regions;
    }

    /** The alliance holds the second region too (before the login). */
    public synchronized void holdFreeRegion() {
        freeRegionHeld = true;
    }

    /** The alliance holds the second region as its second country, its capital (before the login). */
    public synchronized void holdSecondCountry() {
        freeRegionHeld = true;
        secondCountry = true;
        capitals.add(StandInRegions.FREE_REGION);
    }

    /** Whether the alliance still has its second country. */
    public synchronized boolean holdsSecondCountry() {
        return secondCountry;
    }

    /** The running capital orders: order id -> region. */
    public Map<Integer, Integer> capitalOrders() {
        return running(capitalOrders);
    }

    /** The running country orders: order id -> capital. */
    public Map<Integer, Integer> countryOrders() {
        return running(countryOrders);
    }

    /** The running region additions to the alliance's country: order id -> region. */
    public Map<Integer, Integer> extendOrders() {
        return running(extendOrders);
    }

    private Map<Integer, Integer> running(Map<Integer, long[]> orders) {
        synchronized (regions) { // settling may found the country (StandInRegions first, as in its answer)
            synchronized (this) {
                settle();
                Map<Integer, Integer> first = new TreeMap<>();
                orders.forEach((id, o) -> first.put(id, (int) o[0]));
                return first;
            }
        }
    }

    /** The alliance country's name given by the alliance (null while it keeps its first one). */
    public String countryName() {
        synchronized (regions) {
            synchronized (this) {
                settle();
                return countryName;
            }
        }
    }

    private boolean held(int region) {
        return region == StandInRegions.HELD_REGION || (region == StandInRegions.FREE_REGION && freeRegionHeld);
    }

    private boolean capital(int region) {
        return region == StandInRegions.HELD_REGION || capitals.contains(region);
    }

    private boolean ordered(int region) {
        return capitalOrders.values().stream().anyMatch(o -> o[0] == region)
                || countryOrders.values().stream().anyMatch(o -> o[0] == region || o[1] == region)
                || extendOrders.values().stream().anyMatch(o -> o[0] == region);
    }

    /** RegionAction/createCapital [regionInfoId, paymentAmount]: starts making the held region a capital. */
    public void createCapital(String regionInfoId, StandInWorld world) {
        int region = Integer.parseInt(regionInfoId);
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    settle();
                    if (!regions.enabled() || world.alliance().world() == null || !held(region)) {
                        throw new StandInWorld.ActionRefused("Your alliance does not hold this region.");
                    }
                    if (capital(region) || ordered(region) || countryRegions.contains(region)) {
                        throw new StandInWorld.ActionRefused("This region cannot become a capital.");
                    }
                    capitalOrders.put(nextOrderId++, new long[] {region, CAPITAL_SECONDS,
                            System.currentTimeMillis() + 1000L * CAPITAL_SECONDS, 100});
                }
            }
        }
    }

    /** RegionAction/createCountry [name, centerId, regionInfoId]: starts founding the country of the capital and the added region. */
    public void createCountry(String name, String centerId, String regionInfoId, StandInWorld world) {
        int added = Integer.parseInt(centerId);
        int capital = Integer.parseInt(regionInfoId);
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    settle();
                    if (!regions.enabled() || world.alliance().world() == null || !held(capital) || !held(added)) {
                        throw new StandInWorld.ActionRefused("Your alliance does not hold this region.");
                    }
                    if (name == null || name.trim().isEmpty() || !capital(capital) || capital(added) || added == capital
                            || regions.hasCountry() || ordered(capital) || ordered(added)) {
                        throw new StandInWorld.ActionRefused("No country can be founded here.");
                    }
                    countryOrderNames.put(nextOrderId, name.trim());
                    countryOrders.put(nextOrderId++, new long[] {capital, added, COUNTRY_SECONDS,
                            System.currentTimeMillis() + 1000L * COUNTRY_SECONDS, 100});
                }
            }
        }
    }

    /**
     * RegionAction/speedupCountryCreationOrder [actionType, orderId, regionInfoId, paymentAmount]: finishes or
     * speeds up a capital or country order. Answers the session with the price, or null when the caller answers it.
     */
    public NSDictionary speedupCountryCreationOrder(String actionType, String orderId, String paymentAmount, StandInWorld world,
                                                    java.util.function.Supplier<NSDictionary> session) {
        int id = Integer.parseInt(orderId);
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    settle();
                    long[] order = capitalOrders.containsKey(id) ? capitalOrders.get(id) : countryOrders.get(id);
                    if (order == null || world.alliance().world() == null) {
                        throw new StandInWorld.ActionRefused("This upgrade is already finished.");
                    }
                    if (!"finish".equals(actionType) && !"speedup".equals(actionType)) {
                        throw new StandInWorld.ActionRefused("Invalid parameter actionType.");
                    }
                    if (Integer.parseInt(paymentAmount) != ORDER_GOLD) {
                        NSDictionary info = new NSDictionary();
                        info.put("paymentAmount", ORDER_GOLD);
                        NSDictionary answer = session.get();
                        answer.put("requestInformation", info);
                        return answer;
                    }
                    Map<Integer, Integer> gold = new TreeMap<>();
                    gold.put(StandInAllianceWorld.TREASURY_GOLD, ORDER_GOLD);
                    world.alliance().world().pay(gold);
                    long now = System.currentTimeMillis();
                    int complete = order.length - 2;
                    order[complete] = actionType.equals("finish") ? now : now + (order[complete] - now) / 2;
                    order[complete + 1] = 50;
                    settle();
                }
            }
        }
        return null;
    }

    /**
     * RegionAction/batchExtendCountry [countryId, actions, paymentAmount]: {@code ({start=((regionId,-1)); finish=(orderId);
     * speedup=(orderId); })} starts adding held regions to the alliance's country, or finishes or speeds up their
     * orders (ORDER_GOLD each). Answers the session with the price, or null when the caller answers it.
     */
    public NSDictionary batchExtendCountry(String countryId, String actions, String paymentAmount, StandInWorld world,
                                           java.util.function.Supplier<NSDictionary> session) {
        Map<String, java.util.List<Integer>> batch = StandInAllianceWorld.batchUpgrades(actions, null);
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    settle();
                    if (!regions.hasCountry() || world.alliance().world() == null
                            || !String.valueOf(StandInRegions.COUNTRY_ID).equals(countryId)) {
                        throw new StandInWorld.ActionRefused("Your alliance does not hold this country.");
                    }
                    for (int region : batch.get("start")) {
                        if (!held(region) || capital(region) || ordered(region) || countryRegions.contains(region)) {
                            throw new StandInWorld.ActionRefused("This region cannot be added to the country.");
                        }
                    }
                    NSDictionary quote = world.alliance().world().finishOrSpeedUp(batch, extendOrders, ORDER_GOLD, paymentAmount, session);
                    if (quote != null) {
                        return quote;
                    }
                    long now = System.currentTimeMillis();
                    for (int region : batch.get("start")) {
                        extendOrders.put(nextOrderId++, new long[] {region, EXTEND_SECONDS, now + 1000L * EXTEND_SECONDS, 100});
                    }
                    settle();
                }
            }
        }
        return null;
    }

    /** RegionAction/mergeCountries [countryId, addedCountryId, paymentAmount]: the second country's region joins the alliance's country. */
    public void mergeCountries(String countryId, String addedCountryId, StandInWorld world) {
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    settle();
                    if (!regions.hasCountry() || !secondCountry || world.alliance().world() == null
                            || !String.valueOf(StandInRegions.COUNTRY_ID).equals(countryId)
                            || !String.valueOf(SECOND_COUNTRY_ID).equals(addedCountryId)) {
                        throw new StandInWorld.ActionRefused("These countries cannot be merged.");
                    }
                    secondCountry = false;
                    capitals.remove(StandInRegions.FREE_REGION);
                    countryRegions.add(StandInRegions.FREE_REGION);
                }
            }
        }
    }

    /** RegionAction/changeCountryName [newName, regionCountryId]: renames the alliance's country. */
    public void changeCountryName(String newName, String regionCountryId, StandInWorld world) {
        synchronized (world) {
            synchronized (regions) {
                synchronized (this) {
                    if (!regions.hasCountry() || world.alliance().world() == null
                            || !String.valueOf(StandInRegions.COUNTRY_ID).equals(regionCountryId)) {
                        throw new StandInWorld.ActionRefused("Your alliance does not hold this country.");
                    }
                    if (newName == null || newName.trim().isEmpty()) {
                        throw new StandInWorld.ActionRefused("Invalid parameter newName.");
                    }
                    countryName = newName.trim();
                }
            }
        }
    }

    /** Completes the orders whose time has come: a capital, or the alliance's country of the capital and the added region. */
    private void settle() {
        long now = System.currentTimeMillis();
        capitalOrders.entrySet().removeIf(e -> {
            if (e.getValue()[2] <= now) {
                capitals.add((int) e.getValue()[0]);
                return true;
            }
            return false;
        });
        countryOrders.entrySet().removeIf(e -> {
            if (e.getValue()[3] <= now) {
                regions.foundCountry();
                countryName = countryOrderNames.remove(e.getKey());
                countryRegions.add((int) e.getValue()[1]);
                return true;
            }
            return false;
        });
        extendOrders.entrySet().removeIf(e -> {
            if (e.getValue()[2] <= now) {
                countryRegions.add((int) e.getValue()[0]);
                return true;
            }
            return false;
        });
    }

    /** Puts the founding state into the regions' session answer (StandInRegions.addTo, the alliance's id or -1). */
    synchronized void addTo(NSDictionary data, int owner) {
        if (owner < 0) {
            return;
        }
        settle();
        Map<Integer, String> capitalOrderOf = new TreeMap<>();
        NSArray capitalList = new NSArray(capitalOrders.size());
        int i = 0;
        for (Map.Entry<Integer, long[]> e : capitalOrders.entrySet()) {
            NSDictionary d = order(e.getKey(), e.getValue(), 1);
            d.put("regionInfo", (int) e.getValue()[0]);
            capitalList.setValue(i++, d);
            capitalOrderOf.put((int) e.getValue()[0], String.valueOf(e.getKey()));
        }
        data.put("CountryCapitalCreationOrder", capitalList);
        Map<Integer, String> countryOrderOf = new TreeMap<>();
        NSArray countryList = new NSArray(countryOrders.size());
        i = 0;
        for (Map.Entry<Integer, long[]> e : countryOrders.entrySet()) {
            NSDictionary d = order(e.getKey(), e.getValue(), 2);
            d.put("name", countryOrderNames.get(e.getKey()));
            d.put("regionInfoArray", new NSArray(new NSNumber((int) e.getValue()[1])));
            countryList.setValue(i++, d);
            countryOrderOf.put((int) e.getValue()[0], String.valueOf(e.getKey()));
        }
        data.put("CountryCreationOrder", countryList);
        for (NSObject o : ((NSArray) data.get("RegionInfo")).getArray()) {
            NSDictionary info = (NSDictionary) o;
            int region = ((NSNumber) info.get("regionId")).intValue();
            if (held(region)) {
                info.put("owningAlliance", owner);
                info.put("majorityHoldingAlliance", owner);
                info.put("state", 3);
                info.put("canBeConquered", false);
                info.put("isCapital", capital(region) ? 1 : 0);
            }
            if (secondCountry) {
                info.put("adjacentCountries", new NSArray(new NSNumber(region == StandInRegions.HELD_REGION
                        ? SECOND_COUNTRY_ID : StandInRegions.COUNTRY_ID)));
            }
            info.put("countryCapitalCreationOrder", capitalOrderOf.getOrDefault(region, ""));
            info.put("countryCreationOrder", countryOrderOf.getOrDefault(region, ""));
        }
        NSArray countries = (NSArray) data.get("RegionCountry");
        if (countries != null && regions.hasCountry()) {
            NSDictionary country = (NSDictionary) countries.objectAtIndex(0);
            if (countryName != null) {
                country.put("name", countryName);
            }
            NSArray members = new NSArray(1 + countryRegions.size());
            members.setValue(0, new NSNumber(StandInRegions.HELD_REGION));
            i = 1;
            for (int region : countryRegions) {
                members.setValue(i++, new NSNumber(region));
            }
            country.put("regionInfoArray", members);
            NSArray extendList = new NSArray(extendOrders.size());
            NSArray extendIds = new NSArray(extendOrders.size());
            i = 0;
            for (Map.Entry<Integer, long[]> e : extendOrders.entrySet()) {
                NSDictionary d = order(e.getKey(), e.getValue(), 1);
                d.put("countryId", StandInRegions.COUNTRY_ID);
                d.put("regionInfoId", (int) e.getValue()[0]);
                extendList.setValue(i, d);
                extendIds.setValue(i++, new NSString(String.valueOf(e.getKey())));
            }
            data.put("CountryUpgradeOrder", extendList);
            country.put("countryUpgradeOrderArray", extendIds);
            if (secondCountry) {
                country.put("adjacentCountries", new NSArray(new NSNumber(SECOND_COUNTRY_ID)));
                NSDictionary second = new NSDictionary();
                second.put("id", SECOND_COUNTRY_ID);
                second.put("name", SECOND_COUNTRY_NAME);
                second.put("regionInfoArray", new NSArray(new NSNumber(StandInRegions.FREE_REGION)));
                second.put("owningAlliance", owner);
                second.put("capital", StandInRegions.FREE_REGION);
                second.put("activeBenefitArray", new NSArray());
                second.put("adjacentCountries", new NSArray(new NSNumber(StandInRegions.COUNTRY_ID)));
                second.put("countryBenefitUpgradeOrderArray", new NSArray());
                second.put("countryUpgradeOrderArray", new NSArray());
                data.put("RegionCountry", new NSArray(country, second));
            }
        }
        for (NSObject a : ((NSArray) data.get("Alliance")).getArray()) {
            if (((NSNumber) ((NSDictionary) a).get("id")).intValue() == owner && freeRegionHeld) {
                ((NSDictionary) a).put("ownedRegionArray", new NSArray(new NSNumber(StandInRegions.HELD_REGION),
                        new NSNumber(StandInRegions.FREE_REGION)));
            }
            if (((NSNumber) ((NSDictionary) a).get("id")).intValue() == owner && secondCountry && regions.hasCountry()) {
                ((NSDictionary) a).put("regionCountryArray", new NSArray(new NSString(String.valueOf(StandInRegions.COUNTRY_ID)),
                        new NSString(String.valueOf(SECOND_COUNTRY_ID))));
            }
        }
    }

    /** An order's common keys (BkServerOrder); its duration and completion at these indexes of its entry. */
    private static NSDictionary order(int id, long[] entry, int durationIndex) {
        NSDictionary d = new NSDictionary();
        d.put("id", String.valueOf(id));
        d.put("durationInSeconds", (int) entry[durationIndex]);
        d.put("complete", new NSDate(new Date(entry[durationIndex + 1])));
        d.put("durationFactor", entry[durationIndex + 2] / 100.0);
        return d;
    }
}
