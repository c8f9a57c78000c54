package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in game server's part for the player's tasks, events and shops (not the game's server).
 * <p>
 * Tasks: the player's tasks ({@code Data.TrackingEvent}, their ids in the player's
 * {@code trackingEventArray}) are completed from the world's state (a task's condition is a count
 * of the habitat's units or buildings). {@code TrackableEventAction/batch [acknowledge, skip,
 * abandon, start, habitatID]} ({@code (id,id)} lists): {@code acknowledge} claims completed tasks
 * (their resource rewards go to the habitat, the task leaves the player's list), {@code skip} and
 * {@code abandon} drop tasks without rewards, {@code start} is accepted; answered with the session.
 * <p>
 * Protection and vacation: {@code ProfileAction/activateImprovedAttackProtection [paymentAmount]}
 * (the first ones free, then for gold) and {@code ProfileAction/startVacationMode} (starts after
 * the delay), kept in the player's data of the session.
 * <p>
 * Friend invites: {@code PlayerAction/friendInviteInfo} answers the rewards that invited friends
 * yield ({@code Data.FriendInviteYield}).
 * <p>
 * Gold packages: {@code StoreAction/productArray} answers the world's gold packages (Play product
 * ids whose number after the last dot is the package's gold) and the vault's product (tagged "vault"). {@code GooglePlayAction/verifyPurchase
 * [signature, signedData, ...]} checks a Play purchase (its signature is the Base64 SHA-256 digest of
 * the signed data, as the stand-in store signs it; the product is one of the packages) and credits the
 * package's gold (the special package's product: its goods) once per purchase token; answered with the
 * session and {@code Data.Goods} ({@code productId}, {@code state}: 0 credited, 1 refused, 2 already credited).
 */
final class StandInShop {

    /** A task: its id, name, condition (what it counts, how many) and resource reward. */
    private static final class Task {
        final String id;
        final String name;
        final String counts;
        final int needed;
        final int rewardResource;
        final int rewardAmount;
        Date completedAt;

        Task(String id, String name, String counts, int needed, int rewardResource, int rewardAmount) {
            this.id = id;
            this.name = name;
            this.counts = counts;
            this.needed = needed;
            this.rewardResource = rewardResource;
            this.rewardAmount = rewardAmount;
        }
    }

    /** The player's protection and vacation state. */
    private static final class Status {
        int remainingVacationHours = VACATION_HOURS;
        Date vacationStart;
        Date protectionEnd;
        Date protectionCooldownEnd;
        int freeProtectionsUsed;
    }

    static final int VACATION_HOURS = 14 * 24;
    static final int VACATION_DELAY_HOURS = 48;
    static final int MINIMUM_VACATION_HOURS = 48;
    static final int FREE_PROTECTIONS = 2;
    static final int PROTECTION_COST = 240;
    static final int PROTECTION_MINUTES = 1440;

    private static final String[] RESOURCE_IDS = {null, "Wood", "Stone", "Ore", null, "Copper", "Silver"};

    /** Each world's open (not yet claimed or dropped) tasks, by id. */
    private static final Map<StandInWorld, Map<String, Task>> TASKS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Each world's protection and vacation state. */
    private static final Map<StandInWorld, Status> STATUS = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInShop() {
    }

    private static Map<String, Task> tasks(StandInWorld world) {
        return TASKS.computeIfAbsent(world, w -> {
            Map<String, Task> tasks = new LinkedHashMap<>();
            tasks.put("1", new Task("1", "task.recruitUnits", "HabitatUnit", 10, StandInWorld.WOOD, 100));
            tasks.put("2", new Task("2", "task.ownUnits", "HabitatUnit", 15, StandInWorld.STONE, 50));
            tasks.put("3", new Task("3", "task.buildBuildings", "HabitatBuilding", 6, StandInWorld.ORE, 100));
            return tasks;
        });
    }

    /** How many of what the task counts the world holds (called with the world locked). */
    private static int count(StandInWorld world, String counts, NSDictionary data) {
        if (counts.equals("HabitatUnit")) {
            int units = 0;
            for (int amount : world.units().values()) {
                units += amount;
            }
            return units;
        }
        NSDictionary habitat = (NSDictionary) ((NSArray) data.get("Habitat")).objectAtIndex(0);
        return ((NSArray) habitat.get("habitatBuildingKeyArray")).count();
    }

    /** Adds the player's tasks to the session (called by {@link StandInWorld#session()}, world locked). */
    static void addTo(StandInWorld world, NSDictionary session) {
        NSDictionary defaults = (NSDictionary) session.get("defaultValues");
        defaults.put("featureCollectAllRewardsButton", true);
        defaults.put("featureAttackProtectionImprovement", true);
        defaults.put("featureFriendInviteTasks", true);
        defaults.put("featureSupportIDView", true);
        defaults.put("attackProtectionNumberOfFreeTimes", FREE_PROTECTIONS);
        defaults.put("attackProtectionCost", PROTECTION_COST);
        defaults.put("attackProtectionRuntimeMinutes", PROTECTION_MINUTES);
        defaults.put("vacationDelayHours", VACATION_DELAY_HOURS);
        defaults.put("minimumVacationHours", MINIMUM_VACATION_HOURS);
        NSDictionary data = (NSDictionary) session.get("Data");
        List<NSObject> events = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Task task : tasks(world).values()) {
            int have = count(world, task.counts, data);
            if (task.completedAt == null && have >= task.needed) {
                task.completedAt = new Date();
            }
            NSDictionary condition = new NSDictionary();
            condition.put("identifier", task.counts);
            condition.put("value", task.needed);
            condition.put("comparison", ">=");
            NSDictionary rewards = new NSDictionary();
            rewards.put("Resource." + RESOURCE_IDS[task.rewardResource], task.rewardAmount);
            NSDictionary clientInfo = new NSDictionary();
            clientInfo.put("titleLocKey", task.name);
            clientInfo.put("descriptionLocKey", task.name + ".description");
            clientInfo.put("successTitleLocKey", task.name + ".success");
            clientInfo.put("onProgressLocKey", task.name + ".progress");
            clientInfo.put("order", Integer.parseInt(task.id));
            NSDictionary event = new NSDictionary();
            event.put("id", task.id);
            event.put("eventName", task.name);
            event.put("conditions", new NSArray(condition));
            event.put("rewards", rewards);
            event.put("clientInfo", clientInfo);
            NSDictionary remaining = new NSDictionary();
            remaining.put(task.counts, Math.max(0, task.needed - have));
            event.put("remainingConditions", remaining);
            if (task.completedAt != null) {
                event.put("completedAt", new NSDate(task.completedAt));
                event.put("success", true);
            }
            events.add(event);
            ids.add(task.id);
        }
        data.put("TrackingEvent", new NSArray(events.toArray(new NSObject[0])));
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        NSObject[] idArray = new NSObject[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = new NSString(ids.get(i));
        }
        player.put("trackingEventArray", new NSArray(idArray));
        Status status = STATUS.computeIfAbsent(world, w -> new Status());
        Date now = new Date();
        if (status.vacationStart != null && !status.vacationStart.after(now)) {
            player.put("isOnVacation", true);
        }
        player.put("remainingVacationHours", status.remainingVacationHours);
        player.put("numberOfFreeAttackProtectionsUsed", status.freeProtectionsUsed);
        putDate(player, "vacationStartDate", status.vacationStart);
        putDate(player, "attackProtectionEndDate", status.protectionEnd != null && status.protectionEnd.after(now) ? status.protectionEnd : null);
        putDate(player, "attackProtectionCooldownEndDate", status.protectionCooldownEnd != null && status.protectionCooldownEnd.after(now) ? status.protectionCooldownEnd : null);
    }

    private static void putDate(NSDictionary dict, String key, Date date) {
        if (date != null) {
            dict.put(key, new NSDate(date));
        }
    }

    /** The rewards for each invited friend who reaches a level (level, resource, amount). */
    private static final int[][] FRIEND_INVITE_YIELDS = {{5, StandInWorld.WOOD, 100}, {10, StandInWorld.STONE, 200}};

    /** PlayerAction/friendInviteInfo: the rewards that invited friends yield ({@code Data.FriendInviteYield}). */
    static NSDictionary friendInviteInfo() {
        NSObject[] yields = new NSObject[FRIEND_INVITE_YIELDS.length];
        for (int i = 0; i < yields.length; i++) {
            NSDictionary clientInfo = new NSDictionary();
            clientInfo.put("titleLocKey", "Your invited friend reached level %1$d");
            clientInfo.put("titleLocArgs", new NSArray(new NSString(String.valueOf(FRIEND_INVITE_YIELDS[i][0]))));
            NSDictionary rewards = new NSDictionary();
            rewards.put("Resource." + RESOURCE_IDS[FRIEND_INVITE_YIELDS[i][1]], FRIEND_INVITE_YIELDS[i][2]);
            NSDictionary yield = new NSDictionary();
            yield.put("id", i + 1);
            yield.put("clientInfo", clientInfo);
            yield.put("playerRewards", rewards);
            yields[i] = yield;
        }
        NSDictionary data = new NSDictionary();
        data.put("FriendInviteYield", new NSArray(yields));
        NSDictionary answer = new NSDictionary();
        answer.put("Data", data);
        return answer;
    }

    /** The gold packages the world sells: Play product ids, the gold after the last dot. */
    static final List<String> GOLD_PACKAGES = Arrays.asList("com.dorrefen.lkclient.gold.600", "com.dorrefen.lkclient.gold.1500");

    /** The purchase tokens whose gold was credited, per world. */
    private static final Map<StandInWorld, Set<String>> CREDITED = Collections.synchronizedMap(new WeakHashMap<>());

    /** The vault's product, which the castle's gauges offer (tagged "vault"); its purchase credits nothing. */
    static final String VAULT = "com.dorrefen.lkclient.vault.1000";

    /** StoreAction/productArray (BkServerProductListWrapper): the gold packages, in their sort order, then the vault. */
    static NSDictionary products() {
        NSObject[] products = new NSObject[GOLD_PACKAGES.size() + 1];
        for (int i = 0; i < products.length; i++) {
            NSDictionary product = new NSDictionary();
            product.put("identifier", i < GOLD_PACKAGES.size() ? GOLD_PACKAGES.get(i) : VAULT);
            product.put("sort", i + 1);
            product.put("tags", i < GOLD_PACKAGES.size() ? new NSArray() : new NSArray(new NSString("vault")));
            product.put("active", false);
            product.put("isSubscription", false);
            product.put("displayBenefitBadge", false);
            products[i] = product;
        }
        NSDictionary root = new NSDictionary();
        root.put("productArray", new NSArray(products));
        return root;
    }

    /**
     * GooglePlayAction/verifyPurchase [signature, signedData]: a purchase signed as the stand-in store
     * signs it, of one of the gold packages, credits the package's gold once per purchase token (the
     * special package's product its goods, {@link StandInEvents#deliverSpecialPackage}).
     */
    static NSDictionary verifyPurchase(Map<String, String> params, StandInWorld world) {
        String signedData = params.get("signedData");
        String productId = jsonString(signedData, "productId");
        String token = jsonString(signedData, "purchaseToken");
        synchronized (world) {
            int state;
            boolean specialPackage = StandInEvents.SPECIAL_PACKAGE.equals(productId);
            if (productId == null || token == null || !GOLD_PACKAGES.contains(productId) && !specialPackage
                    || !digest(signedData).equals(params.get("signature"))) {
                state = 1;
            } else if (!CREDITED.computeIfAbsent(world, w -> new HashSet<>()).add(token)) {
                state = 2;
            } else if (specialPackage) {
                StandInEvents.deliverSpecialPackage(world);
                state = 0;
            } else {
                world.addGold(Integer.parseInt(productId.substring(productId.lastIndexOf('.') + 1)));
                state = 0;
            }
            NSDictionary good = new NSDictionary();
            good.put("productId", productId != null ? productId : "");
            good.put("state", state);
            NSDictionary session = world.session();
            ((NSDictionary) session.get("Data")).put("Goods", new NSArray(good));
            return session;
        }
    }

    /** A string member of the purchase's JSON, or null. */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json != null ? json : "");
        return m.find() ? m.group(1) : null;
    }

    /** The Base64 SHA-256 digest of the signed data ("" for none). */
    private static String digest(String signedData) {
        if (signedData == null) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ProfileAction/startVacationMode: the vacation starts after the delay; answered with the session. */
    static NSDictionary startVacationMode(StandInWorld world) {
        synchronized (world) {
            Status status = STATUS.computeIfAbsent(world, w -> new Status());
            if (status.vacationStart != null || status.remainingVacationHours < MINIMUM_VACATION_HOURS) {
                throw new StandInWorld.ActionRefused("You cannot start a vacation now.");
            }
            status.vacationStart = new Date(System.currentTimeMillis() + VACATION_DELAY_HOURS * 3_600_000L);
            return world.session();
        }
    }

    /**
     * ProfileAction/activateImprovedAttackProtection [paymentAmount]: free while free uses remain, else
     * for {@link #PROTECTION_COST} gold; protects for {@link #PROTECTION_MINUTES}, then a cooldown as long.
     */
    static NSDictionary activateAttackProtection(String paymentAmount, StandInWorld world) {
        synchronized (world) {
            Status status = STATUS.computeIfAbsent(world, w -> new Status());
            long now = System.currentTimeMillis();
            if (status.vacationStart != null || status.protectionCooldownEnd != null && status.protectionCooldownEnd.getTime() > now) {
                throw new StandInWorld.ActionRefused("The attack protection cannot be activated now.");
            }
            int cost = status.freeProtectionsUsed < FREE_PROTECTIONS ? 0 : PROTECTION_COST;
            if (!String.valueOf(cost).equals(paymentAmount)) {
                throw new StandInWorld.ActionRefused("The price of the attack protection has changed.");
            }
            if (cost == 0) {
                status.freeProtectionsUsed++;
            } else {
                world.spendGold(cost);
            }
            status.protectionEnd = new Date(now + PROTECTION_MINUTES * 60_000L);
            status.protectionCooldownEnd = new Date(now + 2 * PROTECTION_MINUTES * 60_000L);
            return world.session();
        }
    }

    /** TrackableEventAction/batch: claims (acknowledge) or drops (skip, abandon) the listed tasks. */
    static NSDictionary batch(Map<String, String> params, StandInWorld world) {
        synchronized (world) {
            world.session(); // completes the tasks that the world's state fulfils
            Map<String, Task> tasks = tasks(world);
            for (String id : items(params.get("acknowledge"))) {
                Task task = tasks.get(id);
                if (task == null || task.completedAt == null) {
                    throw new StandInWorld.ActionRefused("This task is not completed.");
                }
                world.resources().merge(task.rewardResource, (long) task.rewardAmount, Long::sum);
                tasks.remove(id);
            }
            for (String key : new String[] {"skip", "abandon"}) {
                for (String id : items(params.get(key))) {
                    if (tasks.remove(id) == null) {
                        throw new StandInWorld.ActionRefused("This task does not exist.");
                    }
                }
            }
            return world.session();
        }
    }

    /** The ids of a list {@code (a,b)} as the client writes it; none for null. */
    private static List<String> items(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String part : list.replace("(", "").replace(")", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    items.add(part.trim());
                }
            }
        }
        return items;
    }
}
