package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the habitats' economy (not the game's server; each of the player's habitats,
 * the first and the further ones of {@link StandInHabitats}, has its own resources, buffs and restock cooldown): the market
 * ({@code MarketAction/tradeResources}, {@code tradeResourcesForHabitatDictionary}), silver and copper bought with gold ({@code buyNobleMetal}),
 * the keep's buff ({@code HabitatAction/activateBuff}, {@code activateBuffsInHabitatDictionary}:
 * bought with gold, running for its lifetime)
 * and the keep's storage restock ({@code HabitatAction/restockResourceStorage},
 * {@code restockResourceStorageInHabitatArray}: wood, stone and ore filled up for gold, then a
 * cooldown; a payment of -1 asks the price), and the player's activity gift
 * ({@code PlayerAction/selectActivityGift}, {@code acknowledgeActivityGift}: wood, then a cooldown)
 * and the automatic trading's settings ({@code MarketAction/automaticConquestPointTradingSettings},
 * {@code setAutomaticConquestPointTradeSettings}, {@code activateAutomaticConquestPointTrading}). In a world with global silver
 * ({@link #makeSilverGlobal}, battleSystemValues.silverIsGlobal) the market trades conquest points for silver instead
 * ({@code tradeConquestPoints}, {@code tradeConquestPointsInHabitatArray}: no carriers, the market's
 * conquestPointsRateDictionary). The market building's rates say how many of a resource buy
 * one of the wanted resource; a trade needs the habitat's units to carry the resources (the
 * stand-in trades at once, the carriers stay home). Answers are the session (BkServerResponse).
 */
public final class StandInEconomy {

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
        Map<Integer, Integer> forWood = new TreeMap<>();
        forWood.put(StandInWorld.STONE, 2);
        forWood.put(StandInWorld.ORE, 2);
        MARKET_RATES.put(StandInWorld.WOOD, forWood);
    }

    /** The market's conquest point rates with global silver (Building conquestPointsRateDictionary): paid resource -> amount for one silver. */
    private static final Map<Integer, Integer> CONQUEST_RATES = new TreeMap<>(Map.of(
            StandInWorld.WOOD, 50, StandInWorld.STONE, 50, StandInWorld.ORE, 50));

    /** The keep's buff (Buff): its gold price and lifetime. */
    static final int BUFF_ID = 61;
    static final int BUFF_GOLD = 10;
    static final int BUFF_SECONDS = 86_400;
    /** Restock: gold per started unit of missing resources (DefaultValues restockingResources*). */
    static final int RESTOCK_UNIT = 100;
    static final int RESTOCK_COST_PER_UNIT = 1;
    static final int RESTOCK_COOLDOWN_SECONDS = 3_600;
    private static final int[] RESTOCKED = {StandInWorld.WOOD, StandInWorld.STONE, StandInWorld.ORE};

    /** The activity gift: its reward (wood) and the cooldown until the next one. */
    static final int GIFT_WOOD = 100;
    static final int GIFT_COOLDOWN_SECONDS = 3_600;

    /**
     * One world's economy state: each habitat's running buffs (habitat id -> buff id -> expiry millis) and restock
     * cooldown (habitat id -> end millis), and the activity gift's cooldown.
     */
    private static final class State {
        final Map<Integer, Map<Integer, Long>> buffs = new TreeMap<>();
        final Map<Integer, Long> nextRestock = new TreeMap<>();
        long nextGift;
        /** The automatic trading's habitats, daily trade time (millis) and paid period's end (0: not paid). */
        final java.util.Set<Integer> tradingHabitats = new java.util.TreeSet<>();
        long tradeTime;
        long tradingUntil;
        /** Whether the world's silver is global (battleSystemValues.silverIsGlobal): the market then trades for it at CONQUEST_RATES. */
        boolean globalSilver;
    }

    /** The automatic trading's gold price (DefaultValues massAutomaticConquestPointTradingPrice) and paid period. */
    static final int TRADING_PRICE = 140;
    static final long TRADING_PERIOD_MILLIS = 7L * 86_400_000L;

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInEconomy() {
    }

    private static State state(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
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
        trade(world, habitat(world, params.get("habitatID")), parseInt(params.get("wantedResourceID"), "wantedResourceID"),
                amounts(params.get("resourceDictionary"), "resourceDictionary"),
                amounts(params.get("unitDictionary"), "unitDictionary"));
    }

    /**
     * MarketAction/tradeResourcesForHabitatDictionary [wantedResourceID,
     * habitatIDResourceAndUnitDictionary {habitatId={"unitDictionary"={..};"resourceDictionary"={..};};}]:
     * each habitat's trade as in tradeResources.
     */
    static void tradeResourcesForHabitatDictionary(Map<String, String> params, StandInWorld world) {
        int wanted = parseInt(params.get("wantedResourceID"), "wantedResourceID");
        NSDictionary habitats = (NSDictionary) parse(params.get("habitatIDResourceAndUnitDictionary"), "habitatIDResourceAndUnitDictionary");
        if (habitats.count() == 0) {
            throw new StandInWorld.ActionRefused("Invalid parameter habitatIDResourceAndUnitDictionary.");
        }
        for (Map.Entry<String, NSObject> e : habitats.entrySet()) {
            NSDictionary trade = (NSDictionary) e.getValue();
            trade(world, habitat(world, e.getKey()), wanted, amounts(trade.get("resourceDictionary")),
                    amounts(trade.get("unitDictionary")));
        }
    }

    /** Makes the world's silver global (a world setting, before the login): the market trades conquest points for it. */
    public static void makeSilverGlobal(StandInWorld world) {
        synchronized (world) {
            state(world).globalSilver = true;
        }
    }

    /**
     * MarketAction/tradeConquestPoints [habitatID, resourceDictionary {id=amount;}] (global silver only): the paid
     * resources leave the habitat and bring silver at the conquest point rates; no units carry them.
     */
    static void tradeConquestPoints(Map<String, String> params, StandInWorld world) {
        int habitat = habitat(world, params.get("habitatID"));
        Map<Integer, Integer> paid = amounts(params.get("resourceDictionary"), "resourceDictionary");
        world.session(); // brings the resources up to now
        synchronized (world) {
            checkGlobalSilver(world);
            Map<Integer, Long> stock = world.habitats().resourcesOf(habitat);
            long gained = 0;
            for (Map.Entry<Integer, Integer> e : paid.entrySet()) {
                Integer rate = CONQUEST_RATES.get(e.getKey());
                if (rate == null || stock.getOrDefault(e.getKey(), 0L) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough resources.");
                }
                gained += e.getValue() / rate;
            }
            if (gained == 0) {
                throw new StandInWorld.ActionRefused("This resource cannot be traded here.");
            }
            paid.forEach((resource, amount) -> stock.merge(resource, -(long) amount, Long::sum));
            stock.merge(StandInWorld.SILVER, gained, Long::sum);
        }
    }

    /**
     * MarketAction/tradeConquestPointsInHabitatArray [habitatIDArray "(1)"] (global silver only): each habitat's
     * wood, stone and ore go for as much silver as they buy whole at the conquest point rates (the rest stays).
     */
    static void tradeConquestPointsInHabitatArray(Map<String, String> params, StandInWorld world) {
        String ids = params.getOrDefault("habitatIDArray", "").replaceAll("[()\\s]", "");
        if (ids.isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid parameter habitatIDArray.");
        }
        List<Integer> habitats = new ArrayList<>();
        for (String id : ids.split(",")) {
            habitats.add(habitat(world, id));
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            checkGlobalSilver(world);
            for (int habitat : habitats) {
                Map<Integer, Long> stock = world.habitats().resourcesOf(habitat);
                long gained = 0;
                for (Map.Entry<Integer, Integer> e : CONQUEST_RATES.entrySet()) {
                    long silver = stock.getOrDefault(e.getKey(), 0L) / e.getValue();
                    stock.merge(e.getKey(), -silver * e.getValue(), Long::sum);
                    gained += silver;
                }
                stock.merge(StandInWorld.SILVER, gained, Long::sum);
            }
        }
    }

    private static void checkGlobalSilver(StandInWorld world) {
        if (!state(world).globalSilver) {
            throw new StandInWorld.ActionRefused("Conquest points can only be traded when silver is global.");
        }
    }

    private static Map<Integer, Integer> amounts(NSObject dictionary) {
        Map<Integer, Integer> map = new TreeMap<>();
        if (dictionary instanceof NSDictionary) {
            for (Map.Entry<String, NSObject> e : ((NSDictionary) dictionary).entrySet()) {
                int amount = parseInt(e.getValue().toJavaObject().toString(), "resourceDictionary");
                if (amount > 0) {
                    map.put(parseInt(e.getKey(), "resourceDictionary"), amount);
                }
            }
        }
        return map;
    }

    private static void trade(StandInWorld world, int habitat, int wanted, Map<Integer, Integer> paid,
                              Map<Integer, Integer> carriers) {
        Map<Integer, Integer> rates = MARKET_RATES.get(wanted);
        if (rates == null || paid.isEmpty()) {
            throw new StandInWorld.ActionRefused("This resource cannot be traded here.");
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            Map<Integer, Long> stock = world.habitats().resourcesOf(habitat);
            long capacity = 0;
            for (Map.Entry<Integer, Integer> e : carriers.entrySet()) {
                if (world.habitats().unitsOf(habitat).getOrDefault(e.getKey(), 0) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough units.");
                }
                capacity += (long) e.getValue() * world.unitStore(e.getKey());
            }
            long total = 0;
            long gained = 0;
            for (Map.Entry<Integer, Integer> e : paid.entrySet()) {
                Integer rate = rates.get(e.getKey());
                if (rate == null || stock.getOrDefault(e.getKey(), 0L) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("Not enough resources.");
                }
                total += e.getValue();
                gained += e.getValue() / rate;
            }
            if (total > capacity) {
                throw new StandInWorld.ActionRefused("Your units cannot carry that much.");
            }
            paid.forEach((resource, amount) -> stock.merge(resource, -(long) amount, Long::sum));
            stock.merge(wanted, gained, Long::sum);
        }
    }

    /**
     * MarketAction/buyNobleMetal [wantedResourceID, paymentAmount, habitatID]: the gold buys
     * paymentAmount / rate of silver or copper.
     */
    static void buyNobleMetal(Map<String, String> params, StandInWorld world) {
        int habitat = habitat(world, params.get("habitatID"));
        int wanted = parseInt(params.get("wantedResourceID"), "wantedResourceID");
        int payment = parseInt(params.get("paymentAmount"), "paymentAmount");
        int rate = wanted == StandInWorld.SILVER ? SILVER_RATE : wanted == StandInWorld.COPPER ? COPPER_RATE : 0;
        if (rate == 0 || payment <= 0) {
            throw new StandInWorld.ActionRefused("This resource cannot be bought.");
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            world.spendGold(payment);
            world.habitats().resourcesOf(habitat).merge(wanted, (long) (payment / rate), Long::sum);
        }
    }

    /**
     * HabitatAction/activateBuff [primaryKey, habitatID, paymentAmount?]: the buff runs for its
     * lifetime from now (or from its running expiry), for its gold price.
     */
    static void activateBuff(Map<String, String> params, StandInWorld world) {
        int habitat = habitat(world, params.get("habitatID"));
        activate(world, List.of(new int[] {habitat, parseInt(params.get("primaryKey"), "primaryKey")}));
    }

    /**
     * HabitatAction/activateBuffsInHabitatDictionary [habitatIDBuffIDArrayDictionary
     * {"habitatId"=(buffIds);}, paymentAmount?]: each buff in each habitat, for their gold together.
     */
    static void activateBuffsInHabitatDictionary(Map<String, String> params, StandInWorld world) {
        NSObject parsed = parse(params.get("habitatIDBuffIDArrayDictionary"), "habitatIDBuffIDArrayDictionary");
        List<int[]> buffs = new ArrayList<>();
        for (Map.Entry<String, NSObject> e : ((NSDictionary) parsed).entrySet()) {
            int habitat = habitat(world, e.getKey());
            for (NSObject id : ((NSArray) e.getValue()).getArray()) {
                buffs.add(new int[] {habitat, parseInt(id.toJavaObject().toString(), "habitatIDBuffIDArrayDictionary")});
            }
        }
        activate(world, buffs);
    }

    /** Runs each buff {habitat id, buff id} a lifetime longer in its habitat, for its gold each. */
    private static void activate(StandInWorld world, List<int[]> buffs) {
        if (buffs.isEmpty() || buffs.stream().anyMatch(buff -> buff[1] != BUFF_ID)) {
            throw new StandInWorld.ActionRefused("This buff does not exist.");
        }
        synchronized (world) {
            world.spendGold(BUFF_GOLD * buffs.size());
            long now = System.currentTimeMillis();
            long lifetime = BUFF_SECONDS * 1000L;
            buffs.forEach(buff -> state(world).buffs.computeIfAbsent(buff[0], h -> new TreeMap<>())
                    .merge(buff[1], now + lifetime, (running, fresh) -> Math.max(running, now) + lifetime));
        }
    }

    /**
     * HabitatAction/restockResourceStorage [habitatID, paymentAmount?]: fills wood, stone and ore up
     * to the storage for gold (RESTOCK_COST_PER_UNIT per started RESTOCK_UNIT missing); then the
     * cooldown runs.
     */
    static void restockResourceStorage(Map<String, String> params, StandInWorld world) {
        restock(world, List.of(habitat(world, params.get("habitatID"))), params.get("paymentAmount"));
    }

    /**
     * HabitatAction/restockResourceStorageInHabitatArray [habitatIDArray (ids), paymentAmount]: with
     * paymentAmount -1 only the price is asked: the session answer carries requestInformation
     * {paymentAmount}; with a payment the habitats are restocked.
     */
    static NSDictionary restockResourceStorageInHabitatArray(Map<String, String> params, StandInWorld world,
                                                             java.util.function.Supplier<NSDictionary> session) {
        String ids = params.get("habitatIDArray");
        if (ids == null || ids.replaceAll("[()\\s]", "").isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid parameter habitatIDArray.");
        }
        List<Integer> habitats = new ArrayList<>();
        for (String id : ids.replaceAll("[()\\s]", "").split(",")) {
            habitats.add(habitat(world, id));
        }
        int price = restock(world, habitats, params.get("paymentAmount"));
        if (price < 0) {
            return null; // done: the caller answers the session
        }
        NSDictionary info = new NSDictionary();
        info.put("paymentAmount", price);
        NSDictionary answer = session.get();
        answer.put("requestInformation", info);
        return answer;
    }

    /**
     * Restocks the habitats for their price (each habitat's started units together); a payment of -1 only asks the
     * price (returned, nothing changes); no payment takes the current price. Returns -1 once restocked.
     */
    private static int restock(StandInWorld world, List<Integer> habitats, String paymentAmount) {
        NSDictionary session = world.session(); // brings the resources up to now
        synchronized (world) {
            State state = state(world);
            long now = System.currentTimeMillis();
            Map<Integer, Map<Integer, Long>> missing = new TreeMap<>();
            int price = 0;
            for (int habitat : habitats) {
                if (state.nextRestock.getOrDefault(habitat, 0L) > now) {
                    throw new StandInWorld.ActionRefused("The storage cannot be restocked yet.");
                }
                Map<Integer, Long> gaps = new TreeMap<>();
                long total = 0;
                for (int resource : RESTOCKED) {
                    long gap = storeAmount(session, habitat, resource)
                            - world.habitats().resourcesOf(habitat).getOrDefault(resource, 0L);
                    if (gap > 0) {
                        gaps.put(resource, gap);
                        total += gap;
                    }
                }
                if (total == 0) {
                    throw new StandInWorld.ActionRefused("The storage is full.");
                }
                missing.put(habitat, gaps);
                price += (int) ((total + RESTOCK_UNIT - 1) / RESTOCK_UNIT) * RESTOCK_COST_PER_UNIT;
            }
            int payment = paymentAmount == null ? price : parseInt(paymentAmount, "paymentAmount");
            if (payment == -1) {
                return price;
            }
            if (payment < price) {
                throw new StandInWorld.ActionRefused("The price has changed.");
            }
            world.spendGold(price);
            missing.forEach((habitat, gaps) -> {
                gaps.forEach((resource, gap) -> world.habitats().resourcesOf(habitat).merge(resource, gap, Long::sum));
                state.nextRestock.put(habitat, now + RESTOCK_COOLDOWN_SECONDS * 1000L);
            });
            return -1;
        }
    }

    /**
     * PlayerAction/selectActivityGift: the activity gift that is ready (BkServerActivityGift
     * {Data: {TrackingEvent: [event]}}, the event's clientInfo marks it as the activity gift and its
     * rewards name the wood); none while the cooldown runs.
     */
    static NSDictionary selectActivityGift(StandInWorld world) {
        List<NSObject> events = new ArrayList<>();
        synchronized (world) {
            if (state(world).nextGift <= System.currentTimeMillis()) {
                NSDictionary info = new NSDictionary();
                info.put("activityGift", true);
                info.put("titleLocKey", "ActivityGiftTitle");
                info.put("successTitleLocKey", "ActivityGiftTitle");
                info.put("descriptionLocKey", "ActivityGiftDescription");
                NSDictionary rewards = new NSDictionary();
                rewards.put("Resource.Wood", GIFT_WOOD);
                NSDictionary event = new NSDictionary();
                event.put("id", "activity-gift");
                event.put("eventName", "ActivityGift");
                event.put("clientInfo", info);
                event.put("rewards", rewards);
                event.put("completionCount", 0);
                event.put("completionLimit", 1);
                events.add(event);
            }
        }
        NSDictionary data = new NSDictionary();
        data.put("TrackingEvent", new NSArray(events.toArray(new NSObject[0])));
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }

    /**
     * PlayerAction/acknowledgeActivityGift [habitatID]: the ready gift's wood goes to the habitat and
     * the cooldown starts (the player's activityGiftCooldown in the session).
     */
    static void acknowledgeActivityGift(Map<String, String> params, StandInWorld world) {
        if (habitat(world, params.get("habitatID")) != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle does not exist.");
        }
        world.session(); // brings the resources up to now
        synchronized (world) {
            State state = state(world);
            long now = System.currentTimeMillis();
            if (state.nextGift > now) {
                throw new StandInWorld.ActionRefused("The gift is not ready yet.");
            }
            world.resources().merge(StandInWorld.WOOD, (long) GIFT_WOOD, Long::sum);
            state.nextGift = now + GIFT_COOLDOWN_SECONDS * 1000L;
        }
    }

    /**
     * MarketAction/automaticConquestPointTradingSettings, setAutomaticConquestPointTradeSettings
     * [habitatArray?, tradeTime? (millis)] and activateAutomaticConquestPointTrading [paymentAmount?]:
     * the automatic trading's habitats and trade time, and its paid period (TRADING_PRICE gold). The
     * answer is BkServerSilverTradingSettings {habitatArray, nextTradeTime, activatedUntil?,
     * playerGold}. (The stand-in keeps the settings; it runs no trades.)
     */
    static NSDictionary automaticTrading(String action, Map<String, String> params, StandInWorld world) {
        synchronized (world) {
            State state = state(world);
            long now = System.currentTimeMillis();
            if (action.equals("setAutomaticConquestPointTradeSettings")) {
                if (params.get("habitatArray") != null) {
                    state.tradingHabitats.clear();
                    for (String id : params.get("habitatArray").replaceAll("[()\\s]", "").split(",")) {
                        if (!id.isEmpty()) {
                            state.tradingHabitats.add(habitat(world, id));
                        }
                    }
                }
                if (params.get("tradeTime") != null) {
                    state.tradeTime = Long.parseLong(params.get("tradeTime").trim());
                }
            } else if (action.equals("activateAutomaticConquestPointTrading")) {
                String payment = params.get("paymentAmount");
                if (payment != null && parseInt(payment, "paymentAmount") < TRADING_PRICE) {
                    throw new StandInWorld.ActionRefused("The price has changed.");
                }
                world.spendGold(TRADING_PRICE);
                state.tradingUntil = Math.max(state.tradingUntil, now) + TRADING_PERIOD_MILLIS;
            }
            if (state.tradeTime == 0) {
                state.tradeTime = now + 3_600_000L;
            }
            NSDictionary settings = new NSDictionary();
            List<NSObject> ids = new ArrayList<>();
            state.tradingHabitats.forEach(id -> ids.add(new com.dd.plist.NSNumber(id)));
            settings.put("habitatArray", new NSArray(ids.toArray(new NSObject[0])));
            settings.put("nextTradeTime", new NSDate(new Date(state.tradeTime)));
            if (state.tradingUntil > now) {
                settings.put("activatedUntil", new NSDate(new Date(state.tradingUntil)));
            }
            settings.put("playerGold", ((Number) ((NSDictionary) ((NSArray) ((NSDictionary) world.session().get("Data"))
                    .get("Player")).objectAtIndex(0)).get("gold").toJavaObject()).intValue());
            return settings;
        }
    }

    /** Whether the automatic trading is paid and runs now. */
    public static boolean isAutomaticTradingActive(StandInWorld world) {
        synchronized (world) {
            return state(world).tradingUntil > System.currentTimeMillis();
        }
    }

    /** The habitat's storage of a resource as the session answer states it. */
    private static long storeAmount(NSDictionary session, int habitatId, int resource) {
        for (NSObject o : ((NSArray) ((NSDictionary) session.get("Data")).get("Habitat")).getArray()) {
            NSDictionary habitat = (NSDictionary) o;
            if (((Number) habitat.get("id").toJavaObject()).intValue() == habitatId) {
                NSDictionary amounts = (NSDictionary) ((NSDictionary) habitat.get("habitatResourceDictionary"))
                        .get(String.valueOf(resource));
                return ((Number) amounts.get("storeAmount").toJavaObject()).longValue();
            }
        }
        return 0;
    }

    /**
     * Adds the economy's part to a session answer (the world holds its lock): the gold exchange and
     * restock rates, the automatic trading's mass action, the buff (Buff) that the keep offers (buffFactoryArray) and its restock
     * function, and the habitat's running buffs (habitatBuffArray, HabitatBuff) and restock cooldown.
     */
    static void addTo(StandInWorld world, NSDictionary root) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("exchangeRateConquerItem", SILVER_RATE);
        defaults.put("exchangeRateSpyItem", COPPER_RATE);
        defaults.put("restockingResourcesUnit", (double) RESTOCK_UNIT);
        defaults.put("restockingResourcesCostPerUnit", (double) RESTOCK_COST_PER_UNIT);
        defaults.put("featureActivityGift", true); // the castle's gift (selectActivityGift) and its countdown
        // The mass market's limits (by resource, then public habitat type), 1000 of each a castle: the units and resources
        // limits screen (a unit picker's Limits) refuses its back while all of them are 0.
        defaults.put("massExchangeLimitDictionary", Map.of(String.valueOf(StandInWorld.WOOD), Map.of("0", 1000),
                String.valueOf(StandInWorld.STONE), Map.of("0", 1000), String.valueOf(StandInWorld.ORE), Map.of("0", 1000)));

        NSDictionary buff = new NSDictionary();
        buff.put("primaryKey", BUFF_ID);
        buff.put("identifier", "ProductionBuff");
        buff.put("order", 1);
        buff.put("type", 7);
        buff.put("goldAmount", BUFF_GOLD);
        buff.put("percentageInt", 10);
        buff.put("percentageScale", 0);
        buff.put("targetArray", new NSArray(new NSString("Lumberjack")));
        buff.put("area", "habitat");
        buff.put("habitatTypeArray", new NSArray(new com.dd.plist.NSNumber(0)));
        buff.put("lifetimeInSeconds", BUFF_SECONDS);
        buff.put("resource", "Wood");
        root.put("Buff", new NSArray(buff));
        State state = state(world);
        for (NSObject o : ((NSArray) root.get("Building")).getArray()) {
            NSDictionary building = (NSDictionary) o;
            if ("Keep".equals(building.get("identifier").toJavaObject())) {
                building.put("buffFactoryArray", new NSArray(new com.dd.plist.NSNumber(BUFF_ID)));
                building.put("functionArray", new NSArray(new NSString("RestockResourceStore")));
            }
            if (state.globalSilver && building.get("marketRateDictionary") != null) {
                NSDictionary rates = new NSDictionary();
                CONQUEST_RATES.forEach((resource, rate) -> rates.put(String.valueOf(resource), rate));
                building.put("conquestPointsRateDictionary", rates);
            }
        }
        if (state.globalSilver) {
            NSDictionary battleSystemValues = new NSDictionary();
            battleSystemValues.put("silverIsGlobal", true);
            defaults.put("battleSystemValues", battleSystemValues);
        }

        long now = System.currentTimeMillis();
        List<NSObject> habitatBuffs = new ArrayList<>();
        NSDictionary data = (NSDictionary) root.get("Data");
        for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) { // the player's habitats
            NSDictionary habitat = (NSDictionary) o;
            int habitatId = ((Number) habitat.get("id").toJavaObject()).intValue();
            Map<Integer, Long> buffs = state.buffs.getOrDefault(habitatId, new TreeMap<>());
            buffs.values().removeIf(expiry -> expiry <= now);
            List<NSObject> ids = new ArrayList<>();
            buffs.forEach((buffId, expiry) -> {
                NSDictionary running = new NSDictionary();
                running.put("id", habitatId + "-buff-" + buffId);
                running.put("buffId", buffId);
                running.put("expirationDate", new NSDate(new Date(expiry)));
                habitatBuffs.add(running);
                ids.add(new NSString(habitatId + "-buff-" + buffId));
            });
            habitat.put("habitatBuffArray", new NSArray(ids.toArray(new NSObject[0])));
            habitat.put("restockResourcesCooldown", RESTOCK_COOLDOWN_SECONDS);
            if (state.nextRestock.getOrDefault(habitatId, 0L) > now) {
                habitat.put("nextLegalRestockDate", new NSDate(new Date(state.nextRestock.get(habitatId))));
            }
        }
        data.put("HabitatBuff", new NSArray(habitatBuffs.toArray(new NSObject[0])));
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        player.put("activityGiftCooldown", new NSDate(new Date(Math.max(state.nextGift, now))));
    }

    /** One of the player's habitats that a request names (the first one when it names none). */
    private static int habitat(StandInWorld world, String habitatId) {
        int id = habitatId == null ? StandInWorld.HABITAT_ID : parseInt(habitatId, "habitatID");
        synchronized (world) {
            world.habitats().resourcesOf(id); // refuses a castle that is not the player's
        }
        return id;
    }

    /** A {@code {key=amount;}} dictionary as the client writes it (StringUtils.sparseIntArrayToString). */
    static Map<Integer, Integer> amounts(String text, String name) {
        return amounts(parse(text, name));
    }

    /** OpenStep plist text as the client writes it (a dictionary), or ActionRefused. */
    static NSObject parse(String text, String name) {
        try {
            NSObject parsed = com.dd.plist.ASCIIPropertyListParser.parse(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (parsed instanceof NSDictionary) {
                return parsed;
            }
        } catch (Exception e) {
            // refused below
        }
        throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
    }

    static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }
}
