/*
 * Hosts the main game screen for a connected session: a toolbar, a navigation drawer and a tab
 * strip over a pager whose pages each hold their own stack of fragments, plus modal screens opened
 * through activity result launchers. Deep-link URIs, notification bundles and navigation extras in
 * intents all end up as actions that push a fragment onto a page's stack (getFragmentAt, then
 * findFragment(true), then push) and select that page's tab. Navigation that has to wait is kept
 * in pendingNavigation and run on resume, or handed to a habitat fragment as its render callback.
 * onCreate builds the screen through initializeScreen only for a connected session, and the
 * initialized flag set there decides whether intents are handled and what onDestroy tears down.
 * Game-wide changes arrive as EventBus events handled on the main thread; the sticky ones are
 * removed as soon as they are handled.
 */
package com.dorrefen.bk.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import app.alliance.detail.ExternalAllianceDetailFragment;

import app.ui.base.FragmentRequest;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;
import app.callback2.ResultCallback;
import app.launcher.GameActivity2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorrefen.bk.account.google.GoogleAchievementHandler;
import com.dorrefen.bk.account.google.GoogleErrorChecker;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.UserTracker;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.model.server.ServerMessages;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.pay.BillingHandler;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.service.InitialBillingRecoveryService;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragmentFactory;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.ui.localehelper.LocaleHelper;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import com.dorrefen.bk.ui.main.gemstone.GemstoneBuildingFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.habitatselect.SummaryHabitatListFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.highlightedhabitats.HighlightedHabitatsFragment;
import com.dorrefen.bk.ui.main.newsletter.NewsletterFragment;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedFragment;
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingBaseFragment;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.CheckGameUpdate;
import com.dorrefen.bk.util.game.DeepLinkUtils;
import com.dorrefen.bk.view.dialog.BkDailyRewardsDialog;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.common.model.BkDeviceDate;

import core.Colors;
import core.Drawables;
import app.support.GameSession;
import core.Ids;
import core.Layouts;
import core.Strings;
import core.Styles;

import errors.DialogUtils;
import app.errors.ThrowableConsumer;

import events.BadgeCountEvent;
import events.DismissDialogEvent;
import events.HabitatChangedEvent;
import events.LocaleChangedEvent;
import events.NavigationEvent;
import events.NewEventsEvent;
import events.OpenRewardsEvent;
import events.PlayerDataRequestEvent;
import events.PlayerUpdateEvent;
import events.PurchaseCompletedEvent;
import events.PushSubscriptionEvent;
import events.RefreshResourcesEvent;
import events.RefreshShopEvent;
import events.RestartGameEvent;
import events.TutorialRestartEvent;
import events.ShowDialogEvent;
import app.bus.events.TutorialEvent;
import events.StopSoundEvent;
import events.TrackingToggleEvent;

import friends.FriendsFragment;

import app.callback2.Action;

import app.habitat.HabitatFragment;

import app.inbox.InboxFragment;

import intents.IntentUtils;

import app.invite.FriendsInviteFragment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import app.translation.DefaultTranslationRequest;
import app.translation.TranslationManager;
import app.translation.TranslationRequest;

import app.map2.MapPresenter;

import org.greenrobot.eventbus.ThreadMode;


import rxutil.DisposableUtils;

import refresh.GameDataRefresher;

import app.report.ReportFragment;

import castle.CastleReservationDetailsFragment;

import server.ClientActionEvent;
import server.ServerListRefreshedEvent;

import servers.ServerChangePublisher;

import com.dorrefen.bk.model.Session;
import session.SessionProvider;

import app.welvera.SettingsFragment;

import app.helpshift.HelpshiftSupport;
import browser.BrowserKt;
import com.dorrefen.bk.R;

import app.welvera.WelveRaFragment;
import app.welvera.WelveRaNetworkApi;

import app.events.presenter.EventsFragment;

import game.text.StringUtils;

import time.DurationFormatter;

import app.events3.TrackableEventManager;

import app.ui.util.ToolbarUtils;
import app.ui.util.ViewUtils;

/**
 * The session, navigation, toolbar and menu callbacks that the tab fragments and modal screens
 * call back into all act on the one pager, tab layout and toolbar built in initToolbarAndTabs.
 */
public class GameActivity extends BaseGameActivity
        implements SessionProvider,
        GameActivity2,
        GameNavigator,
        ToolbarListener,
        MenuProvider {

    /**
     * Empty success callback for GameSession.sendRequest in handleRequestResponse, where only the
     * error path shows anything.
     */
    private static void noop() {
    }

    /**
     * Empty success callback for the PlayerUpdateEvent request; only its error callback reports
     * anything.
     */
    private static void ignoreResult() {
    }

    /**
     * Registered from a field initializer because result launchers have to be registered before
     * the activity reaches STARTED. onPurchaseResult posts PurchaseCompletedEvent for an OK
     * result.
     */
    public ActivityResultLauncher purchaseLauncher = createPurchaseLauncher();
    /**
     * Added to the event manager in onStart and removed in onStop, so the game data reloads when
     * the event dialogs are dismissed only while the screen is visible.
     */
    private final TrackableEventManager.DialogListener reloadListener = new TrackableEventManager.DialogListener() {
        @Override
        public void onDismissed() {
            refreshGameData();
        }
    };
    /**
     * Added by maybeOpenDailyReward when pending events exist, so the daily reward check runs once
     * their dialog is dismissed. showDailyReward and onDestroy remove it again.
     */
    private final TrackableEventManager.DialogListener dailyRewardListener = new TrackableEventManager.DialogListener() {
        @Override
        public void onDismissed() {
            checkDailyRewardOnLogin();
        }
    };
    /**
     * Fetches translation tables, both before the pending events are shown and after the locale
     * settings request succeeds.
     */
    private final TranslationRequest errorHandler = new DefaultTranslationRequest();
    /**
     * Suffix of the per-account preference key that stores when the daily reward dialog last
     * showed. For example, session token "abc" reads "abcLAST_LOGIN_DATE_PREF_KEY".
     */
    private final String lastLoginDateKey = "LAST_LOGIN_DATE_PREF_KEY";
    /**
     * Result handler: when the modal screen reports CURRENT_HABITAT_CHANGED the pages are rebuilt,
     * and the returned intent's navigation extras are then run through navigateOrRun.
     */
    private final ActivityResultLauncher playerBuildingLauncher = createHabitatChangeLauncher();
    /**
     * Shared by the gold shop and the tasks screen. An OK result with data has its navigation
     * extras run through navigateOrRun.
     */
    private final ActivityResultLauncher goldShopLauncher = createHabitatSelectLauncher();
    /**
     * Enabled from creation. Every system back press goes to onBackRequested, which decides
     * between the drawer, the page stack and the exit logic.
     */
    private final OnBackPressedCallback backPressCallback = createBackCallback();
    /**
     * An OK result stores a map jump in pendingNavigation instead of running it, so the jump
     * happens on the next onResume.
     */
    private final ActivityResultLauncher highlightedHabitatsLauncher = createMapResultLauncher();
    /**
     * Shared by both friends screens. An OK result opens the profile of the returned playerId on
     * its tab.
     */
    private final ActivityResultLauncher friendsLauncher = createPlayerResultLauncher();
    /**
     * Used for the lord detail screens. An OK result carrying a data URI is opened as a deep link
     * through openUri.
     */
    public final ActivityResultLauncher lordDetailLauncher = createLinkResultLauncher();
    /**
     * An OK result switches the current habitat to the returned id, and the pages are rebuilt only
     * when the id differs.
     */
    private final ActivityResultLauncher habitatSelectLauncher = createSelectHabitatLauncher();
    /**
     * The drawer's world entry; a world chosen there (RESULT_OK) is logged into already: the screen is built again on it
     * (a restart would reset that session and leave the player on the start screen).
     */
    public final ActivityResultLauncher worldSelectionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    recreate();
                }
            });
    /**
     * Registered with LocalBroadcastManager in initializeScreen for the
     * "notification-count-intent-filter-name" action and unregistered in onDestroy. Each broadcast
     * refreshes the support notification count.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HelpshiftSupport.updateNotificationCount();
        }
    };
    /**
     * Enabled from the session's tracking flag in initializeScreen and switched afterwards by
     * TrackingToggleEvent.
     */
    private final UserTracker userTracker = new UserTracker();
    /**
     * elapsedRealtime of the last back press that showed the exit hint. It starts at 0, so a first
     * press shows the hint rather than restarting.
     */
    private long lastBackPressTime;
    /**
     * Set only as the last step of initializeScreen. It guards handlePendingIntent and the
     * listener and bus teardown in onDestroy, which would touch views and registrations that do
     * not exist when onCreate finished early for a disconnected session.
     */
    private boolean initialized = false;
    /**
     * Created in initializeScreen and set to null in onDestroy. Back handling, the toolbar
     * navigation click and OpenRewardsEvent check it for null first.
     */
    private DrawerDelegate drawerDelegate;
    /** The drawer's gemstone count and rank, kept from the last gemstone rank load; null before. */
    private kotlin.Pair<Integer, com.dorrefen.bk.model.RankTable.Rank> gemstoneRank;

    public kotlin.Pair<Integer, com.dorrefen.bk.model.RankTable.Rank> gemstoneRank() {
        return gemstoneRank;
    }

    public void setGemstoneRank(kotlin.Pair<Integer, com.dorrefen.bk.model.RankTable.Rank> gemstoneRank) {
        this.gemstoneRank = gemstoneRank;
    }
    /**
     * Filled lazily by getSession2 from getGameApplication.
     */
    private GameSession session;
    private CheckGameUpdate gameUpdateChecker;
    /**
     * Toolbar title and resource views. Created in initializeScreen with the habitat select and
     * menu actions, or earlier with the one-argument constructor if onStackChanged runs first.
     */
    private GameScreenCallbacks navigator;
    private TabLayout tabLayout;
    private FragmentStackHost fragmentPager;
    /**
     * One-shot navigation action. A newer assignment replaces an older one that has not run yet;
     * runPendingNavigation runs it and clears it.
     */
    private Action pendingNavigation;
    /**
     * Holds the alliance resource subscription. It is created in onCreate only for a connected
     * session, and it is cleared before each new load so only the latest load can deliver.
     */
    private CompositeDisposable buildingLoader;
    /**
     * Menu configs of the current top fragment as last reported by onStackChanged; null until that
     * first report.
     */
    private MenuConfig[] toolbarMenus;
    private TabLayoutMediator tabMediator;
    /**
     * Package-visible dialog reference. It is hidden on DismissDialogEvent, and hidden and dropped
     * in onDestroy.
     */
    BkDialog currentDialog;
    private Toolbar toolbar;
    private GoogleAchievementHandler achievementHandler;
    /**
     * Only written and read through setPendingPair and getPendingPair.
     */
    private Pair pendingPair = null;

    /**
     * Predicate given to pushReplacing in openHabitatSelect; it accepts every bundle it is asked
     * about.
     */
    private static Boolean alwaysTrue(Bundle bundle) {
        return true;
    }

    /**
     * True only when the bundle carries a habitatId equal to the given one. A missing key reads as
     * -1 and never matches. For example, id 42 matches {habitatId: 42}, but not an empty bundle.
     */
    private static Boolean matchesHabitat(int habitatId, Bundle bundle) {
        int bundleHabitatId = bundle.getInt("habitatId", -1);
        return bundleHabitatId != -1 && habitatId == bundleHabitatId;
    }

    /**
     * Callback handed to sendRequestWithoutData by loadAllianceBuildings. It posts
     * ClientActionEvent(1) to the bus subscribers.
     */
    private static void postNetworkRefresh() {
        EventBus.getDefault().post(new ClientActionEvent(1));
    }

    /**
     * Target of the ARG_IS_NAVIGATION_TO_SHOP flag. The reason string goes into
     * GoldShopFragment.createArguments.
     */
    private void openNotEnoughGoldShop() {
        openGoldShop("not enough gold pop-up");
    }

    /**
     * Reads the building and poster ids, with -1 for a missing extra. handleNavigationIntent only
     * queues this when both ids are present.
     */
    private void openBuildingFromIntent(Intent intent) {
        int buildingId = intent.getIntExtra("ARG_BUILDING_ID", -1);
        int posterId = intent.getIntExtra("ARG_BUILDING_POSTER_ID", -1);
        openBuildingDetails(buildingId, posterId);
    }

    /**
     * Builds the toolbar and the tab and pager pair. navigator has to exist before this runs,
     * because its title view is added to the toolbar here.
     */
    private void initToolbarAndTabs() {
        toolbar = (Toolbar) ViewUtils.findActivityView(this, Ids.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, Colors.toolbarTitle));
        setSupportActionBar(toolbar);
        ToolbarUtils.showHomeAsUp(getSupportActionBar());
        toolbar.setTitle("");
        // The title view below shows the titles; the window title (the app's label) is not shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewGroup.LayoutParams layoutFlow = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar.addView(navigator.createTitleView(), layoutFlow);
        ToolbarUtils.tagBackButton(toolbar);
        ViewPager2 pager = (ViewPager2) ViewUtils.findActivityView(this, Ids.pager);
        // The three titles are read once here. The mediator lambda captures this array, and later
        // counters are written into the tab text by updateTabTitle, never into the array.
        String[] tabTitles = {ResourceManager.getInstance().getFormattedStringOrDefault(this, Strings.firstTabTitle, ""),
                ResourceManager.getInstance().getFormattedStringOrDefault(this, Strings.secondTabTitle, ""),
                ResourceManager.getInstance().getFormattedStringOrDefault(this, Strings.thirdTabTitle, "")};
        // The pager host owns the per-tab fragment stacks and receives this activity along with
        // the fragment manager and lifecycle.
        fragmentPager = new FragmentStackPager(pager,
                getSupportFragmentManager(),
                getLifecycle(),
                this);

        tabLayout = (TabLayout) ViewUtils.findActivityView(this, Ids.tabs);
        // attach() creates one tab per pager page and names each through setTabText.
        tabMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> setTabText(tabTitles, tab, position));
        tabMediator.attach();

        // Tab clicks drive the pager. Selecting a tab switches the page and syncs the strip's
        // selected state, deselecting lets the old page react, and reselecting refreshes the
        // current fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                fragmentPager.selectPage(position);
                selectTab(position);
                ViewUtils.hideKeyboard(tabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                fragmentPager.onPageDeselected(position);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                fragmentPager.refreshCurrentFragment();
            }
        });

    }

    /**
     * Turns navigation extras into at most one pendingNavigation action. The boolean flags are
     * checked in the order below; the first true one wins and returns before the habitat and
     * building extras are read. Otherwise a differing ARG_HABITAT_ID switches the habitat right
     * away, and a building id together with a poster id queue the building screen.
     */
    private void handleNavigationIntent(Intent intent) {
        // Stays null without a session. The map jump then queues an action that opens nothing.
        OwnedHabitat sourceHabitat = null;
        if (getSession2() != null) {
            sourceHabitat = getSession2().session.getHabitatList();
        }
        if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_MAP", false)) {
            // Copied into an effectively final local so the lambda can capture it.
            OwnedHabitat finalSourceHabitat = sourceHabitat;
            pendingNavigation = () -> showHabitatMap(finalSourceHabitat);
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_HABITAT", false)) {
            pendingNavigation = () -> openHabitat();
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_RUBY_STORE", false)) {
            pendingNavigation = this::openRubyStore;
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_EVENT_BUILDING", false)) {
            pendingNavigation = this::openEventBuilding;
            return;
        } else if (intent.getBooleanExtra(
                "ARG_IS_NAVIGATION_TO_SUBSCRIBE_NEWSLETTER",
                false) && intent.getStringExtra("ARG_LINK_TO_SUBSCRIBE_NEWSLETTER") != null) {
            pendingNavigation = () -> openNewsletterFromIntent(intent);
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_FRIENDS_INVITE", false)) {
            pendingNavigation = this::openFriendInviteFlow;
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_SHOP", false)) {
            pendingNavigation = this::openNotEnoughGoldShop;
            return;
        } else if (intent.getBooleanExtra("ARG_IS_NAVIGATION_TO_TASKS_EVENTS", false)) {
            pendingNavigation = this::openTasks;
            return;
        }
        int targetHabitatId = intent.getIntExtra("ARG_HABITAT_ID", -1);
        // Switches only when a habitat is current and the target differs. For example, current 7
        // with ARG_HABITAT_ID 9 selects 9, while 7 or a missing extra (-1) leaves it unchanged.
        if (getSession2() != null && sourceHabitat != null && targetHabitatId != -1 &&
                targetHabitatId != sourceHabitat.getId2()) {
            getSession2().session.selectHabitat(targetHabitatId);
        }
        int buildingId = intent.getIntExtra("ARG_BUILDING_ID", -1);
        int buildingCastleId = intent.getIntExtra("ARG_BUILDING_POSTER_ID", -1);
        // Both ids are needed. A building id without a poster id leaves any action queued earlier
        // in pendingNavigation untouched.
        if (buildingId != -1 && buildingCastleId != -1) {
            pendingNavigation = () -> openBuildingFromIntent(intent);
        }
    }

    private void showHabitatMap(OwnedHabitat habitat) {
        // Nothing opens when no habitat was current at the time the intent was read.
        if (habitat != null) {
            openMapPosition(habitat.getMapX(), habitat.getMapY());
        }
    }

    /**
     * Tears the session down (cache, shutdown, reset), stops every sound, marks the app as not in
     * the foreground, then starts the given intent, or the package launch intent, and finishes
     * this activity.
     */
    private void restartWithIntent(Intent intent) {
        if (getSession2() != null) {
            getSession2().session.clearCache();
            getSession2().shutdown();
            getSession2().reset();
        }
        EventBus.getDefault().post(new StopSoundEvent(ISoundManager.SoundManagerType.ALL));
        getSession2().setInForeground(false);

        // A null intent means a plain restart through the app's launcher entry.
        Intent finalIntent = intent != null ? intent :
                getPackageManager().getLaunchIntentForPackage(getPackageName());
        IntentUtils.start(this, finalIntent);
        finish();
    }

    /**
     * Subscribed in observeServerChanges. The account's server name and ResourceManager's current
     * server go to needsRefresh, which decides whether the world list is fetched again. The remote
     * config flag and the presence of an account manager and a world list are required first.
     */
    private void checkServerRefresh(String serverName) {
        // refresh the world list if it is needed
        if (getSession2() != null && getSession2().getRemoteConfig().isWorldListRefreshEnabled() &&
                getSession2().accountManager != null) {
            if (getSession2().worlds != null) {
                final String currentServer = getSession2().accountManager.getServerName();
                if (getSession2().worlds.needsRefresh(currentServer, ResourceManager.getInstance().getCurrentServer())) {
                    getSession2().refreshWorldList(this);
                }
            }
        }
    }

    /**
     * The first call caches getGameApplication(). A null result is not cached, so the next call
     * asks again, and callers therefore check for null.
     */
    @Override
    public GameSession getSession2() {
        if (session == null) {
            session = getGameApplication();
        }
        return session;
    }

    /**
     * Created on first use, by BadgeCountEvent, and disposed in onDestroy.
     */
    public GoogleAchievementHandler getAchievementHandler() {
        if (achievementHandler == null) {
            achievementHandler = GoogleErrorChecker.createAchievementHandler(this);
        }
        return achievementHandler;
    }

    /**
     * The map push is posted to the main looper by openMapPosition, while the tab is selected
     * right away.
     */
    private void openMapAt(int x, int y) {
        openMapPosition(x, y);
        selectTab(FragmentStackAdapter.getPositionForType(1));
    }

    /**
     * Pushes onto the top fragment of page 3's stack and selects that tab. A page that does not
     * exist yet stops everything; a page without a top fragment only switches the tab.
     */
    private void openPlayerProfile(int playerID) {
        GameStackFragment pagerAdapter = getFragmentAt(3);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(PlayerProfileFragment.newInstance(playerID));
            }
            selectTab(FragmentStackAdapter.getPositionForType(3));
        }
    }

    /**
     * Pushes the alliance detail onto the top of page 1's stack, then selects the tab that
     * getPositionForType(3) maps to. Without page 1 nothing happens.
     */
    private void openAlliance(int allianceID) {
        GameStackFragment pagerAdapter = getFragmentAt(1);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(ExternalAllianceDetailFragment.newInstance(allianceID));
            }
            selectTab(FragmentStackAdapter.getPositionForType(3));
        }
    }

    /**
     * Target of the "shop" deep link; the gold shop is tagged with the reason "quick-link".
     */
    private void openQuickLink() {
        openGoldShop("quick-link");
    }

    /**
     * Puts a new inbox on top of page 2's stack and selects that tab; without page 2 nothing
     * happens.
     */
    public void openMessages() {
        GameStackFragment pagerAdapter = getFragmentAt(2);

        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(new InboxFragment());
            }
            selectTab(FragmentStackAdapter.getPositionForType(2));
        }
    }

    /**
     * When the selected world's last login predates today's cutoff, zeroes the two per-world
     * counters of reward notifications. A world with no lastLoginDate counts as before the cutoff.
     * For example, world id "12" resets "12_KEY_DAILY_REWARD_NOTIFICATION_TIMES" and
     * "12_KEY_FREE_GIFT_NOTIFICATION_TIMES".
     */
    private void resetRewardNotificationTimes() {
        BkServerWorld world = null;
        GameSession gameSession = getSession2();
        if (gameSession != null) world = gameSession.worlds.getSelectedWorld();
        if (world == null) return;
        BkDeviceDate logoutCutoffTime = world.lastLoginDate;
        String worldId = null;
        if (logoutCutoffTime == null || logoutCutoffTime.before(getDailyRewardCutoff())) {
            PreferenceStore.PreferencesEditor preferenceEditor = ResourceManager.getInstance().getDefaultPreferences().edit();
            if (getSession2().worlds.getSelectedWorld() != null) {
                worldId = getSession2().worlds.getSelectedWorld().id;
            }
            // Locale.US keeps the key format independent of the device language.
            String REWARD_NOTIF_PREFIX = String.format(Locale.US, "%s_", worldId);
            String DAILY_REWARD_NOTIFICATION_TIMES_KEY =
                    REWARD_NOTIF_PREFIX + "KEY_DAILY_REWARD_NOTIFICATION_TIMES";
            String FREE_GIFT_NOTIFICATION_TIMES_KEY =
                    REWARD_NOTIF_PREFIX + "KEY_FREE_GIFT_NOTIFICATION_TIMES";
            preferenceEditor
                    .putInt(DAILY_REWARD_NOTIFICATION_TIMES_KEY, 0)
                    .putInt(FREE_GIFT_NOTIFICATION_TIMES_KEY, 0)
                    .apply();
        }
    }

    /**
     * Runs navigateOrRun and then any action already queued, so when the intent is handled at once
     * its queued building screen opens without waiting for onResume. A null intent is ignored.
     */
    private void dispatchIntent(Intent intent) {
        if (intent != null) {
            navigateOrRun(intent);
            runPendingNavigation();
        }
    }

    /**
     * Today at 00:00:01 in the device's default time zone. MILLISECOND is not set, so it keeps the
     * current time's milliseconds; at 15:42:10.250 the result is today 00:00:01.250. Dates before
     * it count as an earlier day for the reward checks.
     */
    private Date getDailyRewardCutoff() {
        Calendar cutoff = Calendar.getInstance();
        cutoff.set(Calendar.HOUR_OF_DAY, 0);
        cutoff.set(Calendar.MINUTE, 0);
        cutoff.set(Calendar.SECOND, 1);
        return cutoff.getTime();
    }

    /**
     * Resolves the link's world first. A known other world restarts the app carrying the link and
     * a bundle naming the world, so the new session handles it. An unknown world shows a message,
     * except for the help and shop hosts, which need no world. Then the query is split on & and
     * the host picks the screen; most targets are posted to the main looper and run after the
     * current work.
     */
    private void handleDeepLink(Uri data) {
        int worldId = DeepLinkUtils.getServerId(this, data);
        BkServerWorld targetWorld = null;
        boolean isWorldUnknown;
        if (getSession2() != null)
            targetWorld = getSession2().worlds.getWorldById(worldId);
        // a link into another world restarts the game with this link
        if (targetWorld != null && !targetWorld.equals(getSession2().worlds.getSelectedWorld())) {
            Intent restartedDeeplinkIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            restartedDeeplinkIntent.setData(data);
            Bundle bundle = new Bundle(1);
            bundle.putInt("worldId", worldId);
            restartedDeeplinkIntent.putExtra("bundle", bundle);
            restartWithIntent(restartedDeeplinkIntent);
            return;
        } else {
            isWorldUnknown = worldId == -1 || targetWorld == null;
            if (isWorldUnknown &&
                    !"help".equals(data.getHost()) &&
                    !"shop".equals(data.getHost())) {
                fragmentPager.showMessage(getString(Strings.deepLinkWorldUnavailable));
                return;
            }
        }

        // A link with no query leaves params as one null element, so the length-checked cases
        // (player, coordinates, report, alliance, bridge) do nothing.
        String[] params = new String[1];
        if (data.getQuery() != null) {
            params = data.getQuery().split("&");
        }

        Logger.tag("GameActivity").info("DeepLink received for " + data.getHost());
        Handler handler = new Handler(this.getMainLooper());
        // A missing host becomes the empty string, which falls to the default case and is logged.
        switch (data.getHost() != null ? data.getHost() : "") {
            // The world was already dealt with above, so nothing more opens.
            case "server":
                break;
            case "active":
                // The habitat from the first parameter is selected before the overview is posted,
                // so the overview opens on it.
                getSession2().session.selectHabitat(Integer.valueOf(params[0]));
                handler.post(this::openCastleOverview);
                break;
            case "newMessage":
                handler.post(this::openMessages);
                break;
            case "player":
                // Needs two query parts, the first being the player id. For example, "12345&x"
                // opens profile 12345; a non-numeric id parses to -1 and is dropped.
                if (params.length == 2) {
                    String player = params[0];
                    int playerID = StringUtils.parseIntOr(player, -1);
                    if (playerID != -1) {
                        handler.post(() -> openPlayerProfile(playerID));
                    }
                }
                break;
            case "coordinates":
            case "region":
                // The first part holds "x,y": "310,452&z" opens the map at (310, 452). Either
                // coordinate failing to parse gives -1, and then nothing opens.
                if (params.length == 2) {
                    String position = params[0];
                    String[] posParts = position.split(",");
                    if (posParts.length == 2) {
                        int playerX = StringUtils.parseIntOr(posParts[0], -1);
                        int playerY = StringUtils.parseIntOr(posParts[1], -1);
                        if (playerX != -1 && playerY != -1) {
                            handler.post(() -> openMapAt(playerX, playerY));
                        }
                    }
                }
                break;
            case "shop":
                handler.post(this::openQuickLink);
                break;
            case "heroSkillReminder":
                // Parameter 0 is the hero id and parameter 1 the habitat, which is selected before
                // the lord screen is posted.
                int heroId = StringUtils.parseIntOr(params[0], -1);
                int deeplinkTargetHabitat = StringUtils.parseIntOr(params[1], -1);
                getSession2().session.selectHabitat(deeplinkTargetHabitat);
                handler.post(() -> openLordDetailFromLink(heroId));
                break;
            case "report":
                // Needs three parts: report id and page, each becoming 0 when not an integer.
                // showFragment does the posting itself, so no handler is used here.
                if (params.length == 3) {
                    int reportId = StringUtils.isInteger(params[0]) ? Integer.parseInt(params[0]) : 0;
                    int page = StringUtils.isInteger(params[1]) ? Integer.parseInt(params[1]) : 0;
                    showFragment(ReportFragment.newInstance(reportId, page, true));
                }
                break;
            case "alliance":
                if (params.length == 2) {
                    int allianceID = StringUtils.parseIntOr(params[0], -1);
                    if (allianceID != -1) {
                        handler.post(() -> openAlliance(allianceID));
                    }
                }
                break;
            case "help":
                // Takes the value after '=' in the first part; for example "section=42" gives
                // "42". Without such a value, "-1" is passed on to the FAQ call.
                final String helpSectionID = params.length > 0 && params[0].split("=").length > 1 ?
                        params[0].split("=")[1] :
                        "-1";
                handler.post(() -> openHelpPage(helpSectionID));
                break;
            case "country":
                // The first part is the country id; the detail screen is posted to the main
                // looper.
                int countryId = Integer.parseInt(params[0]);
                handler.post(() -> openCountryDetail(countryId));
                break;
            case "regionPush":
                int regionId = Integer.parseInt(params[0]);
                handler.post(() -> openRegionDetail(regionId));
                break;
            case "tournament":
                handler.post(this::openTournaments);
                break;
            case "playerTournament":
                handler.post(this::openPlayerTournament);
                break;
            case "bridge":
                // Three parts pass the second part as the support type, and two parts pass none.
                // The first part is the habitat id, -1 when not numeric.
                if (params.length == 3) {
                    int helpContactID = StringUtils.parseIntOr(params[0], -1);
                    String suppportType = params[1];
                    openBridge(helpContactID, suppportType);
                } else if (params.length == 2) {
                    int helpContactID = StringUtils.parseIntOr(params[0], -1);
                    String suppportType = null;
                    openBridge(helpContactID, suppportType);
                }
                break;
            case "buildingByOrder":
                // Parameter 0 is the building order and parameter 1 the habitat. The habitat must
                // be one of the connected player's own, and the built intent goes through
                // dispatchIntent 500 ms later. An unknown habitat or a disconnected session opens
                // nothing.
                int buildingOrder = StringUtils.parseIntOr(params[0], -1);
                int source = StringUtils.parseIntOr(params[1], -1);
                OwnedHabitat sourceHabitat = null;
                boolean isValid = getSession2() != null && getSession2().session.isConnected();
                if (isValid) {
                    sourceHabitat = getSession2().session.getPlayer().getHabitats2().findById(source);
                }
                if (sourceHabitat != null) {
                    Intent intent = TrackableEventManager.createBuildingIntent(sourceHabitat, buildingOrder);
                    handler.postDelayed(() -> dispatchIntent(intent), 500);
                }
                break;
            case "reservationAccepted":
            case "reservationAssigned":
                // Both reservation hosts open the same details screen on page 3, with the
                // reservation id as the first part.
                int reservationId = Integer.valueOf(params[0]);
                openReservation(reservationId);
                break;
            default:
                // Unknown hosts are logged as errors, with an IllegalStateException attached for
                // its stack trace; nothing opens.
                String errorMessage = "Unexpected DeepLink " + data;
                Logger.tag("GameActivity").error(new IllegalStateException(errorMessage), errorMessage);
                break;
        }

    }

    /**
     * Press back twice to leave. A press more than 2000 ms after the last hint shows the hint and
     * restarts the window; a press within 2000 ms restarts the game. For example, presses at 10000
     * and 11500 restart, while presses at 10000 and 12500 show the hint twice.
     */
    private void handleBackPress() {
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
            fragmentPager.showMessage(ResourceManager.getInstance().getStringFromContext(this, Strings.pressBackAgainToExit));
            lastBackPressTime = SystemClock.elapsedRealtime();
        } else {
            this.restartGame();
        }
    }

    /**
     * The fragment's own tab index picks the stack. The tab is selected even when that page does
     * not exist.
     */
    private void addFragmentToTab(FragmentRequest fragment) {
        int targetPosition = fragment.getTabIndex();
        GameStackFragment pagerAdapter = getFragmentAt(targetPosition);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(fragment);
            }
        }
        selectTab(FragmentStackAdapter.getPositionForType(targetPosition));
    }

    /**
     * Parses tab text of the form "Title (N)" into {title, count}. "Inbox (3)" gives {"Inbox",
     * "3"}, "Inbox" gives {"Inbox", null}, and empty or null text gives {null, null}. The title
     * ends at the character before '(', the space.
     */
    private String[] splitTitleAndCount(String currentTabText) {
        String tabTitle;
        String tabCounter;
        if (TextUtils.isEmpty(currentTabText)) {
            tabTitle = null;
            tabCounter = null;
        } else {
            // Without '(' indexOf returns -1, so this is -2; a '(' at index 0 gives -1. Both mean
            // no counter.
            int indexOfCounterSeparator = currentTabText.indexOf('(') - 1;
            if (indexOfCounterSeparator < 0) {
                tabTitle = currentTabText;
                tabCounter = null;
            } else {
                tabTitle = currentTabText.substring(0, indexOfCounterSeparator);
                // Starts after the space and '(' and stops before ')'.
                tabCounter = currentTabText.substring(indexOfCounterSeparator + 2, currentTabText.indexOf(')'));
            }
        }

        return new String[]{tabTitle, tabCounter};
    }

    @Override
    public Session getActiveSession() {
        // Needs getSession2 to be non-null.
        return getSession2().session;
    }

    /**
     * Starts a GameDataRefresher for the session. It runs from initPayments and whenever the event
     * dialogs are dismissed while the screen is visible.
     */
    private void refreshGameData() {
        if (getSession2() != null) {
            new GameDataRefresher(getSession2(), this).start();
        }
    }

    /**
     * Pushes the building detail onto page 1's top fragment, then also hands the same fragment to
     * pushFragment, which skips it while the current fragment is blocked.
     */
    private void openBuildingDetails(int buildingId, int castleId) {
        BuildingDetailFragment destination = BuildingDetailFragment.newInstance(buildingId, castleId, false);
        GameStackFragment pagerAdapter = getFragmentAt(1);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(destination);
            }
            pushFragment(destination);
        }
    }

    /**
     * After a habitat switch, a sticky HabitatChangedEvent also reaches subscribers that register
     * later, the toolbar resources reset, and the pager adapter is attached again with
     * restartIntentHandling as its callback.
     */
    private void reloadHabitat() {
        EventBus.getDefault().postSticky(new HabitatChangedEvent());
        navigator.resetResources();
        fragmentPager.attachAdapter(getSupportFragmentManager(), getLifecycle(), this::restartIntentHandling);
    }

    /**
     * Same pattern as the other page 3 openers: push on that stack's top, then select its tab.
     */
    private void openReservation(int reservationId) {
        CastleReservationDetailsFragment reservationFragment = CastleReservationDetailsFragment.newInstance11(reservationId);
        GameStackFragment pagerAdapter = getFragmentAt(3);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(reservationFragment);
            }
            selectTab(FragmentStackAdapter.getPositionForType(3));
        }
    }

    /**
     * Pushes a fresh castle fragment onto page 1, selects its tab, refreshes whatever the pager
     * now reports as current, and selects the tab again.
     */
    public void openCastleOverview() {
        CastleFragmentFactory castleFactory = new CastleFragmentFactory();
        CastleFragment castleFragment = castleFactory.createFragment();

        GameStackFragment pagerAdapter = getFragmentAt(1);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.push(castleFragment);
            }
            selectTab(FragmentStackAdapter.getPositionForType(1));
            FragmentRequest currentTop = fragmentPager.getCurrentFragment();
            if (currentTop != null) {
                currentTop.refresh();
            }
            selectTab(FragmentStackAdapter.getPositionForType(1));
        }
    }

    /**
     * Rewrites one tab's text from its parsed current text; a null title keeps the current title.
     * For tab "Inbox (3)": (null, "5") gives "Inbox (5)", (null, "") gives "Inbox", and ("Mail",
     * null) gives "Mail (3)".
     */
    private void updateTabTitle(int positionToUpdate, String title, String countText) {
        // positionToUpdate is a page type, mapped to a tab index by getPositionForType. Before the
        // tabs exist it has no effect.
        TabLayout.Tab tab = tabLayout == null ? null : tabLayout.getTabAt(FragmentStackAdapter.getPositionForType(positionToUpdate));
        if (tab != null) {
            CharSequence currentTabText = tab.getText();
            String[] titleAndCount = splitTitleAndCount(currentTabText != null && currentTabText.length() != 0 ? currentTabText.toString() : null);
            StringBuilder tabTitle = new StringBuilder();
            tabTitle.append(title == null ? (titleAndCount[0] != null ? titleAndCount[0] : "") : title);
            // There are three cases for countText. A non-empty countText replaces the counter. An
            // empty string removes it. Null keeps whatever counter the tab already shows.
            // onTitleChanged passes null so the counter survives a title change.
            if (!TextUtils.isEmpty(countText) || (countText == null && !TextUtils.isEmpty(titleAndCount[1]))) {
                tabTitle.append(" (");
                tabTitle.append(TextUtils.isEmpty(countText) ? titleAndCount[1] : countText);
                tabTitle.append(')');
            }
            tab.setText(tabTitle.toString());
        }

        if (tabLayout != null) {
            // Applied on every call, also when the tab is missing.
            tabLayout.setTabIndicatorFullWidth(false);
        }
    }

    /**
     * Builds the map arguments at the given coordinates. The push onto page 1 is posted to the
     * main looper, so it runs after the caller returns.
     */
    private void openMapPosition(int x, int y) {
        CastleMapArgsBuilder argsBuilder = new CastleMapArgsBuilder(0);
        argsBuilder.setMapPosition(x, y);

        new Handler(this.getMainLooper()).post(() -> showMapFragment(argsBuilder));
    }

    /**
     * Sends a session request through the request helper; runs 3000 ms after the world list is
     * refreshed.
     */
    public void loadAllianceBuildings() {
        if (getSession2() != null) {
            com.dorrefen.bk.model.GameSession.sendRequestWithoutData(getSession2().session, getRequestHelper(), GameActivity::postNetworkRefresh);
        }
    }

    /**
     * Proceeds only when force is true (no server-tracked tutorial about to start), the daily
     * reward feature is on, and a world is selected whose last login predates today's cutoff. With
     * pending events and an event manager, the check waits for their dialog to close; otherwise it
     * runs now.
     */
    private void maybeOpenDailyReward(boolean force) {
        GameSession gs = getSession2();
        if (gs == null) return;
        if (!force) return;
        if (!GameSession2.getInstance().getDefaultValues().featureDailyReward) return;

        BkServerWorld serverWorld = gs.worlds.getSelectedWorld();
        if (serverWorld == null) return;
        BkDeviceDate logoutCutoffTime = serverWorld.lastLoginDate;
        if (logoutCutoffTime == null || logoutCutoffTime.before(getDailyRewardCutoff())) {
            TrackableEventManager trackEventManager = gs.getEventManager();
            // A disconnected session counts as having no pending events.
            List<?> rewardsList = getSession2() != null && getSession2().session.isConnected()
                    ? gs.session.getPlayer().getPendingEvents()
                    : Collections.emptyList();
            if (trackEventManager != null && !rewardsList.isEmpty()) {
                // the daily reward is checked once the event dialog is dismissed
                trackEventManager.addListener(dailyRewardListener);
            } else {
                checkDailyRewardOnLogin();
            }
        }
    }

    /**
     * Repeats the world's last-login check, because it also runs later from dailyRewardListener.
     * showDailyReward then applies its own per-account check.
     */
    private void checkDailyRewardOnLogin() {
        GameSession gameSession = getSession2();
        BkServerWorld world = gameSession != null ? gameSession.worlds.getSelectedWorld() : null;
        if (world != null) {
            BkDeviceDate lastLoginDate = world.lastLoginDate;
            if (lastLoginDate == null || lastLoginDate.before(getDailyRewardCutoff())) {
                showDailyReward();
            }
        }
    }

    /**
     * When the game data does not match the server version the session last saw, builds a client
     * command with the message "New server version" and actions 4 and 1. It hands the command to
     * the activity's error handler with its presenters and logs it.
     */
    private void checkServerVersion() {
        if (!isClientVersionCurrent()) {
            ClientCommand clientCommand = ClientCommand.Builder.builder()
                    .setMessage("New server version")
                    .setActions(4, 1)
                    .build();
            ThrowableConsumer errorThrown = ThrowableConsumer.forActivityWithListener(this, presenters);
            errorThrown.handle(new NetworkClientCommand(clientCommand));
            Logger.tag("GameActivity").error(clientCommand, clientCommand.getMessage());
        }
    }

    /**
     * Whether the game data in use is the one for the server version this session last saw
     * (model.Session.isClientVersionCurrent); without a session there is nothing to check.
     */
    private boolean isClientVersionCurrent() {
        return getSession2() == null || getSession2().session == null
                || getSession2().session.isClientVersionCurrent();
    }

    /**
     * Handles the current intent's link or notification bundle. The URI is cleared from
     * getIntent() and the "bundle" extra removed, so the next onResume does not handle them again.
     * Notification bundles are mapped by type to an equivalent link built by ResourceManager, so
     * they take the same path through handleDeepLink as tapped links.
     */
    private void handlePendingIntent(Intent pendingIntent) {
        // special handling only after we are initialized
        if (!initialized) return;

        Uri singleIntent = pendingIntent.getData();
        getIntent().setData(null);
        if (singleIntent != null) {
            if (DeepLinkUtils.isSupportedUri(this, singleIntent)) {
                openUri(singleIntent);
            }
        } else if (pendingIntent.getBundleExtra("bundle") != null) {

            Bundle pendingBundle = pendingIntent.getBundleExtra("bundle");
            pendingIntent.removeExtra("bundle");
            int sourceServer = pendingBundle.getInt("worldId", -1);
            int targetHabitatId = pendingBundle.getInt("habitatID", -1);
            int selectHabitatId = pendingBundle.getInt("regionID", -1);
            int receivedMessageType = pendingBundle.getInt("type", -1);
            final int receivedReservationId = pendingBundle.getInt("reservationID", -1);
            final int deeplinkTargetHero = pendingBundle.getInt("heroId", -1);
            final int deeplinkBuildingOrder = pendingBundle.getInt("buildingOrder", -1);
            ResourceManager environment = ResourceManager.getInstance();
            // Types not listed fall to default and do nothing. Several types share a target; for
            // example, 13, 14 and 15 all open the region link built from the "regionID" value.
            switch (receivedMessageType) {
                case 0:
                case 6:
                case 112:
                case 113:
                case 115:
                    openUri(Uri.parse(environment.getActiveUrl(targetHabitatId, sourceServer)));
                    break;
                case 1:
                    openUri(Uri.parse(environment.getNewMessageUrl(sourceServer)));
                    break;
                case 5: {
                    int mapX = pendingBundle.getInt("mapX");
                    int mapY = pendingBundle.getInt("mapY");
                    openUri(Uri.parse(environment.getCoordinatesUrl(mapX, mapY, sourceServer)));
                    break;
                }
                case 9:
                    openUri(Uri.parse(environment.getReservationAcceptedUrl(receivedReservationId, sourceServer)));
                    break;
                case 10:
                    openUri(Uri.parse(environment.getReservationAssignedUrl(receivedReservationId, sourceServer)));
                    break;
                case 11:
                    openUri(Uri.parse(environment.getActiveUrl(targetHabitatId, sourceServer)));
                    break;
                case 13:
                case 14:
                case 15:
                    openUri(Uri.parse(environment.getRegionPushUrl(selectHabitatId, sourceServer)));
                    break;
                case 16:
                case 17:
                    openUri(Uri.parse(environment.getTournamentUrl(sourceServer)));
                    break;
                case 18:
                case 19:
                    openUri(Uri.parse(environment.getPlayerTournamentUrl(sourceServer)));
                    break;
                case 20:
                    // Opens both modal screens through the same launcher, the event shop first;
                    // each is skipped when its feature flag is off.
                    openEventShop();
                    openEventBuilding();
                    break;
                case 21:
                    openEventBuilding();
                    break;
                case 105:
                case 106:
                case 107:
                case 108:
                    openUri(Uri.parse(environment.getBuildingByOrderUrl(deeplinkBuildingOrder, targetHabitatId, sourceServer)));
                    break;
                case 114:
                    openUri(Uri.parse(environment.getHeroSkillReminderUrl(deeplinkTargetHero, targetHabitatId, sourceServer)));
                    break;
                case 116:
                    showDailyReward();
                    break;
                case 117: {
                    // Hands view_type 0 and the free gift flag to the current castle fragment 500
                    // ms later. If the top fragment is not a CastleFragment at that point,
                    // passBundleToPage ignores the bundle.
                    final Bundle b = new Bundle(2);
                    b.putInt("view_type", 0);
                    b.putBoolean("KEY_OPEN_FREE_GIFT", true);
                    new Handler(getMainLooper()).postDelayed(() -> passBundleToPage(b), 500);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Posts addFragmentToTab to the main looper; a null fragment is ignored.
     */
    private void showFragment(FragmentRequest fragment) {
        Handler handler = new Handler(this.getMainLooper());
        if (fragment != null) handler.post(() -> addFragmentToTab(fragment));
    }

    /**
     * Sets the toolbar title and counter, and rebuilds the options menu from toolbarMenus.
     */
    private void updateMenu(String title, int currentPage) {
        navigator.setTitle(title, currentPage);
        invalidateOptionsMenu();
    }

    /**
     * Called once from onCreate, after the content view is set, for a connected session. Order
     * matters: the navigator must exist before initToolbarAndTabs adds its title view, the drawer
     * delegate before createNavigationDrawer, and registering on the bus delivers the sticky
     * locale event posted just before. initialized is set last, so intent handling and onDestroy's
     * teardown only act on a fully built screen.
     */
    private void initializeScreen() {

        // A navigator created earlier by onStackChanged is kept.
        if (navigator == null) {
            navigator = new GameScreenCallbacks(this, this::openHabitatSelect, getOpenMenuAction());
        }
        addMenuProvider(this);

        initPayments();
        registerSessionListener();
        observeServerChanges();
        initToolbarAndTabs();
        drawerDelegate = new DrawerDelegate(this);

        checkServerVersion();
        // The game starts in the language in use: its locale is sent and a stale table loaded (sticky handler below).
        EventBus.getDefault().postSticky(new LocaleChangedEvent(false));
        // unregistered in onDestroy
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver,
                new IntentFilter("notification-count-intent-filter-name"));

        if (getSession2() != null) {
            userTracker.setEnabled(getSession2().session.isTrackingEnabled());
            getSession2().onGameScreenCreated();
            // The device's push token goes to the login server with the account (LkContext,
            // BkNotificationManager.registerToken); a later token refreshes that registration.
            getSession2().requestPushToken(this);
        }

        drawerDelegate.createNavigationDrawer();

        // The tutorial flag is stored per session token plus "PREF_KEY_SHOULD_START_TUTORIAL". The
        // tutorial starts only when both that flag and the server-tracked tutorial feature are on.
        DefaultValues values = GameSession2.getInstance().getDefaultValues();
        String key = (getSession2() != null ? getSession2().session.getToken() : "") + "PREF_KEY_SHOULD_START_TUTORIAL";
        boolean featureServerTrackedNewTutorial = values.featureServerTrackedNewTutorial;
        boolean shouldStartTutorial = ResourceManager.getInstance().getDefaultPreferences().getBoolean(key, false);
        if (featureServerTrackedNewTutorial && shouldStartTutorial) {
            EventBus.getDefault().postSticky(new TutorialEvent());
        }
        if (values.featureInAppUpdate) {
            gameUpdateChecker = new CheckGameUpdate(this);
            gameUpdateChecker.checkUpdateAvailable();
        }
        // Reports the player id (the string "-1" when disconnected), the world id and the world
        // name to the account manager.
        if (getSession2().accountManager != null) {
            String playerID = String.valueOf(getSession2() != null && getSession2().session.isConnected() ?
                    getSession2().session.getPlayer().getId() :
                    -1);
            String worldID = getSession2().worlds.getSelectedWorld() != null ? getSession2().worlds.getSelectedWorld().id : null;
            String worldName = getSession2().worlds.getSelectedWorld() != null ? getSession2().worlds.getSelectedWorld().name : null;
            getSession2().accountManager.trackAccountInfo(playerID, worldID, worldName);
        }
        // The daily reward opens now only when no server-tracked tutorial is about to start;
        // otherwise maybeOpenDailyReward returns without doing anything.
        boolean isImmediatePriority = !featureServerTrackedNewTutorial || !shouldStartTutorial;
        maybeOpenDailyReward(isImmediatePriority);

        HelpshiftSupport.startSupport(this);
        resetRewardNotificationTimes();

        initialized = true;
    }

    /**
     * Only with a billing manager does it install a BillingHandler and start the recovery service.
     * The game data refresh starts either way.
     */
    private void initPayments() {
        BillingManager billingProvider = getSession2().getBillingManager();
        if (billingProvider != null) {
            getSession2().setBillingHandler(new BillingHandler(getSession2(), billingProvider));
            // retries the verification of purchases that were paid but not verified
            startService(new Intent(this, InitialBillingRecoveryService.class).setAction("init"));
        }
        refreshGameData();
    }

    private static void logError(Throwable error) {
        Logger.tag("GameActivity").error(error);
    }

    @Override
    public void onTitleChanged(int position, String title) {
        // Passing null as the count keeps the tab's current counter through a title change.
        updateTabTitle(position, title, null);
    }

    /**
     * Names each tab from the three titles read in initToolbarAndTabs.
     */
    private static void setTabText(String[] tabTitles, TabLayout.Tab tab, int position) {
        if (tabTitles.length >= position) tab.setText(tabTitles[position]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the sanitized intent; it is handled by handlePendingIntent when onResume
        // next runs. It is also reached from restartIntentHandling after an adapter rebuild or a
        // tutorial restart.
        setIntent(IntentUtils.sanitize(intent));
    }

    /**
     * Runs the queued navigation first, then the current intent's link or notification bundle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        runPendingNavigation();
        handlePendingIntent(getIntent());
    }

    @Override
    protected void onStop() {
        // Reports the current time to the notification handler, and stops reloading game data on
        // event dialog dismissal until onStart adds the listener again.
        if (getSession2() != null) {
            BkNotificationHandler.updateNotificationState(getSession2(), -1, BkDeviceDate.now());
            TrackableEventManager trackEventManager = getSession2().getEventManager();
            if (trackEventManager != null) trackEventManager.removeListener(reloadListener);
        }
        super.onStop();
    }

    public int getSelectedTabPosition() {
        // -1 before the tabs exist.
        return tabLayout != null ? tabLayout.getSelectedTabPosition() : -1;
    }

    /**
     * Replaces screens on page 3's stack with an alliance building detail, using a predicate that
     * accepts every bundle, then shows that tab.
     */
    public void openHabitatSelect() {
        GameStackFragment pagerAdapter = getFragmentAt(3);
        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) {
                currentFragment.pushReplacing(new AllianceBuildingDetailFragment(), GameActivity::alwaysTrue);
            }
        }
        this.selectTab(FragmentStackAdapter.getPositionForType(3));
    }

    public void selectTab(int position) {
        // A screen opened for another tab's stack shows that tab (its listener switches the page).
        if (this.tabLayout.getSelectedTabPosition() != position && this.tabLayout.getTabAt(position) != null) {
            this.tabLayout.getTabAt(position).select();
        }
        // The tab strip is the TabLayout's first child; the tab views' selected state follows.
        ViewGroup tabStrip = (LinearLayout) this.tabLayout.getChildAt(0);
        if (tabStrip != null) {
            // Child i of the strip is marked selected only when i equals position. The strip needs
            // a view for each of the pager's pages.
            for (int i = 0; i < this.fragmentPager.getPageCount(); ++i) {
                View child = tabStrip.getChildAt(i);
                child.setSelected(i == position);
            }
        }
    }

    /**
     * Makes the pager show the given fragment and moves the tab strip to that fragment's tab.
     */
    public void showPage(FragmentRequest fragmentToShow) {
        this.fragmentPager.selectFragment(fragmentToShow);
        int fragment = fragmentToShow.getTabIndex();
        selectTab(FragmentStackAdapter.getPositionForType(fragment));
    }

    /**
     * A tab stack pushed a screen: the toolbar, menus and listeners follow the new top screen.
     */
    public void notifyFragmentPushed(FragmentRequest request) {
        if (fragmentPager != null && request != null) {
            fragmentPager.selectFragment(request);
        }
    }

    /**
     * Replaces the top fragments on the fragment's page whose bundle carries the same habitatId
     * (see matchesHabitat) with the given one, then shows that tab. Without the page nothing
     * happens.
     */
    private void showPageForHabitat(FragmentRequest fragmentToShow, int habitatId) {
        GameStackFragment pagerAdapter = getFragmentAt(fragmentToShow.getTabIndex());
        if (pagerAdapter != null) {
            pagerAdapter.replaceTopFragments(fragmentToShow, bundle -> matchesHabitat(habitatId, bundle));
            selectTab(FragmentStackAdapter.getPositionForType(fragmentToShow.getTabIndex()));
        }
    }

    /**
     * Only a CastleFragment on top takes the arguments; any other top fragment leaves the bundle
     * unused.
     */
    public void passBundleToPage(Bundle bundle) {
        FragmentRequest currentTop = fragmentPager.getCurrentFragment();
        if (currentTop instanceof CastleFragment) {
            ((CastleFragment) currentTop).applyArguments(bundle);
        }
    }

    public void openSettings() {
        // Started without a result launcher, so nothing runs when settings close.
        startActivity(ModalActivity.IntentBuilder.from(this).build(SettingsFragment.class));
    }

    /**
     * Uses the gold shop launcher, so an OK result from the tasks screen is handled like a shop
     * result: its navigation extras run.
     */
    public void openTasks() {
        this.goldShopLauncher.launch(ModalActivity.IntentBuilder.from(this).build(EventsFragment.class));
    }

    public void openFriendInviteTasks() {
        this.friendsLauncher.launch(ModalActivity.IntentBuilder.from(this).build(FriendsFragment.class));
    }

    public void openFriendInvite() {
        this.friendsLauncher.launch(ModalActivity.IntentBuilder.from(this).build(FriendsInviteFragment.class));
    }

    /**
     * Opens without a feature check, unlike the stores below. Its result goes through
     * playerBuildingLauncher.
     */
    public void openGemstoneHall() {
        this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalGemstoneHall")).build(GemstoneBuildingFragment.class));
    }

    /**
     * The tasks variant wins when both flags are on; with neither flag, nothing opens.
     */
    public void openFriendInviteFlow() {
        DefaultValues values = GameSession2.getInstance().getDefaultValues();
        if (values.featureFriendInviteTasks) {
            openFriendInviteTasks();
        } else if (values.featureFriendInvite) {
            openFriendInvite();
        }
    }

    /**
     * Passes 5 and the habitat id to createArguments; the screen opens only with
     * featureGemstoneRanks on.
     */
    public void openGemstoneRanking(int localHabitatId) {
        if (GameSession2.getInstance().getDefaultValues().featureGemstoneRanks) {
            Bundle bundle = RankingOverviewFragment.createArguments(5, localHabitatId);
            startActivity(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(RankingOverviewFragment.class));
        }
    }

    /**
     * Each store opens only with its feature flag and goes through playerBuildingLauncher, so a
     * habitat change made inside rebuilds the pages when it closes.
     */
    public void openEmeraldStore() {
        if (GameSession2.getInstance().getDefaultValues().featureEmerald) {
            this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalEmeraldStore")).build(PlayerBuildingDetailedFragment.class));
        }
    }

    public void openEventBuilding() {
        if (GameSession2.getInstance().getDefaultValues().featureEventBuilding) {
            this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalEventBuilding")).build(PlayerBuildingDetailedFragment.class));
        }
    }

    public void openEventShop() {
        if (GameSession2.getInstance().getDefaultValues().featureEventShop) {
            this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalEventShop")).build(EventShopBuildingFragment.class));
        }
    }

    public void openRubyStore() {
        if (GameSession2.getInstance().getDefaultValues().featureRuby) {
            this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalRubyStore")).build(PlayerBuildingDetailedFragment.class));
        }
    }

    public void openSapphireStore() {
        if (GameSession2.getInstance().getDefaultValues().featureSapphire) {
            this.playerBuildingLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(PlayerBuildingBaseFragment.createArguments("GlobalSapphireStore")).build(PlayerBuildingDetailedFragment.class));
        }
    }

    /**
     * The player's own points ranking (the drawer's points entry); source names the opening place.
     */
    public void openRankings(String source) {
        // Needs a player; the bundle carries that player's points and id.
        if (getSession2() != null && getSession2().session.getPlayer() != null) {
            var player = getSession2().session.getPlayer();
            Bundle bundle = RankingOverviewFragment.createPlayerPointsBundle(player.getPoints(), player.getId());
            startActivity(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(RankingOverviewFragment.class));
        }
    }

    /**
     * Passes 6 and the habitat id to createArguments; the screen opens only with featureHeroRanks
     * on.
     */
    public void openHeroRanking(int localHabitatId) {
        if (GameSession2.getInstance().getDefaultValues().featureHeroRanks) {
            Bundle bundle = RankingOverviewFragment.createArguments(6, localHabitatId);
            startActivity(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(RankingOverviewFragment.class));
        }
    }

    /**
     * The reason string records where the shop was opened from. Nothing opens without a session.
     */
    public void openGoldShop(String reason) {
        if (getSession2() != null) {
            this.goldShopLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(GoldShopFragment.createArguments(reason)).build(GoldShopFragment.class));
        }
    }

    public void openSupport() {
        // Does nothing while support is disabled.
        if (HelpshiftSupport.isEnabled()) {
            HelpshiftSupport.showSupport(this);
        }
    }

    public void openLegalNotice() {
        BrowserKt.openUrl(this, getString(R.string.url_terms_html_title));
    }

    public void logout() {
        // launchGame finished the start screen: it starts again (disconnected, so it shows) and leaves the world on the
        // sticky NavigationEvent, then shows the world choice again.
        getSession2().session.disconnect();
        EventBus.getDefault().postSticky(new NavigationEvent(false));
        restartGame();
    }

    /**
     * Shows the back arrow. The click listener that routes to onBackRequested is only installed
     * while a drawer delegate exists.
     */
    public void setupBackNavigation() {
        toolbar.setNavigationIcon(Drawables.backArrow);
        if (drawerDelegate != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationBack);
        }
    }

    /**
     * Uses the mirrored icon for right-to-left layouts; a click toggles the drawer.
     */
    public void setupNavigationIcon() {
        toolbar.setNavigationIcon(ResourceManager.getInstance().isRtl() ? Drawables.drawerIconMirrored : Drawables.drawerIcon);
        toolbar.setNavigationOnClickListener(this::onNavigationUp);
    }

    private void onNavigationBack(View view) {
        onBackRequested();
    }

    private void onNavigationUp(View view) {
        drawerDelegate.toggle();
    }

    /**
     * For a connected player who can use alliance buildings, drops the previous load, loads the
     * alliance resource list on the io scheduler and shows it on the main thread. doFinally runs
     * refreshCurrentPanel after success or failure; otherwise the resources reset at once.
     */
    public void loadAllianceBuildingsIfAllowed() {
        if (getSession2() != null && getSession2().session.isConnected() && getSession2().session.hasAlliance() &&
                getSession2().session.getPlayer().canUseAllianceBuildings()) {
            DisposableUtils.clear(buildingLoader);
            buildingLoader.add(AllianceBuildingUtils.Companion.getAllianceResourceList(this.getSession2().session,
                            GameSession2.getInstance().getGameState(),
                            getScheduler())
                    .subscribeOn(getScheduler().io())
                    .observeOn(getScheduler().mainThread())
                    .doFinally(this::refreshCurrentPanel)
                    .subscribe(this::showAllianceBuildingDetail, GameActivity::logFailure));
        } else {
            navigator.resetResources();
        }
    }

    private void refreshCurrentPanel() {
        navigator.resetResources();
    }

    private static void logFailure(Throwable error) {
        Logger.tag("GameActivity").error(error);
    }

    /**
     * If the current page shows a castle fragment whose inner fragment is a habitat, the
     * navigation is handed to it as a render callback; otherwise it runs now.
     * handleNavigationIntent mostly queues work in pendingNavigation, which runPendingNavigation
     * runs later.
     */
    public void navigateOrRun(Intent intent) {

        Action openIntent = () -> handleNavigationIntent(intent);
        FragmentRequest firstTab = fragmentPager.getCurrentFragment();
        CastleFragment mainFragment =
                firstTab instanceof CastleFragment ? (CastleFragment) firstTab : null;

        // a castle fragment showing a habitat runs the action itself
        if (mainFragment != null && mainFragment.getCastleFragment2() instanceof HabitatFragment) {
            ((HabitatFragment) mainFragment.getCastleFragment2()).setRenderCallback(openIntent);
        } else {
            openIntent.call();
        }
    }

    /**
     * Called when a tab's stack changes, with the top fragment's menus, title and counter. When
     * alliance buildings are available, the title and menu update wait until the alliance resource
     * load ends, with success or error; otherwise they apply at once.
     */
    @Override
    public void onStackChanged(MenuConfig[] menuCounterInfoArray,
                               String tip,
                               int displayCounter) {

        if (navigator == null) {
            navigator = new GameScreenCallbacks(this);
        }

        // The menu configs are kept for onCreateMenu and onMenuItemSelected, which rebuild the menu and dispatch clicks
        // after invalidateOptionsMenu.
        this.toolbarMenus = menuCounterInfoArray;
        if (getSession2() != null
                && getSession2().session.isConnected()
                && getSession2().session.hasAlliance()
                && getSession2().session.getPlayer().canUseAllianceBuildings()) {
            // Clearing disposes the earlier load, so results requested for a previous top fragment
            // never reach the toolbar.
            DisposableUtils.clear(buildingLoader);
            buildingLoader.add(AllianceBuildingUtils.Companion.getAllianceResourceList(this.getSession2().session,
                            GameSession2.getInstance().getGameState(),
                            getScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> this.updateMenu(tip, displayCounter))
                    .subscribe(this::showAllianceBuildingInfo, GameActivity::logError));
        } else {
            navigator.setTitle(tip, displayCounter);
            this.invalidateOptionsMenu();
        }
    }

    private void showAllianceBuildingInfo(HabitatResourceMap casterResources) {
        navigator.showResources(casterResources);
    }

    /**
     * Rebuilds the whole menu from toolbarMenus. Each non-null config inflates its menu resource
     * into the same Menu and then gets a callback to adjust it. A NullPointerException from one
     * config is logged, and the remaining configs are still added.
     */
    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if (!ArrayUtils.isEmpty(toolbarMenus)) {
            for (MenuConfig menuConfig : toolbarMenus) {
                if (menuConfig == null) {
                    continue;
                }
                try {
                    getMenuInflater().inflate(menuConfig.getMenuId(), menu);
                    menuConfig.getMenuCallback().onResult(menu);

                } catch (NullPointerException e) {
                    Logger.tag("GameActivity").error(e);
                }
            }
        }
    }

    /**
     * Offers the click to each config's listener in order; the first one that returns true
     * consumes it. Without configs the click is not handled here.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (!ArrayUtils.isEmpty(toolbarMenus)) {
            for (MenuConfig item1 : toolbarMenus) {
                if (item1 == null) {
                    continue;
                }
                if (item1.getListener().onMenuItemClick(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Back order: an open drawer closes first; otherwise the pager's stack goes back if it can;
     * otherwise the double-press exit logic runs.
     */
    @Override
    public void onBackRequested() {
        if (drawerDelegate != null) {
            if (drawerDelegate.isDrawerOpen()) {
                drawerDelegate.closeDrawer();
                return;
            }
        }
        if (fragmentPager.handleBackPressed()) {
            return;
        }
        handleBackPress();
    }

    /**
     * Works like navigateOrRun but for deep links, with one more case for the time before the
     * pager has a current fragment.
     */
    public void openUri(Uri uri) {
        Action openIntent = () -> handleDeepLink(uri);
        FragmentRequest firstTab = fragmentPager.getCurrentFragment();
        CastleFragment mainFragment =
                firstTab instanceof CastleFragment ? (CastleFragment) firstTab : null;

        // a castle fragment showing a habitat runs the action itself
        if (mainFragment != null && mainFragment.getCastleFragment2() instanceof HabitatFragment) {
            ((HabitatFragment) mainFragment.getCastleFragment2()).setRenderCallback(openIntent);
        } else if (firstTab == null) {
            // no screen yet: the pager makes its pages at its first layout, the link is opened after it
            ViewUtils.findActivityView(this, Ids.pager).post(() -> openUri(uri));
        } else {
            openIntent.call();
        }
    }

    /**
     * Sticky, so a purchase that completed while this activity was not registered is handled at
     * registration. It is removed at once so it is handled a single time. The shop and resource
     * refreshes are posted sticky for subscribers that register later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull PurchaseCompletedEvent evt) {
        EventBus.getDefault().removeStickyEvent(evt);
        EventBus.getDefault().postSticky(new RefreshShopEvent());
        EventBus.getDefault().postSticky(new RefreshResourcesEvent());
        // a purchase shows the castle overview; a wake-up (an order or timer ending) leaves the user on their screen
        if (!evt.wakeUp) openCastleOverview();
    }

    /**
     * Sends a session request; only failures show anything, through the activity's error handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull PlayerUpdateEvent evt) {
        if (getSession2() == null) return;
        com.dorrefen.bk.model.GameSession.sendRequest(getSession2().session,
                getRequestHelper(),
                null,
                GameActivity::ignoreResult,
                error -> reportError((Throwable) error));
    }

    /**
     * Sticky and removed on receipt; it hides the current dialog if there is one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DismissDialogEvent evt) {
        EventBus.getDefault().removeStickyEvent(evt);
        if (currentDialog != null) currentDialog.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to apply to the window.
        setTheme(Styles.gameTheme);
        super.onCreate(savedInstanceState);

        // Added with this activity as lifecycle owner, so the callback is only active while the
        // activity is started.
        this.getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        GameSession gsApplication = getGameApplication();
        // Without a connected session no layout is set. The launch intent restarts the app,
        // keeping a supported deep link or notification bundle, and this activity finishes with
        // initialized left false.
        if (gsApplication != null && gsApplication.session.isConnected()) {
            // buildingLoader is replaced by a fresh container here, and any earlier one is
            // disposed first.
            DisposableUtils.dispose(buildingLoader);
            buildingLoader = new CompositeDisposable();
            setContentView(Layouts.gameActivity);
            initializeScreen();
        } else {
            Intent restartID = buildRestartIntent();
            if (restartID != null) IntentUtils.start(this, restartID);
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Marks the session as in the foreground and adds back the reload listener that onStop
        // removed.
        if (getSession2() != null) {
            getSession2().setInForeground(true);
            TrackableEventManager trackEventManager = getSession2().getEventManager();
            if (trackEventManager != null) {
                trackEventManager.addListener(reloadListener);
            }
        }
        super.onStart();

        // Called with a null date here and with the current date in onStop.
        BkNotificationHandler.updateNotificationState(getSession2(), -1, null);
    }

    /**
     * Builds the launch intent with FLAG_ACTIVITY_CLEAR_TOP. A supported deep link whose world is
     * known is copied over with a bundle naming that world. For other data, all extras carry over
     * when a "bundle" extra exists. Returns null when the package has no launch intent.
     */
    private Intent buildRestartIntent() {
        Intent restartID = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (restartID != null) {
            restartID.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri ogRestartIntentData = getIntent().getData();
            if (!DeepLinkUtils.isSupportedUri(this, ogRestartIntentData)) {
                if (getIntent().hasExtra("bundle") && getIntent().getExtras() != null) {
                    restartID.putExtras(getIntent().getExtras());
                }
            } else {
                final int worldId = DeepLinkUtils.getServerId(this, ogRestartIntentData);
                if (getSession2() != null) {
                    BkServerWorld newWorld = getSession2().worlds.getWorldById(worldId);
                    if (newWorld != null) {
                        // restart with the world and pass through the same deeplink
                        restartID.setData(ogRestartIntentData);
                        Bundle bundle = new Bundle(1);
                        bundle.putInt("worldId", worldId);
                        restartID.putExtra("bundle", bundle);
                    }
                }
            }
        }
        return restartID;
    }

    @Override
    protected void onDestroy() {
        // Listener, bus and receiver teardown only runs when initializeScreen completed. The
        // dialog, update checker, mediator, disposables, launchers and back callback are released
        // in any case.
        if (initialized) {
            // Logs the map position as (-1, -1) when the screen goes away.
            MapPresenter.logMapPosition(-1.0F, -1.0F);

            fragmentPager.onDestroyView();
            navigator.onDestroyView();
            GameSession gameSession = this.getSession2();
            if (gameSession != null) {
                // Detaches this screen's event manager and billing handler from the application's
                // session.
                gameSession.setEventManager(null);
                gameSession.setBillingHandler(null);

                TrackableEventManager trackEventManager = gameSession.getEventManager();
                if (trackEventManager != null) {
                    trackEventManager.removeListener(dailyRewardListener);
                }
            }
            if (gameSession != null) gameSession.getTrackerSet().onDestroy(this); // trackers send at once: nothing queued to flush
            if (drawerDelegate != null) {
                drawerDelegate.attachDisposables();
            }
            drawerDelegate = null;

            if (achievementHandler != null) {
                achievementHandler.dispose();
            }

            // Matches the register call in initializeScreen.
            EventBus.getDefault().unregister(this);

            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
        }

        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog = null;
        }

        if (gameUpdateChecker != null) {
            gameUpdateChecker.release();
            gameUpdateChecker = null;
        }
        if (tabMediator != null) {
            tabMediator.detach();
            tabMediator = null;
        }
        DisposableUtils.dispose(buildingLoader);

        // Unregistering each launcher ends its result callback.
        habitatSelectLauncher.unregister();
        highlightedHabitatsLauncher.unregister();
        playerBuildingLauncher.unregister();
        goldShopLauncher.unregister();
        lordDetailLauncher.unregister();
        friendsLauncher.unregister();
        backPressCallback.setEnabled(false);
        backPressCallback.remove();

        super.onDestroy();
    }

    /**
     * Opens the map at ARG_MAP_X and ARG_MAP_Y; a missing extra gives -1.
     */
    private void handleMapIntent(Intent navData) {
        int positionX = navData.getIntExtra("ARG_MAP_X", -1);
        int positionY = navData.getIntExtra("ARG_MAP_Y", -1);
        openMapPosition(positionX, positionY);
    }

    /**
     * Reads the same extras as handleMapIntent; onMapResult picks this one for players in an
     * alliance.
     */
    private void handleMapIntentAlt(Intent navData) {
        int positionX = navData.getIntExtra("ARG_MAP_X", -1);
        int positionY = navData.getIntExtra("ARG_MAP_Y", -1);
        openMapPosition(positionX, positionY);
    }

    /**
     * While the current fragment is blocked, the castle overview is pushed instead. Otherwise page
     * 1's top fragment is handed to pushFragment.
     */
    private void openHabitat() {
        if (fragmentPager.isCurrentFragmentBlocked()) {
            openCastleOverview();
        } else {
            GameStackFragment currentPager = getFragmentAt(1);
            if (currentPager != null) {
                FragmentRequest currentFragment = currentPager.findFragment(true);
                if (currentFragment != null) {
                    pushFragment(currentFragment);
                }
            }
        }
    }

    /**
     * Called from onResume and dispatchIntent; it runs the queued action, if any, then clears the
     * field.
     */
    public void runPendingNavigation() {
        if (pendingNavigation != null) {
            pendingNavigation.call();
            pendingNavigation = null;
        }
    }

    public FragmentStackHost getFragmentPager() {
        return fragmentPager;
    }

    public GameScreenCallbacks getNavigator() {
        return navigator;
    }

    /**
     * Action handed out for the highlighted habitats entry; its result is handled by onMapResult.
     */
    public Action getHighlightedHabitatsAction() {
        return this::openHighlightedHabitats;
    }

    public GameStackFragment getFragmentAt(int index) {
        return fragmentPager.getPage(index);
    }

    /**
     * Passed to GameScreenCallbacks as its menu action; it opens the habitat summary list through
     * habitatSelectLauncher.
     */
    public Action getOpenMenuAction() {
        return this::launchHabitatSelect;
    }

    private void launchHabitatSelect() {
        habitatSelectLauncher.launch(ModalActivity.IntentBuilder.from(this).build(SummaryHabitatListFragment.class));
    }

    private void openHighlightedHabitats() {
        highlightedHabitatsLauncher.launch(ModalActivity.IntentBuilder.from(this).build(HighlightedHabitatsFragment.class));
    }

    @Override
    public ActivityResultLauncher getGoldShopLauncher() {
        return goldShopLauncher;
    }

    @Override
    public ResultCallback getResultCallback() {
        // Creates a new callback from GameSession on each call.
        return app.support.GameSession.createResultCallback(this);
    }

    /**
     * The launcher of the gold shop purchases (PaymentController): a successful result posts the
     * completed purchase.
     */
    @Override
    public ActivityResultLauncher getResultLauncher() {
        return purchaseLauncher;
    }

    @Override
    public void finishLaunch() {
        finish();
    }

    /**
     * Checks achievements against the session, then writes the badge count into page 1's tab; a
     * count of 0 or less removes the counter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull BadgeCountEvent evt) {
        if (getSession2() != null) getSession2().session.getAchievements().checkAchievements(getAchievementHandler());
        setTabCounter(1, evt.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ShowDialogEvent evt) {
        // The event supplies a factory, and the dialog is built with this activity as its context.
        evt.getDialogFactory().create(this).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ServerListRefreshedEvent serverListRefreshed) {
        final GameActivity self = this;
        // Waits 3000 ms before loading alliance buildings. The no-argument Handler binds to the
        // current thread's looper, which is the main one here.
        new Handler().postDelayed(() -> self.loadAllianceBuildings(), 3000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull OpenRewardsEvent rewardMapOpen) {
        // Ignored once onDestroy has dropped the drawer delegate.
        DrawerDelegate currentDrawer = drawerDelegate;
        if (currentDrawer != null) {
            currentDrawer.resumeDrawer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull TutorialRestartEvent tutorialRestart) {
        // The tutorial goes on with its next stage: the tasks screen opens it from the stored count.
        EventBus.getDefault().postSticky(new TutorialEvent());
        // The current intent is then handled again through onNewIntent.
        restartIntentHandling();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull TrackingToggleEvent evt) {
        userTracker.setEnabled(evt.enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull PushSubscriptionEvent evt) {
        // Sends subscribe or unsubscribe for the subscription id; nothing is sent without a
        // request handler.
        sendRequest(evt.id, evt.subscribe);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull PlayerDataRequestEvent evt) {
        // The event's full flag chooses the full or the partial player data request.
        fetchPlayerData(evt.full);
    }

    private void openHelpPage(String sectionID) {
        HelpshiftSupport.showFaqSection(this, sectionID);
    }

    public void setPendingPair(Pair pendingPair) {
        this.pendingPair = pendingPair;
    }

    /**
     * Needs the connected player's alliance id for the region detail.
     */
    private void openRegionDetail(int regionId) {
        showFragment(RegionDetailsFragment.Companion.newInstance(regionId, getSession2().session.getPlayer().getAlliance().getId()));
    }

    private void openTournaments() {
        showFragment(TournamentDetailsFragment.Companion.create());
    }

    private void openPlayerTournament() {
        showFragment(new app.tournament.TournamentDetailsFragment());
    }

    /**
     * The support type is left out of the request when the habitat is one of the player's own, but
     * the screen opened afterwards still gets the original type. On success the bridge screen
     * replaces matching screens for that habitat. A ClientCommand failure shows its localized
     * server message.
     */
    private void openBridge(int habitatId, String supportType) {
        String supportType1 = supportType;
        if (getSession2() != null && getSession2().session.isConnected() &&
                getSession2().session.getPlayer().getHabitats2().hasHabitatId(habitatId)) {
            supportType1 = null;
        }
        new WelveRaNetworkApi().updateBridge(getRequestHelper(),
                habitatId,
                supportType1,
                bridge -> openBridgeSupport(habitatId, supportType, (BkServerWelveRa) bridge),
                error -> handleCommandError((Throwable) error));
    }

    private void openBridgeSupport(int habitatId, String supportType, BkServerWelveRa bridge) {
        postFragmentToTab(WelveRaFragment.newInstance(habitatId, supportType), habitatId);
    }

    private void openCountryDetail(int countryId) {
        showFragment(CountryDetailFragment.Companion.newInstance(countryId));
    }

    private void openLordDetailFromLink(int heroId) {
        openLordDetail(heroId);
    }

    /**
     * Posts to the main looper; matching screens are those whose bundle carries the same
     * habitatId.
     */
    private void postFragmentToTab(FragmentRequest fragmentToShow, int habitatId) {
        new Handler(this.getMainLooper()).post(() -> showPageForHabitat(fragmentToShow, habitatId));
    }

    /**
     * counterMax > 0 shows the formatted count; otherwise the empty string removes the counter
     * (see updateTabTitle). For example, 0 turns "Inbox (3)" into "Inbox".
     */
    @Override
    public void setTabCounter(int position, int counterMax) {
        updateTabTitle(position, null,
                counterMax > 0 ? getString(Strings.tabCounterFormat, counterMax) : "");
    }

    /**
     * Each of these three shows a plain dialog with one string resource.
     */
    public void showIntroDialog() {
        DialogUtils.show(this, getString(Strings.introText));
    }

    public void showHelpDialog() {
        DialogUtils.show(this, getString(Strings.helpText));
    }

    public void showTutorialDialog() {
        DialogUtils.show(this, getString(Strings.tutorialText));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RestartGameEvent currentServerChanged) {
        restartGame();
    }

    /**
     * Re-delivers the current intent to onNewIntent, which stores it sanitized; it is handled when
     * onResume next runs.
     */
    private void restartIntentHandling() {
        onNewIntent(getIntent());
    }

    /**
     * Restarts through the app's launcher entry after tearing the session down.
     */
    public void restartGame() {
        restartWithIntent(null);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull NewEventsEvent evt) {
        // The player's pending events (offers) are shown one after another; the daily reward
        // check and the reload wait for the last one to be dismissed.
        EventBus.getDefault().removeStickyEvent(evt);
        GameSession gameSession = getSession2();
        TrackableEventManager trackEventManager = gameSession != null ? gameSession.getEventManager() : null;
        // Nothing shows while disconnected or without an event manager, and the event has already
        // been removed, so it is not handled again.
        if (trackEventManager != null && gameSession.session.isConnected()) {
            // Shown in the world's texts: a stale table (a fresh start's) is loaded first.
            errorHandler.fetchTranslations(getRequestHelper().getRequestHandler(), new TranslationManager(gameSession),
                    () -> trackEventManager.showEvents(this, gameSession.session.getPlayer()));
        }
    }

    /**
     * Shows the daily reward dialog only when the option is enabled, a session exists, and the
     * time stored under this account's key predates today's cutoff. Showing stores
     * DurationFormatter.now() under that key, so the next check today fails, and it stops the wait
     * on event dialog dismissal.
     */
    private void showDailyReward() {
        final GameSession session = getSession2();
        PreferenceStore preferenceStore = ResourceManager.getInstance().getDefaultPreferences();
        boolean showDailyReward =
                preferenceStore.getBoolean(GameOption.DAILY_REWARD.getPreferencesKey(),
                        GameOption.DAILY_REWARD.isDefaultEnabled());
        // Without a session the key is just the suffix, but the dialog is not shown then anyway.
        String userID = session != null ? session.session.getToken() : "";
        String lastUserLoginKey = userID + lastLoginDateKey;
        BkDeviceDate lastLoginDate =
                BkDeviceDate.fromMillis(preferenceStore.getLong(lastUserLoginKey, -1L));
        boolean isUnclaimed = lastLoginDate.before(getDailyRewardCutoff());

        if (showDailyReward &&
                session != null &&
                isUnclaimed) {

            new BkDailyRewardsDialog(this, this.getRequestHelper()).show();
            TrackableEventManager eventManager = session.getEventManager();
            if (eventManager != null) {
                eventManager.removeListener(dailyRewardListener);
            }
            preferenceStore.edit()
                    .putLong(lastUserLoginKey, DurationFormatter.now())
                    .commit();
        }
    }

    /**
     * Started without a result launcher, with the link in the fragment arguments.
     */
    public void openNewsletter(String link) {
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(NewsletterFragment.Companion.createArguments(link)).build(NewsletterFragment.class));
    }

    /**
     * handleNavigationIntent only queues this when the link extra is present.
     */
    private void openNewsletterFromIntent(Intent navigationIntent) {
        String link = navigationIntent.getStringExtra("ARG_LINK_TO_SUBSCRIBE_NEWSLETTER");
        openNewsletter(link);
    }

    /**
     * Sticky and removed on receipt. It sends the locale settings request; on success the
     * translation tables are fetched and, only if the event says the locale changed, the new
     * configuration is applied and the activity recreated. Without a request handler nothing is
     * sent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull LocaleChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        NetworkAction localeRequest = NetworkApi.localeSettings();
        ServerRequestHandler requestHandler = getRequestHelper().getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(localeRequest, response -> handleSubscribeCompletion(requestHandler, event, (BkServerResponse) response));
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    @Override
    public void onMenuClosed(Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    /**
     * Result of the io-scheduled alliance resource load in loadAllianceBuildingsIfAllowed.
     */
    private void showAllianceBuildingDetail(HabitatResourceMap table) {
        navigator.showResources(table);
    }

    /**
     * Same handling as showErrorDialog: the activity's error handler with its presenters.
     */
    private void reportError(Throwable throwable) {
        ThrowableConsumer.forActivityWithListener(this, presenters).handle(throwable);
    }

    /**
     * Called from a field initializer; the callback is enabled from the start and forwards every
     * back press to onBackRequested.
     */
    private OnBackPressedCallback createBackCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                GameActivity.this.onBackRequested();
            }
        };
    }

    private ActivityResultLauncher createPurchaseLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                GameActivity::onPurchaseResult);
    }

    private static void onPurchaseResult(ActivityResult result) {
        // -1 is Activity.RESULT_OK, so any other code, such as a cancel, posts nothing.
        if (result.getResultCode() != -1) return;
        EventBus.getDefault().postSticky(new PurchaseCompletedEvent());
    }

    private ActivityResultLauncher createSelectHabitatLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onSelectHabitatResult);
    }

    /**
     * Looks the returned SELECTED_HABITAT_ID up among the connected player's habitats; a cancel, a
     * disconnect or an unknown id leaves everything as it is. The found habitat is set in every
     * case, and the pages are rebuilt only when it differs; current 7 and selected 9 reload, 7 and
     * 7 do not.
     */
    private void onSelectHabitatResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) return;
        if (getSession2() == null) return;

        Intent data = activityResult.getData();
        int selectedHabitatId = data.getIntExtra("SELECTED_HABITAT_ID", -1);
        boolean navigatorPresent = getSession2() != null && getSession2().session.isConnected();
        OwnedHabitat selectedHabitat = navigatorPresent ?
                getSession2().session.getPlayer().getHabitats2().findById(selectedHabitatId) :
                null;
        if (selectedHabitat == null) return;

        // Read before setHabitatList overwrites it, so the comparison sees the old id.
        int currentHabitatId = getSession2().session.getHabitatList().getId2();
        getSession2().session.setHabitatList(selectedHabitat);
        if (currentHabitatId != selectedHabitatId) {
            reloadHabitat();
        }
    }

    private ActivityResultLauncher createHabitatChangeLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onHabitatChangeResult);
    }

    /**
     * Runs the returned intent's navigation after any rebuild, so queued actions target the new
     * habitat's pages.
     */
    private void onHabitatChangeResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) {
            return;
        }
        Intent data = activityResult.getData();
        if (data.getBooleanExtra("CURRENT_HABITAT_CHANGED", false)) {
            reloadHabitat();
        }
        navigateOrRun(data);
    }

    private ActivityResultLauncher createHabitatSelectLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onHabitatSelectResult);
    }

    /**
     * Only an OK result with data has its navigation extras run; a cancel does nothing.
     */
    private void onHabitatSelectResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) {
            return;
        }
        Intent data = activityResult.getData();
        navigateOrRun(data);
    }

    /**
     * A ClientCommand cause is a server message: it is localized and shown as the pager's message.
     * Any other error goes to the activity's default error handling.
     */
    private void handleCommandError(Throwable throwable) {
        if (throwable.getCause() instanceof ClientCommand) {
            ClientCommand clientCommand = (ClientCommand) throwable.getCause();
            String infoText = ServerMessages.getLocalizedServerMessage(
                    new NetworkClientCommand(clientCommand).getMessage(),
                    getSession2());
            fragmentPager.showMessage(infoText);
        } else {
            ThrowableConsumer.forActivity(this).handle(throwable);
        }
    }

    /**
     * Needs a session, and does nothing while the current fragment is blocked or for a null
     * fragment.
     */
    private void pushFragment(FragmentRequest fragment) {
        if (getSession2() != null) {
            if (fragmentPager.isCurrentFragmentBlocked() || fragment == null) return;
            fragmentPager.navigateTo(fragment);
        }
    }

    /**
     * Pushes the built map fragment onto page 1's top fragment; without that page or a top
     * fragment nothing happens.
     */
    private void showMapFragment(CastleMapArgsBuilder mapFactory) {
        GameStackFragment pagerAdapter = getFragmentAt(1);

        if (pagerAdapter != null) {
            FragmentRequest currentFragment = pagerAdapter.findFragment(true);
            if (currentFragment != null) currentFragment.push(mapFactory.build());
        }
    }

    private ActivityResultLauncher createMapResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onMapResult(result));
    }

    /**
     * The map action is stored, not run, and runs on the next onResume or dispatchIntent. The
     * alliance check picks between two handlers that both open the map at ARG_MAP_X and ARG_MAP_Y.
     */
    private void onMapResult(ActivityResult result) {
        Intent resultIntent = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || resultIntent == null) {
            return;
        }
        if (getSession2() == null) return;
        Action openIntent;
        if (!getSession2().session.hasAlliance()) {
            openIntent = () -> handleMapIntent(resultIntent);
        } else {
            openIntent = () -> handleMapIntentAlt(resultIntent);
        }
        pendingNavigation = openIntent;
    }

    private ActivityResultLauncher createPlayerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onPlayerPickResult);
    }

    /**
     * A missing playerId extra opens the profile for -1.
     */
    private void onPlayerPickResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Intent intent = result.getData();
        showFragment(PlayerProfileFragment.newInstance(intent.getIntExtra("playerId", -1)));
    }

    private ActivityResultLauncher createLinkResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onLinkResult);
    }

    private void onLinkResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        // The result's data URI takes the same path as a tapped deep link.
        Uri data = result.getData().getData();
        if (data != null) {
            openUri(data);
        }
    }

    /**
     * The lord screen's result may carry a link, which onLinkResult opens.
     */
    public void openLordDetail(int heroid) {
        this.lordDetailLauncher.launch(ModalActivity.IntentBuilder.from(this)
                .withArguments(LordDetailFragment.createBundle(heroid))
                .build(LordDetailFragment.class));
    }

    public Pair getPendingPair() {
        return pendingPair;
    }

    public void openHeroDetail(Hero hero) {
        this.lordDetailLauncher.launch(ModalActivity.IntentBuilder.from(this)
                .withArguments(LordDetailFragment.createBundleForHero(hero))
                .build(LordDetailFragment.class));
    }

    /**
     * Requests the player data, full or partial. On a response a session request follows, whose
     * errors are shown; the request itself is given no error callback.
     */
    private void fetchPlayerData(boolean requestFull) {
        ServerRequestHandler helper = getRequestHelper().getRequestHandler();
        if (getSession2() == null || helper == null) return;
        helper.requestWithClass(RequestResponse.class,
                NetworkApi.playerData(requestFull),
                response -> handleRequestResponse((RequestResponse) response),
                null);
    }

    private void handleRequestResponse(RequestResponse response) {
        com.dorrefen.bk.model.GameSession.sendRequest(getSession2().session,
                getRequestHelper(),
                null,
                GameActivity::noop,
                error -> showErrorDialog((Throwable) error));
    }

    private void showErrorDialog(Throwable error) {
        ThrowableConsumer.forActivityWithListener(this, presenters).handle(error);
    }

    /**
     * Subscribes checkServerRefresh to server changes when the session provides a publisher.
     */
    private void observeServerChanges() {
        ServerChangePublisher activeServerChangedPublisher =
                getSession2() != null ? getSession2().getServerChangePublisher() : null;
        if (activeServerChangedPublisher != null) {
            activeServerChangedPublisher.subscribe(this::checkServerRefresh);
        }
    }

    /**
     * Gives the session a new TrackableEventManager for this screen; onDestroy sets it back to
     * null.
     */
    private void registerSessionListener() {
        if (getSession2() != null) {
            getSession2().setEventManager(new TrackableEventManager(getSession2()));
        }
    }

    /**
     * Fetches the translation tables once the locale settings request succeeds, then continues
     * with onLocaleReloaded.
     */
    private void handleSubscribeCompletion(ServerRequestHandler requestHelper,
                                           LocaleChangedEvent localeChanged,
                                           BkServerResponse bkServerResponse) {
        errorHandler.fetchTranslations(requestHelper,
                new TranslationManager(GameSession.from(this)),
                () -> onLocaleReloaded(localeChanged));
    }

    private void onLocaleReloaded(LocaleChangedEvent localeChanged) {
        updateLocaleIfNeeded(localeChanged);
    }

    private void updateLocaleIfNeeded(LocaleChangedEvent localeChanged) {
        // Only a changed locale recreates the activity; the start-up event, posted with false,
        // only loads the tables.
        if (localeChanged.isChanged()) {
            applyLocaleChange(LocaleHelper.wrap(this));

        }

    }

    /**
     * Takes over the configuration of the context in the new language and rebuilds the screen in
     * it.
     */
    private void applyLocaleChange(Context localized) {
        getResources().updateConfiguration(localized.getResources().getConfiguration(),
                getResources().getDisplayMetrics());
        recreate();
    }

    /**
     * Sends subscribe or unsubscribe for the given subscription id without handling the response;
     * nothing is sent without a request handler.
     */
    private void sendRequest(int subscriptionId, boolean subscribe) {
        ServerRequestHandler requestHandler = getRequestHelper().getRequestHandler();
        if (requestHandler != null) {
            requestHandler.request(NetworkApi.subscription(subscriptionId, subscribe));
        }
    }
}
