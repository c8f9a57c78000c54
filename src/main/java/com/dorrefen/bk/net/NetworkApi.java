/*
 * Builds the game client's server requests and sends them. The static factories put their
 * arguments into a ParameterBuilder under fixed parameter names. Each then gives
 * NetworkAction.NetworkActionBuilder a host URL type, a domain path such as "AllianceAction/", an
 * action name and, in most cases, those parameters, and returns the built NetworkAction; no
 * factory contacts the server. Sending needs an instance: its constructor wraps the GameSession in
 * an HttpNetworkClient with headers from AuthHeaders, and execute forwards an action and a map to
 * that client. Several factories merge the parameters from AccountManager.createRequestParams, and
 * a few read GameModel or GameSession2 state, so their output depends on that state at call time.
 */
package com.dorrefen.bk.net;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.apple.AppleAccount;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.main.gameoptions.GemstonePopUpSettings;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import events.PurchaseCompletedEvent;
import app.model.collections.GameModel;
import app.model.collections.MissionList;
import requests.RankQueryRequest;
import app.support.GameSession;
import app.welvera.WelveRaBattleRound;
import app.welvera.WelveRaTarget;
import game.text.StringUtils;
import app.net.parse.HttpConnection;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * API for the communication with the server that provides all the commands for all the HTTP
 * requests.
 */
@SuppressWarnings("UnusedDeclaration")
public class NetworkApi implements RequestExecutor {

    /**
     * The one HTTP client this instance owns. It is set once in the constructor, used by every
     * execute call and returned by getConnection. Because it is final, an instance can never
     * switch to another client or another session's headers.
     */
    private final HttpConnection connection;

    /**
     * The client receives authentication headers built by AuthHeaders.createHeaders from this
     * session, and the session itself. A NetworkApi therefore stays tied to the session it was
     * created with, and a new session needs a new instance.
     */
    public NetworkApi(GameSession session) {
        connection = new HttpNetworkClient(AuthHeaders.createHeaders(session), session);
    }

    /**
     * Merges two countries.
     *
     * @param countryId
     *            The country ID to which the other country should be added
     * @param addedCountryId
     *            The ID of the country that will be added to the given country
     * @param paymentAmount
     *            The payment amount
     * @return A request
     */
    public static NetworkAction mergeCountries(int paymentAmount, int countryId, int addedCountryId) {
        // All three values are always sent, so a zero payment still goes out as paymentAmount 0.
        // The argument order (payment first) differs from the order the parameters are written in,
        // so check the call site order when editing callers.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("countryId", countryId);
        p.putInt("addedCountryId", addedCountryId);
        p.putInt("paymentAmount", paymentAmount);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("mergeCountries")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The arguments come as password, login name, new email, while the parameters are written as
     * login, newEmail, password. Swapping the first two arguments would send the password as the
     * login. Unlike the other LoginAction credential calls here, no AccountManager parameters are
     * merged. Host URL type 0 is used, as in checkLogin.
     */
    public static NetworkAction changeEmail(String pw, String name, String email) {
        ParameterBuilder p = ParameterBuilder.create().putString("login", name).putString("newEmail", email)
                                             .putString("password", pw);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("changeEmail")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Sends only the alliance id to TournamentAction/history on host URL type 1, like the other
     * tournament calls in this class.
     */
    public static NetworkAction allianceTournamentHistory(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("allianceId", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TournamentAction/")
                                                 .action("history")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Merges the AccountManager's request parameters first and then adds the access token.
     * checkGoogleLogin, checkAppleLogin and checkLogin call the same LoginAction/checkValidLogin
     * action on host URL type 0 and differ only in the credential parameters they add.
     */
    public static NetworkAction checkFacebookLogin(AccountManager accountManager, String accessToken) {
        ParameterBuilder p = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters())
                                             .putString("facebookAccessToken", accessToken);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("checkValidLogin")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Same shape as checkFacebookLogin, but the credential goes under googleAccessToken.
     */
    public static NetworkAction checkGoogleLogin(AccountManager accountManager, String accessToken) {
        ParameterBuilder params = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters())
                                                  .putString("googleAccessToken", accessToken);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("checkValidLogin")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same shape as checkFacebookLogin, but the token goes under appleSignInToken. Here it is
     * added in a separate statement rather than chained.
     */
    public static NetworkAction checkAppleLogin(AccountManager accountManager, String appleSignInToken) {
        ParameterBuilder p = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters());
        p.putString("appleSignInToken", appleSignInToken);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("checkValidLogin")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The plain credential variant of checkValidLogin. Login name and password are added after the
     * merged account parameters.
     */
    public static NetworkAction checkLogin(AccountManager accountManager, String name, String password) {
        ParameterBuilder p = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters())
                                             .putString("login", name).putString("password", password);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("checkValidLogin")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The cache version is read from GameModel when this method runs, not when the action is
     * executed. When GameModel reports none, null is handed to putString for clientCacheVersion.
     * Unlike the credential checks, this login uses host URL type 1.
     */
    public static NetworkAction login() {
        String clientCacheVersion = GameModel.hasClientCacheVersion() ? GameModel.getClientCacheVersion() : null;

        ParameterBuilder p = ParameterBuilder.create().putString("clientCacheVersion", clientCacheVersion);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("LoginAction/")
                                                 .action("login")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The argument order is (newPassword, password), the reverse of the order the parameters are
     * written in. Both are added after the merged account parameters, and the current password
     * goes under password.
     */
    public static NetworkAction changePassword(AccountManager accountManager, String newPassword, String password) {
        ParameterBuilder p = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters())
                                             .putString("password", password).putString("newPassword", newPassword);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("changePassword")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Credentials are chosen by Account.getType(). Type 3 is cast to FacebookAccount, 2 to
     * GoogleAccount and 4 to AppleAccount, and any other value sends name and password. Each
     * branch also writes the world's string id through one add*Params helper. An account whose
     * type does not match its class fails the cast with ClassCastException before anything is
     * built.
     */
    public static NetworkAction tokenLogin(AccountManager manager, BkServerWorld world, BkDeviceDate acceptToS) {
        ParameterBuilder p = ParameterBuilder.create();
        final Account account = manager.getAccount();
        if (3 == account.getType()) {
            addFacebookParams(p, world, (((FacebookAccount) account).getToken()));
        } else if (2 == account.getType()) {
            addGoogleParams(p, world, ((GoogleAccount) account).getAccessToken());
        } else if (4 == account.getType()) {
            addAppleSignInParams(p, world, ((AppleAccount) account).getToken());
        } else {
            addLoginParams(p, world, account.getName(), account.getPassword());
        }
        // Terms of Service acceptance is optional: a null date sends no tosAcceptanceDate.
        // Otherwise getTime() goes as its decimal string, so a value of 1000 becomes "1000".
        // createAccount and createPlayerLogin use the same rule.
        if (acceptToS != null) {
            p.putString("tosAcceptanceDate", String.valueOf(acceptToS.getTime()));
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("LoginAction/")
                                                 .action("token")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The habitat ids travel as one string built by StringUtils.collectionToString under
     * habitatIDArray, not as repeated parameters.
     */
    public static NetworkAction tradeConquestPointsInHabitats(Set<Integer> habitatIds) {
        ParameterBuilder p = ParameterBuilder.create().putString("habitatIDArray", StringUtils.collectionToString(habitatIds));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("tradeConquestPointsInHabitatArray")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The SparseIntArray is serialized whole by StringUtils.sparseIntArrayToString into
     * resourceDictionary, next to the integer habitatID.
     */
    public static NetworkAction tradeConquestPoints(int habitatId, SparseIntArray resources) {
        ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId)
                                             .putString("resourceDictionary", StringUtils.sparseIntArrayToString(resources));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("tradeConquestPoints")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The resource map and the unit map are serialized the same way, through
     * sparseIntArrayToString. Both keys are always present, even when a map is empty, with
     * whatever string the helper returns for an empty array.
     */
    public static NetworkAction tradeResources(int habitatId, int wantedResourceId, SparseIntArray resources,
            SparseIntArray units) {
        ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId)
                                             .putInt("wantedResourceID", wantedResourceId)
                                             .putString("resourceDictionary", StringUtils.sparseIntArrayToString(resources))
                                             .putString("unitDictionary", StringUtils.sparseIntArrayToString(units));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("tradeResources")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * habitatResources is a raw List given to StringUtils.unitStateToString. Its elements must be
     * what that helper accepts. requestResources passes its list to the same helper.
     */
    public static NetworkAction tradeResourcesForHabitats(int wantedResourceId, List habitatResources) {
        ParameterBuilder p = ParameterBuilder.create().putInt("wantedResourceID", wantedResourceId)
                                             .putString("habitatIDResourceAndUnitDictionary",
                                                     StringUtils.unitStateToString(habitatResources));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("tradeResourcesForHabitatDictionary")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The wanted resource is identified by the GameResource's primaryKey field and the habitat by
     * getId2(). A null resource or habitat throws NullPointerException before the action is built.
     */
    public static NetworkAction buyNobleMetal(int paymentAmount, GameResource resource, OwnedHabitat habitat) {
        ParameterBuilder p = ParameterBuilder.create().putInt("wantedResourceID", resource.primaryKey)
                                             .putInt("paymentAmount", paymentAmount)
                                             .putInt("habitatID", habitat.getId2());
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("buyNobleMetal")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * No parameters are set at all, not even an empty builder. friendInviteInfo follows the same
     * pattern.
     */
    public static NetworkAction createFriendLink() {
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("createFriendLink")
                                                 .build();
    }

    /**
     * Parameterless request on PlayerAction, host URL type 1.
     */
    public static NetworkAction friendInviteInfo() {
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("friendInviteInfo")
                                                 .build();
    }

    /**
     * The selected resource map goes as one resourceDictionary string. Here parameters is set
     * before action, which does not change what each setter receives.
     */
    public static NetworkAction exchangeGemstones(SparseIntArray selectedResources) {
        ParameterBuilder p = ParameterBuilder.create();
        p.putString("resourceDictionary", StringUtils.sparseIntArrayToString(selectedResources));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .parameters(p)
                                                 .action("exchangeGemstones")
                                                 .build();
    }

    /**
     * GemstonePopUpSettings.toMap is flattened by StringUtils.mapToString into one
     * settingsDictionary value, so any new setting must appear in toMap to reach the server.
     */
    public static NetworkAction updateGemstoneSettings(GemstonePopUpSettings settings) {
        ParameterBuilder p = ParameterBuilder.create();
        p.putString("settingsDictionary", StringUtils.mapToString(settings.toMap()));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .parameters(p)
                                                 .action("updateGemstoneSettings")
                                                 .build();
    }

    /**
     * The type parameter is the constant "TrackingEvent"; callers cannot change it.
     */
    public static NetworkAction translationFile() {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("type", "TrackingEvent");
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TranslationAction/")
                                                 .action("translationFile")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction trackSpecialEvent(String eventType, String eventAction) {
        // split with limit 2 cuts only at the first dot. "shop.offer.open" gives eventType "shop"
        // and eventSubtype "offer.open". "shop." gives "shop" and an empty subtype, which still
        // passes the check. A null eventType throws NullPointerException here.
        final String[] eventTypes = eventType.split("\\.", 2);
        // With no dot the array has length 1, so a DumbDeveloperException is thrown and no request
        // is built.
        if (eventTypes.length < 2) {
            throw new DumbDeveloperException("#eventType should include at " +
                    "least two parameters separated by dot: " + eventType);
        }

        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("eventType", eventTypes[0]);
        params.putString("eventSubtype", eventTypes[1]);
        params.putString("eventAction", eventAction);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TrackingAction/")
                                                 .action("trackSpecialEvent")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The eventType is always "purchaseFlow" on the same TrackingAction/trackSpecialEvent action
     * that trackSpecialEvent uses. No eventSubtype is sent; context, target and identifier are
     * sent instead. The argument order (action, identifier, context, target) differs from the
     * order the parameters are written in.
     */
    public static NetworkAction trackPurchaseFlowEvent(String eventAction, String eventIdentifier, String eventContext,
            String eventTarget) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("eventType", "purchaseFlow");
        params.putString("eventAction", eventAction);
        params.putString("eventContext", eventContext);
        params.putString("eventTarget", eventTarget);
        params.putString("eventIdentifier", eventIdentifier);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TrackingAction/")
                                                 .action("trackSpecialEvent")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The whole map is merged as is, so its keys become parameter names and this request has no
     * fixed parameter set.
     */
    public static NetworkAction trackableEventBatch(Map events) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putAll(events);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TrackableEventAction/")
                                                 .action("batch")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The thread id is a String under the generic key id, the key several ForumAction calls here
     * use for a thread.
     */
    public static NetworkAction forumMessageArray(final String forumThreadId) {
        ParameterBuilder p = ParameterBuilder.create().putString("id", forumThreadId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("forumMessageArray")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Passes an empty builder, unlike createFriendLink, which sets no parameters at all.
     */
    public static NetworkAction forumThreadArray() {
        ParameterBuilder p = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("forumThreadArray")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Like most AllianceAction calls here, the single value goes under the generic key id. Which
     * entity it names depends on the action, not on the key.
     */
    public static NetworkAction revokeApplication(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("revokeApplication")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Single id under id, sent to declineInvitation.
     */
    public static NetworkAction declineInvitation(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("declineInvitation")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The argument is named playerId, but it goes under the same id key that the alliance-id calls
     * around it use.
     */
    public static NetworkAction declineApplication(final int playerId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", playerId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("declineApplication")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Single id under id, sent to acceptInvitation.
     */
    public static NetworkAction acceptInvitation(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("acceptInvitation")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The boolean goes under state through putBoolean, so both true and false produce a parameter,
     * next to playerId.
     */
    public static NetworkAction acceptAllianceHelp(final int playerId, boolean b) {
        ParameterBuilder p = ParameterBuilder.create().putInt("playerId", playerId).putBoolean("state", b);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("acceptAllianceHelp")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Same one-parameter shape as declineApplication: a single int under id.
     */
    public static NetworkAction acceptApplication(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("acceptApplication")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * freeHelp is always false in this request. A separate action, helpAllMembersForFree, exists
     * for the free variant.
     */
    public static NetworkAction helpMember(final int helpedPlayerId, final int paymentAmount) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("helpedPlayerId", helpedPlayerId);
        p.putBoolean("freeHelp", false);
        // A negative amount leaves paymentAmount out, while 0 is still sent. For example, -1
        // produces only helpedPlayerId and freeHelp.
        if (paymentAmount >= 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("helpMember")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Sends an empty parameter set to helpAllMembersForFree.
     */
    public static NetworkAction helpAllMembersForFree() {
        final ParameterBuilder p = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("helpAllMembersForFree")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The ids are joined by StringUtils.intArrayToString into resourceIDs. An empty array still
     * sends the key.
     */
    public static NetworkAction setDonationGoals(final int[] resourceIds) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putString("resourceIDs", StringUtils.intArrayToString(resourceIds));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("setDonationGoals")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction setForumThreadClosed(final String forumThreadId, final boolean closed) {
        // The flag is sent as the string "1" or "0" rather than through putBoolean, so its form on
        // the wire here does not depend on how putBoolean encodes booleans.
        ParameterBuilder p = ParameterBuilder.create().putString("id", forumThreadId)
                                             .putString("closed", closed ? "1" : "0");
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("setForumThreadClosed")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction createForumThread(final String topic, final String contentString) {
        // The topic and the first post's content go as plain strings.
        ParameterBuilder p = ParameterBuilder.create().putString("topic", topic).putString("content", contentString);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("createForumThread")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction lostPassword(AccountManager accountManager, String name) {
        // After the account parameters are merged, the password entry is removed, so only the
        // login name and the remaining account parameters go out. The removal must come after
        // putAll, or the merge would bring the password back.
        ParameterBuilder p = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters())
                                             .putString("login", name).removeParameter("password");

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("lostPassword")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction mapRequest(final Rect rect) {
        // Width and height come from Rect, that is right minus left and bottom minus top. Rect(10,
        // 20, 30, 60) sends mapX 10, mapY 20, mapWidth 20 and mapHeight 40.
        ParameterBuilder p = ParameterBuilder.create().putInt("mapHeight", rect.height()).putInt("mapWidth", rect.width())
                                             .putInt("mapX", rect.left).putInt("mapY", rect.top);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MapAction/")
                                                 .action("map")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction surroundingHabitats(final int habitatId) {
        // One habitat id, sent to HabitatUpgradeAction rather than HabitatAction.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("surroundingHabitats")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Creates an action to be executed which creates the account in the given world.
     * 
     * @param parameters
     *            the provider of the base parameters.
     * @param acceptToS
     *            the date the user accepted the Terms of Service
     * @param worldId
     *            id of the world to login
     * @param invitationId
     *            alliance invitation id, or -1 for none
     * @return the generated NetworkAction.
     */
    public static NetworkAction createAccount(final NetworkAction.ParameterProvider parameters,
            final BkDeviceDate acceptToS, final int worldId, final int invitationId) {
        ParameterBuilder p = ParameterBuilder.create().putAll(parameters.getParameters());
        // generateNick is always true here and no nick is sent, unlike createPlayerLogin, which
        // sends the chosen nick.
        p.putBoolean("generateNick", true);
        p.putInt("worldId", worldId);
        // Only the exact value -1 is left out. 0 or any other negative id is still sent as
        // invitationId.
        if (-1 != invitationId) {
            p.putInt("invitationId", invitationId);
        }

        if (acceptToS != null) {
            p.putString("tosAcceptanceDate", String.valueOf(acceptToS.getTime()));
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("LoginAction/")
                                                 .action("create")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Built from the account parameters plus world.worldId, sent as an int. tokenLogin's helpers
     * instead send the string field world.id. The nick is sent as given, and the invitation and
     * ToS rules match createAccount.
     */
    public static NetworkAction createPlayerLogin(final AccountManager accountManager, final BkServerWorld world, final String playerName, final BkDeviceDate acceptToS, final int invitationId) {
        final Map params = accountManager.createRequestParams().getParameters();
        final ParameterBuilder p = ParameterBuilder.create().putAll(params);
        p.putInt("worldId", world.worldId);
        p.putString("nick", playerName);
        if (-1 != invitationId) {
            p.putInt("invitationId", invitationId);
        }
        // deviceId is dropped from the merged account parameters. This must stay after putAll,
        // which is what would have added it.
        p.removeParameter("deviceId");

        if (acceptToS != null) {
            p.putString("tosAcceptanceDate", String.valueOf(acceptToS.getTime()));
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("LoginAction/")
                                                 .action("create")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * worldId arrives as a String here, unlike the int used by createAccount. The device locale
     * goes under lang before the account parameters are copied one by one as strings.
     */
    public static NetworkAction createGuestLogin(final String worldId, final int lifetime, AccountManager accountManager) {
        final Locale loc = Locale.getDefault();
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", loc);
        final Map p = accountManager.createRequestParams().getParameters();
        final Set<Map.Entry<String, String>> entrySet = p.entrySet();
        // The entry set comes from a raw Map and is only assumed to hold Strings. A non-String key
        // or value fails with ClassCastException when it is passed to putString.
        for (final Map.Entry<String, String> entry : entrySet) {
            params.putString(entry.getKey(), entry.getValue());
        }

        params.putString("worldId", worldId);
        // lifetimeDays is the only parameter that distinguishes this request from showGuestLogin
        // and removeGuestLogin.
        params.putInt("lifetimeDays", lifetime);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("GuestLoginAction/")
                                                 .action("create")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same locale, account parameters and worldId as createGuestLogin, without lifetimeDays, on
     * GuestLoginAction/show with host URL type 0.
     */
    public static NetworkAction showGuestLogin(final String worldId, AccountManager accountManager) {
        final Locale loc = Locale.getDefault();
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", loc);
        final Map p = accountManager.createRequestParams().getParameters();
        final Set<Map.Entry<String, String>> entrySet = p.entrySet();
        for (final Map.Entry<String, String> entry : entrySet) {
            params.putString(entry.getKey(), entry.getValue());
        }
        params.putString("worldId", worldId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("GuestLoginAction/")
                                                 .action("show")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same parameters as showGuestLogin, sent to the remove action.
     */
    public static NetworkAction removeGuestLogin(final String worldId, AccountManager accountManager) {
        final Locale loc = Locale.getDefault();
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", loc);
        final Map p = accountManager.createRequestParams().getParameters();
        final Set<Map.Entry<String, String>> entrySet = p.entrySet();
        for (final Map.Entry<String, String> entry : entrySet) {
            params.putString(entry.getKey(), entry.getValue());
        }
        params.putString("worldId", worldId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("GuestLoginAction/")
                                                 .action("remove")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same locale and account-parameter copy as the guest-login calls, but with no worldId, on
     * LoginAction/delete with host URL type 0.
     */
    public static NetworkAction deleteLogin(AccountManager accountManager) {
        final ParameterBuilder params = ParameterBuilder.create();
        final Locale loc = Locale.getDefault();
        params.putLocale("lang", loc);
        final Map p = accountManager.createRequestParams().getParameters();
        final Set<Map.Entry<String, String>> entrySet = p.entrySet();
        for (final Map.Entry<String, String> entry : entrySet) {
            params.putString(entry.getKey(), entry.getValue());
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("delete")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The domain is the empty string, so of the fixed-domain factories this is the only one that
     * names no domain. The locale goes under lang, followed by the account parameters.
     */
    public static NetworkAction worlds(final AccountManager accountManager) {
        final Locale loc = Locale.getDefault();
        final Map p = accountManager.createRequestParams().getParameters();
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", loc);
        // Raw entries are cast one by one, so a non-String key or value throws ClassCastException.
        for (final Object o : p.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            params.putString((String) entry.getKey(), (String) entry.getValue());
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("")
                                                 .action("worlds")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Single id under id, sent to cancelInvitation.
     */
    public static NetworkAction cancelInvitation(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("cancelInvitation")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Single id under id, sent to dismissPlayer.
     */
    public static NetworkAction dismissPlayer(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("dismissPlayer")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The player goes under id and the permission value unchanged under permission.
     */
    public static NetworkAction setPermission(final int playerId, int permissionId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", playerId);
        p.putInt("permission", permissionId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("setPermission")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The alliance goes under id and the relation value unchanged under diplomaticValue.
     */
    public static NetworkAction setDiplomaticRelation(final int allianceId, int diplomaticValue) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        p.putInt("diplomaticValue", diplomaticValue);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("setDiplomaticRelation")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Empty parameter set sent to leaveAlliance.
     */
    public static NetworkAction leaveAlliance() {
        final ParameterBuilder params = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("leaveAlliance")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * subsetLimit is varargs, so callers may pass no ids. needyMembers(5) sends only allianceId 5,
     * while needyMembers(5, 1, 2) also sends playerIds built by intArrayToString from the two ids.
     * The null check covers a caller that passes an explicit null array.
     */
    public static NetworkAction needyMembers(int allianceId, final int... subsetLimit) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putInt("allianceId", allianceId);
        if (subsetLimit != null && subsetLimit.length > 0) {
            params.putString("playerIds", StringUtils.intArrayToString(subsetLimit));
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("needyMembers")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Note the action name is just "apply".
     */
    public static NetworkAction applyToAlliance(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("apply")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Single id under id, sent to sendInvitation.
     */
    public static NetworkAction sendInvitation(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("sendInvitation")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Single id under id, sent to disbandAlliance.
     */
    public static NetworkAction disbandAlliance(final int allianceId) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", allianceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("disbandAlliance")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * changeAllianceDescription and changeAllianceName share the changeAllianceData action, and
     * each sends only its own field, so one call changes one field.
     */
    public static NetworkAction changeAllianceDescription(String text) {
        ParameterBuilder p = ParameterBuilder.create().putString("descriptionText", text);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("changeAllianceData")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Sends only name to changeAllianceData.
     */
    public static NetworkAction changeAllianceName(String text) {
        ParameterBuilder p = ParameterBuilder.create().putString("name", text);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("changeAllianceData")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The creating player's id comes from Player.getId() and goes under id together with the new
     * alliance name.
     */
    public static NetworkAction createAlliance(final Player player, final String allianceName) {
        ParameterBuilder p = ParameterBuilder.create().putInt("id", player.getId()).putString("name", allianceName);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("createAlliance")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * id is the thread the message is posted to, passed as a String.
     */
    public static NetworkAction createForumMessage(final String id, final String content) {
        ParameterBuilder p = ParameterBuilder.create().putString("id", id).putString("content", content);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("createForumMessage")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The message ids must already be one joined string; nothing is serialized here, unlike the
     * int-array helpers used elsewhere.
     */
    public static NetworkAction deleteForumMessages(final String id, final String forumMessageIds) {
        ParameterBuilder p = ParameterBuilder.create().putString("id", id)
                                             .putString("forumMessageIdArray", forumMessageIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("deleteForumMessages")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Thread ids arrive already joined into one string, as in deleteForumMessages.
     */
    public static NetworkAction deleteForumThreads(final String forumThreadIds) {
        ParameterBuilder p = ParameterBuilder.create().putString("forumThreadIdArray", forumThreadIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("deleteForumThreads")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Same pre-joined forumThreadIdArray as removeForumThreadFavorite; only the action differs.
     */
    public static NetworkAction markForumThreadFavorite(final String forumThreadIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("forumThreadIdArray", forumThreadIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("markFavorite")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Mirror of markForumThreadFavorite on the removeFavorite action.
     */
    public static NetworkAction removeForumThreadFavorite(final String forumThreadIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("forumThreadIdArray", forumThreadIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("removeFavorite")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Thread id and new topic are sent to ForumAction/updateAllianceThreadTopic.
     */
    public static NetworkAction changeAllianceThreadTopic(final String id, final String topic) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("id", id);
        params.putString("topic", topic);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ForumAction/")
                                                 .action("updateAllianceThreadTopic")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * One discussion id as a String.
     */
    public static NetworkAction discussion(final String discussionId) {
        final ParameterBuilder p = ParameterBuilder.create().putString("discussionId", discussionId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("discussion")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction createDiscussion(final String subject, final String content,
            final int[] receivingPlayerIds) {
        // Receiving player ids are joined by StringUtils.intArrayToString into
        // receivingPlayerArray, while subject and content go as plain strings.
        final ParameterBuilder p = ParameterBuilder.create().putString("content", content)
                                                   .putString("subject", subject)
                                                   .putString("receivingPlayerArray",
                                                           StringUtils.intArrayToString(receivingPlayerIds));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("createDiscussion")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Appends content to an existing discussion identified by its String id.
     */
    public static NetworkAction addDiscussionEntry(final String discussionId, final String content) {
        final ParameterBuilder p = ParameterBuilder.create().putString("discussionId", discussionId)
                                                   .putString("content", content);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("addDiscussionEntry")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * playerIds must already be a joined string; the same key playerIDArray is used by
     * releaseFromDiscussion.
     */
    public static NetworkAction addDiscussionMembers(final String discussionId, final String playerIds) {
        final ParameterBuilder p = ParameterBuilder.create().putString("discussionId", discussionId)
                                                   .putString("playerIDArray", playerIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("addDiscussionMembers")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Same parameters as addDiscussionMembers, sent to the action named releaseFromDiscussionV2.
     */
    public static NetworkAction releaseFromDiscussion(final String discussionId, final String playerIds) {
        final ParameterBuilder p = ParameterBuilder.create().putString("discussionId", discussionId)
                                                   .putString("playerIDArray", playerIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("releaseFromDiscussionV2")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * The discussion favorite and push methods below all send one pre-joined discussionIdArray and
     * differ only in their action name.
     */
    public static NetworkAction markDiscussionFavorite(final String discussionIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("discussionIdArray", discussionIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("markFavorite")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Mirror of markDiscussionFavorite on removeFavorite.
     */
    public static NetworkAction removeDiscussionFavorite(final String discussionIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("discussionIdArray", discussionIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("removeFavorite")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same discussionIdArray, action subscribeForPush.
     */
    public static NetworkAction subscribeDiscussionsForPush(final String discussionIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("discussionIdArray", discussionIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("subscribeForPush")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Same discussionIdArray, action unsubscribeFromPush.
     */
    public static NetworkAction unsubscribeDiscussionsFromPush(final String discussionIds) {
        final ParameterBuilder params = ParameterBuilder.create();
        params.putString("discussionIdArray", discussionIds);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DiscussionAction/")
                                                 .action("unsubscribeFromPush")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The array is serialized whole by intArrayToString into reportSettings; no bits are combined
     * or checked here.
     */
    public static NetworkAction setReportSettings(int[] bitMask) {
        ParameterBuilder p = ParameterBuilder.create();
        p.putString("reportSettings", StringUtils.intArrayToString(bitMask));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceReportAction/")
                                                 .action("setReportSettings")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Empty parameter set sent to AllianceReportAction/allianceReportArray.
     */
    public static NetworkAction allianceReportArray() {
        ParameterBuilder p = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceReportAction/")
                                                 .action("allianceReportArray")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Sets no parameters and reads the alliance report settings action.
     */
    public static NetworkAction allianceReportSettings() {
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceReportAction/")
                                                 .action("reportSettings")
                                                 .build();
    }

    public static NetworkAction requestResources(boolean isResources, int habitatId, List vector) {
        // isResources only picks the action: true gives requestProducableResources and false gives
        // requestNobleMetal. The parameters are the same for both.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("destinationHabitatID", habitatId).putString("habitatIDResourceAndUnitDictionary", StringUtils.unitStateToString(vector));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action(isResources ? "requestProducableResources" : "requestNobleMetal")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction depositResources(int sourceHabitatId, SparseIntArray resourceAmount) {
        // Amounts are serialized from the SparseIntArray into resourceAmounts next to the source
        // habitat.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("sourceHabitatID", sourceHabitatId);
        p.putString("resourceAmounts", StringUtils.sparseIntArrayToString(resourceAmount));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("depositResources")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction playerInformation(final int playerId) {
        // One player id under id for ProfileAction/playerInformation.
        ParameterBuilder p = ParameterBuilder.create().putInt("id", playerId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("playerInformation")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction editPlayerDescription(final String text) {
        // The new description text as a plain string.
        ParameterBuilder p = ParameterBuilder.create().putString("descriptionText", text);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("editPlayerDescription")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction activateImprovedAttackProtection(final int paymentAmount) {
        // paymentAmount is always sent, even when it is negative.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("paymentAmount", paymentAmount);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("activateImprovedAttackProtection")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction diplomaticRelations() {
        // Sets no parameters at all.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("diplomaticRelations")
                                                 .build();
    }

    public static NetworkAction nearestFreeHabitats(int habitatId) {
        // One habitat id sent to HabitatAction/nearestFreeHabitats.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("nearestFreeHabitats")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Moves a habitat to the given map position.
     */
    public static NetworkAction relocateHabitat(boolean free, int habitatId, int toHabitatId, int x, int y, int paymentAmount) {
        ParameterBuilder p = ParameterBuilder.create();
        // A negative payment omits paymentAmount, while 0 is sent.
        if (paymentAmount >= 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        p.putInt("srcHabitatId", habitatId);
        p.putInt("dstHabitatId", toHabitatId);
        p.putInt("destinationMapX", x);
        p.putInt("destinationMapY", y);

        // free only picks the action: true sends relocateHabitatRepeatable and false sends
        // relocateHabitat, with the same parameters.
        String action = free ? "relocateHabitatRepeatable" : "relocateHabitat";
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action(action)
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction viewSupportByClash(final int clashId) {
        // The clash id goes under allianceClashID.
        ParameterBuilder p = ParameterBuilder.create().putInt("allianceClashID", clashId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("viewByClash")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction viewSupport(final int habitatId, final String identifier) {
        // TextUtils.isEmpty is true for both null and "", so key is added only for a real
        // identifier.
        final ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId);
        if (!TextUtils.isEmpty(identifier)) {
            p.putString("key", identifier);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("view")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction calculateFromTransits(final int habitatId, final BkDeviceDate startTime,
                                                      final boolean welveRaV2) {
        // Without welveRaV2 only habitatID is sent. With it, startTime is always handed to
        // putString, as null for a null date or as the decimal string of getTime().
        final ParameterBuilder p = ParameterBuilder.create()
                                                   .putInt("habitatID", habitatId);
        if (welveRaV2) {
            p.putString("startTime", startTime != null ? String.valueOf(startTime.getTime()) : null);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("calculateFromTransits")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction addSupportComment(final String comment, final long timestamp, final int habitatId, final String identifier) {
        // The long timestamp goes as its decimal string under changeDate. key follows the same
        // non-empty rule as viewSupport.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putString("comment", comment);
        p.putString("changeDate", String.valueOf(timestamp));
        if (!TextUtils.isEmpty(identifier)) {
            p.putString("key", identifier);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("addComment")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction publishSupport(final int habitatId) {
        // One habitat id sent to WelveRaAction/publish.
        ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("publish")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction saveWelveRa(final WelveRaTarget support, final BkDeviceDate startTime,
                                                  final String identifier, final boolean welveRaV2) {
        final ParameterBuilder p = ParameterBuilder.create();
        // A target without a habitat sends habitatID -1 instead of throwing.
        p.putInt("habitatID", (support.getHabitat() != null ? support.getHabitat()
                                                             .getId2() : -1));
        if (!TextUtils.isEmpty(identifier)) {
            p.putString("key", identifier);
        }
        // Changes are sent only when the target has a battle round array. Only rounds whose
        // hasStatusChange is true contribute, as identifier mapped to status as a string; a round
        // r1 with status 2 yields r1 -> "2". With no changed rounds, an empty map is still
        // serialized into changes.
        SparseArray<WelveRaBattleRound> arr = support.getBattleRounds();
        if (arr != null) {
            Map<String, String> changesMap = new HashMap<>(arr.size());
            for (int i = 0; i < arr.size(); i++) {
                WelveRaBattleRound t = arr.get(i);
                if (t.hasStatusChange()) {
                    changesMap.put(t.getIdentifier(), String.valueOf(t.getStatus()));
                }
            }
            p.putString("changes", StringUtils.mapToString(changesMap));
        }
        // Unlike calculateFromTransits, startTime is added only when welveRaV2 is set and the date
        // is non-null.
        if (welveRaV2 && startTime != null) {
            p.putString("startTime", String.valueOf(startTime.getTime()));
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("saveWithIdent")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction unpublishSupport(int habitatId) {
        // Counterpart of publishSupport on the unpublish action.
        ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("unpublish")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction publishClash(int habitatId) {
        // Single habitat id; publishClashes takes an array instead.
        ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("publishClash")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction supportData() {
        // Parameterless request on ProfileAction/supportData.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("supportData")
                                                 .build();
    }

    public static NetworkAction saveSupportSettings(final int[] diplomacySetup, final int offset) {
        // The diplomacy filter is sent with putIntArray rather than joined by StringUtils, and the
        // offset goes under requiredUnitAmountOffset.
        final ParameterBuilder p = ParameterBuilder.create().putIntArray("diplomacyFilterArray", diplomacySetup)
                                                   .putInt("requiredUnitAmountOffset", offset);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("saveSettings")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction publishClashes(int[] habitatIds) {
        // Many habitats at once through putIntArray, unlike publishClash's single id.
        ParameterBuilder p = ParameterBuilder.create().putIntArray("habitatIDArray", habitatIds);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("WelveRaAction/")
                                                 .action("publishClashes")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction reportInformation(int reportId, int habitatId) {
        // Both the report id and the habitat id are required.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("id", reportId);
        p.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("reportInformation")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction changeReportSetup(int reportSetup) {
        // The setup value goes as one int under reportSetup.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("reportSetup", reportSetup);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("changeReportSetup")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction inboxOverview(int reportLimit, List<Pair<Integer, Integer>> filters) {
        // The filters are cast to a raw List for StringUtils.pairListToString and serialized into
        // reportCategoriesMap next to elementLimit. habitatReportArrayForCategories sends the same
        // pair on ReportAction.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("elementLimit", reportLimit);
        params.putString("reportCategoriesMap", StringUtils.pairListToString((List) filters));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("inboxOverview")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction displaySystemMessage(String systemMessageId) {
        // One system message id as a String.
        ParameterBuilder p = ParameterBuilder.create().putString("systemMessageId", systemMessageId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("SystemMessageAction/")
                                                 .action("displaySystemMessage")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction habitatReportArray() {
        // Parameterless; the categorized and paginated variants follow.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("habitatReportArray")
                                                 .build();
    }

    public static NetworkAction habitatReportArrayForCategories(final List<Pair<Integer, Integer>> filters, final int limit) {
        // Same elementLimit and reportCategoriesMap pair as inboxOverview, on the ReportAction
        // domain.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("elementLimit", limit);
        p.putString("reportCategoriesMap", StringUtils.pairListToString((List) filters));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("habitatReportArrayForCategories")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction habitatReportPagination(final int limit, final int typeFilter, final int categoryFilter, String direction, int referenceKey) {
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("elementLimit", limit);
        p.putInt("reportTypeMask", typeFilter);
        p.putInt("battleTypeMask", categoryFilter);
        // A referenceKey of -1 means there is no anchor report, so only the limit and both masks
        // go out. Any other value also sends sortDirection and reportId. For example, limit 20
        // with referenceKey 355 sends elementLimit 20, both masks, the direction and reportId 355.
        if (referenceKey != -1) {
            p.putString("sortDirection", direction);
            p.putInt("reportId", referenceKey);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("habitatReportArrayForCategoryWithPagination")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction setReportPublished(int reportId, boolean published) {
        // published is sent through putBoolean, so false is sent too.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("id", reportId);
        p.putBoolean("published", published);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("setReportPublished")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction deleteHabitatReport(int reportId) {
        // Single report id; deleteHabitatReportArray takes a joined list instead.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("id", reportId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("deleteHabitatReport")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction deleteHabitatReportArray(String idString) {
        // idString must already be joined; it is passed unchanged as idArray.
        ParameterBuilder p = ParameterBuilder.create();
        p.putString("idArray", idString);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("deleteHabitatReportArray")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction deletePlayerReportType(int typeFilter, int categoryFilter, long timeLimit) {
        // The long time limit goes as its decimal string under date, and the filters go as ints
        // under type and battleType.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("type", typeFilter);
        p.putInt("battleType", categoryFilter);
        p.putString("date", String.valueOf(timeLimit));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ReportAction/")
                                                 .action("deletePlayerReportType")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction rewardList() {
        // Parameterless request for the daily reward list.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DailyRewardAction/")
                                                 .action("rewardList")
                                                 .build();
    }

    public static NetworkAction claimDailyReward() {
        // Parameterless claim of the daily reward.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DailyRewardAction/")
                                                 .action("claim")
                                                 .build();
    }

    public static NetworkAction addGoogleAdId(final AccountManager accountManager) {
        // Credentials are chosen by account type as in tokenLogin. Types 3, 2 and 4 are cast to
        // FacebookAccount, GoogleAccount and AppleAccount, and any other type sends login and
        // password. No worldId is sent, and the stored ad id from AccountManager.getStoredAdId is
        // added last. Host URL type 0.
        ParameterBuilder params = ParameterBuilder.create();
        final Account account = accountManager.getAccount();
        if (3 == account.getType()) {
            params.putString("facebookAccessToken", ((FacebookAccount) account).getToken());
        } else if (2 == account.getType()) {
            params.putString("googleAccessToken", ((GoogleAccount) account).getAccessToken());
        } else if (4 == account.getType()) {
            params.putString("appleSignInToken", ((AppleAccount) account).getToken());
        } else {
            params.putString("login", account.getName());
            params.putString("password", account.getPassword());
        }
        params.putString("googleAdId", accountManager.getStoredAdId());
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("addGoogleAdId")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction allianceInformation(int id) {
        // One alliance id under id.
        final ParameterBuilder params = ParameterBuilder.create();
        params.putInt("id", id);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("allianceInformation")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction applyHabitatReservationSettings(int playerId, int reservationNumber,
            int reservationDuration) {
        // The player id goes under player, the key the HabitatReservationAction calls also use,
        // with the two reservation settings as ints.
        final ParameterBuilder params = ParameterBuilder.create().putInt("player", playerId)
                                                        .putInt("habitatReservationSettingNumber", reservationNumber)
                                                        .putInt("habitatReservationSettingDuration", reservationDuration);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("applyHabitatReservationSettings")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction changeCountryName(final String newName, final int regionCountryId) {
        // The new name and the region country id, both always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putString("newName", newName);
        p.putInt("regionCountryId", regionCountryId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("changeCountryName")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Reassigns the given hero to the given destination habitat.
     *
     * @param heroId
     *            The ID of the hero to be reassigned
     * @param destinationId
     *            The ID of the habitat to which the hero should be reassigned. If -1 then no
     *            destination is sent.
     * @return a request
     */
    public static NetworkAction reassignHero(int heroId, int destinationId) {
        // Any destination other than -1, including 0, is sent.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("playerHeroID", heroId);
        if (destinationId != -1) {
            params.putInt("destinationHabitatID", destinationId);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HeroAction/")
                                                 .action("reassignHero")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Reassigns multiple heroes to the given habitats.
     *
     * @param map
     *            A map which contains the hero IDs as keys and the hero destinations as values
     * @return A request
     */
    public static NetworkAction massHeroReassign(Map map) {
        // The raw map is serialized whole by mapToString, so its key and value types must be what
        // that helper accepts.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("playerHeroIDsToDestinationHabitatIDs", StringUtils.mapToString(map));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HeroAction/")
                                                 .action("massHeroReassign")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Allows the user to finish a reassignment immediately.
     *
     * @param heroId
     *            The ID of the hero who is being moved
     * @param paymentAmount
     *            The payment amount
     * @return A request
     */
    public static NetworkAction finishReassignHero(int heroId, int paymentAmount) {
        // paymentAmount is always sent here, even when negative, unlike helpMember, which drops
        // negatives.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("playerHeroID", heroId);
        params.putInt("paymentAmount", paymentAmount);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HeroAction/")
                                                 .action("finishReassignHero")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction activateHeroSkill(int heroId, String skillIdentifier) {
        // The skill is identified by a string identifier next to the hero id.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("playerHeroID", heroId);
        params.putString("skillIdentifier", skillIdentifier);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HeroAction/")
                                                 .action("activateSkill")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Upgrades hero pieces.
     *
     * @param pieces
     *            The given pieces
     * @param paymentAmount
     *            The payment amount
     * @return A request
     */
    public static NetworkAction upgradePieces(SparseIntArray pieces, int paymentAmount) {
        // The pieces map is serialized by sparseIntArrayToString into givenPieces, and the payment
        // is always sent.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("givenPieces", StringUtils.sparseIntArrayToString(pieces));
        params.putInt("paymentAmount", paymentAmount);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HeroAction/")
                                                 .action("upgradePieces")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Returns a query request.
     *
     * @param queryList
     *            A {@link RankQueryRequest} which describes the query for which data is fetched
     * @return A request
     */
    public static NetworkAction queryRequest(RankQueryRequest queryList) {
        // Both the action name and the parameters come from the RankQueryRequest, so the
        // QueryAction action is chosen at run time by getQueryName.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putAll(queryList.getParameters());
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("QueryAction/")
                                                 .action(queryList.getQueryName())
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Sets the reservation status of the given reservation to 1.
     *
     * @param reservationId
     *            Reservation ID
     * @param playerId
     *            Player ID of the player who should receive the reservation
     * @return Request
     */
    public static NetworkAction changeReservationStatusAccepted(int reservationId, int playerId) {
        // Uses the changeStatusOfEntry action that changeReservationStatusTaken also uses; only
        // the fixed status differs (1 here, 2 there).
        ParameterBuilder p = ParameterBuilder.create().putInt("player", playerId)
                                             .putInt("habitatReservationID", reservationId)
                                             .putInt("status", 1);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatReservationAction/")
                                                 .action("changeStatusOfEntry")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Creates a reservation inquiry for the given habitat.
     *
     * @param publicHabitat
     *            Habitat for which the reservation should be created
     * @param player
     *            Player who should get a reservation for that habitat
     * @return Request
     */
    public static NetworkAction makeInquiry(PublicHabitat publicHabitat, Player2 player) {
        // The player id from Player2.getId() and the habitat id from getId2().
        ParameterBuilder p = ParameterBuilder.create().putInt("player", player.getId())
                                             .putInt("habitatID", publicHabitat.getId2());
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatReservationAction/")
                                                 .action("makeInquiry")
                                                 .parameters(p)
                                                 .build();
    }

    /**
     * Assigns reservations of players to habitats.
     *
     * @param playerIdHabitatIdArrayDictionary
     *            Nested string representation of claimed habitats
     * @return Request
     */
    public static NetworkAction assignReservations(String playerIdHabitatIdArrayDictionary) {
        ParameterBuilder params = ParameterBuilder.create();
        // The dictionary string is passed unchanged, so it must already be serialized.
        params.putString("playerIDhabitatIDArrayDictionary", playerIdHabitatIdArrayDictionary);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatReservationAction/")
                                                 .action("assignReservations")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Deletes the reservations of the given entries.
     *
     * @param reservationEntries
     *            array of {@link ReservationEntry}
     *            instances.
     * @return Request
     */
    public static NetworkAction deleteReservationEntries(ReservationEntry... reservationEntries) {
        // The id array is sized to the number of entries and filled by ArrayUtils.mapToInts with
        // each entry's getReservationId(). A call with no entries sends an empty array, and a null
        // entry fails inside the lambda.
        int[] ids = new int[reservationEntries.length];
        ArrayUtils.mapToInts(reservationEntries, ids, entry -> ((ReservationEntry) entry).getReservationId());

        ParameterBuilder params = ParameterBuilder.create().putIntArray("habitatReservationIDArray", ids);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatReservationAction/")
                                                 .action("deleteEntries")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Sets the reservation status of the given reservation to 2.
     *
     * @param reservationId
     *            ID of the reservation
     * @param playerId
     *            ID of the player that is involved in this reservation.
     * @return Request
     */
    public static NetworkAction changeReservationStatusTaken(int reservationId, int playerId) {
        // Same action and keys as changeReservationStatusAccepted, with status 2.
        ParameterBuilder params = ParameterBuilder.create().putInt("player", playerId)
                                                  .putInt("habitatReservationID", reservationId)
                                                  .putInt("status", 2);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatReservationAction/")
                                                 .action("changeStatusOfEntry")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Selects the gemstone drop.
     *
     * @return the request
     */
    public static NetworkAction selectGemstoneDrop() {
        // Parameterless request on PlayerAction.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("selectGemstoneDrop")
                                                 .build();
    }

    /**
     * Acknowledges the activity gift for the given habitat.
     *
     * @return the request
     */
    public static NetworkAction acknowledgeActivityGift(final int habitatId) {
        // The habitat id is the only parameter.
        ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("acknowledgeActivityGift")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction selectActivityGift() {
        // Parameterless request on PlayerAction/selectActivityGift.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("selectActivityGift")
                                                 .build();
    }

    /**
     * Collects the reward for a tournament for the alliance.
     *
     * @return the request
     */
    public static NetworkAction collectAllianceReward() {
        // Parameterless request on TournamentAction.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TournamentAction/")
                                                 .action("collectAllianceReward")
                                                 .build();
    }

    /**
     * Retrieves the tournament data.
     *
     * @param offset
     *            the start offset.
     * @param limit
     *            the number of elements
     * @param regex
     *            the name filter
     * @return the request
     */
    public static NetworkAction tournamentInfo(int offset, int limit, String regex) {
        // offset, limit and name are always sent, and the regex argument goes unchanged under
        // name. tournamentInfoPlayer sends the same three on the infoPlayer action.
        final ParameterBuilder params = ParameterBuilder.create();
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putString("name", regex);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TournamentAction/")
                                                 .action("info")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Retrieves the player tournament data.
     *
     * @param offset
     *            the start offset.
     * @param limit
     *            the number of elements
     * @param regex
     *            the name filter
     * @return the request
     */
    public static NetworkAction tournamentInfoPlayer(int offset, int limit, String regex) {
        // Identical parameters to tournamentInfo, sent to infoPlayer.
        final ParameterBuilder params = ParameterBuilder.create();
        params.putInt("offset", offset);
        params.putInt("limit", limit);
        params.putString("name", regex);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TournamentAction/")
                                                 .action("infoPlayer")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction deleteSharing(final String... sharingId) {
        // The varargs ids are joined by StringUtils.stringArrayToString into sharingIdArray.
        ParameterBuilder p = ParameterBuilder.create().putString("sharingIdArray", StringUtils.stringArrayToString(sharingId));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceSharingAction/")
                                                 .action("deleteSharing")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction acceptSharing(final String... sharingIds) {
        // Same sharingIdArray as deleteSharing, on acceptSharing.
        final ParameterBuilder p = ParameterBuilder.create().putString("sharingIdArray", StringUtils.stringArrayToString(sharingIds));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceSharingAction/")
                                                 .action("acceptSharing")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction requestSharing(final String... sharingIds) {
        // Here the ids go under allianceIdArray, not sharingIdArray, and sharingType is the fixed
        // string "1".
        final ParameterBuilder p = ParameterBuilder.create().putString("allianceIdArray", StringUtils.stringArrayToString(sharingIds))
                                                   .putString("sharingType", "1");

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceSharingAction/")
                                                 .action("requestSharing")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction changeNickname(final String nickname) {
        // The new nick as a plain string under nick.
        final ParameterBuilder p = ParameterBuilder.create().putString("nick", nickname);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("changeNickname")
                                                 .parameters(p)
                                                 .build();

    }

    public static NetworkAction createCapital(final int position, final int paymentAmount) {
        // The position argument is sent as regionInfoId, and the payment is always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("regionInfoId", position);
        p.putInt("paymentAmount", paymentAmount);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("createCapital")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction createCountry(final String name, final int centerId, final int regionInfoId) {
        // Name, center id and region info id, all always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putString("name", name);
        p.putInt("centerId", centerId);
        p.putInt("regionInfoId", regionInfoId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("createCountry")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction speedupCountryCreationOrder(final String actionType, final int paymentAmount,
            final int regionInfoId, final String orderId) {
        // All four values are always sent, including a negative payment.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putString("actionType", actionType);
        p.putString("orderId", orderId);
        p.putInt("regionInfoId", regionInfoId);
        p.putInt("paymentAmount", paymentAmount);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("speedupCountryCreationOrder")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction constructCityCenter(final int habitatId, final int upgradeId) {
        // constructCityCenter, constructCity, constructMetropolis, constructMetropolisCenter,
        // constructFortressCenter and constructFortress build the same two int parameters,
        // habitatID and buildResourceDictionary, and differ only in the action name.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructCityCenter")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructCity(final int habitatId, final int upgradeId) {
        // Same parameters as constructCityCenter; action constructCity.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructCity")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructMetropolis(final int habitatId, final int upgradeId) {
        // Same parameters; action constructMetropolis.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructMetropolis")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructMetropolisCenter(final int habitatId, final int upgradeId) {
        // Same parameters; action constructMetropolisCenter.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructMetropolisCenter")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructFortressCenter(final int habitatId, final int upgradeId) {
        // Same parameters; action constructFortressCenter.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructFortressCenter")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructFortress(final int habitatId, final int upgradeId) {
        // Same parameters; action constructFortress.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("habitatID", habitatId);
        builder.putInt("buildResourceDictionary", upgradeId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructFortress")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction constructFortressExpansion(final int habitatId, final int upgradeId, final int paymentAmount, final int upgradeResourceId) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putInt("id", upgradeId);
        // Only a positive amount is sent here, so 0 is left out, unlike the >= 0 checks in
        // speedupUpgrade and relocateHabitat. createCityExpansion and createMetropolisExpansion
        // follow the same rule.
        if (paymentAmount > 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        p.putInt("buildResourceDictionary", upgradeResourceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructFortressExpansion")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction removeFortressExpansion(final int upgradeId, final int habitatId) {
        // Upgrade id under id and habitat id under habitatID; the argument order is the reverse of
        // the order the parameters are written in.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("id", upgradeId);
        builder.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("removeFortressExpansion")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction speedupUpgrade(final String[] habitatUpgradeIds, final int paymentAmount) {
        final ParameterBuilder p = ParameterBuilder.create();
        // Arrays.asList wraps the array without copying before collectionToString joins it. A null
        // array throws NullPointerException.
        p.putString("habitatUpgradeIdArray", StringUtils.collectionToString(Arrays.asList(habitatUpgradeIds)));
        // A negative payment omits paymentAmount, while 0 is sent.
        if (paymentAmount >= 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("speedupUpgrade")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction changeHabitatName(String trim, int primaryKey) {
        // The first argument is sent as name and the second as habitatID.
        final ParameterBuilder p = ParameterBuilder.create().putString("name", trim).putInt("habitatID", primaryKey);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("changeHabitatName")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction createCityExpansion(final int habitatId, final int upgradeId, final int paymentAmount, final int upgradeResourceId) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putInt("id", upgradeId);
        // Positive payments only, as in constructFortressExpansion.
        if (paymentAmount > 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        p.putInt("buildResourceDictionary", upgradeResourceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructCityExpansion")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction removeCityExpansion(final int upgradeId, final int habitatId) {
        // Mirror of removeFortressExpansion for city expansions.
        final ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("id", upgradeId);
        builder.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("removeCityExpansion")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction createMetropolisExpansion(final int habitatId, final int upgradeId, final int paymentAmount, final int upgradeResourceId) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putInt("id", upgradeId);
        // Positive payments only, as in constructFortressExpansion.
        if (paymentAmount > 0) {
            p.putInt("paymentAmount", paymentAmount);
        }
        p.putInt("buildResourceDictionary", upgradeResourceId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("constructMetropolisExpansion")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction removeMetropolisExpansion(final int upgradeId, final int habitatId) {
        // Mirror of removeFortressExpansion for metropolis expansions.
        ParameterBuilder builder = ParameterBuilder.create();
        builder.putInt("id", upgradeId);
        builder.putInt("habitatID", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("removeMetropolisExpansion")
                                                 .parameters(builder)
                                                 .build();
    }

    public static NetworkAction verifyPurchase(final Pair<String, Map<String, String>> purchaseSubRequest) {
        // The domain is the pair's first value and every entry of its second map is merged. The
        // endpoint and the parameter names both come from the caller's pair, and only the action
        // name is fixed.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putAll(purchaseSubRequest.second);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain(purchaseSubRequest.first)
                                                 .action("verifyPurchase")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction changeAccountToApple(AccountManager accountManager, boolean force, String appleSignInToken) {
        // force is sent only when true; false leaves the key out rather than sending false. The
        // Facebook and Google variants below use the same rule.
        ParameterBuilder params = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters());
        params.putString("appleSignInToken", appleSignInToken);
        if (force) {
            params.putBoolean("force", true);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("changeAccount2AppleSignInPortable")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction changeAccountToFacebook(String accessToken, boolean force, AccountManager accountManager) {
        // Account parameters, the Facebook token, and force only when true.
        ParameterBuilder params = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters());
        params.putString("facebookAccessToken", accessToken);
        if (force) {
            params.putBoolean("force", true);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("changeAccount2FacebookPortable")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction changeAccountToGoogle(String accessToken, boolean force,
            AccountManager accountManager) {
        // Account parameters, the Google token, and force only when true.
        ParameterBuilder params = ParameterBuilder.create().putAll(accountManager.createRequestParams().getParameters());
        params.putString("googleAccessToken", accessToken);
        if (force) {
            params.putBoolean("force", true);
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action("changeAccount2GooglePortable")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Each of these helpers writes world.id as the string worldId plus one credential. tokenLogin
     * calls exactly one of them per request.
     */
    private static void addGoogleParams(ParameterBuilder params, BkServerWorld world, String googleToken) {
        params.putString("worldId", world.id);
        params.putString("googleAccessToken", googleToken);
    }

    /**
     * Facebook variant of the helper.
     */
    private static void addFacebookParams(ParameterBuilder params, BkServerWorld world, String facebookToken) {
        params.putString("worldId", world.id);
        params.putString("facebookAccessToken", facebookToken);
    }

    /**
     * Apple sign-in variant of the helper.
     */
    private static void addAppleSignInParams(ParameterBuilder params, BkServerWorld world,
            String appleSignInToken) {
        params.putString("worldId", world.id);
        params.putString("appleSignInToken", appleSignInToken);
    }

    /**
     * Fallback helper for name and password accounts.
     */
    private static void addLoginParams(ParameterBuilder params, BkServerWorld world, String login, String password) {
        params.putString("worldId", world.id);
        params.putString("login", login);
        params.putString("password", password);
    }

    public static NetworkAction automaticConquestPointTradingSettings() {
        // Parameterless read of the automatic trading settings.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("automaticConquestPointTradingSettings")
                                                 .build();
    }

    public static NetworkAction eventShopListing() {
        // Parameterless event shop listing.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("EventShopAction/")
                                                 .action("shopListing")
                                                 .build();
    }

    public static NetworkAction refreshEventShop(int conquestPointsSpent) {
        // conquestPointsSpent goes under the generic key paymentAmount, as in refreshAllianceShop
        // and expandShopOffer.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", conquestPointsSpent);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("EventShopAction/")
                                                 .action("refreshShopListing")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction purchaseEventShopOffer(int eventShopOfferPrimaryKey) {
        // The offer key goes under shopOfferID; the alliance shop uses allianceShopOfferID
        // instead.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("shopOfferID", eventShopOfferPrimaryKey);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("EventShopAction/")
                                                 .action("purchaseShopOffer")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction allianceShopListing() {
        // Parameterless alliance shop listing.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceShopAction/")
                                                 .action("shopListing")
                                                 .build();
    }

    public static NetworkAction refreshAllianceShop(int conquestPointsSpent) {
        // Same paymentAmount shape as refreshEventShop, on AllianceShopAction.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", conquestPointsSpent);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceShopAction/")
                                                 .action("refreshShopListing")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction expandShopOffer(int conquestPointsSpent) {
        // conquestPointsSpent goes as paymentAmount to expandShopOffer.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", conquestPointsSpent);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceShopAction/")
                                                 .action("expandShopOffer")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction purchaseAllianceShopOffer(int shopOfferPrimaryKey) {
        // Offer key under allianceShopOfferID.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("allianceShopOfferID", shopOfferPrimaryKey);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceShopAction/")
                                                 .action("purchaseShopOffer")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction productArray() {
        // Passes an empty builder to StoreAction/productArray.
        ParameterBuilder params = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("StoreAction/")
                                                 .action("productArray")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction createNewHabitat(boolean acceptHelp) {
        // The flag is always sent through putBoolean under acceptAllianceHelp.
        final ParameterBuilder params = ParameterBuilder.create();
        params.putBoolean("acceptAllianceHelp", acceptHelp);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("createNewHabitat")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction batchKnowledgeOrder(final String jsonMap, final int paymentAmount) {
        final ParameterBuilder p = ParameterBuilder.create();
        // Only exactly -1 suppresses paymentAmount here, so -2 would still be sent. This differs
        // from the >= 0 checks elsewhere.
        if (paymentAmount != -1) {
            p.putInt("paymentAmount", paymentAmount);
        }
        p.putString("actions", jsonMap);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("batchKnowledgeOrder")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction synchronizeOrStartTransit(final int sourceId, final int destinationId, final int type, final String id, final SparseIntArray units, final SparseIntArray resources, final Date earliestArrivalTime) {
        final ParameterBuilder p = ParameterBuilder.create();
        // A null id means a new transit: transitType is sent and the action becomes startTransit.
        // A non-null id sends transitID, ignores type and uses synchronizeTransit.
        if (id == null) {
            p.putInt("transitType", type);
        } else {
            p.putString("transitID", id);
        }
        p.putString("unitDictionary", StringUtils.sparseIntArrayToString(units)).putString("resourceDictionary", StringUtils.sparseIntArrayToString(resources))
                                             .putInt("sourceHabitatID", sourceId).putInt("destinationHabitatID", destinationId);


        // earliestArrivalTime is sent only when a date is given and the GameSession2 defaults have
        // featureManuallyDelayedTransits set. The date is first passed through
        // BkDeviceDate.adjustedTime with the current GameSession2 instance.
        if (earliestArrivalTime != null && GameSession2.getInstance().getDefaultValues().featureManuallyDelayedTransits) {
            p.putString("earliestArrivalTime", String.valueOf(BkDeviceDate.adjustedTime(earliestArrivalTime, GameSession2.getInstance())));
        }

        // The builder is created before the action name is known so that the branch below can set
        // it; the other setters are chained after.
        NetworkAction.NetworkActionBuilder b = NetworkAction.NetworkActionBuilder.newBuilder();
        if (id == null) {
            b.action("startTransit");
        } else {
            b.action("synchronizeTransit");
        }

        return b.hostUrlType(1)
                .domain("TransitAction/")
                .parameters(p)
                .build();
    }

    /**
     * The argument order is destination first, then source, the reverse of
     * synchronizeOrStartTransit. resourceDictionary is always the empty string, so only units go
     * with this transit.
     */
    public static NetworkAction startTransit(final int destinationId, final int sourceId, final SparseIntArray units, final int type) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("transitType", type).putString("unitDictionary", StringUtils.sparseIntArrayToString(units))
                                             .putString("resourceDictionary", "").putInt("sourceHabitatID", sourceId)
                                             .putInt("destinationHabitatID", destinationId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("startTransit")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction startSpyingTransit(final int sourceHabitatId, final int destinationHabitatId, final int unitAmount, Date earliestArrivalTime) {
        final ParameterBuilder p = ParameterBuilder.create();
        // unitAmount goes under copperAmount. The delayed-arrival rule is the same one
        // synchronizeOrStartTransit applies.
        p.putInt("copperAmount", unitAmount).putInt("sourceHabitatID", sourceHabitatId)
                .putInt("destinationHabitatID", destinationHabitatId);
        if (earliestArrivalTime != null && GameSession2.getInstance().getDefaultValues().featureManuallyDelayedTransits) {
            p.putString("earliestArrivalTime", String.valueOf(BkDeviceDate.adjustedTime(earliestArrivalTime, GameSession2.getInstance())));
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("SpyAction/")
                                                 .action("startSpyingTransit")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction returnUnitsOfTypesFromHabitat(final int sourceHabitatId, final Set<Integer> unitIds) {
        final ParameterBuilder p = ParameterBuilder.create();
        // The unit ids are joined by collectionToString, with the habitat under sourceHabitatID.
        p.putInt("sourceHabitatID", sourceHabitatId).putString("unitIDArray", StringUtils.collectionToString(unitIds));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("returnUnitsOfTypesFromHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction recallUnitsOfTypesFromHabitat(final int habitatId, final Set<Integer> unitIds) {
        // Same parameters as returnUnitsOfTypesFromHabitat, built in two statements, on
        // recallUnitsOfTypesFromHabitat.
        final ParameterBuilder p = ParameterBuilder.create().putInt("sourceHabitatID", habitatId);

        p.putString("unitIDArray", StringUtils.collectionToString(unitIds));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("recallUnitsOfTypesFromHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction recallStationedUnits(final int[] habitatIds, final int[] unitIds) {
        final ParameterBuilder p = ParameterBuilder.create();
        p.putIntArray("stationedHabitatIdArray", habitatIds);
        p.putIntArray("unitIDArray", unitIds);
        // battleType is the fixed value 1 here and in recallUnitsToHabitats.
        p.putInt("battleType", 1);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("recallStationedUnitsFromHabitats")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction recallDefendingUnitsOfTypes(final int habitatId, final Set<Integer> unitIds) {
        // Here the habitat goes under destinationHabitatID, not sourceHabitatID.
        final ParameterBuilder p = ParameterBuilder.create().putInt("destinationHabitatID", habitatId)
                                             .putString("unitIDArray", StringUtils.collectionToString(unitIds));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("recallDefendingUnitsOfTypesToHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction recallAttackingUnitsOfTypes(final int habitatId, final Set<Integer> unitIds) {
        // Same parameters as recallDefendingUnitsOfTypes; only the action differs.
        final ParameterBuilder p = ParameterBuilder.create().putInt("destinationHabitatID", habitatId)
                                             .putString("unitIDArray", StringUtils.collectionToString(unitIds));

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("recallAttackingUnitsOfTypesToHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction recallUnitsToHabitats(final int[] habitatIds, final int[] unitIds) {
        final ParameterBuilder p = ParameterBuilder.create();
        // Arrays go through putIntArray, with battleType fixed to 1 as in recallStationedUnits.
        p.putIntArray("destinationHabitatIdArray", habitatIds);
        p.putIntArray("unitIDArray", unitIds);
        p.putInt("battleType", 1);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("recallUnitsToHabitats")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction cancelTransit(final String transitId) {
        // One transit id as a String.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putString("transitID", transitId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("cancelTransit")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction finishTransits(final int paymentAmount, final String... id) {
        // Ids go through putStringArray as transitIDs, and the varargs allow one id or several.
        final ParameterBuilder p = ParameterBuilder.create().putStringArray("transitIDs", id);

        // A negative payment omits paymentAmount, while 0 is sent.
        if (paymentAmount >= 0) {
            p.putInt("paymentAmount", paymentAmount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("TransitAction/")
                                                 .action("finishTransits")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction allVisibleTransits(final int[] filter) {
        final ParameterBuilder p = ParameterBuilder.create();

        // transitTypes is added only when ArrayUtils.isEmpty reports the filter non-empty; an
        // empty filter sends no parameters.
        if (!ArrayUtils.isEmpty(filter)) {
            p.putIntArray("transitTypes", filter);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("allVisibleTransits")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction habitatTransits(final int habitatId) {
        // One habitat id, action transits.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("transits")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction needyAllianceHabitat(final int allianceId, final int habitatId) {
        // Alliance and habitat ids, sent to the action nearestAllianceLeaderHabitat.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("allianceId", allianceId);
        p.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("nearestAllianceLeaderHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction batchExtendCountry(final int paymentAmount, final int countryId, final String jsonMap) {
        // The payment is always sent, after the country id and the actions string.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("countryId", countryId);
        p.putString("actions", jsonMap);

        p.putInt("paymentAmount", paymentAmount);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("batchExtendCountry")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction activateAllianceBuff(final int buffId, final int paymentAmount) {
        // Both ids always sent, including a negative payment.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("allianceBuffId", buffId);
        p.putInt("paymentAmount", paymentAmount);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("activateBuff")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction expandRadius(final int habitatId, final int paymentAmount) {
        // Habitat and payment always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putInt("paymentAmount", paymentAmount);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatUpgradeAction/")
                                                 .action("expandRadius")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction buyFreeHabitat(final int habitatId, final int paymentAmount) {
        // Habitat and payment always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);
        p.putInt("paymentAmount", paymentAmount);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("buyFreeHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction abandonHabitat(final int habitatId) {
        // The habitat id is the only parameter.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("abandonHabitat")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction startVacationMode() {
        // Parameterless request on ProfileAction.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("ProfileAction/")
                                                 .action("startVacationMode")
                                                 .build();
    }

    public static NetworkAction clashes() {
        // Empty parameter set sent to AllianceAction/clashes.
        final ParameterBuilder params = ParameterBuilder.create();
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("AllianceAction/")
                                                 .action("clashes")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction batchCountryBenefitUpgrade(final int paymentAmount, final int countryId, final String json) {
        // Payment, country and actions, all always sent.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("paymentAmount", paymentAmount);
        p.putInt("countryId", countryId);
        p.putString("actions", json);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("RegionAction/")
                                                 .action("batchCountryBenefitUpgrade")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction speedupMission(final OwnedHabitat habitat, final Mission mission, final int gemAmount) {
        // The mission's primaryKey field and the habitat's getId2() identify the order, and a
        // negative gemAmount omits paymentAmount.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", mission.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (gemAmount >= 0) {
            p.putInt("paymentAmount", gemAmount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("speedupMission")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction executeMission(final OwnedHabitat habitat, final Mission mission) {
        // Same identifiers as speedupMission, with no payment.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", mission.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("executeMission")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction executeMissions(final OwnedHabitat habitat, final MissionList missions) {
        // The whole MissionList goes through putList under primaryKeys, and no per-mission key is
        // added here.
        final ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitat.getId2())
                                             .putList("primaryKeys", missions);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("executeMissions")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction cancelMission(final OwnedHabitat habitat, final Mission element, int payment) {
        // A negative payment omits paymentAmount, while 0 is sent.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", element.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (payment >= 0) {
            p.putInt("paymentAmount", payment);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("cancelMission")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction cancelMissionById(final OwnedHabitat habitat, int payment) {
        // No mission key is sent, only habitatID and an optional payment, on the same
        // cancelMission action as cancelMission.
        final ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", habitat.getId2());

        if (payment >= 0) {
            p.putInt("paymentAmount", payment);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("cancelMission")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction speedupMissionNow(OwnedHabitat selectedHabitat) {
        // Sends only habitatID to speedupMission, without primaryKey or paymentAmount.
        final ParameterBuilder p = ParameterBuilder.create().putInt("habitatID", selectedHabitat.getId2());

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("speedupMission")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction batchMission(String actions, int paymentAmount) {
        // The payment is always sent with the actions string.
        final ParameterBuilder p = ParameterBuilder.create();
        p.putInt("paymentAmount", paymentAmount);
        p.putString("actions", actions);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HabitatAction/")
                .action("batchMission")
                .parameters(p)
                .build();
    }

    public static NetworkAction batchMissionActions(String actions) {
        // Same action as batchMission, but without any paymentAmount.
        ParameterBuilder p = ParameterBuilder.create();
        p.putString("actions", actions);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HabitatAction/")
                .action("batchMission")
                .parameters(p)
                .build();
    }

    public static NetworkAction speedupKnowledgeResearch(OwnedHabitat habitat, Knowledge knowledge, int i) {
        // The knowledge's primaryKey and the habitat's getId2(), with the third argument as an
        // optional payment dropped when negative.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", knowledge.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (i >= 0) {
            p.putInt("paymentAmount", i);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("speedupKnowledgeResearch")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction finishKnowledgeResearch(OwnedHabitat habitat, Knowledge knowledge, int i) {
        // Same parameters as speedupKnowledgeResearch, on finishKnowledgeResearch.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", knowledge.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (i >= 0) {
            p.putInt("paymentAmount", i);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("finishKnowledgeResearch")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction researchKnowledge(final Knowledge knowledge, final OwnedHabitat habitat, final int amount) {
        // The knowledge comes first in the argument list here, the reverse of
        // speedupKnowledgeResearch.
        final ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", knowledge.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (amount >= 0) {
            p.putInt("paymentAmount", amount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("researchKnowledge")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction activateAutomaticConquestPointTrading(final int paymentAmount) {
        final ParameterBuilder p = ParameterBuilder.create();
        // A negative payment leaves the parameter set empty.
        if (paymentAmount >= 0) {
            p.putInt("paymentAmount", paymentAmount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("activateAutomaticConquestPointTrading")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction buildUnit(OwnedHabitat habitat, boolean paymentGranted, Unit instance, int amount,
            int i, boolean gemstone) {
        // The unit's primaryKey, the order amount, the payment flag and the habitat are always
        // sent.
        ParameterBuilder params = ParameterBuilder.create().putInt("primaryKey", instance.primaryKey);
        params.putInt("orderAmount", amount);
        params.putBoolean("paymentGranted", paymentGranted);
        params.putInt("habitatID", habitat.getId2());

        // The argument i is the payment amount and is omitted when negative.
        if (i >= 0) {
            params.putInt("paymentAmount", i);
        }

        // With gemstone set, the gemstone parameter is the fixed value 11; otherwise no gemstone
        // key is sent.
        if (gemstone) {
            params.putInt("gemstone", 11);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("buildUnit")
                                                 .parameters(params)
                                                 .build();

    }

    public static NetworkAction batchUnitOrder(String json, int payment) {
        // Payment and actions always sent to batchUnitOrder.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HabitatAction/")
                .action("batchUnitOrder")
                .parameters(params)
                .build();
    }

    public static NetworkAction batchHabitatUnitOrder(String json, int payment) {
        // Builds exactly the same request as batchUnitOrder.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HabitatAction/")
                .action("batchUnitOrder")
                .parameters(params)
                .build();
    }

    public static NetworkAction batchHabitatBuildingUpgrade(int payment, String json, String context) {
        // The batch upgrade methods here send payment, actions and batchContext the same way; only
        // the domain and action differ between habitat, region, alliance, player and hero.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);
        params.putString("batchContext", context);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HabitatAction/")
                .action("batchBuildingUpgrade")
                .parameters(params)
                .build();
    }

    public static NetworkAction batchRegionBuildingUpgrade(int payment, String json, String context) {
        // Region variant of the batch upgrade.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);
        params.putString("batchContext", context);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("RegionAction/")
                .action("batchBuildingUpgrade")
                .parameters(params)
                .build();
    }

    public static NetworkAction batchAllianceBuildingUpgrade(int payment, String json, String context) {
        // Alliance variant of the batch upgrade.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);
        params.putString("batchContext", context);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("AllianceAction/")
                .action("batchBuildingUpgrade")
                .parameters(params)
                .build();
    }

    public static NetworkAction playerBatchBuildingUpgrade(int payment, String json, String context) {
        // Player variant of the batch upgrade.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);
        params.putString("batchContext", context);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("PlayerAction/")
                .action("batchBuildingUpgrade")
                .parameters(params)
                .build();
    }

    public static NetworkAction batchHeroUpgrade(int payment, String json, String context) {
        // Hero variant, with action batchHeroUpgrade.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", payment);
        params.putString("actions", json);
        params.putString("batchContext", context);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(1)
                .domain("HeroAction/")
                .action("batchHeroUpgrade")
                .parameters(params)
                .build();
    }

    public static NetworkAction activateBuff(OwnedHabitat habitat, final Buff buff, final int amount) {

        // The buff's primaryKey and the habitat, with the payment dropped when negative.
        ParameterBuilder p = ParameterBuilder.create().putInt("primaryKey", buff.primaryKey)
                                             .putInt("habitatID", habitat.getId2());

        if (amount >= 0) {
            p.putInt("paymentAmount", amount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("activateBuff")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction activateBuffsInHabitats(final SparseArray habitatBuffs, final int amount) {
        ParameterBuilder p = ParameterBuilder.create();
        // The habitat-to-buffs SparseArray is serialized by StringUtils.sparseArrayToString into
        // one value.
        p.putString("habitatIDBuffIDArrayDictionary", StringUtils.sparseArrayToString(habitatBuffs));

        if (amount >= 0) {
            p.putInt("paymentAmount", amount);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("activateBuffsInHabitatDictionary")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction messageTitleArray() {
        // Passes an empty builder to MessageAction/messageTitleArray.
        final ParameterBuilder p = ParameterBuilder.create();

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MessageAction/")
                                                 .action("messageTitleArray")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction releaseSystemMessages(final String joinedMessageIds) {
        // discussionIdArray is sent as an empty string next to the system message ids.
        // releaseFromMessages calls the same action the other way round.
        final ParameterBuilder p = ParameterBuilder.create().putString("systemMessageIdArray", joinedMessageIds)
                                             .putString("discussionIdArray", "");

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MessageAction/")
                                                 .action("releaseFromMessageArray")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction releaseFromMessages(final String messageArray) {
        // Only discussionIdArray is sent, and no systemMessageIdArray key.
        final ParameterBuilder p = ParameterBuilder.create().putString("discussionIdArray", messageArray);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MessageAction/")
                                                 .action("releaseFromMessageArray")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction registerEmail(AccountManager accountManager, String email, String password,
            EmailRegisterType emailRegisterType) {
        // The action name comes from the EmailRegisterType. Locale and account parameters are
        // copied first, with raw casts that throw ClassCastException on non-String entries, and
        // the email and password follow.
        final Map p = accountManager.createRequestParams().getParameters();
        final Locale loc = Locale.getDefault();
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", loc);
        for (final Object aP : p.entrySet()) {
            final Map.Entry entry = (Map.Entry) aP;
            params.putString((String) entry.getKey(), (String) entry.getValue());
        }
        params.putString("email", email).putString("newPassword", password);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("LoginAction/")
                                                 .action(emailRegisterType.getActionName())
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction restockResourceStorage(final int habitatId, int gem) {
        // A negative amount omits paymentAmount.
        ParameterBuilder params = ParameterBuilder.create().putInt("habitatID", habitatId);
        if (gem >= 0) {
            params.putInt("paymentAmount", gem);
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("restockResourceStorage")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction restockResourceStorageInHabitats(final int[] habitatId, int gem) {
        // Here the payment is always sent, unlike the single-habitat restock.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", gem);
        params.putIntArray("habitatIDArray", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("restockResourceStorageInHabitatArray")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction hireArchitect(final int habitatId, final int gem) {
        // Payment and habitat are always sent; hireUpgradeArchitect has the same shape.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", gem);
        params.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("hireArchitect")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction hireUpgradeArchitect(final int habitatId, final int gem) {
        // Same parameters as hireArchitect, on hireUpgradeArchitect.
        ParameterBuilder params = ParameterBuilder.create();
        params.putInt("paymentAmount", gem);
        params.putInt("habitatID", habitatId);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("hireUpgradeArchitect")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction dismissUnitsByOrders(SparseArray<SparseIntArray> unitOrders) {
        // The nested SparseArray is serialized by nestedSparseIntArrayToString; dismissUnits takes
        // an already serialized string for the same key.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("dismissOrders", StringUtils.nestedSparseIntArrayToString(unitOrders));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("dismissUnits")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction dismissUnits(String jsonMap) {
        // The string is passed unchanged as dismissOrders.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("dismissOrders", jsonMap);

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("dismissUnits")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction habitatInformation(final int habitatId) {
        // One habitat id under id.
        ParameterBuilder p = ParameterBuilder.create().putInt("id", habitatId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("habitatInformation")
                                                 .parameters(p)
                                                 .build();
    }

    public static NetworkAction requestForHabitatArrayInformation(Set<Integer> habitatSets) {
        // The set is joined by collectionToString into habitatIDArray.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("habitatIDArray", StringUtils.collectionToString(habitatSets));
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("HabitatAction/")
                                                 .action("habitatArrayInformation")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction setAutomaticConquestPointTradeSettings(final int[] habitats, final Date lastTradedAt) {
        ParameterBuilder params = ParameterBuilder.create();
        // Both parameters are optional, so two nulls send an empty set. The date goes as the
        // decimal string of getTime().
        if (habitats != null) {
            params.putIntArray("habitatArray", habitats);
        }

        if (lastTradedAt != null) {
            params.putString("tradeTime", String.valueOf(lastTradedAt.getTime()));
        }

        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("MarketAction/")
                                                 .action("setAutomaticConquestPointTradeSettings")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction rankCategories(String key, int offset) {
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("subjectType", key);
        // A value other than -1 is sent as subjectId. The page itself is always the first 20
        // entries, with offset 0 and limit 20.
        if (offset != -1) {
            params.putInt("subjectId", offset);
        }
        params.putInt("offset", 0);
        params.putInt("limit", 20);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("QueryAction/")
                                                 .action("rankCategories")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction registerForCallbacks(String uuid, String environment) {
        // uuid and environment as plain strings.
        ParameterBuilder params = ParameterBuilder.create();
        params.putString("uuid", uuid);
        params.putString("environment", environment);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("DispatcherAction/")
                                                 .action("registerForCallbacks")
                                                 .parameters(params)
                                                 .build();
    }

    public static NetworkAction update(PurchaseCompletedEvent event) {
        // The cache version is read from GameModel at call time, as in login. A null event sends
        // only clientCacheVersion; otherwise each entry of event.session.getParameters() is copied
        // as a string, with raw casts.
        String clientCacheVersion = GameModel.hasClientCacheVersion() ? GameModel.getClientCacheVersion() : null;
        ParameterBuilder params = ParameterBuilder.create().putString("clientCacheVersion", clientCacheVersion);

        if (event != null) {
            final Map h = event.session.getParameters();
            final Set entrySet = h.entrySet();
            for (Object o : entrySet) {
                Map.Entry entr = (Map.Entry) o;
                params.putString((String) entr.getKey(), (String) entr.getValue());
            }
        }
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("SessionAction/")
                                                 .action("update")
                                                 .parameters(params)
                                                 .build();

    }

    /**
     * The player's data: all of it when requestFull is set, else only what changed since the last
     * request.
     */
    public static NetworkAction playerData(boolean requestFull) {
        // full is always sent through putBoolean, so false is sent too.
        ParameterBuilder params = ParameterBuilder.create().putBoolean("full", requestFull);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("playerData")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Tells the world's server the device locale (after the user changed the device language), so
     * that its texts come in that language.
     */
    public static NetworkAction localeSettings() {
        // Reads Locale.getDefault() when the action is built, not when it is sent.
        final ParameterBuilder params = ParameterBuilder.create().putLocale("lang", Locale.getDefault());
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("PlayerAction/")
                                                 .action("localeSettings")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Subscribes to, or unsubscribes from, one type of push notification.
     */
    public static NetworkAction subscription(int subscriptionId, boolean subscribe) {
        // The boolean only picks the action; subscriptionId is sent in both cases.
        ParameterBuilder params = ParameterBuilder.create().putInt("subscriptionId", subscriptionId);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(1)
                                                 .domain("NotificationAction/")
                                                 .action(subscribe ? "subscribe" : "unsubscribe")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * The map's entries become the parameters; this request uses host URL type 0.
     */
    public static NetworkAction setDeviceToken(Map info) {
        ParameterBuilder params = ParameterBuilder.create();
        params.putAll(info);
        return NetworkAction.NetworkActionBuilder.newBuilder()
                                                 .hostUrlType(0)
                                                 .domain("NotificationAction/")
                                                 .action("setDeviceToken")
                                                 .parameters(params)
                                                 .build();
    }

    /**
     * Delegates to the connection unchanged, so a NetworkException from it reaches the caller as
     * thrown.
     */
    @Override
    public InputStream execute(NetworkAction action, Map map) throws NetworkException {
        return connection.execute(action, map);
    }

    /**
     * Returns the same client that execute uses, with this session's headers.
     */
    public HttpConnection getConnection() {
        return connection;
    }

    /**
     * Each constant maps the account's current sign-in kind to the LoginAction action that
     * registerEmail calls. Because getActionName is abstract, any new constant must override it.
     */
    public enum EmailRegisterType {
        FROM_ANONYMOUS {
            @Override
            public String getActionName() {
                return "changeAccount2MailPortable";
            }
        }, FROM_FACEBOOK {
            @Override
            public String getActionName() {
                return "changeAccountFromFacebook2Mail";
            }
        }, FROM_GOOGLE {
            @Override
            public String getActionName() {
                return "changeAccountFromGoogle2Mail";
            }
        }, FROM_APPLE {
            @Override
            public String getActionName() {
                return "changeAccountFromAppleSignIn2Mail";
            }
        };

        public abstract String getActionName();
    }
}
