package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for entering a world (not the game's server): whether the world's one
 * player has joined the world, and under which nick.
 * The worlds answer lists the world as connected ({@code loginConnectedWorlds}) only once the player has joined,
 * and carries the state's switches {@code featureDirectPlay}, {@code appleSignInSwitchOn} and {@code showTosPopup}
 * (cleared by a login that sends {@code tosAcceptanceDate}), {@code featureIconChanger} (always on), a message
 * ({@code messageDictionary}) and the player's ban in the world ({@code banned}) and vacation
 * ({@code vacationStartDate}, {@code vacationEarliestEndDate}, {@code remainingVacationHours}; a login into the world
 * ends the vacation).
 * {@code LoginAction/token} into a world the player has not joined is refused. {@code LoginAction/create}
 * joins the world: with {@code generateNick} under a nick the server chooses, else under {@code nick}; a nick
 * shorter than 3 characters is answered with a {@code possibleNickname} (BkServerLoginResponse) and joins nothing.
 * A test may list a second world of the player's ({@code secondWorld}), which this server serves as the first.
 */
public final class StandInEntry {

    /** One world's entry state; a new world has its player joined as "Tester". */
    public static final class State {
        public boolean joined = true;
        public String nick = "Tester";
        /** The worlds answer's featureDirectPlay: a player without worlds joins the first one at once. */
        public boolean directPlay;
        /** The worlds answer's appleSignInSwitchOn: the account screen offers the sign-in with Apple. */
        public boolean appleSignIn;
        /** The worlds answer's showTosPopup, until a login into the world sends the date the terms were accepted. */
        public boolean termsToAccept;
        /** The player's ban in the world: its warn level (0: none) and note, dated from now for a day. */
        public int banWarnLevel;
        public String banNote = "";
        /** The worlds answer's message to show on the start screen (messageDictionary.text), or null. */
        public String message;
        /** The player is on vacation in the world (since a day, at least one more day); a login into the world ends it. */
        public boolean onVacation;
        /** The name of a second world of the player's in the world list (null: none); this server serves it as the first. */
        public String secondWorld;
        /** Whether the player's last login (LoginAction/token) was into the second world, which is then the last played. */
        boolean secondWorldLast;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInEntry() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The worlds answer ({@link StandInWorld#worlds}) as this state shows it. */
    static NSDictionary worlds(StandInWorld world, NSDictionary answer) {
        State state = of(world);
        synchronized (state) {
            if (!state.joined) {
                answer.put("loginConnectedWorlds", new NSArray());
            }
            if (state.secondWorld != null) {
                addSecondWorld(answer, state);
            }
            answer.put("featureDirectPlay", state.directPlay);
            answer.put("appleSignInSwitchOn", state.appleSignIn);
            answer.put("showTosPopup", state.termsToAccept);
            answer.put("featureIconChanger", true); // the game options' app icon choice (the launcher's aliases)
            if (state.message != null) {
                NSDictionary message = new NSDictionary();
                message.put("text", state.message);
                answer.put("messageDictionary", message);
            }
            if (state.joined && state.banWarnLevel > 0) {
                NSDictionary banned = new NSDictionary();
                banned.put("warnLevel", state.banWarnLevel);
                banned.put("banNote", state.banNote);
                banned.put("startBanDate", new NSDate(new Date()));
                banned.put("endBanDate", new NSDate(new Date(System.currentTimeMillis() + 86_400_000L)));
                ((NSDictionary) ((NSArray) answer.get("loginConnectedWorlds")).objectAtIndex(0)).put("banned", banned);
            }
            if (state.joined && state.onVacation) {
                NSDictionary connected = (NSDictionary) ((NSArray) answer.get("loginConnectedWorlds")).objectAtIndex(0);
                connected.put("vacationStartDate", new NSDate(new Date(System.currentTimeMillis() - 86_400_000L)));
                connected.put("vacationEarliestEndDate", new NSDate(new Date(System.currentTimeMillis() + 86_400_000L)));
                connected.put("remainingVacationHours", 50);
            }
        }
        return answer;
    }

    /**
     * The second world: the first one's entry under the next id and its name, last played a day ago (after a login into
     * it: now, and the first a day ago).
     */
    private static void addSecondWorld(NSDictionary answer, State state) {
        NSObject first = ((NSArray) answer.get("allAvailableWorlds")).objectAtIndex(0);
        NSDictionary second = new NSDictionary();
        second.putAll((NSDictionary) first);
        second.put("id", String.valueOf(StandInWorld.WORLD_ID + 1));
        second.put("name", state.secondWorld);
        answer.put("allAvailableWorlds", new NSArray(first, second));
        if (state.joined) {
            NSDictionary connected = new NSDictionary();
            connected.put("id", String.valueOf(StandInWorld.WORLD_ID + 1));
            NSDictionary firstConnected = (NSDictionary) ((NSArray) answer.get("loginConnectedWorlds")).objectAtIndex(0);
            NSDate dayAgo = new NSDate(new Date(System.currentTimeMillis() - 86_400_000L));
            (state.secondWorldLast ? firstConnected : connected).put("lastLoginDate", dayAgo);
            if (state.secondWorldLast) {
                connected.put("lastLoginDate", new NSDate(new Date()));
            }
            answer.put("loginConnectedWorlds", new NSArray(firstConnected, connected));
        }
    }

    /** LoginAction/token and LoginAction/create at the world's url. */
    static NSDictionary login(String action, Map<String, String> params, StandInWorld world) {
        State state = of(world);
        synchronized (state) {
            if (params.get("tosAcceptanceDate") != null) {
                state.termsToAccept = false;
            }
            if (action.endsWith("/token")) {
                if (!state.joined) {
                    throw new StandInWorld.ActionRefused("You have no player in this world yet.");
                }
                state.onVacation = false; // the login leaves the vacation
                state.secondWorldLast = String.valueOf(StandInWorld.WORLD_ID + 1).equals(params.get("worldId"));
                return new NSDictionary();
            }
            String nick = Boolean.parseBoolean(params.get("generateNick")) ? "Knight" + StandInWorld.PLAYER_ID : params.get("nick");
            if (nick == null || nick.trim().length() < 3) {
                NSDictionary answer = new NSDictionary();
                answer.put("possibleNickname", "Knight" + StandInWorld.PLAYER_ID);
                return answer;
            }
            state.joined = true;
            state.nick = nick.trim();
            return new NSDictionary();
        }
    }
}
