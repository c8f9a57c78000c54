package app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.animations.AbstractTroopMovementAnimationProvider;
import com.dorrefen.bk.animations.AbstractMapAnimationsProvider;
import com.dorrefen.bk.animations.AbstractBuildingAnimationsProvider;
import com.dorrefen.bk.animations.MapAnimationsProvider;
import com.dorrefen.bk.engine.net.CookieStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.AdvertisingManagers;
import com.dorrefen.bk.ext.ImageLoader;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.sound.SoundManager2;
import com.dorrefen.bk.ext.PreferenceStoreProvider;
import com.dorrefen.bk.ext.SharedPreferencesWrapper;
import com.dorrefen.bk.model.NullSession;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.BkServerWorldsResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.googleplay.GooglePlayStoreDelegate;
import com.dorrefen.bk.pay.BillingHandler;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PurchasePayload;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.bk.ui.main.BkBaseActivity;

import app.achievements.AchievementHandler;
import app.animation.PublicHabitatAnimations;
import app.animation.TroopMovementAnimationProvider;
import app.callback2.ResultCallback;
import app.analytics.TrackerSet;
import app.errors.DefaultSchedulerProvider;
import app.events3.TrackableEventManager;
import app.helpshift.HelpshiftSupport;
import app.errors.SchedulerProvider;
import app.log.Logger;
import app.net.parse.NetworkApiListener;
import app.net.parse.NetworkApiRegistry;
import goldpopup.StoreManager;
import org.greenrobot.eventbus.EventBus;
import push.GameOptionReader;
import servers.ServerChangePublisher;
import host.ActivityHost;
import rewarded.VideoAd;
import server.ServerListRefreshedEvent;
import tokens.PushTokenProvider;
import tutorial.TutorialManager;

/**
 * The application object: holds the current game session, the world list and the account, and
 * tells the network layer which server each request goes to. A flavour (LkContext) adds the store,
 * push and achievement services.
 */
public abstract class GameSession extends Application
        implements Application.ActivityLifecycleCallbacks, NetworkAction.HostUrlProvider, NetworkApiRegistry,
        PreferenceStoreProvider {

    /**
     * Setting that holds the login server's base url (host type 0); read from the default
     * preferences, else from the system property of the same name.
     */
    public static final String SERVER_URL_SETTING = "lkclient.serverUrl";

    private static final String SUPPORT_APP_PACKAGE = "com.dorrefen.support";

    /**
     * Whether the device has the memory for animations (not below the NORMAL spec); set in onCreate.
     */
    public static boolean animationsSupported;

    public Session session;
    public Worlds worlds;
    public AccountManager accountManager;
    public ImageLoader imageLoader;
    public CookieStore cookieStorage;
    /**
     * The account's push notification settings.
     */
    public GameOptionReader optionReader;
    /**
     * The troop movement sprites that the maps draw; their frames load on first use.
     */
    public AbstractTroopMovementAnimationProvider troopAnimationProvider;
    /**
     * The habitat animations (under attack) that the maps draw; cleared when a map stops.
     */
    public AbstractMapAnimationsProvider mapAnimationProvider;
    /**
     * The building animations of the habitat view (app.animation.PublicHabitatAnimations).
     */
    public AbstractBuildingAnimationsProvider animations;
    /**
     * Whether an available app update may still be offered in this run; cleared once it was.
     */
    public boolean shouldPromptUpdate = true;

    protected PushTokenProvider tokenManager;
    protected StoreManager storeManager;

    private NetworkApi networkApi;
    private final SparseArray<VideoAd> videoAds = new SparseArray<>();
    private final TrackerSet trackerSet = new TrackerSet();
    private final SupportController supportController = new SupportController();
    private final AdvertisingManagers advertisingManagers = new AdvertisingManagers();
    private int startedActivities;
    private AchievementHandler achievementProvider;
    private TrackableEventManager eventManager;
    private BillingHandler billingHandler;
    private BillingManager billingManager;
    private boolean inForeground;
    private final StartupTrace startupTrace = new StartupTrace();
    private final ServerChangePublisher serverChangePublisher = new ServerChangePublisher();
    private final EventBus eventBus = new EventBus();

    @Nullable
    public static GameSession from(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        return app instanceof GameSession ? (GameSession) app : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // The connection's headers and the animation providers read through the resource manager,
        // so it gets its context first (StartActivity only attaches it when unset).
        ResourceManager.getInstance().initFrom(this);
        session = NullSession.of(this);
        imageLoader = new ImageLoader();
        imageLoader.detectSpecs(this);
        animationsSupported = !imageLoader.supportsMemory(IDeviceProfile.MemorySpec.NORMAL);
        worlds = new Worlds(this);
        accountManager = new AccountManager(this, getDefaultPreferences());
        accountManager.checkFirstStart(); // the support id (account-device_id) is generated on the first start
        cookieStorage = new CookieStore(accountManager);
        optionReader = new GameOptionReader(getDefaultPreferences());
        troopAnimationProvider = new TroopMovementAnimationProvider(this);
        mapAnimationProvider = new MapAnimationsProvider(this);
        animations = new PublicHabitatAnimations(this);
        supportController.init(this);
        supportController.restoreState(this);
        HelpshiftSupport.initialize(this);
        networkApi = new NetworkApi(this);
        new SoundManager2(getDefaultPreferences());
        initAchievements();
    }

    public abstract void initAchievements();

    /**
     * A fresh callback for one ad adapter: each result (AdEvent, RewardEvent) is posted on the
     * event bus from the activity's UI thread.
     */
    public static ResultCallback createResultCallback(Activity activity) {
        return result -> activity.runOnUiThread(() -> EventBus.getDefault().post(result));
    }

    /**
     * The flavour's achievement service, set by initAchievements.
     */
    public void setAchievementProvider(AchievementHandler provider) {
        achievementProvider = provider;
    }

    public abstract void requestPushToken(ActivityHost activityHost);

    public abstract String getStoreUrl();

    public abstract String getMarketUrl();

    /**
     * The application's own bus (achievement events), apart from the default bus on which the
     * activities register themselves as well.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    public boolean isDebugMode() {
        return DebugFlags.DEBUG;
    }

    public SchedulerProvider getSchedulerProvider() {
        return new DefaultSchedulerProvider();
    }

    /**
     * The trackers that follow the activities' lifecycle.
     */
    public TrackerSet getTrackerSet() {
        return trackerSet;
    }

    /**
     * The support app's overrides (servers, start screen); restoreState reads them again.
     */
    public SupportController getRemoteConfig() {
        return supportController;
    }

    /**
     * True when the support app asks for the strings' resource names in place of their texts.
     */
    public boolean showsResourceNames() {
        return supportController.isSupportAvailable();
    }

    /**
     * The start screen set that the support app names, or null.
     */
    public String getBackgroundId() {
        return supportController.getSupportUrl();
    }

    /**
     * Drops the last world session's cookies, so that a fresh start logs in anew.
     */
    public void reset() {
        cookieStorage.clearCookies();
    }

    /**
     * Announces the world the player switched to (the start screen's world choice).
     */
    public ServerChangePublisher getServerChangePublisher() {
        return serverChangePublisher;
    }

    private TutorialManager tutorial;

    /**
     * The app's one tutorial state (per account through the session's key prefix), made when a
     * screen first asks for it.
     */
    public TutorialManager getTutorial() {
        if (tutorial == null) {
            tutorial = new TutorialManager(this);
        }
        return tutorial;
    }

    /**
     * Times the start of the game screen, from the start screen's hand-over on.
     */
    public StartupTrace getStartupTrace() {
        return startupTrace;
    }

    /**
     * The time the game screen's start began (elapsed realtime), logged when it is started.
     */
    public static final class StartupTrace {
        private long startedAt = -1;

        public void start() {
            startedAt = SystemClock.elapsedRealtime();
            Logger.tag("StartupTrace").info("Game screen start at " + startedAt + " ms");
        }

        /** Logs how long the game screen took to come up since start(), once. */
        public void finish() {
            if (startedAt >= 0) {
                Logger.tag("StartupTrace").info("Game screen up after " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
                startedAt = -1;
            }
        }
    }

    /**
     * The game screen has been created: ends the start's timing that the start screen began.
     */
    public void onGameScreenCreated() {
        startupTrace.finish();
    }

    /**
     * Ends what the last game screen started on the app object before a restart: the store billing
     * (its payload names that player) and the screen's event manager and purchase handler.
     */
    public void shutdown() {
        if (billingManager != null) {
            billingManager.dispose();
            billingManager = null;
        }
        billingHandler = null;
        eventManager = null;
    }

    /**
     * Loads the world list again from the login server; once it is in, the worlds are updated and
     * a ServerListRefreshedEvent is posted.
     */
    public void refreshWorldList(BkBaseActivity activity) {
        ServerRequestHandler requestHandler = activity.getRequestHelper().getRequestHandler();
        if (requestHandler == null || accountManager == null) {
            return;
        }
        requestHandler.requestWithClass(BkServerWorldsResponse.class, NetworkApi.worlds(accountManager), response -> {
            BkServerWorldsResponse worldsResponse = (BkServerWorldsResponse) response;
            worlds.updateWorlds(worldsResponse.loginConnectedWorlds, worldsResponse.allAvailableWorlds);
            EventBus.getDefault().post(new ServerListRefreshedEvent());
        }, null);
    }

    /**
     * The app's ad managers; the server's advertisement switch turns them all on or off.
     */
    public AdvertisingManagers getAdvertisementSettings() {
        return advertisingManagers;
    }

    /**
     * Whether the store's Play Services are there; without a store manager they count as absent.
     */
    public boolean isPlayServicesEnabled() {
        return storeManager != null && storeManager.isAvailable();
    }

    public StoreManager getStoreManager() {
        return storeManager;
    }

    /**
     * The store's push broker; null until the store manager is initialised.
     */
    public BkNotificationManager getPushManager() {
        return storeManager != null ? storeManager.getNotificationManager() : null;
    }

    public SparseArray<VideoAd> getVideoAds() {
        return videoAds;
    }

    /**
     * True while the game screen has marked itself shown and one of the activities is started.
     */
    public boolean isInForeground() {
        return inForeground && startedActivities > 0;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /**
     * The open game screen's trackable events; null while no game screen exists.
     */
    public TrackableEventManager getEventManager() {
        return eventManager;
    }

    public void setEventManager(TrackableEventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * The open game screen's purchase handler; null while no game screen exists.
     */
    /**
     * The store's billing, made on first use once a player is logged in (its purchases carry the
     * player's payload); null before that.
     */
    public BillingManager getBillingManager() {
        if (billingManager == null) {
            PurchasePayload payload = BillingHandler.createPlayerInfo(this);
            if (payload != null) {
                billingManager = storeManager != null
                        ? new BillingManager(this, payload, new GooglePlayStoreDelegate(storeManager))
                        : new BillingManager(this, payload);
            }
        }
        return billingManager;
    }

    public void setBillingHandler(BillingHandler billingHandler) {
        this.billingHandler = billingHandler;
    }

    public boolean isSupportAppInstalled() {
        try {
            getPackageManager().getPackageInfo(SUPPORT_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The named preference store (e.g. the map's saved positions).
     */
    @Override
    public PreferenceStore getPreferences(String name) {
        return SharedPreferencesWrapper.of(getSharedPreferences(name, MODE_PRIVATE));
    }

    /**
     * The preference-key prefix of the session's world and player ("<worldId>_<playerId>_").
     */
    public String generateUniquePreferenceKey() {
        return session.getPrefix();
    }

    /**
     * The key of this account and world's stored files (e.g. the notes).
     */
    public String getStorageKey() {
        return session.getPrefix();
    }

    public PreferenceStore getDefaultPreferences() {
        return SharedPreferencesWrapper.of(PreferenceManager.getDefaultSharedPreferences(this));
    }

    /**
     * Hands the application's NetworkApi to a new network handler.
     */
    @Override
    public void register(NetworkApiListener listener) {
        listener.setNetworkApi(networkApi);
    }

    /**
     * The login server's base url, from the setting; null when it is not set.
     */
    public String getServerUrl() {
        String url = getDefaultPreferences().getString(SERVER_URL_SETTING, null);
        return url != null ? url : System.getProperty(SERVER_URL_SETTING);
    }

    /**
     * 0: login server (the setting), 1: the selected world's server, 2: its map tile host.
     */
    @Override
    public String hostUrlFor(int id) {
        if (id == 0) {
            return getServerUrl();
        }
        BkServerWorld world = worlds != null ? worlds.getSelectedWorld() : null;
        if (world == null) {
            return null;
        }
        return id == 2 ? world.mapURL : world.url;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
