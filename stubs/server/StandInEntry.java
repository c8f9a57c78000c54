package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for entering a world (not the game's server): whether the world's one
 * player has joined the world, and under which nick.
 * The worlds answer lists the world as connected ({@code loginConnectedWorlds}) only once the player has joined,
 * and carries the state's feature switches {@code featureDirectPlay} and {@code appleSignInSwitchOn}.
 * {@code LoginAction/token} into a world the player has not joined is refused. {@code LoginAction/create}
 * joins the world: with {@code generateNick} under a nick the server chooses, else under {@code nick}; a nick
 * shorter than 3 characters is answered with a {@code possibleNickname} (BkServerLoginResponse) and joins nothing.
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
            answer.put("featureDirectPlay", state.directPlay);
            answer.put("appleSignInSwitchOn", state.appleSignIn);
        }
        return answer;
    }

    /** LoginAction/token and LoginAction/create at the world's url. */
    static NSDictionary login(String action, Map<String, String> params, StandInWorld world) {
        State state = of(world);
        synchronized (state) {
            if (action.endsWith("/token")) {
                if (!state.joined) {
                    throw new StandInWorld.ActionRefused("You have no player in this world yet.");
                }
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
