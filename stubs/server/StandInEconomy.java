package server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in game server's part for the habitat's economy (not the game's server): the market
 * ({@code MarketAction/tradeResources}), silver and copper bought with gold ({@code buyNobleMetal}). The market building's rates say how many of a resource buy
 * one of the wanted resource; a trade needs the habitat's units to carry the resources (the
 * stand-in trades at once, the carriers stay home). Answers are the session (BkServerResponse).
 */
final class StandInEconomy {

    /** The market's rates: wanted resource -> (paid resource -> amount for one). */
    private static final Map<Integer, Map<Integer, Integer>> MARKET_RATES = new TreeMap<>();
    static final int MARKET_DISTANCE = 2;
    /** Gold for one silver / one copper (DefaultValues exchangeRateConquerItem, exchangeRateSpyItem). */
    static final int SILVER_RATE = 1;
    static final int COPPER_RATE = 1;

    static {
        Map<Integer, Integer> forSilver = new TreeMap<>();
        forSilver.put(StandInWorld.WOOD, 100);
        forSilver.put(StandInWorld.STONE, 100);
        forSilver.put(StandInWorld.ORE, 100);
        MARKET_RATES.put(StandInWorld.SILVER, forSilver);
    }

    private StandInEconomy() {
    }

    /** The market building's rate keys (Building marketRateDictionary, marketDistance). */
    static void addMarketRates(NSDictionary market) {
        NSDictionary rates = new NSDictionary();
        for (Map.Entry<Integer, Map<Integer, Integer>> e : MARKET_RATES.entrySet()) {
            NSDictionary paid = new NSDictionary();
            e.getValue().forEach((resource, rate) -> paid.put(String.valueOf(resource), rate));
            rates.put(String.valueOf(e.getKey()), paid);
        }
        market.put("marketRateDictionary", rates);
        market.put("marketDistance", MARKET_DISTANCE);
    }

    /**
     * MarketAction/tradeResources [habitatID, wantedResourceID, resourceDictionary {id=amount;},
     * unitDictionary {unitId=amount;}]: the paid resources leave the habitat, the wanted resource
     * comes in at the market's rates; the units must be home and carry the paid amount.
     */
    static void tradeResources(Map<String, String> params, StandInWorld world) {
        checkHabitat(params.get("habitatID"));
        Map<Integer, Integer> rates = MARKET_RATES.get(parseInt(params.get("wantedResourceID"), "wantedResourceID"));
        Map<Integer, Integer> paid = amounts(params.get("resourceDictionary"), "resourceDictionary");
        Map<Integer, Integer> carriers = amounts(params.get("unitDictionary"), "unitDictionary");
        if (rates == null || paid.isEmpty()) {
            throw new StandInWorld.ActionRefused("This resource cannot be traded here.");
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            long capacity = 0;
            for (Map.Entry<Integer, Integer> e : carriers.entrySet()) {
                if (world.units().getOrDefault(e.getKey(), 0) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough units.");
                }
                capacity += (long) e.getValue() * world.unitStore(e.getKey());
            }
            long total = 0;
            long gained = 0;
            for (Map.Entry<Integer, Integer> e : paid.entrySet()) {
                Integer rate = rates.get(e.getKey());
                if (rate == null || world.resources().getOrDefault(e.getKey(), 0L) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough resources.");
                }
                total += e.getValue();
                gained += e.getValue() / rate;
            }
            if (total > capacity) {
                throw new StandInWorld.ActionRefused("Your units cannot carry that much.");
            }
            paid.forEach((resource, amount) -> world.resources().merge(resource, -(long) amount, Long::sum));
            world.resources().merge(parseInt(params.get("wantedResourceID"), "wantedResourceID"), gained, Long::sum);
        }
    }

    /**
     * MarketAction/buyNobleMetal [wantedResourceID, paymentAmount, habitatID]: the gold buys
     * paymentAmount / rate of silver or copper.
     */
    static void buyNobleMetal(Map<String, String> params, StandInWorld world) {
        checkHabitat(params.get("habitatID"));
        int wanted = parseInt(params.get("wantedResourceID"), "wantedResourceID");
        int payment = parseInt(params.get("paymentAmount"), "paymentAmount");
        int rate = wanted == StandInWorld.SILVER ? SILVER_RATE : wanted == StandInWorld.COPPER ? COPPER_RATE : 0;
        if (rate == 0 || payment <= 0) {
            throw new StandInWorld.ActionRefused("This resource cannot be bought.");
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            world.spendGold(payment);
            world.resources().merge(wanted, (long) (payment / rate), Long::sum);
        }
    }

    /** Adds the economy's part to a session answer (the world holds its lock): the gold exchange rates. */
    static void addTo(StandInWorld world, NSDictionary root) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("exchangeRateConquerItem", SILVER_RATE);
        defaults.put("exchangeRateSpyItem", COPPER_RATE);
    }

    private static void checkHabitat(String habitatId) {
        if (habitatId != null && !habitatId.trim().equals(String.valueOf(StandInWorld.HABITAT_ID))) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
    }

    /** A {@code {key=amount;}} dictionary as the client writes it (StringUtils.sparseIntArrayToString). */
    static Map<Integer, Integer> amounts(String text, String name) {
        Map<Integer, Integer> map = new TreeMap<>();
        if (text == null) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
        try {
            NSObject parsed = com.dd.plist.ASCIIPropertyListParser.parse(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (Map.Entry<String, NSObject> e : ((NSDictionary) parsed).entrySet()) {
                int amount = parseInt(e.getValue().toJavaObject().toString(), name);
                if (amount > 0) {
                    map.put(parseInt(e.getKey(), name), amount);
                }
            }
        } catch (Exception e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
        return map;
    }

    static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }
}
