package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the tutorial (not the game's server): whether the world runs the
 * server-tracked tutorial (the session's {@code defaultValues.featureServerTrackedNewTutorial}, off unless a
 * run switches it on) and the tutorial events the client tracked ({@code TrackingAction/trackSpecialEvent
 * [eventType, eventSubtype, eventAction]}, kept as "type.subtype:action" in their order).
 * <p>
 * The tutorial's task: while the world runs the tutorial, the player has the task
 * {@code task.TutorialUpgradeLumberjack} ({@code Data.TrackingEvent}, its id {@link #LUMBERJACK_TASK_ID} in the
 * player's {@code trackingEventArray}), completed once the habitat holds a lumberjack of level
 * {@link #LUMBERJACK_LEVEL}; {@code TrackableEventAction/batch}'s {@code acknowledge} claims it when completed
 * (its wood reward goes to the habitat, the task leaves the player's list).
 * <p>
 * The raid task: while the world runs the tutorial, the player also has the task {@code task.TutorialStartRaid}
 * ({@link #RAID_TASK_ID}), completed once the player has an attack under way ({@link StandInMap}'s attack transits,
 * told by {@link #raidSent}); {@code acknowledge} claims it the same way (stone into the habitat).
 * The recruitment's task: once the lumberjack task is claimed, the player has the task {@code task.TutorialRecruitUnits}
 * (its id {@link #RECRUIT_TASK_ID}), completed once the habitat has recruited (holds or has ordered) a Swordman; its
 * {@code acknowledge} adds its reward, an Archer and a Pushcart (the tutorial raid's other units), to the habitat.
 */
public final class StandInTutorial {

    /** One world's tutorial state. */
    public static final class State {
        /** defaultValues.featureServerTrackedNewTutorial: a new player's game starts the tutorial. */
        public boolean serverTracked;
        /** defaultValues.featureCancelButton: each step offers to stop the tutorial (off unless a run switches it on). */
        public boolean cancelButton;
        /** The tracked events, "eventType.eventSubtype:eventAction". */
        public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());
        /** When the lumberjack task was completed (null: not yet) and whether it was claimed (a returning player: claimed). */
        Date lumberjackCompleted;
        public boolean lumberjackClaimed;
        /** When the raid task was completed (the first attack seen under way; null: not yet) and whether it was claimed. */
        Date raidCompleted;
        boolean raidClaimed;
        /** When the recruitment task was completed (null: not yet) and whether it was claimed. */
        Date recruitCompleted;
        boolean recruitClaimed;
    }

    static final String LUMBERJACK_TASK_ID = "101";
    static final String LUMBERJACK_TASK = "task.TutorialUpgradeLumberjack";
    static final int LUMBERJACK_LEVEL = 2;
    static final int LUMBERJACK_REWARD = 100;
    static final String RECRUIT_TASK_ID = "102";
    static final String RECRUIT_TASK = "task.TutorialRecruitUnits";
    static final String RECRUIT_UNIT = "Swordman";
    static final String[] RECRUIT_REWARD = {"Archer", "Pushcart"};

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInTutorial() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the tutorial's switches in its defaultValues (a step's cancel button shows after 1 s). */
    static void addTo(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureServerTrackedNewTutorial", of(world).serverTracked);
        defaults.put("featureCancelButton", of(world).cancelButton);
        defaults.put("cancelButtonDisplayTime", 1);
    }

    /** TrackingAction/trackSpecialEvent: an event without a type is refused. */
    static void trackSpecialEvent(Map<String, String> params, StandInWorld world) {
        String type = params.get("eventType");
        if (type == null || type.isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid parameter eventType.");
        }
        String subtype = params.get("eventSubtype");
        of(world).tracked.add(type + (subtype != null ? "." + subtype : "") + ":" + params.get("eventAction"));
    }

    /** The habitat's highest lumberjack level (from the session's building model and the habitat's buildings). */
    private static int lumberjackLevel(NSDictionary session) {
        NSDictionary data = (NSDictionary) session.get("Data");
        NSDictionary habitat = (NSDictionary) ((NSArray) data.get("Habitat")).objectAtIndex(0);
        List<Integer> keys = new ArrayList<>();
        for (NSObject key : ((NSArray) habitat.get("habitatBuildingKeyArray")).getArray()) {
            keys.add(((NSNumber) key).intValue());
        }
        int level = 0;
        for (NSObject o : ((NSArray) session.get("Building")).getArray()) {
            NSDictionary building = (NSDictionary) o;
            if ("Lumberjack".equals(building.get("identifier").toJavaObject())
                    && keys.contains(((NSNumber) building.get("primaryKey")).intValue())) {
                level = Math.max(level, ((NSNumber) building.get("level")).intValue());
            }
        }
        return level;
    }

    /** Adds the tutorial's open task to the session's tasks (called after the other tasks are added, world locked). */
    static void addTasks(StandInWorld world, NSDictionary session) {
        State state = of(world);
        addRaidTask(state, session);
        if (!state.serverTracked || state.lumberjackClaimed) {
            addRecruitmentTask(state, session); // the next task, once the lumberjack's is claimed
            return;
        }
        int level = lumberjackLevel(session);
        if (state.lumberjackCompleted == null && level >= LUMBERJACK_LEVEL) {
            state.lumberjackCompleted = new Date();
        }
        NSDictionary rewards = new NSDictionary();
        rewards.put("Resource.Wood", LUMBERJACK_REWARD);
        addTask(session, task(LUMBERJACK_TASK_ID, LUMBERJACK_TASK, "Lumberjack", LUMBERJACK_LEVEL, Math.max(0, LUMBERJACK_LEVEL - level),
                rewards, 0, state.lumberjackCompleted));
    }

    /** A task (Data.TrackingEvent): one condition "identifier >= value", its rewards, completed at the date (null: not yet). */
    private static NSDictionary task(String id, String name, String identifier, int value, int remainingValue,
                                     NSDictionary rewards, int order, Date completed) {
        NSDictionary condition = new NSDictionary();
        condition.put("identifier", identifier);
        condition.put("value", value);
        condition.put("comparison", ">=");
        NSDictionary clientInfo = new NSDictionary();
        clientInfo.put("titleLocKey", name);
        clientInfo.put("descriptionLocKey", name + ".description");
        clientInfo.put("successTitleLocKey", name + ".success");
        clientInfo.put("order", order);
        NSDictionary task = new NSDictionary();
        task.put("id", id);
        task.put("eventName", name);
        task.put("conditions", new NSArray(condition));
        task.put("rewards", rewards);
        task.put("clientInfo", clientInfo);
        NSDictionary remaining = new NSDictionary();
        remaining.put(identifier, remainingValue);
        task.put("remainingConditions", remaining);
        if (completed != null) {
            task.put("completedAt", new NSDate(completed));
            task.put("success", true);
        }
        return task;
    }

    /** The acknowledge list of TrackableEventAction/batch when it names the task, else null. */
    private static String naming(Map<String, String> params, String taskId) {
        String list = params.get("acknowledge");
        return list != null && list.replace("(", "").replace(")", "").replace(" ", "").matches("(.*,)?" + taskId + "(,.*)?") ? list : null;
    }

    /** Adds the task to the session's tasks and its id to the player's. */
    private static void addTask(NSDictionary session, NSDictionary task) {
        NSDictionary data = (NSDictionary) session.get("Data");
        NSArray tasks = (NSArray) data.get("TrackingEvent");
        List<NSObject> all = new ArrayList<>(tasks != null ? Arrays.asList(tasks.getArray()) : List.of());
        all.add(task);
        data.put("TrackingEvent", new NSArray(all.toArray(new NSObject[0])));
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        NSArray ids = (NSArray) player.get("trackingEventArray");
        List<NSObject> allIds = new ArrayList<>(ids != null ? Arrays.asList(ids.getArray()) : List.of());
        allIds.add(task.get("id"));
        player.put("trackingEventArray", new NSArray(allIds.toArray(new NSObject[0])));
    }

    // ---- the recruitment ---------------------------------------------------------------------------

    /** The primary key of the unit with the identifier in the session's unit model (-1: none). */
    private static int unitKey(NSDictionary session, String identifier) {
        for (NSObject o : ((NSArray) session.get("Unit")).getArray()) {
            NSDictionary unit = (NSDictionary) o;
            if (identifier.equals(unit.get("identifier").toJavaObject())) {
                return ((NSNumber) unit.get("primaryKey")).intValue();
            }
        }
        return -1;
    }

    /** How many of the unit the habitat holds and has ordered (the session's HabitatUnit and HabitatUnitOrder). */
    private static int recruited(NSDictionary session, int unitKey) {
        NSDictionary data = (NSDictionary) session.get("Data");
        int count = 0;
        for (String list : new String[] {"HabitatUnit", "HabitatUnitOrder"}) {
            for (NSObject o : ((NSArray) data.get(list)).getArray()) {
                NSDictionary d = (NSDictionary) o;
                if (((NSNumber) d.get("unitId")).intValue() == unitKey) {
                    count += ((NSNumber) d.get(list.equals("HabitatUnit") ? "amount" : "orderAmount")).intValue();
                }
            }
        }
        return count;
    }

    /** Adds the recruitment task while the world runs the tutorial and it is not claimed (world locked). */
    private static void addRecruitmentTask(State state, NSDictionary session) {
        if (!state.serverTracked || state.recruitClaimed) {
            return;
        }
        int count = recruited(session, unitKey(session, RECRUIT_UNIT));
        if (state.recruitCompleted == null && count >= 1) {
            state.recruitCompleted = new Date();
        }
        NSDictionary rewards = new NSDictionary();
        for (String unit : RECRUIT_REWARD) {
            rewards.put("Unit." + unit, 1);
        }
        addTask(session, task(RECRUIT_TASK_ID, RECRUIT_TASK, RECRUIT_UNIT, 1, Math.max(0, 1 - count), rewards, 0, state.recruitCompleted));
    }

    /** {@code acknowledge} of the recruitment task: its units go to the habitat; the other parameters go on. */
    private static Map<String, String> acknowledgeRecruitment(Map<String, String> params, StandInWorld world) {
        String list = naming(params, RECRUIT_TASK_ID);
        if (list == null) {
            return params;
        }
        synchronized (world) {
            NSDictionary session = world.session(); // completes the task once the habitat has recruited the unit
            State state = of(world);
            if (state.recruitCompleted == null || state.recruitClaimed) {
                throw new StandInWorld.ActionRefused("This task is not completed.");
            }
            for (String unit : RECRUIT_REWARD) {
                world.units().merge(unitKey(session, unit), 1, Integer::sum);
            }
            state.recruitClaimed = true;
        }
        return without(params, list, RECRUIT_TASK_ID);
    }

    /** The parameters with the task's id left out of the acknowledge list. */
    private static Map<String, String> without(Map<String, String> params, String list, String taskId) {
        List<String> others = new ArrayList<>();
        for (String id : list.replace("(", "").replace(")", "").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(taskId)) {
                others.add(id.trim());
            }
        }
        Map<String, String> rest = new HashMap<>(params);
        rest.put("acknowledge", "(" + String.join(",", others) + ")");
        return rest;
    }

    /**
     * TrackableEventAction/batch's {@code acknowledge}: claims the completed tutorial task (its reward into the
     * habitat); the other parameters, without the tutorial task, go on to the player's other tasks.
     */
    static Map<String, String> acknowledge(Map<String, String> params, StandInWorld world) {
        params = acknowledgeRaid(params, world);
        params = acknowledgeRecruitment(params, world); // the recruitment's task
        String list = naming(params, LUMBERJACK_TASK_ID);
        if (list == null) {
            return params;
        }
        synchronized (world) {
            world.session(); // completes the task once the habitat's lumberjack has its level
            State state = of(world);
            if (state.lumberjackCompleted == null || state.lumberjackClaimed) {
                throw new StandInWorld.ActionRefused("This task is not completed.");
            }
            world.resources().merge(StandInWorld.WOOD, (long) LUMBERJACK_REWARD, Long::sum);
            state.lumberjackClaimed = true;
        }
        return without(params, list, LUMBERJACK_TASK_ID);
    }

    // The raid task (tutorial stage raidReward): task.TutorialStartRaid, done once an attack is under way.

    static final String RAID_TASK_ID = "103";
    static final String RAID_TASK = "task.TutorialStartRaid";
    static final int RAID_REWARD = 100;

    /** The map's attacks under way (StandInMap.session, world locked): the first one seen completes the raid task. */
    static void raidSent(StandInWorld world, boolean attacking) {
        State state = of(world);
        if (attacking && state.raidCompleted == null) {
            state.raidCompleted = new Date();
        }
    }

    /** Adds the raid task to the session's tasks while the world runs the tutorial and the task is not claimed. */
    private static void addRaidTask(State state, NSDictionary session) {
        if (!state.serverTracked || state.raidClaimed) {
            return;
        }
        NSDictionary rewards = new NSDictionary();
        rewards.put("Resource.Stone", RAID_REWARD);
        addTask(session, task(RAID_TASK_ID, RAID_TASK, "Attack", 1, state.raidCompleted != null ? 0 : 1, rewards, 1, state.raidCompleted));
    }

    /** acknowledge's part for the raid task: claims it when completed (its stone into the habitat); the rest goes on. */
    private static Map<String, String> acknowledgeRaid(Map<String, String> params, StandInWorld world) {
        String list = naming(params, RAID_TASK_ID);
        if (list == null) {
            return params;
        }
        synchronized (world) {
            State state = of(world);
            if (state.raidCompleted == null || state.raidClaimed) {
                throw new StandInWorld.ActionRefused("This task is not completed.");
            }
            world.resources().merge(StandInWorld.STONE, (long) RAID_REWARD, Long::sum);
            state.raidClaimed = true;
        }
        return without(params, list, RAID_TASK_ID);
    }
}
