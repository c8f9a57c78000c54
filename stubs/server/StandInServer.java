package server;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in game server for local runs and tests (not the game's server). It listens on this
 * machine's loopback and is both the login server and the one world's server:
 * <ul>
 * <li>{@code POST /wa/worlds}: the world list; the world's url points back at this server
 * ({@code http://127.0.0.1:<port>/game/Local.woa}).</li>
 * <li>{@code POST <world>/wa/LoginAction/token} and {@code create}: set the session cookie
 * ({@code loginID} and {@code standinSession}); {@code create} joins the world, {@code token} needs a joined
 * world ({@link StandInEntry}, which also shapes the worlds answer).</li>
 * <li>{@code LoginAction/login}, {@code SessionAction/update}: the whole session (BkServerResponse).</li>
 * <li>{@code HabitatAction/...}: building upgrades, units, knowledge, missions change the world in
 * memory ({@link StandInWorld}) and answer the session.</li>
 * <li>{@code MessageAction/messageTitleArray}, {@code DiscussionAction/...}: the inbox's discussions
 * ({@link StandInDiscussions}), answered with the session.</li>
 * <li>{@code AllianceAction/createAlliance}, {@code changeAllianceData}, {@code leaveAlliance},
 * {@code disbandAlliance}: the player's alliance ({@link StandInAlliance}), answered with the session.</li>
 * <li>{@code PlayerAction/localeSettings}: kept in the state, answered with an empty success.</li>
 * <li>{@code PlayerAction/playerData}, {@code NotificationAction/subscribe},
 * {@code unsubscribe}, {@code TrackingAction/trackSpecialEvent}: kept in the state (the tracked
 * tutorial events in {@link StandInTutorial}) and answered with the session; {@code StoreAction/productArray}: the world's gold packages ({@link StandInShop}).</li>
 * <li>Login server: {@code /wa/LoginAction/addGoogleAdId} (empty success) and
 * {@code /wa/NotificationAction/setDeviceToken} (the worlds answer sends the registration back).</li>
 * <li>{@code <mapURL>/<x>_<y>.jtile} ({@code /map/Local/...}): the map tile's habitats as JSONP.</li>
 * </ul>
 * Requests are form-encoded POSTs; answers are binary property lists. A request it does not know,
 * or an action that the state refuses, gets {@code {clientCommand:{message, action:1}}}.
 * <p>
 * Start: {@code java -cp target/classes:<dd-plist jar> server.StandInServer [port]} (port also from
 * the system property {@code standin.port}; default 8642). Point the client's setting
 * {@code lkclient.serverUrl} at the printed login url.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8642;
    public static final String SESSION_COOKIE = "standinSession";
    static final String WORLD_PATH = "/game/Local.woa";
    static final String MAP_PATH = "/map/Local";

    private final StandInWorld world = new StandInWorld();
    private final StandInDiscussions discussions = new StandInDiscussions();
    private final StandInMap map = new StandInMap(world);
    private final StandInInbox inbox = new StandInInbox();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        StandInServer server = new StandInServer(port);
        server.start();
        System.out.println("Stand-in game server (not the game's server) on " + server.loginUrl());
        System.out.println("Set lkclient.serverUrl=" + server.loginUrl());
        System.out.println("World \"" + StandInWorld.WORLD_NAME + "\": " + server.worldUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The login server's base url (no trailing slash), the value for lkclient.serverUrl. */
    public String loginUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public String worldUrl() {
        return loginUrl() + WORLD_PATH;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public StandInInbox getInbox() {
        return inbox;
    }

    public StandInDiscussions getDiscussions() {
        return discussions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        NSDictionary answer;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(MAP_PATH + "/") && path.endsWith(".jtile")) {
                serveTile(exchange, path.substring(MAP_PATH.length() + 1, path.length() - ".jtile".length()));
                return;
            }
            if (path.equals(MAP_PATH + "/" + StandInRegions.DATA_FILE)) { // the region data (StandInRegions)
                readBody(exchange.getRequestBody());
                byte[] regions = StandInRegions.regionData();
                exchange.sendResponseHeaders(200, regions.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(regions);
                }
                return;
            }
            Map<String, String> params = parseForm(readBody(exchange.getRequestBody()));
            answer = route(exchange, path, params);
            if (answer.containsKey("unreadDiscussionCount")) { // a session: the discussions' own count (StandInDiscussions)
                answer.put("unreadDiscussionCount", discussions.unreadCount());
            }
        } catch (StandInWorld.ActionRefused e) {
            answer = clientCommand(e.getMessage());
        } catch (RuntimeException e) {
            answer = clientCommand("The stand-in server could not answer this request (" + e + ").");
        }
        byte[] body = BinaryPropertyListWriter.writeToArray(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/x-bplist");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private NSDictionary route(HttpExchange exchange, String path, Map<String, String> params) {
        if (path.equals("/wa/worlds") || path.equals(WORLD_PATH + "/wa/worlds")) {
            return StandInEntry.worlds(world, world.worlds(worldUrl(), loginUrl() + MAP_PATH));
        }
        // The guest account (StandInAccount): GuestLoginAction/create, show and remove.
        if (path.startsWith("/wa/GuestLoginAction/")) {
            return hasCredentials(params) ? StandInAccount.guestLogin(path, params, world) : clientCommand("Login failed.");
        }
        if (path.equals("/wa/LoginAction/changeAccount2MailPortable")) {
            return hasCredentials(params) ? StandInAccount.changeAccountToMail(params, world) : clientCommand("Login failed.");
        }
        // The Google, Apple and Facebook sign-ins (StandInAccount)
        if (path.equals("/wa/LoginAction/changeAccount2GooglePortable") || path.equals("/wa/LoginAction/changeAccount2AppleSignInPortable")
                || path.equals("/wa/LoginAction/changeAccount2FacebookPortable")) {
            return StandInAccount.changeAccountToSignIn(params, world);
        }
        if (path.equals("/wa/LoginAction/changePassword")) {
            return StandInAccount.changePassword(params, world);
        }
        if (path.equals("/wa/LoginAction/checkValidLogin")) {
            return StandInAccount.checkValidLogin(params, world);
        }
        if (path.equals("/wa/LoginAction/changeEmail")) {
            return StandInAccount.changeEmail(params, world);
        }
        if (path.equals("/wa/LoginAction/lostPassword")) {
            return StandInAccount.lostPassword(params, world);
        }
        if (path.equals("/wa/LoginAction/delete")) {
            return hasCredentials(params) ? StandInAccount.delete(params, world) : clientCommand("Login failed.");
        }
        // The login server's account requests carry the account's credentials, not the session cookie.
        if (path.equals("/wa/LoginAction/addGoogleAdId") || path.equals("/wa/NotificationAction/setDeviceToken")) {
            if (!hasCredentials(params)) {
                return clientCommand("Login failed.");
            }
            if (path.endsWith("addGoogleAdId")) {
                world.addGoogleAdId(params.get("googleAdId"));
                return new NSDictionary(); // RequestResponse: success
            }
            world.setDeviceToken(params.get("deviceToken"), params.get("notificationEnabledBitmap"));
            return world.session(); // the client merges it as a BkServerResponse
        }
        if (!path.startsWith(WORLD_PATH + "/wa/")) {
            return unknown(path);
        }
        String action = path.substring((WORLD_PATH + "/wa/").length());
        switch (action) {
            case "LoginAction/token":
            case "LoginAction/create":
                if (!hasCredentials(params)) {
                    return clientCommand("Login failed.");
                }
                NSDictionary entry = StandInEntry.login(action, params, world); // entering the world: StandInEntry
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "loginID=" + StandInWorld.PLAYER_ID + "; Path=/");
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                return entry;
            default:
                break;
        }
        if (!hasSession(exchange)) {
            return clientCommand("Your session has expired. Please log in again.");
        }
        String habitat = params.get("habitatID");
        String key = params.get("primaryKey");
        switch (action) {
            case "LoginAction/login":
            case "SessionAction/update":
            case "PlayerAction/playerData": // always the full data
                break;
            case "PlayerAction/localeSettings": // sent as the game starts: a success without the session, which a later answer's would outdate
                world.setLocale(params.get("lang"));
                return new NSDictionary();
            case "NotificationAction/subscribe":
            case "NotificationAction/unsubscribe":
                world.subscribe(params.get("subscriptionId"), action.endsWith("/subscribe"));
                break;
            case "StoreAction/productArray":
                return world.products();
            case "ProfileAction/supportData": // the support screen's purchase total: nothing is ever paid here
                NSDictionary supportData = new NSDictionary();
                supportData.put("totalExpensesForPurchasedGoods", 0.0);
                return supportData;
            case "HabitatAction/batchBuildingUpgrade":
            case "HabitatAction/batchKnowledgeOrder":
            case "HabitatAction/batchMission":
            case "HabitatAction/batchUnitOrder": {
                String kind = action.endsWith("BuildingUpgrade") ? "building" : action.endsWith("KnowledgeOrder") ? "knowledge"
                        : action.endsWith("Mission") ? "mission" : "unit";
                NSDictionary quote = world.batch(kind, params.get("actions"), params.get("paymentAmount"), () -> map.session(null));
                if (quote != null) {
                    return quote; // the price of its finishes, asked (requestInformation)
                }
                break;
            }
            case "HabitatAction/buildUnit":
                world.buildUnit(key, params.get("orderAmount"), habitat);
                break;
            case "HabitatAction/dismissUnits":
                world.dismissUnits(params.get("dismissOrders"));
                break;
            case "HabitatAction/researchKnowledge":
                world.researchKnowledge(key, habitat);
                break;
            case "HabitatAction/finishKnowledgeResearch":
            case "HabitatAction/speedupKnowledgeResearch":
                world.finishKnowledgeResearch(key, habitat);
                break;
            case "HabitatAction/executeMission":
                world.executeMission(key, habitat);
                break;
            case "HabitatAction/executeMissions":
                world.executeMissions(params.get("primaryKeys"), habitat);
                break;
            case "HabitatAction/cancelMission":
                world.cancelMission(key, habitat);
                break;
            case "HabitatAction/speedupMission":
                world.speedupMission(key, habitat);
                break;
            case "HabitatAction/changeHabitatName":
                world.changeHabitatName(params.get("name"), habitat);
                break;
            // synctime: further units sent to arrive together with a transit under way (StandInSyncTime)
            case "TransitAction/synchronizeTransit":
                return StandInSyncTime.synchronizeTransit(params, map, world);
            // goldshop2: a Play purchase's verification, crediting the gold package (StandInShop)
            case "GooglePlayAction/verifyPurchase":
                return StandInShop.verifyPurchase(params, world);
            // dailybridge: the alliance's shared support bridge of a clash (StandInAlliance)
            case "WelveRaAction/viewByClash":
                return world.alliance().bridgeByClash(params.get("allianceClashID"));
            // reports2: a report group's list in pages (StandInReports)
            case "ReportAction/habitatReportArrayForCategoryWithPagination":
                return StandInReports.reportsPage(params.get("elementLimit"), params.get("reportTypeMask"),
                        params.get("battleTypeMask"), params.get("sortDirection"), params.get("reportId"), inbox, world);
            // reservations2: deleting and assigning reservations, a habitat's information (StandInTroops)
            case "HabitatReservationAction/deleteEntries":
                map.reservations().deleteEntries(params);
                break;
            case "HabitatReservationAction/assignReservations":
                map.reservations().assignReservations(params);
                break;
            case "HabitatAction/habitatInformation":
                return StandInTroops.habitatInformation(params.get("id"), map.session(null));
            // members2: the founded alliance's invitations, applications and members (StandInAlliance), the nickname (StandInProfile)
            case "AllianceAction/sendInvitation":
                world.alliance().sendInvitation(params.get("id"));
                break;
            case "AllianceAction/cancelInvitation":
                world.alliance().cancelInvitation(params.get("id"));
                break;
            case "AllianceAction/acceptApplication":
                world.alliance().acceptApplication(params.get("id"));
                break;
            case "AllianceAction/declineApplication":
                world.alliance().declineApplication(params.get("id"));
                break;
            case "AllianceAction/dismissPlayer":
                world.alliance().dismissPlayer(params.get("id"));
                break;
            case "AllianceAction/setPermission":
                world.alliance().setPermission(params.get("id"), params.get("permission"));
                break;
            case "ProfileAction/changeNickname":
                return StandInProfile.changeNickname(params.get("nick"), world);
            // allianceshop2: a new alliance shop listing, its expansion, the alliance tournament's reward (StandInAllianceWorld)
            case "AllianceShopAction/refreshShopListing":
                return world.alliance().world().refreshShopListing(params.get("paymentAmount"), world);
            case "AllianceShopAction/expandShopOffer":
                return world.alliance().world().expandShopOffer(params.get("paymentAmount"), world);
            case "TournamentAction/collectAllianceReward":
                world.alliance().world().collectAllianceReward();
                break;
            // countries3: founding, growing and renaming the alliance's country (StandInCountries)
            case "RegionAction/createCapital":
                world.regions().countries().createCapital(params.get("regionInfoId"), world);
                break;
            case "RegionAction/createCountry":
                world.regions().countries().createCountry(params.get("name"), params.get("centerId"), params.get("regionInfoId"), world);
                break;
            case "RegionAction/speedupCountryCreationOrder": {
                NSDictionary countryQuote = world.regions().countries().speedupCountryCreationOrder(params.get("actionType"),
                        params.get("orderId"), params.get("paymentAmount"), world, () -> map.session(null));
                if (countryQuote != null) {
                    return countryQuote;
                }
                break;
            }
            case "RegionAction/batchExtendCountry": {
                NSDictionary extendQuote = world.regions().countries().batchExtendCountry(params.get("countryId"),
                        params.get("actions"), params.get("paymentAmount"), world, () -> map.session(null));
                if (extendQuote != null) {
                    return extendQuote;
                }
                break;
            }
            case "RegionAction/mergeCountries":
                world.regions().countries().mergeCountries(params.get("countryId"), params.get("addedCountryId"), world);
                break;
            case "RegionAction/changeCountryName":
                world.regions().countries().changeCountryName(params.get("newName"), params.get("regionCountryId"), world);
                break;
            // cityexp: the constructions, the city's and metropolis' centers and expansions, expandRadius (StandInCity)
            case "HabitatUpgradeAction/constructFortress":
            case "HabitatUpgradeAction/constructCity":
            case "HabitatUpgradeAction/constructMetropolisCenter":
            case "HabitatUpgradeAction/constructMetropolis":
                StandInCity.construct(action, params, world);
                break;
            case "HabitatUpgradeAction/constructCityExpansion":
            case "HabitatUpgradeAction/constructMetropolisExpansion":
                StandInCity.constructExpansion(action, params, world);
                break;
            case "HabitatUpgradeAction/removeCityExpansion":
            case "HabitatUpgradeAction/removeMetropolisExpansion":
                StandInCity.removeExpansion(action, params, world);
                break;
            case "HabitatUpgradeAction/expandRadius": {
                NSDictionary radiusPrice = StandInCity.expandRadius(params, world, () -> map.session(null));
                if (radiusPrice != null) {
                    return radiusPrice;
                }
                break;
            }
            // The architects and the fortress center's expansions (StandInCity, part architect)
            case "HabitatAction/hireArchitect":
            case "HabitatAction/hireUpgradeArchitect":
                NSDictionary architectPrice = StandInCity.hireArchitect(action, params, world, () -> map.session(null));
                if (architectPrice != null) {
                    return architectPrice;
                }
                break;
            case "HabitatUpgradeAction/constructFortressExpansion":
                StandInCity.constructExpansion(action, params, world);
                break;
            case "HabitatUpgradeAction/removeFortressExpansion":
                StandInCity.removeExpansion(action, params, world);
                break;
            // inbox3: a report group's "delete all" (StandInReports)
            case "ReportAction/deletePlayerReportType":
                StandInReports.deleteOfType(params.get("type"), params.get("battleType"), params.get("date"), inbox);
                break;
            // trade3: alliance sharing (StandInSharing), recall by type (StandInMap), conquest point trading (StandInEconomy)
            case "AllianceSharingAction/requestSharing":
                StandInSharing.requestSharing(params, world);
                break;
            case "AllianceSharingAction/acceptSharing":
                StandInSharing.acceptSharing(params, world);
                break;
            case "AllianceSharingAction/deleteSharing":
                StandInSharing.deleteSharing(params, world);
                break;
            case "TransitAction/recallUnitsOfTypesFromHabitat":
                return map.recallUnitsFromHabitat(params);
            case "TransitAction/recallStationedUnitsFromHabitats":
                return map.recallStationedUnits(params);
            case "TransitAction/recallAttackingUnitsOfTypesToHabitat":
                return map.recallAttackingUnits(params);
            case "TransitAction/returnUnitsOfTypesFromHabitat":
                return map.returnUnits(params);
            case "MarketAction/tradeConquestPoints":
                StandInEconomy.tradeConquestPoints(params, world);
                break;
            case "MarketAction/tradeConquestPointsInHabitatArray":
                StandInEconomy.tradeConquestPointsInHabitatArray(params, world);
                break;
            // Support bridge (bridge2): rounds from the transits, settings, call for help
            case "WelveRaAction/calculateFromTransits":
                return world.alliance().bridgeAction("calculateFromTransits", params);
            case "WelveRaAction/saveSettings":
                world.alliance().saveBridgeSettings(params.get("diplomacyFilterArray"), params.get("requiredUnitAmountOffset"));
                break;
            case "WelveRaAction/publishClash":
                world.alliance().callForHelp(params.get("habitatID"));
                break;
            case "WelveRaAction/publishClashes":
                world.alliance().callForHelp(params.get("habitatIDArray"));
                break;
            // Habitat info (habitatpick): buying the free castle, abandoning or moving a castle (StandInHabitats)
            case "HabitatAction/buyFreeHabitat":
                world.habitats().buyFreeHabitat(params);
                break;
            case "HabitatAction/abandonHabitat":
                world.habitats().abandonHabitat(habitat);
                break;
            case "HabitatAction/relocateHabitatRepeatable":
                world.habitats().relocateHabitat(params);
                break;
            // The castle's upgrade to a fortress or a city (StandInCity)
            case "HabitatUpgradeAction/constructFortressCenter":
            case "HabitatUpgradeAction/constructCityCenter":
                StandInCity.construct(action, params, world);
                break;
            case "HabitatUpgradeAction/speedupUpgrade":
                StandInCity.speedupUpgrade(params, world);
                break;
            case "HabitatUpgradeAction/surroundingHabitats":
                StandInCity.checkSurroundings(params);
                break;
            case "HabitatAction/createNewHabitat":
                StandInCity.createNewHabitat(params, world);
                break;
            // The alliance forum (StandInForum)
            case "ForumAction/forumThreadArray":
            case "ForumAction/forumMessageArray":
            case "ForumAction/createForumThread":
            case "ForumAction/createForumMessage":
            case "ForumAction/deleteForumMessages":
            case "ForumAction/deleteForumThreads":
            case "ForumAction/markFavorite":
            case "ForumAction/removeFavorite":
            case "ForumAction/setForumThreadClosed":
            case "ForumAction/updateAllianceThreadTopic":
                return StandInForum.answer(action, params, world);
            // Player buildings, event shop, player tournament, daily reward (StandInEvents)
            case "PlayerAction/batchBuildingUpgrade":
                return StandInEvents.batchBuildingUpgrade(params, world);
            case "EventShopAction/shopListing":
                return StandInEvents.shopListing(world);
            case "EventShopAction/purchaseShopOffer":
                return StandInEvents.purchaseShopOffer(params.get("shopOfferID"), world);
            case "EventShopAction/refreshShopListing":
                return StandInEvents.refreshShopListing(params.get("paymentAmount"), world);
            case "TournamentAction/infoPlayer":
                return StandInEvents.tournamentInfoPlayer(world);
            case "DailyRewardAction/claim":
                return StandInEvents.claimDailyReward(world);
            case "MarketAction/exchangeGemstones":
                return StandInEvents.exchangeGemstones(params.get("resourceDictionary"), world);
            // The player's further habitats: resource requests, mass recall (StandInHabitats)
            case "TransitAction/requestProducableResources":
            case "TransitAction/requestNobleMetal":
                world.habitats().requestResources(params);
                break;
            case "TransitAction/recallUnitsToHabitats":
                return map.recallDefendingUnits(world.habitats().recallToFirstHabitat(params));
            // The alliance's buildings, regions and countries (StandInRegions; the treasury's upgrades in StandInAllianceWorld)
            case "AllianceAction/batchBuildingUpgrade": {
                NSDictionary quote = world.alliance().world().batchBuildingUpgrade(params.get("paymentAmount"),
                        params.get("actions"), world, () -> map.session(null));
                if (quote != null) {
                    return quote;
                }
                break;
            }
            case "AllianceAction/setDonationGoals":
                world.alliance().world().setDonationGoals(params.get("resourceIDs"));
                break;
            case "RegionAction/batchBuildingUpgrade": {
                NSDictionary quote = world.regions().batchBuildingUpgrade(params.get("paymentAmount"),
                        params.get("actions"), world, () -> map.session(null));
                if (quote != null) {
                    return quote;
                }
                break;
            }
            case "RegionAction/batchCountryBenefitUpgrade": {
                NSDictionary quote = world.regions().batchCountryBenefitUpgrade(params.get("paymentAmount"),
                        params.get("countryId"), params.get("actions"), world, () -> map.session(null));
                if (quote != null) {
                    return quote;
                }
                break;
            }
            // The tutorial (StandInTutorial): the tracked tutorial events
            case "TrackingAction/trackSpecialEvent":
                StandInTutorial.trackSpecialEvent(params, world);
                break;
            // Hero upgrades (StandInHeroes); the rank tables by type ride in the session defaults (StandInRankings)
            case "HeroAction/batchHeroUpgrade":
                return world.heroes().batchHeroUpgrade(params.get("paymentAmount"), params.get("actions"), () -> map.session(null));
            // The player's language and friend invite link (StandInOptions)
            case "TranslationAction/translationFile":
                return StandInOptions.translationFile(params.get("type"), exchange.getRequestHeaders().getFirst("Accept-Language"));
            case "ProfileAction/createFriendLink":
                return StandInOptions.createFriendLink(world);
            // The habitat's economy: market, buffs, restock, activity gift (StandInEconomy)
            case "MarketAction/tradeResources":
                StandInEconomy.tradeResources(params, world);
                break;
            case "MarketAction/automaticConquestPointTradingSettings":
            case "MarketAction/setAutomaticConquestPointTradeSettings":
            case "MarketAction/activateAutomaticConquestPointTrading":
                return StandInEconomy.automaticTrading(action.substring("MarketAction/".length()), params, world);
            case "PlayerAction/selectActivityGift":
                return StandInEconomy.selectActivityGift(world);
            case "PlayerAction/acknowledgeActivityGift":
                StandInEconomy.acknowledgeActivityGift(params, world);
                break;
            case "MarketAction/tradeResourcesForHabitatDictionary":
                StandInEconomy.tradeResourcesForHabitatDictionary(params, world);
                break;
            case "MarketAction/buyNobleMetal":
                StandInEconomy.buyNobleMetal(params, world);
                break;
            case "HabitatAction/activateBuff":
                StandInEconomy.activateBuff(params, world);
                break;
            case "HabitatAction/activateBuffsInHabitatDictionary":
                StandInEconomy.activateBuffsInHabitatDictionary(params, world);
                break;
            case "HabitatAction/restockResourceStorage":
                StandInEconomy.restockResourceStorage(params, world);
                break;
            case "HabitatAction/restockResourceStorageInHabitatArray":
                NSDictionary restockPrice = StandInEconomy.restockResourceStorageInHabitatArray(params, world, () -> map.session(null));
                if (restockPrice != null) {
                    return restockPrice;
                }
                break;
            // Troops: the transits of StandInMap, StandInTroops
            case "HabitatAction/transits":
            case "HabitatAction/allVisibleTransits":
                break;
            case "TransitAction/cancelTransit":
                return map.cancelTransit(params.get("transitID"));
            case "TransitAction/finishTransits":
                return map.finishTransits(params);
            case "TransitAction/recallDefendingUnitsOfTypesToHabitat":
                return map.recallDefendingUnits(params);
            case "HabitatAction/nearestFreeHabitats":
                return map.nearestFreeHabitats(habitat);
            case "HabitatAction/habitatArrayInformation":
                return map.habitatArrayInformation(params.get("habitatIDArray"));
            case "HabitatReservationAction/makeInquiry":
                map.reservations().makeInquiry(params);
                break;
            case "HabitatReservationAction/changeStatusOfEntry":
                map.reservations().changeStatusOfEntry(params);
                break;
            case "AllianceAction/applyHabitatReservationSettings":
                map.reservations().applySettings(params);
                break;
            // Tasks, events and shops (StandInShop)
            case "TrackableEventAction/batch":
                StandInEvents.startEvents(params.get("start"), world); // a started offer (StandInEvents)
                return StandInShop.batch(StandInTutorial.acknowledge(params, world), world); // the tutorial's task (StandInTutorial)
            case "ProfileAction/startVacationMode":
                return StandInShop.startVacationMode(world);
            case "ProfileAction/activateImprovedAttackProtection":
                return StandInShop.activateAttackProtection(params.get("paymentAmount"), world);
            case "PlayerAction/friendInviteInfo":
                return StandInShop.friendInviteInfo();
            // Alliances (StandInAlliance): another alliance's invitations and applications, its information, diplomacy, alliance help, the support bridge, the news
            case "AllianceAction/apply":
                world.alliance().apply(params.get("id"));
                break;
            case "AllianceAction/revokeApplication":
                world.alliance().revokeApplication(params.get("id"));
                break;
            case "AllianceAction/acceptInvitation":
                world.alliance().acceptInvitation(params.get("id"));
                break;
            case "AllianceAction/declineInvitation":
                world.alliance().declineInvitation(params.get("id"));
                break;
            case "AllianceAction/allianceInformation":
                return world.alliance().information(params.get("id"), map.session(null));
            case "AllianceAction/diplomaticRelations": // the relations are in every session answer
                break;
            case "AllianceAction/setDiplomaticRelation":
                world.alliance().setRelation(params.get("id"), params.get("diplomaticValue"));
                break;
            case "AllianceAction/needyMembers":
                return world.alliance().needyMembers(params.get("allianceId"), map.session(null));
            case "AllianceAction/helpMember":
                world.alliance().helpMember(params.get("helpedPlayerId"));
                break;
            case "AllianceAction/helpAllMembersForFree":
                world.alliance().helpAll();
                break;
            case "AllianceAction/acceptAllianceHelp":
                world.alliance().acceptHelp(params.get("playerId"), params.get("state"));
                break;
            case "AllianceReportAction/allianceReportArray":
                return world.alliance().allianceReports(map.session(null));
            case "AllianceReportAction/reportSettings":
                return world.alliance().reportSettings();
            case "AllianceReportAction/setReportSettings":
                world.alliance().setReportSettings(params.get("reportSettings"));
                break;
            case "WelveRaAction/view":
            case "WelveRaAction/saveWithIdent":
            case "WelveRaAction/publish":
            case "WelveRaAction/unpublish":
            case "WelveRaAction/addComment":
                return world.alliance().bridgeAction(action.substring("WelveRaAction/".length()), params);
            // Heroes (StandInHeroes): travel, arrival for gold, skills, piece upgrades
            case "HeroAction/reassignHero":
                world.heroes().reassignHero(params.get("playerHeroID"), params.get("destinationHabitatID"));
                break;
            case "HeroAction/massHeroReassign":
                world.heroes().massHeroReassign(params.get("playerHeroIDsToDestinationHabitatIDs"));
                break;
            case "HeroAction/finishReassignHero":
                return world.heroes().finishReassignHero(params.get("playerHeroID"), params.get("paymentAmount"), () -> map.session(null));
            case "HeroAction/activateSkill":
                world.heroes().activateSkill(params.get("playerHeroID"), params.get("skillIdentifier"));
                break;
            case "HeroAction/upgradePieces":
                world.heroes().upgradePieces(params.get("givenPieces"), params.get("paymentAmount"));
                break;
            // What the player's alliance owns: treasury and deposits ... (StandInAllianceWorld)
            case "AllianceAction/depositResources":
                world.alliance().world().depositResources(params.get("sourceHabitatID"), params.get("resourceAmounts"), world);
                break;
            case "AllianceAction/activateBuff":
                world.alliance().world().activateBuff(params.get("allianceBuffId"), params.get("paymentAmount"), world);
                break;
            case "AllianceShopAction/shopListing":
                return world.alliance().world().shopListing();
            case "AllianceShopAction/purchaseShopOffer":
                return world.alliance().world().purchaseShopOffer(params.get("allianceShopOfferID"), world);
            case "TournamentAction/info":
                return world.alliance().world().tournamentInfo(world);
            case "AllianceAction/clashes":
                return StandInAllianceWorld.clashes(map.session(null), map.attacks());
            // The player's game options (StandInOptions)
            case "ProfileAction/updateGemstoneSettings":
                return StandInOptions.updateGemstoneSettings(params.get("settingsDictionary"), world);
            // The battle reports (StandInReports)
            case "ReportAction/habitatReportArrayForCategories":
                return StandInReports.reportsForCategories(params.get("reportCategoriesMap"), inbox, world);
            case "ReportAction/reportInformation":
                return StandInReports.reportInformation(params.get("id"), inbox, world);
            case "ReportAction/habitatReportArray":
                return StandInReports.allReports(inbox, world);
            case "ReportAction/deleteHabitatReport":
            case "ReportAction/deleteHabitatReportArray":
                StandInReports.delete(params.get(action.endsWith("Array") ? "idArray" : "id"), inbox);
                break;
            case "ReportAction/setReportPublished":
                StandInReports.setPublished(params.get("id"), params.get("published"), inbox);
                break;
            // The inbox's discussions (StandInDiscussions)
            case "MessageAction/messageTitleArray":
            case "MessageAction/releaseFromMessageArray":
            case "DiscussionAction/discussion":
            case "DiscussionAction/createDiscussion":
            case "DiscussionAction/addDiscussionEntry":
            case "DiscussionAction/markFavorite":
            case "DiscussionAction/removeFavorite":
            case "DiscussionAction/subscribeForPush":
            case "DiscussionAction/unsubscribeFromPush":
            case "DiscussionAction/addDiscussionMembers":
            case "DiscussionAction/releaseFromDiscussionV2":
                return discussions.answer(action, params, world.session());
            // Rankings (StandInRanking): the rank categories and the rank queries of their rank types
            case "QueryAction/rankCategories":
            case "QueryAction/playerPoints":
            case "QueryAction/playerCastles":
            case "QueryAction/alliancePoints":
                return StandInRanking.query(action.substring("QueryAction/".length()), params, world);
            // Player profile (StandInProfile): the player's data and profile text
            case "ProfileAction/playerInformation":
                return StandInProfile.playerInformation(world);
            case "ProfileAction/editPlayerDescription":
                return StandInProfile.editPlayerDescription(params.get("descriptionText"), world);
            // Alliances: StandInAlliance.
            case "AllianceAction/createAlliance":
                world.alliance().create(params.get("id"), params.get("name"));
                break;
            case "AllianceAction/changeAllianceData":
                world.alliance().changeData(params.get("name"), params.get("descriptionText"));
                break;
            case "AllianceAction/leaveAlliance":
                world.alliance().leave();
                break;
            case "AllianceAction/disbandAlliance":
                world.alliance().disband(params.get("id"));
                break;
            // The map and transits (StandInMap)
            case "MapAction/map":
                return map.map(params.get("mapX"), params.get("mapY"), params.get("mapWidth"), params.get("mapHeight"));
            case "TransitAction/startTransit":
                return map.startTransit(params);
            case "SpyAction/startSpyingTransit":
                return map.startSpyingTransit(params);
            // The inbox's part (StandInInbox), with the discussions' titles (StandInDiscussions).
            case "ProfileAction/inboxOverview": {
                NSDictionary overview = inbox.overview(params.get("elementLimit"),
                        discussions.answer("MessageAction/messageTitleArray", params, world.session()));
                world.alliance().addNewsTo(overview); // the alliance's news (StandInAlliance)
                world.alliance().addHelpTo(overview); // the members who need help
                StandInForum.addThreadsTo(overview, world); // the alliance forum's threads
                return overview;
            }
            default:
                return unknown(action);
        }
        return map.session(null);
    }

    /** A map tile {@code <x>_<y>.jtile} (JSONP text, not a plist); a name that is not two numbers gets 404. */
    private void serveTile(HttpExchange exchange, String name) throws IOException {
        readBody(exchange.getRequestBody());
        String[] xy = name.split("_");
        byte[] body;
        try {
            body = map.tile(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/javascript");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean hasCredentials(Map<String, String> params) {
        return params.get("login") != null || params.get("facebookAccessToken") != null
                || params.get("googleAccessToken") != null || params.get("appleSignInToken") != null;
    }

    private boolean hasSession(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return false;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(SESSION_COOKIE)
                        && sessions.contains(pair[1].trim().replace("\"", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static NSDictionary unknown(String what) {
        return clientCommand("The stand-in server does not know the request " + what + ".");
    }

    /** The error answer: RequestResponse.clientCommand {message, isLocalized, action} (ClientCommand$$ModelExtractor). */
    static NSDictionary clientCommand(String message) {
        NSDictionary command = new NSDictionary();
        command.put("message", message);
        command.put("isLocalized", true);
        command.put("action", 1);
        NSDictionary root = new NSDictionary();
        root.put("clientCommand", command);
        return root;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
