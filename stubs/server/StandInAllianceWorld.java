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
 * Stand-in game server for local runs and tests (not the game's server): its part for what an
 * alliance owns beside its members. The alliance has a treasury (an alliance building with two
 * levels in the static model "GlobalBuildingForAlliance", its stock in the session's
 * "AllianceBuilding" entry) into which the player deposits copper and silver of the habitat and gold (resource 7,
 * from the player's gold), the resources the client counts alliance coins for (TREASURY_RESOURCES), and no others
 * ({@code AllianceAction/depositResources}; a limited amount, the default
 * values' depositResourceDictionary, counted in the player's allianceTreasuryDepositCounter).
 * The alliance raises a banner (an alliance buff, static model "AllianceBuff") for gold
 * ({@code AllianceAction/activateBuff}); the raised banner is the session's "AllianceModifier" until it
 * expires, and no other banner can be raised before its cooldown has passed.
 * The player's alliance medals (allianceMedalCount, spentAllianceMedalCount; a new member starts with
 * MEDALS_START) buy the offers of the alliance shop ({@code AllianceShopAction/shopListing},
 * {@code purchaseShopOffer}): resources go into the treasury, units into the habitat; each offer is
 * bought once per listing. A new listing (the next offers of the pool, for a day) costs SHOP_UPDATE_GOLD
 * ({@code refreshShopListing [paymentAmount]}); the listing is expanded by one offer until it expires
 * for SHOP_EXPAND_GOLD ({@code expandShopOffer [paymentAmount]}, once per listing: its shopExpansionEndTime).
 * The world runs one alliance tournament (a week from the founding) scored by the alliance's points
 * ({@code TournamentAction/info [offset, limit, name]}: the tournament, its reward tiers and the ranking of
 * the alliances, the world's one alliance first); the session carries it as the ActiveTournament. Once it has ended
 * ({@link #endTournament}, only when a test asks for it) the alliance's reward tier (TOURNAMENT_REWARD_COPPER into the treasury) is available
 * until the leader collects it ({@code TournamentAction/collectAllianceReward}, once).
 * The alliance's clashes ({@code AllianceAction/clashes}) are the battles ahead: an attack of the player
 * (StandInMap's transits) fights at its destination habitat when it arrives.
 * The treasury's next level is built for its cost from the treasury ({@code AllianceAction/batchBuildingUpgrade};
 * finishing or speeding up an upgrade costs the treasury's gold, resource 7); the leader names the resources the
 * members are asked to deposit ({@code AllianceAction/setDonationGoals}, the alliance's donationGoals).
 * The answers carry the keys that the client's AllianceBuilding, AllianceBuildingWithResources,
 * BkServerAlliance and BkServerPlayer extractors read.
 */
public final class StandInAllianceWorld {

    /** The treasury's static levels (GlobalBuildingForAlliance primary keys). */
    static final int TREASURY_1 = 101;
    static final int TREASURY_2 = 102;
    /** The alliance's one building (AllianceBuilding id, the alliance's allianceBuildingArray). */
    static final int TREASURY_ID = 1;
    /** How much a player may deposit in all (depositResourceDictionary: from 0 points on). */
    static final int DEPOSITS_ALLOWED = 2000;
    /** What the treasury takes: of the resources the client counts alliance coins for, the world's copper, silver and gold. */
    static final int[] TREASURY_RESOURCES = {StandInWorld.COPPER, StandInWorld.SILVER, StandInAllianceWorld.TREASURY_GOLD};

    private int treasuryLevel = TREASURY_1;
    private final Map<Integer, Integer> treasury = new TreeMap<>();
    private int depositCounter;

    /** The banners (AllianceBuff primary keys); each costs BANNER_GOLD and lasts BANNER_SECONDS. */
    static final int[] BANNERS = {201, 202};
    static final int BANNER_GOLD = 100;
    static final int BANNER_SECONDS = 3600;
    static final int BANNER_COOLDOWN_SECONDS = 7200;
    /** The raised banner, or 0, and when it was raised. */
    private int banner;
    private long bannerRaised;

    static final int MEDALS_START = 5;
    /** The shop's pool of offers: content ("allianceResource.Copper", "unit.Spearman"), amount, medal price. */
    private static final Object[][] OFFERS = {{"allianceResource.Copper", 500, 2}, {"unit.Spearman", 10, 3},
            {"allianceResource.Silver", 500, 2}};
    /** Offers in a listing, one more while it is expanded; a new listing and the expansion cost gold. */
    static final int LISTING_OFFERS = 2;
    static final int SHOP_UPDATE_GOLD = 100;
    static final int SHOP_EXPAND_GOLD = 300;
    private int spentMedals;
    private final java.util.Set<Integer> purchased = new java.util.TreeSet<>();
    /** The listing's number (from 1), its start and whether it is expanded. */
    private int listingNumber = 1;
    private long listingStart = System.currentTimeMillis();
    private boolean expanded;

    /** The player's medals not yet spent. */
    public synchronized int medals() {
        return MEDALS_START - spentMedals;
    }

    /** The current listing's offers: id (listing and place), content, amount, medal price. */
    private java.util.List<Object[]> listingOffers() {
        java.util.List<Object[]> offers = new java.util.ArrayList<>();
        for (int i = 0; i < LISTING_OFFERS + (expanded ? 1 : 0); i++) {
            Object[] o = OFFERS[(listingNumber - 1 + i) % OFFERS.length];
            offers.add(new Object[] {(listingNumber - 1) * 10 + i + 1, o[0], o[1], o[2]});
        }
        return offers;
    }

    /** AllianceShopAction/shopListing: the listing (BkServerAllianceShopResponse: Data with the listing and its offers). */
    public synchronized NSDictionary shopListing() {
        NSDictionary listing = new NSDictionary();
        listing.put("id", listingNumber);
        listing.put("expirationTime", new NSDate(new Date(listingStart + 86_400_000L)));
        if (expanded) {
            listing.put("shopExpansionEndTime", new NSDate(new Date(listingStart + 86_400_000L)));
        }
        java.util.List<Object[]> current = listingOffers();
        NSArray offers = new NSArray(current.size());
        java.util.List<NSObject> bought = new java.util.ArrayList<>();
        for (int i = 0; i < current.size(); i++) {
            NSDictionary offer = new NSDictionary();
            offer.put("id", (Integer) current.get(i)[0]);
            offer.put("content", (String) current.get(i)[1]);
            offer.put("amount", (Integer) current.get(i)[2]);
            offer.put("medalPrice", (Integer) current.get(i)[3]);
            offer.put("isAlreadyPurchased", purchased.contains((Integer) current.get(i)[0]));
            offers.setValue(i, offer);
            if (purchased.contains((Integer) current.get(i)[0])) {
                bought.add(offer);
            }
        }
        NSDictionary data = new NSDictionary();
        data.put("AllianceShopListing", new NSArray(listing));
        data.put("AllianceShopOffer", offers);
        data.put("AllianceShopPurchasedOffer", new NSArray(bought.toArray(new NSObject[0])));
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }

    /** AllianceShopAction/purchaseShopOffer [allianceShopOfferID]: pays the medals and delivers the offer. */
    public NSDictionary purchaseShopOffer(String offerId, StandInWorld world) {
        int id = Integer.parseInt(offerId);
        synchronized (world) {
            synchronized (this) {
                Object[] offer = null;
                for (Object[] o : listingOffers()) {
                    if ((Integer) o[0] == id) {
                        offer = o;
                    }
                }
                if (offer == null || purchased.contains(id)) {
                    throw new StandInWorld.ActionRefused("This offer cannot be bought.");
                }
                if (medals() < (Integer) offer[3]) {
                    throw new StandInWorld.ActionRefused("You do not have enough alliance medals.");
                }
                String content = (String) offer[1];
                int amount = (Integer) offer[2];
                if (content.startsWith("allianceResource.")) {
                    int resource = content.endsWith("Copper") ? StandInWorld.COPPER : StandInWorld.SILVER;
                    treasury.put(resource, Math.min(capacity(treasuryLevel), treasury(resource) + amount));
                } else {
                    world.units().merge(11, amount, Integer::sum); // the Spearman (StandInWorld's unit 11)
                }
                spentMedals += (Integer) offer[3];
                purchased.add(id);
            }
        }
        return shopListing();
    }

    /** AllianceShopAction/refreshShopListing [paymentAmount]: the next listing of the pool for SHOP_UPDATE_GOLD. */
    public NSDictionary refreshShopListing(String paymentAmount, StandInWorld world) {
        if (Integer.parseInt(paymentAmount) != SHOP_UPDATE_GOLD) {
            throw new StandInWorld.ActionRefused("The price of a new listing has changed.");
        }
        synchronized (world) {
            synchronized (this) {
                world.spendGold(SHOP_UPDATE_GOLD);
                listingNumber++;
                listingStart = System.currentTimeMillis();
                expanded = false;
            }
        }
        return shopListing();
    }

    /** AllianceShopAction/expandShopOffer [paymentAmount]: one more offer in the listing until it expires, for SHOP_EXPAND_GOLD. */
    public NSDictionary expandShopOffer(String paymentAmount, StandInWorld world) {
        if (Integer.parseInt(paymentAmount) != SHOP_EXPAND_GOLD) {
            throw new StandInWorld.ActionRefused("The price of the expansion has changed.");
        }
        synchronized (world) {
            synchronized (this) {
                if (expanded) {
                    throw new StandInWorld.ActionRefused("The listing is already expanded.");
                }
                world.spendGold(SHOP_EXPAND_GOLD);
                expanded = true;
            }
        }
        return shopListing();
    }

    static final int TOURNAMENT_ID = 1;
    static final long TOURNAMENT_MILLIS = 7 * 86_400_000L;
    /** The alliance reward of the tournament's one tier (ranks 1 to 3): copper into the treasury. */
    static final int TOURNAMENT_REWARD_COPPER = 1000;
    private final long tournamentStart = System.currentTimeMillis();
    private long tournamentEnd = tournamentStart + TOURNAMENT_MILLIS;
    private boolean rewardCollected;

    /** Ends the running tournament now (its reward becomes available); only a test asks for it. */
    public synchronized void endTournament() {
        tournamentEnd = System.currentTimeMillis();
    }

    /** Whether the ended tournament's reward is there to collect (the alliance ranks 1, in the tier). */
    private boolean rewardAvailable() {
        return tournamentEnd <= System.currentTimeMillis() && !rewardCollected;
    }

    /** TournamentAction/collectAllianceReward: pays the ended tournament's alliance reward into the treasury, once. */
    public synchronized void collectAllianceReward() {
        if (!rewardAvailable()) {
            throw new StandInWorld.ActionRefused("There is no reward to collect.");
        }
        treasury.put(StandInWorld.COPPER, Math.min(capacity(treasuryLevel), treasury(StandInWorld.COPPER) + TOURNAMENT_REWARD_COPPER));
        rewardCollected = true;
    }

    /** TournamentAction/info: the running tournament (BkServerAllianceTournament: Data with AllianceTournamentInfo ...). */
    public NSDictionary tournamentInfo(StandInWorld world) {
        NSObject alliances = ((NSDictionary) world.session().get("Data")).get("Alliance");
        if (alliances == null) {
            throw new StandInWorld.ActionRefused("You are not a member of an alliance.");
        }
        NSDictionary alliance = (NSDictionary) ((NSArray) alliances).objectAtIndex(0);
        return tournamentInfo(((NSNumber) alliance.get("id")).intValue(), alliance.get("name").toJavaObject().toString(),
                ((NSNumber) alliance.get("points")).intValue());
    }

    private synchronized NSDictionary tournamentInfo(int allianceId, String allianceName, int points) {
        NSDictionary clientInfo = new NSDictionary();
        clientInfo.put("titleLocKey", "allianceTournamentTitle");
        clientInfo.put("descriptionLocKey", "allianceTournamentDescription");
        clientInfo.put("onProgressLocKey", "allianceTournamentProgress");
        NSDictionary info = new NSDictionary();
        info.put("id", TOURNAMENT_ID);
        info.put("clientInfo", clientInfo);
        info.put("startDate", new NSDate(new Date(tournamentStart)));
        info.put("endDate", new NSDate(new Date(tournamentEnd)));
        info.put("rewardAvailable", rewardAvailable());
        info.put("ownScore", points);
        info.put("ownRank", 1);
        NSDictionary yield = new NSDictionary();
        yield.put("id", 1);
        yield.put("minEligibleRank", 1);
        yield.put("maxEligibleRank", 3);
        yield.put("playerRewards", new NSDictionary());
        NSDictionary allianceRewards = new NSDictionary();
        allianceRewards.put("Resource.Copper", TOURNAMENT_REWARD_COPPER);
        yield.put("allianceRewards", allianceRewards);
        NSDictionary rank = new NSDictionary();
        rank.put("id", allianceId);
        rank.put("name", allianceName);
        rank.put("type", "alliance");
        rank.put("row", 1);
        rank.put("rank", 1);
        rank.put("quantifier", points);
        rank.put("currentPoints", points);
        NSDictionary data = new NSDictionary();
        data.put("AllianceTournamentInfo", new NSArray(info));
        data.put("AllianceTournamentYield", new NSArray(yield));
        data.put("AllianceTournamentRank", new NSArray(rank));
        data.put("AllianceTournamentHistory", new NSArray());
        NSDictionary root = new NSDictionary();
        root.put("Data", data);
        return root;
    }

    /**
     * AllianceAction/clashes: the session (with the map part) and the alliance's clashes, the battles
     * at the destinations of the attacks on their way (AllianceClashBattle, battleType 0 = battle).
     */
    public static NSDictionary clashes(NSDictionary session, java.util.List<long[]> attacks) {
        NSDictionary data = (NSDictionary) session.get("Data");
        if (data.get("Alliance") == null) {
            throw new StandInWorld.ActionRefused("You are not a member of an alliance.");
        }
        NSArray battles = new NSArray(attacks.size());
        for (int i = 0; i < attacks.size(); i++) {
            NSDictionary battle = new NSDictionary();
            battle.put("id", i + 1);
            battle.put("eventDate", new NSDate(new Date(attacks.get(i)[1])));
            battle.put("battleType", 0);
            battle.put("affectedHabitat", (int) attacks.get(i)[0]);
            battle.put("safeRounds", 0);
            battles.setValue(i, battle);
        }
        data.put("AllianceClashBattle", battles);
        data.put("AllianceClashTransit", new NSArray());
        data.put("AllianceClashWelveRa", new NSArray());
        return session;
    }

    /** The raised banner (an AllianceBuff primary key) while it lasts, else 0. */
    public synchronized int banner() {
        return banner != 0 && System.currentTimeMillis() < bannerRaised + 1000L * BANNER_SECONDS ? banner : 0;
    }

    /** AllianceAction/activateBuff [allianceBuffId, paymentAmount]: raises the banner for gold. */
    public void activateBuff(String buffId, String paymentAmount, StandInWorld world) {
        int id = Integer.parseInt(buffId);
        if (id != BANNERS[0] && id != BANNERS[1]) {
            throw new StandInWorld.ActionRefused("Invalid parameter allianceBuffId.");
        }
        if (Integer.parseInt(paymentAmount) != BANNER_GOLD) {
            throw new StandInWorld.ActionRefused("The price has changed.");
        }
        synchronized (world) {
            synchronized (this) {
                if (banner != 0 && System.currentTimeMillis() < bannerRaised + 1000L * BANNER_COOLDOWN_SECONDS) {
                    throw new StandInWorld.ActionRefused("A banner is still raised.");
                }
                world.spendGold(BANNER_GOLD);
                banner = id;
                bannerRaised = System.currentTimeMillis();
            }
        }
    }

    /** The treasury's stock of a resource. */
    public synchronized int treasury(int resource) {
        return treasury.getOrDefault(resource, 0);
    }

    private static int capacity(int level) {
        return level == TREASURY_1 ? 2000 : 4000;
    }

    /**
     * AllianceAction/depositResources [sourceHabitatID, resourceAmounts "{id=amount;...}"]: the amounts
     * leave the habitat (gold, resource 7: the player's gold) and go into the treasury, up to its capacity.
     */
    public void depositResources(String habitatId, String amounts, StandInWorld world) {
        if (!String.valueOf(StandInWorld.HABITAT_ID).equals(habitatId)) {
            throw new StandInWorld.ActionRefused("Invalid parameter sourceHabitatID.");
        }
        Map<Integer, Integer> deposit = new TreeMap<>();
        for (String pair : (amounts == null ? "" : amounts).replace("{", "").replace("}", "").split(";")) {
            String[] kv = pair.split("=");
            if (kv.length == 2 && Integer.parseInt(kv[1].trim()) > 0) {
                deposit.put(Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim()));
            }
        }
        synchronized (world) {
            synchronized (this) {
                if (depositCounter + deposit.values().stream().mapToInt(Integer::intValue).sum() > DEPOSITS_ALLOWED) {
                    throw new StandInWorld.ActionRefused("You cannot deposit any more resources in this cycle.");
                }
                Map<Integer, Long> stock = world.resources();
                for (Map.Entry<Integer, Integer> e : deposit.entrySet()) {
                    if (!takes(e.getKey()) || (e.getKey() != TREASURY_GOLD && stock.getOrDefault(e.getKey(), 0L) < e.getValue())
                            || treasury(e.getKey()) + e.getValue() > capacity(treasuryLevel)) {
                        throw new StandInWorld.ActionRefused("These resources cannot be deposited.");
                    }
                }
                if (deposit.containsKey(TREASURY_GOLD)) {
                    world.spendGold(deposit.get(TREASURY_GOLD)); // refused when the player has too little
                }
                for (Map.Entry<Integer, Integer> e : deposit.entrySet()) {
                    if (e.getKey() != TREASURY_GOLD) {
                        stock.merge(e.getKey(), -(long) e.getValue(), Long::sum);
                    }
                    treasury.merge(e.getKey(), e.getValue(), Integer::sum);
                }
                depositCounter += deposit.values().stream().mapToInt(Integer::intValue).sum();
            }
        }
    }

    /** Whether the treasury takes this resource (TREASURY_RESOURCES). */
    private static boolean takes(int resource) {
        return java.util.Arrays.stream(TREASURY_RESOURCES).anyMatch(r -> r == resource);
    }

    /** Puts the alliance's part into a session answer (the player is in the alliance). */
    synchronized void addTo(NSDictionary root, NSDictionary alliance, NSDictionary player) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        NSDictionary deposits = new NSDictionary();
        deposits.put("0", DEPOSITS_ALLOWED);
        defaults.put("depositResourceDictionary", deposits);
        root.put("GlobalBuildingForAlliance", new NSArray(treasuryModel(TREASURY_1, 1, TREASURY_2),
                treasuryModel(TREASURY_2, 2, 0)));
        player.put("allianceTreasuryDepositCounter", depositCounter);
        player.put("allianceMedalCount", MEDALS_START);
        player.put("spentAllianceMedalCount", spentMedals);
        defaults.put("featureAllianceShop", true);
        defaults.put("allianceShopUpdateCosts", SHOP_UPDATE_GOLD);
        defaults.put("featureExpandAllianceShop", true);
        defaults.put("expandAllianceShopItemsGold", SHOP_EXPAND_GOLD);

        defaults.put("featureDranoNix", true);
        defaults.put("dranoNixParticipationSeconds", 0);
        NSArray buffs = new NSArray(BANNERS.length);
        for (int i = 0; i < BANNERS.length; i++) {
            NSDictionary buff = new NSDictionary();
            buff.put("primaryKey", BANNERS[i]);
            buff.put("identifier", i == 0 ? "BannerOfWood" : "BannerOfStone");
            buff.put("order", i + 1);
            buff.put("lifetimeInSeconds", BANNER_SECONDS);
            buff.put("cooldownInSeconds", BANNER_COOLDOWN_SECONDS);
            buff.put("type", 1); // production
            buff.put("targetArray", new NSArray(new NSString(i == 0 ? "Lumberjack" : "Quarry")));
            buff.put("percentageInt", 110); // 1.10: the production times 1.1, a banner's +10%
            buff.put("percentageScale", 2);
            NSDictionary gold = new NSDictionary();
            gold.put("100", BANNER_GOLD); // up to 100 members
            buff.put("goldAmountDictionary", gold);
            buffs.setValue(i, buff);
        }
        root.put("AllianceBuff", buffs);

        NSDictionary building = new NSDictionary();
        building.put("id", TREASURY_ID);
        building.put("buildingID", treasuryLevel);
        for (int r : new int[] {1, 2, 3, 5, 6, 7, 8}) {
            building.put("r" + r + "Amount", treasury(r));
        }
        NSDictionary data = (NSDictionary) root.get("Data");
        data.put("AllianceBuilding", new NSArray(building));
        NSArray modifiers = new NSArray();
        if (banner() != 0) {
            NSDictionary modifier = new NSDictionary();
            modifier.put("id", 1);
            modifier.put("modifierID", banner);
            modifier.put("expirationDate", new NSDate(new Date(bannerRaised + 1000L * BANNER_SECONDS)));
            modifiers = new NSArray(modifier);
        }
        data.put("AllianceModifier", modifiers);
        NSDictionary tournament = new NSDictionary(); // BkActiveTournament, for the alliance screen's tournament row
        tournament.put("id", TOURNAMENT_ID);
        tournament.put("titleLocKey", "allianceTournamentTitle");
        tournament.put("endDate", new NSDate(new Date(tournamentEnd)));
        tournament.put("rewardAvailable", rewardAvailable());
        data.put("ActiveTournament", new NSArray(tournament));
        putUpgrades(data, alliance);
        defaults.put("featureDonationGoals", true);
        NSArray goals = new NSArray(donationGoals.size());
        int goal = 0;
        for (int r : donationGoals) {
            goals.setValue(goal++, new NSNumber(r));
        }
        alliance.put("donationGoals", goals);
        alliance.put("allianceBuildingArray", new NSArray(new NSString(String.valueOf(TREASURY_ID))));
        alliance.put("treasuryReportArray", new NSArray());
    }

    /** The treasury's running upgrades (AllianceBuildingUpgrade id -> target level, duration in seconds, complete millis, duration factor x100). */
    private final Map<Integer, long[]> upgrades = new TreeMap<>();
    private int nextUpgradeId = 1;
    static final int UPGRADE_GOLD = 5;
    /** The treasury's resource that pays finishing and speeding up its upgrades (the client shows its r7Amount). */
    static final int TREASURY_GOLD = 7;

    /**
     * AllianceAction/batchBuildingUpgrade [paymentAmount, actions, batchContext]: {@code actions} as the client's
     * BuildingLevelStore writes it, {@code ({start=((primaryKey,-1)); finish=(orderId); speedup=(orderId); })}.
     * start queues the treasury's next level, paid from the treasury; finish and speedup (the upgrade done at once,
     * its rest of the time halved) cost UPGRADE_GOLD of the treasury's gold (resource 7) each: with paymentAmount -1
     * only that price is asked (requestInformation, nothing changes). Answers the session, or null when the caller answers it.
     */
    public NSDictionary batchBuildingUpgrade(String paymentAmount, String actions, StandInWorld world,
                                             java.util.function.Supplier<NSDictionary> session) {
        Map<String, java.util.List<Integer>> batch = batchUpgrades(actions, null);
        synchronized (world) {
            synchronized (this) {
                settle();
                NSDictionary quote = finishOrSpeedUp(batch, upgrades, UPGRADE_GOLD, paymentAmount, session);
                if (quote != null) {
                    return quote;
                }
                long now = System.currentTimeMillis();
                for (int key : batch.get("start")) {
                    startUpgrade(key, now);
                }
                settle();
            }
        }
        return null;
    }

    /**
     * The finish and speedup actions of a batch upgrade (batchUpgrades' ids, each a running upgrade of {@code running},
     * {@code {.., seconds, end, percent}} from index 1): each costs {@code gold} of the treasury's gold (resource 7). A
     * payment other than the price gets the session with the price (requestInformation) and nothing changes; else the
     * treasury pays and each upgrade ends now (finish) or has half of its time left (speedup). Null when it is paid.
     */
    synchronized NSDictionary finishOrSpeedUp(Map<String, java.util.List<Integer>> batch, Map<Integer, long[]> running, int gold,
                                              String paymentAmount, java.util.function.Supplier<NSDictionary> session) {
        int price = 0;
        for (String key : new String[] {"finish", "speedup"}) {
            for (int id : batch.get(key)) {
                if (!running.containsKey(id)) {
                    throw new StandInWorld.ActionRefused("This upgrade is already finished.");
                }
                price += gold;
            }
        }
        if (price > 0 && Integer.parseInt(paymentAmount) != price) {
            NSDictionary info = new NSDictionary();
            info.put("paymentAmount", price);
            NSDictionary answer = session.get();
            answer.put("requestInformation", info);
            return answer;
        }
        if (treasury(TREASURY_GOLD) < price) {
            throw new StandInWorld.ActionRefused("Not enough gold in the treasury.");
        }
        treasury.merge(TREASURY_GOLD, -price, Integer::sum);
        long now = System.currentTimeMillis();
        for (String key : new String[] {"finish", "speedup"}) {
            for (int id : batch.get(key)) {
                long[] u = running.get(id);
                u[2] = key.equals("finish") ? now : now + (u[2] - now) / 2;
                u[3] = 50;
            }
        }
        return null;
    }

    /**
     * The actions of a batch upgrade request as the client writes them, an ASCII property list
     * {@code {start=((primaryKey,-1)); finish=(orderId); speedup=(orderId);}} (possibly in an array; with a scope,
     * the one entry of {@code {<scope>={...};}}, e.g. a region id): the ids of its start (each entry's first), finish
     * and speedup actions, empty where missing. Null when the scope's entry is missing or not the only one.
     */
    static Map<String, java.util.List<Integer>> batchUpgrades(String actions, String scope) {
        NSObject parsed;
        try {
            parsed = com.dd.plist.ASCIIPropertyListParser.parse(String.valueOf(actions).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new StandInWorld.ActionRefused("Invalid parameter actions.");
        }
        NSDictionary batch = (NSDictionary) (parsed instanceof NSArray ? ((NSArray) parsed).objectAtIndex(0) : parsed);
        if (scope != null) {
            if (batch.count() != 1 || !(batch.get(scope) instanceof NSDictionary)) {
                return null;
            }
            batch = (NSDictionary) batch.get(scope);
        }
        Map<String, java.util.List<Integer>> ids = new TreeMap<>();
        for (String key : new String[] {"start", "finish", "speedup"}) {
            ids.put(key, new java.util.ArrayList<>());
            for (NSObject entry : batch.get(key) instanceof NSArray ? ((NSArray) batch.get(key)).getArray() : new NSObject[0]) {
                NSObject id = entry instanceof NSArray ? ((NSArray) entry).objectAtIndex(0) : entry;
                ids.get(key).add(Integer.parseInt(id.toString().trim()));
            }
        }
        return ids;
    }

    /** Queues the next level of the treasury (after the running upgrades) for its cost from the treasury. */
    private void startUpgrade(int target, long now) {
        int last = treasuryLevel;
        long start = now;
        for (long[] u : upgrades.values()) {
            last = (int) u[0];
            start = Math.max(start, u[2]);
        }
        if (last != TREASURY_1 || target != TREASURY_2) {
            throw new StandInWorld.ActionRefused("This building cannot be upgraded.");
        }
        int cost = 250 * 2; // the level's buildResourceDictionary (treasuryModel): copper
        if (treasury(StandInWorld.COPPER) < cost) {
            throw new StandInWorld.ActionRefused("Not enough resources in the treasury.");
        }
        treasury.merge(StandInWorld.COPPER, -cost, Integer::sum);
        int duration = 600 * 2;
        upgrades.put(nextUpgradeId++, new long[] {target, duration, start + 1000L * duration, 100});
    }

    /** The resources the leader asks the members to deposit (the alliance's donationGoals). */
    private final java.util.TreeSet<Integer> donationGoals = new java.util.TreeSet<>();

    /** AllianceAction/setDonationGoals [resourceIDs "(1,2)"]: the treasury's resources the members are asked for. */
    public synchronized void setDonationGoals(String resourceIds) {
        java.util.TreeSet<Integer> goals = new java.util.TreeSet<>();
        for (String id : String.valueOf(resourceIds).replaceAll("[()\\s\"]", "").split(",")) {
            if (!id.isEmpty()) {
                int r = Integer.parseInt(id);
                if (!takes(r)) {
                    throw new StandInWorld.ActionRefused("Invalid parameter resourceIDs.");
                }
                goals.add(r);
            }
        }
        donationGoals.clear();
        donationGoals.addAll(goals);
    }

    public synchronized java.util.Set<Integer> donationGoals() {
        return new java.util.TreeSet<>(donationGoals);
    }

    /** Takes the amounts (resource id -> amount) from the treasury, all or nothing (the region buildings' costs). */
    synchronized void pay(Map<Integer, Integer> cost) {
        for (Map.Entry<Integer, Integer> e : cost.entrySet()) {
            if (treasury(e.getKey()) < e.getValue()) {
                throw new StandInWorld.ActionRefused("Not enough resources in the treasury.");
            }
        }
        cost.forEach((r, amount) -> treasury.merge(r, -amount, Integer::sum));
    }

    /** Completes the upgrades whose time has come: the treasury reaches their level. */
    private void settle() {
        long now = System.currentTimeMillis();
        upgrades.entrySet().removeIf(e -> {
            if (e.getValue()[2] <= now) {
                treasuryLevel = (int) e.getValue()[0];
                return true;
            }
            return false;
        });
    }

    /** The treasury's level (its GlobalBuildingForAlliance primary key) and how many upgrades run. */
    public synchronized int[] treasuryLevelAndUpgrades() {
        settle();
        return new int[] {treasuryLevel, upgrades.size()};
    }

    /** The running upgrades into the answer's Data and the alliance's allianceBuildingUpgradeArray. */
    private void putUpgrades(NSDictionary data, NSDictionary alliance) {
        settle();
        NSArray orders = new NSArray(upgrades.size());
        NSArray ids = new NSArray(upgrades.size());
        int i = 0;
        for (Map.Entry<Integer, long[]> e : upgrades.entrySet()) {
            NSDictionary d = new NSDictionary();
            d.put("id", String.valueOf(e.getKey()));
            d.put("buildingTargetID", (int) e.getValue()[0]);
            d.put("complete", new NSDate(new Date(e.getValue()[2])));
            d.put("durationInSeconds", (int) e.getValue()[1]);
            d.put("durationFactor", e.getValue()[3] / 100.0);
            orders.setValue(i, d);
            ids.setValue(i++, new NSString(String.valueOf(e.getKey())));
        }
        data.put("AllianceBuildingUpgrade", orders);
        alliance.put("allianceBuildingUpgradeArray", ids);
    }

    /** One treasury level: it stores copper, silver and gold and costs copper (AllianceBuilding, AbstractUpgradableBuildingModelObject). */
    private static NSDictionary treasuryModel(int primaryKey, int level, int upgradeTo) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", primaryKey);
        d.put("identifier", "Treasury");
        d.put("order", level);
        d.put("level", level);
        d.put("upgradeOf", level == 1 ? 0 : TREASURY_1);
        d.put("upgradeToArray", upgradeTo > 0 ? new NSArray(new NSNumber(upgradeTo)) : new NSArray());
        NSDictionary cost = new NSDictionary();
        NSDictionary store = new NSDictionary();
        cost.put(String.valueOf(StandInWorld.COPPER), 250 * level);
        for (int r : TREASURY_RESOURCES) {
            store.put(String.valueOf(r), capacity(primaryKey));
        }
        d.put("buildResourceDictionary", cost);
        d.put("buildDuration", 600 * level);
        d.put("buildSpeedupCost", 5);
        d.put("volumeResource", 0);
        d.put("volumeAmount", 0);
        d.put("storeAmount", capacity(primaryKey));
        d.put("storeResourceDictionary", store);
        d.put("storeResourceArray", new NSArray(new NSNumber(StandInWorld.COPPER), new NSNumber(StandInWorld.SILVER), new NSNumber(TREASURY_GOLD)));
        return d;
    }
}
