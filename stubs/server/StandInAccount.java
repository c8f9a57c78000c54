package server;

import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in game server's part for accounts (not the game's server), on the login server: the guest account and
 * the e-mail logins and the Google, Apple and Facebook sign-ins.
 * {@code GuestLoginAction/create} makes a guest login for a world that lasts {@code lifetimeDays},
 * {@code GuestLoginAction/show} answers it (an empty answer when there is none) and
 * {@code GuestLoginAction/remove} drops it. The answer is a BkServerGuestAccount:
 * {@code login}, {@code password} and {@code expirationDate}.
 * {@code LoginAction/changeAccount2MailPortable} links the device's login to an e-mail address and
 * the password hash it sends ({@code email}, {@code newPassword}); an address already linked is refused.
 * {@code LoginAction/changePassword} replaces an e-mail login's hash ({@code login}, {@code password},
 * {@code newPassword}) when the old hash matches. {@code LoginAction/checkValidLogin} accepts an e-mail
 * login ({@code login}, {@code password}) whose hash matches and refuses any other; with a sign-in token
 * ({@code googleAccessToken}, {@code appleSignInToken} or {@code facebookAccessToken}) it accepts a linked token
 * and answers any other with "Login does not exist." (the client then offers to link it).
 * {@code LoginAction/changeAccount2GooglePortable}, {@code changeAccount2AppleSignInPortable} and
 * {@code changeAccount2FacebookPortable} link the token to the sending login (an already linked token only with
 * {@code force}). The tokens come from the sign-in stand-ins; no token is checked with any outside service.
 * {@code LoginAction/changeEmail} moves an e-mail login ({@code login}, {@code password}) to {@code newEmail}.
 * {@code LoginAction/lostPassword} accepts a linked address ({@code login}) and refuses any other (no mail is sent).
 * {@code LoginAction/delete} deletes the sending login ({@code login}): its e-mail link and its player in the world
 * (the world list then names the world as the player's no more, {@link StandInEntry}).
 */
final class StandInAccount {

    /** Each world's guest logins by world id. */
    private static final Map<StandInWorld, Map<String, NSDictionary>> GUESTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Each world's e-mail logins: address to password hash. */
    private static final Map<StandInWorld, Map<String, String>> MAILS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Each world's logins by sign-in token (Google, Apple, Facebook): the tokens linked to a login. */
    private static final Map<StandInWorld, Map<String, String>> TOKENS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private StandInAccount() {
    }

    /** The sign-in token a request carries (googleAccessToken, appleSignInToken or facebookAccessToken), or null. */
    private static String signInToken(Map<String, String> params) {
        for (String key : new String[] {"googleAccessToken", "appleSignInToken", "facebookAccessToken"}) {
            if (params.get(key) != null) {
                return params.get(key);
            }
        }
        return null;
    }

    /** LoginAction/changeAccount2GooglePortable, changeAccount2AppleSignInPortable, changeAccount2FacebookPortable. */
    static NSDictionary changeAccountToSignIn(Map<String, String> params, StandInWorld world) {
        String token = signInToken(params);
        if (token == null) {
            throw new StandInWorld.ActionRefused("Login failed.");
        }
        Map<String, String> tokens = TOKENS.computeIfAbsent(world, w -> new ConcurrentHashMap<>());
        if (tokens.putIfAbsent(token, params.getOrDefault("login", token)) != null && !Boolean.parseBoolean(params.get("force"))) {
            throw new StandInWorld.ActionRefused("This account is already linked.");
        }
        tokens.put(token, params.getOrDefault("login", token));
        return new NSDictionary();
    }

    static NSDictionary changeAccountToMail(Map<String, String> params, StandInWorld world) {
        Map<String, String> mails = MAILS.computeIfAbsent(world, w -> new ConcurrentHashMap<>());
        if (mails.putIfAbsent(params.get("email"), params.get("newPassword")) != null) {
            throw new StandInWorld.ActionRefused("This e-mail address is already registered.");
        }
        return new NSDictionary();
    }

    static NSDictionary checkValidLogin(Map<String, String> params, StandInWorld world) {
        String token = signInToken(params);
        if (token != null) {
            if (!TOKENS.computeIfAbsent(world, w -> new ConcurrentHashMap<>()).containsKey(token)) {
                throw new StandInWorld.ActionRefused("Login does not exist.");
            }
            return new NSDictionary();
        }
        String hash = MAILS.computeIfAbsent(world, w -> new ConcurrentHashMap<>()).get(params.get("login"));
        if (hash == null || !hash.equals(params.get("password"))) {
            throw new StandInWorld.ActionRefused("Wrong login or password.");
        }
        return new NSDictionary();
    }

    static NSDictionary changeEmail(Map<String, String> params, StandInWorld world) {
        checkValidLogin(params, world);
        Map<String, String> mails = MAILS.get(world);
        if (mails.putIfAbsent(params.get("newEmail"), params.get("password")) != null) {
            throw new StandInWorld.ActionRefused("This e-mail address is already registered.");
        }
        mails.remove(params.get("login"));
        return new NSDictionary();
    }

    static NSDictionary lostPassword(Map<String, String> params, StandInWorld world) {
        if (!MAILS.computeIfAbsent(world, w -> new ConcurrentHashMap<>()).containsKey(params.get("login"))) {
            throw new StandInWorld.ActionRefused("This e-mail address is not registered.");
        }
        return new NSDictionary();
    }

    static NSDictionary delete(Map<String, String> params, StandInWorld world) {
        MAILS.computeIfAbsent(world, w -> new ConcurrentHashMap<>()).remove(params.get("login"));
        StandInEntry.State entry = StandInEntry.of(world);
        synchronized (entry) {
            entry.joined = false; // the login's player is gone with it
        }
        return new NSDictionary();
    }

    static NSDictionary changePassword(Map<String, String> params, StandInWorld world) {
        Map<String, String> mails = MAILS.computeIfAbsent(world, w -> new ConcurrentHashMap<>());
        String login = params.get("login");
        if (login == null || !mails.replace(login, params.get("password"), params.get("newPassword"))) {
            throw new StandInWorld.ActionRefused("Wrong login or password.");
        }
        return new NSDictionary();
    }

    static NSDictionary guestLogin(String path, Map<String, String> params, StandInWorld world) {
        Map<String, NSDictionary> guests = GUESTS.computeIfAbsent(world, w -> new HashMap<>());
        String worldId = params.get("worldId");
        synchronized (guests) {
            if (path.endsWith("/create")) {
                NSDictionary guest = new NSDictionary();
                guest.put("login", "guest-" + UUID.randomUUID().toString().substring(0, 8));
                guest.put("password", UUID.randomUUID().toString().substring(0, 12));
                long days = Long.parseLong(params.getOrDefault("lifetimeDays", "1"));
                guest.put("expirationDate", new NSDate(new Date(System.currentTimeMillis() + days * 86_400_000L)));
                guests.put(worldId, guest);
            } else if (path.endsWith("/remove")) {
                guests.remove(worldId);
            }
            NSDictionary guest = guests.get(worldId);
            return guest == null ? new NSDictionary() : guest;
        }
    }
}
