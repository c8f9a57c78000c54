package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * The stand-in game server's part for heroes (not the game's server). The static hero model that the
 * session carries ({@code Hero}, {@code HeroPiece}, {@code Skill}: Hero$$ModelExtractor,
 * HeroPiece$$ModelExtractor, Skill$$ModelExtractor): three heroes, Arthur (key 100, the player owns him,
 * unassigned), Percival (300, the player's, in the castle) and Merlin (200, locked: five Merlin pieces
 * unlock him), the common and rare upgrade pieces and Merlin's piece, and one skill (Arthur's and
 * Percival's battle cry). The player's heroes, pieces and skill
 * activations go in the session's {@code Data} ({@code PlayerHero}, {@code PlayerHeroPieces},
 * {@code PlayerHeroSkillActivation}) and the player's {@code playerHeroArray}.
 * <ul>
 * <li>{@code HeroAction/reassignHero [playerHeroID, destinationHabitatID?]}: the hero travels to one of the
 * player's habitats (travelDuration seconds); without a destination he leaves his habitat.</li>
 * <li>{@code HeroAction/massHeroReassign [playerHeroIDsToDestinationHabitatIDs]} ({@code {hero=habitat;...}}):
 * the same for each hero (the mass recall's lords mode, defaultValues.featureMassCallBackLords).</li>
 * <li>{@code HeroAction/finishReassignHero [playerHeroID, paymentAmount]}: a moving hero arrives at once for
 * heroFinishTransitCost gold; a lower payment gets the session with {@code requestInformation.paymentAmount}
 * (the cost), which the client confirms.</li>
 * <li>{@code HeroAction/activateSkill [playerHeroID, skillIdentifier]}: a hero in a habitat activates one of
 * his skills (active for the skill's duration, then cooling down).</li>
 * <li>{@code HeroAction/upgradePieces [givenPieces, paymentAmount]} ({@code {pieceId=amount;...}}): each
 * rate of pieces becomes one piece of the piece whose upgradeMap names them (three common pieces make a
 * rare one), for qualityPiecesUpgradeCost gold.</li>
 * <li>{@code HeroAction/batchHeroUpgrade [paymentAmount, actions, batchContext]} ({@code actions} OpenStep text,
 * {@code ({start=((heroKey,-1)); })} or {@code ({finish=(orderId); })}): {@code start} spends the next level's
 * buildPieceDictionary and starts the player's hero's upgrade order (its buildDuration); {@code finish} and
 * {@code speedup} end the orders at once for UPGRADE_FINISH_COST gold each (a lower payment gets the cost in
 * {@code requestInformation}). A finished order makes the player's hero the next level.</li>
 * </ul>
 * A hero's higher levels are not in the model unless a test adds one ({@link #addLevel}).
 * A hero line's first level has a key in hundreds (the client groups a hero's levels by the hundred); an
 * upgrade piece's key is its quality's priority (common 1, rare 2; the client reads the next quality's piece as key + 1).
 * A hero's arrival is decided on the next request (his movingToDestinationUntil has passed).
 */
public final class StandInHeroes {

    public static final int ARTHUR = 100;
    public static final int MERLIN = 200;
    public static final int PERCIVAL = 300;
    public static final int COMMON_PIECE = 1;
    public static final int RARE_PIECE = 2;
    public static final int MERLIN_PIECE = 20;
    public static final int BATTLE_CRY = 401;
    /** Seconds a hero travels between habitats (the heroes' travelDuration). */
    static final int TRAVEL_SECONDS = 600;
    static final int FINISH_TRANSIT_COST = 10;
    static final int PIECES_UPGRADE_COST = 5;
    static final int SKILL_SECONDS = 3600;
    static final int SKILL_COOLDOWN_SECONDS = 7200;

    private final StandInWorld world;
    private final List<NSDictionary> heroModel = new ArrayList<>();
    private final List<NSDictionary> pieceModel = new ArrayList<>();
    private final List<NSDictionary> skillModel = new ArrayList<>();
    /** Piece key: identifier. */
    private final Map<Integer, String> pieces = new TreeMap<>();
    /** Piece key -> {the piece it upgrades into, how many of it make one}. */
    private final Map<Integer, int[]> upgrades = new TreeMap<>();

    /**
     * The player's heroes: id -> {hero, habitat, sourceHabitat, moving until (ms, 0 = not moving), arrived (ms)}.
     * A hero who is not moving carries his arrival as movingToDestinationUntil (a past date).
     */
    private final Map<Integer, long[]> playerHeroes = new LinkedHashMap<>();
    /** The player's pieces: piece key -> amount. */
    private final Map<Integer, Integer> playerPieces = new TreeMap<>();
    /** Skill activations: id -> {playerHero, skill, active until, cooldown until (ms)}. */
    private final Map<Integer, long[]> activations = new LinkedHashMap<>();
    private int nextActivationId = 1;
    /** Hero upgrade orders: id -> {playerHero, target hero, target level, start ms, complete ms}. */
    private final Map<Integer, long[]> upgradeOrders = new LinkedHashMap<>();
    private int nextUpgradeId = 1;
    static final int UPGRADE_FINISH_COST = 20;

    StandInHeroes(StandInWorld world) {
        this.world = world;
        addHero(ARTHUR, "HeroArthur", "common", "England", new int[0], BATTLE_CRY);
        addHero(MERLIN, "HeroMerlin", "rare", "Wales", new int[] {MERLIN_PIECE, 5}, 0);
        addHero(PERCIVAL, "HeroPercival", "common", "Wales", new int[0], BATTLE_CRY);
        addPiece(COMMON_PIECE, "CommonPiece", "common", "", 0, 0);
        addPiece(RARE_PIECE, "RarePiece", "rare", "", COMMON_PIECE, 3);
        addPiece(MERLIN_PIECE, "MerlinPiece", "rare", "RarePiece", 0, 0);
        NSDictionary skill = new NSDictionary();
        skill.put("primaryKey", BATTLE_CRY);
        skill.put("identifier", "SkillBattleCry");
        skill.put("subclass", "modifier");
        skill.put("type", "production");
        skill.put("area", "habitat");
        skill.put("key", "BattleCry");
        skill.put("modifier", 41);
        skill.put("percentageInt", 10);
        skill.put("percentageScale", 0);
        skill.put("upgradeGroup", "production");
        skill.put("value", 10);
        skill.put("unitFactoryArray", new NSArray());
        skillModel.add(skill);

        long arrived = System.currentTimeMillis() - 86_400_000L;
        playerHeroes.put(1, new long[] {ARTHUR, -1, -1, 0, arrived});
        playerHeroes.put(2, new long[] {PERCIVAL, StandInWorld.HABITAT_ID, StandInWorld.HABITAT_ID, 0, arrived});
        playerPieces.put(COMMON_PIECE, 7);
        playerPieces.put(RARE_PIECE, 0);
        playerPieces.put(MERLIN_PIECE, 2);
    }

    private void addHero(int pk, String identifier, String quality, String country, int[] buildPieces, int skill) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", pk);
        d.put("identifier", identifier);
        d.put("order", pk);
        d.put("level", 1);
        d.put("upgradeToArray", new NSArray());
        d.put("buildResourceDictionary", new NSDictionary());
        d.put("buildDuration", 0);
        d.put("travelDuration", TRAVEL_SECONDS);
        NSDictionary clientInfo = new NSDictionary();
        clientInfo.put("originCountry", country);
        clientInfo.put("type", "landlord");
        d.put("clientInfo", clientInfo);
        NSDictionary build = new NSDictionary();
        for (int i = 0; i + 1 < buildPieces.length; i += 2) {
            build.put(String.valueOf(buildPieces[i]), buildPieces[i + 1]);
        }
        d.put("buildPieceDictionary", build);
        d.put("talents", new NSArray());
        d.put("quality", quality);
        List<NSObject> skills = new ArrayList<>();
        if (skill != 0) {
            NSDictionary configuration = new NSDictionary();
            configuration.put("skill", skill);
            configuration.put("duration", SKILL_SECONDS);
            configuration.put("cooldown", SKILL_COOLDOWN_SECONDS);
            skills.add(configuration);
        }
        d.put("skillConfigurations", new NSArray(skills.toArray(new NSObject[0])));
        heroModel.add(d);
    }

    /** A piece; an upgrade target names the piece it is made of ({@code upgradeMap {identifier: rate}}). */
    private void addPiece(int pk, String identifier, String quality, String convertsTo, int from, int rate) {
        NSDictionary d = new NSDictionary();
        d.put("primaryKey", pk);
        d.put("identifier", identifier);
        d.put("quality", quality);
        d.put("convertsTo", convertsTo);
        if (from != 0) {
            NSDictionary upgradeMap = new NSDictionary();
            upgradeMap.put(pieces.get(from), rate);
            d.put("upgradeMap", upgradeMap);
            upgrades.put(from, new int[] {pk, rate});
        }
        pieceModel.add(d);
        pieces.put(pk, identifier);
    }

    /** The heroes' part of the session: the model, the player's heroes, pieces and activations, the features. */
    void addTo(NSDictionary root, long now) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("featureHeroes", true);
        defaults.put("featureHeroUpgradePieces", true);
        defaults.put("featureSpeedUpMovingHero", true);
        defaults.put("featureMassCallBackLords", true); // the mass recall's lords mode (massHeroReassign)
        defaults.put("heroFinishTransitCost", FINISH_TRANSIT_COST);
        defaults.put("qualityPiecesUpgradeCost", PIECES_UPGRADE_COST);
        root.put("Hero", new NSArray(heroModel.toArray(new NSObject[0])));
        root.put("HeroPiece", new NSArray(pieceModel.toArray(new NSObject[0])));
        root.put("Skill", new NSArray(skillModel.toArray(new NSObject[0])));
        settleUpgrades(now);

        NSDictionary data = (NSDictionary) root.get("Data");
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        List<NSObject> heroes = new ArrayList<>();
        List<NSObject> ids = new ArrayList<>();
        for (Map.Entry<Integer, long[]> e : playerHeroes.entrySet()) {
            long[] h = e.getValue();
            if (h[3] != 0 && h[3] <= now) {
                h[4] = h[3]; // arrived
                h[3] = 0;
            }
            ids.add(new NSNumber(e.getKey()));
            NSDictionary d = new NSDictionary();
            d.put("id", e.getKey());
            d.put("hero", (int) h[0]);
            d.put("habitat", (int) h[1]);
            d.put("sourceHabitat", (int) h[2]);
            d.put("player", StandInWorld.PLAYER_ID);
            d.put("movingToDestinationUntil", new NSDate(new Date(h[3] != 0 ? h[3] : h[4])));
            List<NSObject> own = new ArrayList<>();
            for (Map.Entry<Integer, long[]> a : activations.entrySet()) {
                if (a.getValue()[0] == e.getKey()) {
                    own.add(new NSNumber(a.getKey()));
                }
            }
            d.put("playerHeroSkillActivationArray", new NSArray(own.toArray(new NSObject[0])));
            List<NSObject> upgrading = new ArrayList<>();
            for (Map.Entry<Integer, long[]> o : upgradeOrders.entrySet()) {
                if (o.getValue()[0] == e.getKey()) {
                    upgrading.add(new com.dd.plist.NSString(String.valueOf(o.getKey())));
                }
            }
            d.put("playerHeroUpgradeOrderArray", new NSArray(upgrading.toArray(new NSObject[0])));
            heroes.add(d);
        }
        player.put("playerHeroArray", new NSArray(ids.toArray(new NSObject[0])));
        data.put("PlayerHero", new NSArray(heroes.toArray(new NSObject[0])));

        List<NSObject> owned = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : playerPieces.entrySet()) {
            NSDictionary d = new NSDictionary();
            d.put("id", e.getKey());
            d.put("heroPiece", e.getKey());
            d.put("pieceIdentifier", pieces.get(e.getKey()));
            d.put("amount", e.getValue());
            d.put("player", StandInWorld.PLAYER_ID);
            owned.add(d);
        }
        data.put("PlayerHeroPieces", new NSArray(owned.toArray(new NSObject[0])));

        List<NSObject> active = new ArrayList<>();
        for (Map.Entry<Integer, long[]> a : activations.entrySet()) {
            NSDictionary d = new NSDictionary();
            d.put("id", a.getKey());
            d.put("playerHero", (int) a.getValue()[0]);
            d.put("skill", (int) a.getValue()[1]);
            d.put("skillIdentifier", "SkillBattleCry");
            d.put("activeUntil", new NSDate(new Date(a.getValue()[2])));
            d.put("cooldownUntil", new NSDate(new Date(a.getValue()[3])));
            active.add(d);
        }
        data.put("PlayerHeroSkillActivation", new NSArray(active.toArray(new NSObject[0])));
        List<NSObject> orders = new ArrayList<>();
        for (Map.Entry<Integer, long[]> o : upgradeOrders.entrySet()) {
            long[] u = o.getValue();
            NSDictionary d = new NSDictionary();
            d.put("id", String.valueOf(o.getKey()));
            d.put("playerHero", (int) u[0]);
            d.put("player", StandInWorld.PLAYER_ID);
            d.put("heroTargetID", (int) u[1]);
            d.put("buildingTargetID", (int) u[1]);
            d.put("targetLevel", (int) u[2]);
            d.put("durationInSeconds", (int) ((u[4] - u[3]) / 1000));
            d.put("durationFactor", 1.0);
            d.put("complete", new NSDate(new Date(u[4])));
            orders.add(d);
        }
        data.put("PlayerHeroUpgradeOrder", new NSArray(orders.toArray(new NSObject[0])));
    }

    /** World set-up: the next level of a hero line, made of pieces ({@code {piece, amount}}) in seconds. */
    public void addLevel(int from, int pk, int level, int[] buildPieces, int seconds) {
        synchronized (world) {
            NSDictionary base = model(from);
            addHero(pk, base.get("identifier").toJavaObject().toString(), base.get("quality").toJavaObject().toString(),
                    "England", buildPieces, BATTLE_CRY);
            model(pk).put("level", level);
            model(pk).put("buildDuration", seconds);
            base.put("upgradeToArray", new NSArray(new NSNumber(pk)));
        }
    }

    private NSDictionary model(int pk) {
        for (NSDictionary d : heroModel) {
            if (((NSNumber) d.get("primaryKey")).intValue() == pk) {
                return d;
            }
        }
        return null;
    }

    /** Settles finished upgrade orders: the player's hero becomes the target level. */
    private void settleUpgrades(long now) {
        upgradeOrders.entrySet().removeIf(o -> {
            if (o.getValue()[4] > now) {
                return false;
            }
            playerHeroes.get((int) o.getValue()[0])[0] = o.getValue()[1];
            return true;
        });
    }

    /**
     * HeroAction/batchHeroUpgrade: {@code start} starts the upgrade of the player's hero to the named level,
     * {@code finish}/{@code speedup} end the named orders for gold.
     */
    public NSDictionary batchHeroUpgrade(String paymentAmount, String actions, Supplier<NSDictionary> session) {
        synchronized (world) {
            long now = System.currentTimeMillis();
            settleUpgrades(now);
            NSObject parsed;
            try {
                parsed = com.dd.plist.ASCIIPropertyListParser.parse(actions.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new StandInWorld.ActionRefused("Invalid parameter actions.");
            }
            List<NSDictionary> verbs = new ArrayList<>();
            if (parsed instanceof NSDictionary) {
                verbs.add((NSDictionary) parsed);
            } else if (parsed instanceof NSArray) {
                for (NSObject o : ((NSArray) parsed).getArray()) {
                    if (o instanceof NSDictionary) {
                        verbs.add((NSDictionary) o);
                    }
                }
            }
            if (verbs.isEmpty()) {
                throw new StandInWorld.ActionRefused("Invalid parameter actions.");
            }
            for (NSDictionary d : verbs) {
                for (Map.Entry<String, NSObject> e : d.entrySet()) {
                    List<Integer> ids = new ArrayList<>();
                    for (NSObject o : ((NSArray) e.getValue()).getArray()) {
                        // a start entry is (heroKey,value); a finish entry the order id
                        NSObject first = o instanceof NSArray ? ((NSArray) o).objectAtIndex(0) : o;
                        ids.add(parse(first.toJavaObject().toString(), "actions"));
                    }
                    String verb = e.getKey().trim();
                    if (verb.equals("start")) {
                        for (int target : ids) {
                            startUpgrade(target, now);
                        }
                    } else if (verb.equals("finish") || verb.equals("speedup")) {
                        for (int id : ids) {
                            if (!upgradeOrders.containsKey(id)) {
                                throw new StandInWorld.ActionRefused("This upgrade does not exist.");
                            }
                        }
                        if (parse(paymentAmount, "paymentAmount") < UPGRADE_FINISH_COST * ids.size()) {
                            NSDictionary answer = session.get();
                            NSDictionary information = new NSDictionary();
                            information.put("paymentAmount", UPGRADE_FINISH_COST * ids.size());
                            answer.put("requestInformation", information);
                            return answer;
                        }
                        world.spendGold(UPGRADE_FINISH_COST * ids.size());
                        for (int id : ids) {
                            upgradeOrders.get(id)[4] = now;
                        }
                        settleUpgrades(now);
                    } else {
                        throw new StandInWorld.ActionRefused("Invalid parameter actions.");
                    }
                }
            }
            return session.get();
        }
    }

    private void startUpgrade(int target, long now) {
        for (Map.Entry<Integer, long[]> e : playerHeroes.entrySet()) {
            NSDictionary current = model((int) e.getValue()[0]);
            NSArray next = (NSArray) current.get("upgradeToArray");
            if (next.count() == 0 || ((NSNumber) next.objectAtIndex(0)).intValue() != target) {
                continue;
            }
            for (long[] u : upgradeOrders.values()) {
                if (u[0] == e.getKey()) {
                    throw new StandInWorld.ActionRefused("This hero is already being upgraded.");
                }
            }
            NSDictionary level = model(target);
            NSDictionary build = (NSDictionary) level.get("buildPieceDictionary");
            for (Map.Entry<String, NSObject> p : build.entrySet()) {
                if (pieces(Integer.parseInt(p.getKey())) < ((NSNumber) p.getValue()).intValue()) {
                    throw new StandInWorld.ActionRefused("Not enough hero pieces.");
                }
            }
            for (Map.Entry<String, NSObject> p : build.entrySet()) {
                playerPieces.merge(Integer.parseInt(p.getKey()), -((NSNumber) p.getValue()).intValue(), Integer::sum);
            }
            int seconds = ((NSNumber) level.get("buildDuration")).intValue();
            upgradeOrders.put(nextUpgradeId++, new long[] {e.getKey(), target,
                    ((NSNumber) level.get("level")).intValue(), now, now + seconds * 1000L});
            return;
        }
        throw new StandInWorld.ActionRefused("None of your heroes can be upgraded to this level.");
    }

    /** The player's hero's upgrade orders {target hero, complete ms} (for tests). */
    public List<long[]> upgradeOrders(int playerHeroId) {
        synchronized (world) {
            settleUpgrades(System.currentTimeMillis());
            List<long[]> out = new ArrayList<>();
            for (long[] u : upgradeOrders.values()) {
                if (u[0] == playerHeroId) {
                    out.add(new long[] {u[1], u[4]});
                }
            }
            return out;
        }
    }

    private long[] hero(String playerHeroId) {
        long[] h = playerHeroes.get(parse(playerHeroId, "playerHeroID"));
        if (h == null) {
            throw new StandInWorld.ActionRefused("This hero does not exist.");
        }
        return h;
    }

    private static int parse(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }

    /** HeroAction/reassignHero: the hero travels to one of the player's habitats, or leaves his habitat without one. */
    public void reassignHero(String playerHeroId, String destinationHabitatId) {
        synchronized (world) {
            world.session(); // settles arrivals
            long[] h = hero(playerHeroId);
            if (h[3] != 0) {
                throw new StandInWorld.ActionRefused("This hero is travelling.");
            }
            int destination = destinationHabitatId == null ? -1 : parse(destinationHabitatId, "destinationHabitatID");
            if (destination != -1 && destination != StandInWorld.HABITAT_ID && world.habitats().get(destination) == null) {
                throw new StandInWorld.ActionRefused("A hero can only be sent to your own habitats.");
            }
            if (destination == h[1]) {
                throw new StandInWorld.ActionRefused("The hero is already there.");
            }
            h[2] = h[1];
            h[1] = destination;
            h[3] = System.currentTimeMillis() + TRAVEL_SECONDS * 1000L;
        }
    }

    /** HeroAction/massHeroReassign: {@code {playerHeroId=habitatId;...}}. */
    public void massHeroReassign(String assignments) {
        if (assignments == null || !assignments.startsWith("{") || !assignments.endsWith("}")) {
            throw new StandInWorld.ActionRefused("Invalid parameter playerHeroIDsToDestinationHabitatIDs.");
        }
        for (String entry : assignments.substring(1, assignments.length() - 1).split(";")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2) {
                reassignHero(pair[0], pair[1].trim().equals("-1") ? null : pair[1]);
            }
        }
    }

    /**
     * HeroAction/finishReassignHero: a moving hero arrives for the cost in gold. A payment below the cost
     * answers the session with the cost in {@code requestInformation} (nothing changes).
     */
    public NSDictionary finishReassignHero(String playerHeroId, String paymentAmount, Supplier<NSDictionary> session) {
        synchronized (world) {
            world.session();
            long[] h = hero(playerHeroId);
            if (h[3] == 0) {
                throw new StandInWorld.ActionRefused("This hero is not travelling.");
            }
            if (parse(paymentAmount, "paymentAmount") < FINISH_TRANSIT_COST) {
                NSDictionary answer = session.get();
                NSDictionary information = new NSDictionary();
                information.put("paymentAmount", FINISH_TRANSIT_COST);
                answer.put("requestInformation", information);
                return answer;
            }
            world.spendGold(FINISH_TRANSIT_COST);
            h[3] = 0;
            h[4] = System.currentTimeMillis();
            return session.get();
        }
    }

    /** HeroAction/activateSkill: the hero's skill, in a habitat, not active or cooling down. */
    public void activateSkill(String playerHeroId, String skillIdentifier) {
        synchronized (world) {
            world.session();
            int id = parse(playerHeroId, "playerHeroID");
            long[] h = hero(playerHeroId);
            if (h[0] == MERLIN || !"SkillBattleCry".equals(skillIdentifier)) {
                throw new StandInWorld.ActionRefused("The hero has no such skill.");
            }
            if (h[1] == -1 || h[3] != 0) {
                throw new StandInWorld.ActionRefused("The hero must be in a habitat.");
            }
            long now = System.currentTimeMillis();
            for (long[] a : activations.values()) {
                if (a[0] == id && a[3] > now) {
                    throw new StandInWorld.ActionRefused("This skill is not ready yet.");
                }
            }
            activations.put(nextActivationId++, new long[] {id, BATTLE_CRY, now + SKILL_SECONDS * 1000L,
                    now + (SKILL_SECONDS + SKILL_COOLDOWN_SECONDS) * 1000L});
        }
    }

    /** HeroAction/upgradePieces: each rate of a piece becomes one piece of the next quality, for gold. */
    public void upgradePieces(String givenPieces, String paymentAmount) {
        synchronized (world) {
            if (givenPieces == null || !givenPieces.startsWith("{") || !givenPieces.endsWith("}")) {
                throw new StandInWorld.ActionRefused("Invalid parameter givenPieces.");
            }
            if (parse(paymentAmount, "paymentAmount") < PIECES_UPGRADE_COST) {
                throw new StandInWorld.ActionRefused("The upgrade costs " + PIECES_UPGRADE_COST + " gold.");
            }
            Map<Integer, Integer> given = new TreeMap<>();
            for (String entry : givenPieces.substring(1, givenPieces.length() - 1).split(";")) {
                String[] pair = entry.split("=", 2);
                if (pair.length == 2) {
                    given.put(parse(pair[0], "givenPieces"), parse(pair[1], "givenPieces"));
                }
            }
            Map<Integer, Integer> gained = new TreeMap<>();
            for (Map.Entry<Integer, Integer> e : given.entrySet()) {
                int[] upgrade = upgrades.get(e.getKey());
                int rate = upgrade == null ? 0 : upgrade[1];
                int next = upgrade == null ? 0 : upgrade[0];
                if (rate == 0 || e.getValue() < rate || playerPieces.getOrDefault(e.getKey(), 0) < e.getValue()) {
                    throw new StandInWorld.ActionRefused("These pieces cannot be upgraded.");
                }
                gained.merge(next, e.getValue() / rate, Integer::sum);
                given.put(e.getKey(), e.getValue() / rate * rate);
            }
            if (gained.isEmpty()) {
                throw new StandInWorld.ActionRefused("Choose the pieces to upgrade.");
            }
            world.spendGold(PIECES_UPGRADE_COST);
            for (Map.Entry<Integer, Integer> e : given.entrySet()) {
                playerPieces.merge(e.getKey(), -e.getValue(), Integer::sum);
            }
            for (Map.Entry<Integer, Integer> e : gained.entrySet()) {
                playerPieces.merge(e.getKey(), e.getValue(), Integer::sum);
            }
        }
    }

    /** The player's amount of a piece (for tests and the world's checks). */
    public int pieces(int piece) {
        synchronized (world) {
            return playerPieces.getOrDefault(piece, 0);
        }
    }

    /** The player's hero's state {hero, habitat, sourceHabitat, moving until ms (0 = not moving), arrived ms}. */
    public long[] playerHero(int playerHeroId) {
        synchronized (world) {
            world.session();
            return playerHeroes.get(playerHeroId).clone();
        }
    }

    /** How many skill activations the player's hero has had. */
    public int activations(int playerHeroId) {
        synchronized (world) {
            int count = 0;
            for (long[] a : activations.values()) {
                count += a[0] == playerHeroId ? 1 : 0;
            }
            return count;
        }
    }
}
