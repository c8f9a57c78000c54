/*
 * Drives the start screen: it loads the world list, shows the selected world and logs the player
 * into a world before handing off to GameActivity. onCreate either forwards an already active
 * session straight to the game, or starts a fresh session, restores the account and picks a start
 * path: auto login from a "bundle" extra, Google silent sign-in, or a Tune deferred deep link,
 * which then lead to loadWorldsForLogin. A loaded world list feeds refreshWorldView and, through
 * callbacks, world selection, player creation or joining, and then enterWorld. Entering runs
 * loginToWorld, then region and game data loading, the login coordinator and finally openGame.
 * EventBus events for logout, vacation, auto login and account sync re-enter these same steps, and
 * app.worlds, app.session and joinedWorldIds are the state they share.
 */
package com.dorrefen.bk.ui.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.squareup.picasso.Picasso;
import com.tune.ITune;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;
import com.dorrefen.bk.BkApplication;
import com.dorrefen.bk.R;
import com.dorrefen.bk.SupportTool;
import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.account.google.GoogleSignInHelper;
import com.dorrefen.bk.account.google.GoogleSilentSignIn;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import com.dorrefen.bk.common.callback.VoidCallback;
import com.dorrefen.bk.engine.net.RequestResponse;
import org.greenrobot.eventbus.EventBus;
import com.dorrefen.bk.event.types.AccountSyncRequestEvent;
import com.dorrefen.bk.event.types.AutoLoginRequestEvent;
import com.dorrefen.bk.event.types.AutoLoginSettingEvent;
import events.LogoutEvent;
import com.dorrefen.bk.event.types.UpdateRequestEvent;
import com.dorrefen.bk.event.types.VacationModeEvent;
import com.dorrefen.bk.event.types.WorldsRefreshEvent;
import com.dorrefen.bk.ext.AppPreferences;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameDataLoader;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.SessionFactory;
import com.dorrefen.bk.model.WorldList;
import com.dorrefen.bk.model.login.DefaultLoginCoordinator;
import com.dorrefen.bk.model.login.LoginContext;
import com.dorrefen.bk.model.login.LoginCoordinator;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.BkServerWorldsResponse;
import com.dorrefen.bk.model.server.ClientInfo;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.NetworkClient;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.store.notification.NotificationRegistration;
import com.dorrefen.bk.ui.InputField;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.account.AccountController;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.WorldSelectionController;
import com.dorrefen.bk.util.ErrorHandler;
import com.dorrefen.bk.util.array.ArrayHelper;
import com.dorrefen.bk.util.common.ErrorLogger;
import com.dorrefen.bk.util.common.LinkOpener;
import com.dorrefen.bk.util.encoding.WorldIdCodec;
import com.dorrefen.bk.util.game.DeepLinks;
import com.dorrefen.bk.util.game.WorldFlags;
import rxutil.DisposableUtils;
import com.dorrefen.bk.util.views.ViewFinder;
import com.dorrefen.bk.view.ImageHelper;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.bk.view.dialog.input.InputDialogBuilder;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus only on the branch of onCreate that builds the login screen, while
 * onDestroy unregisters on every path.
 */
public class LoginActivity extends BkActivity {
  /**
   * Runs the last post-login steps in runLoginCoordinator and calls openGame when they finish.
   */
  private final LoginCoordinator loginCoordinator = new DefaultLoginCoordinator();
  /**
   * Guards the vacation countdown loop. startCountdown starts a new loop only while this is false,
   * and refreshWorldView clears it so a running loop stops on its next tick.
   */
  private final AtomicBoolean countdownRunning = new AtomicBoolean(false);
  /**
   * Holds the game-data loading subscription from openGameUrl; disposing it in onDestroy stops its
   * callbacks from reaching a destroyed activity.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  private LinearLayout worldContainer;
  private TextView worldTitle;
  private TextView worldSubtitle;
  private ImageView worldFlag;
  private ImageView startBackground;
  private ImageView logo;
  private Button enterButton;
  private BkApplication app;
  private Drawable syncIcon;
  private Drawable errorIcon;
  private CallbackManager callbackManager;
  /**
   * Ids of the worlds the account has joined. They are decoded from accountStore on each world
   * load and updated by addWorldToJoined and by logout. isWorldJoined reports false whenever
   * ArrayHelper.isEmpty holds for this array.
   */
  private int[] joinedWorldIds;
  /**
   * String resource for the world subtitle, used together with vacationDate by updateSubtitle; 0
   * means no subtitle.
   */
  private int vacationMessageId;
  /**
   * Target time of the vacation countdown; null when the subtitle has no time part.
   */
  private BkDeviceDate vacationDate;
  /**
   * elapsedRealtime of the last back press that showed the exit hint; starts at 0.
   */
  private long lastBackPressTime;
  private GoogleLoginHandler googleClient;
  private GoogleSilentSignIn googleHelper;
  /**
   * Set just before loginToWorld. When it is true, openGame stores a tutorial preference for the
   * current session.
   */
  private boolean startTutorial;
  /**
   * True only on a launch where FIRST_OPEN_APPLICATION and FIRST_START are both unset or true; it
   * decides whether a Tune deferred deep link is awaited.
   */
  private boolean firstOpen = false;

  /**
   * Builds an intent with action "autologin" aimed at GameActivity. The values go into a nested
   * Bundle under the "bundle" key, the same key that handleAutoLogin and openGame read.
   */
  public static Intent createIntent(int type,
                                    String messageTitle,
                                    String message,
                                    String worldName,
                                    int worldId,
                                    String habitatName,
                                    int habitatId,
                                    int regionId,
                                    int reservationId,
                                    int mapX,
                                    int mapY,
                                    BkApplication app) {
    Intent intent = new Intent("autologin", null, app, GameActivity.class);
    intent.putExtras(buildExtras(type, messageTitle, message, worldName, worldId, habitatName, habitatId, regionId, reservationId, mapX, mapY, app));
    return intent;
  }

  private static Bundle buildExtras(int type,
                                    String messageTitle,
                                    String message,
                                    String worldName,
                                    int worldId,
                                    String habitatName,
                                    int habitatId,
                                    int regionId,
                                    int reservationId,
                                    int mapX,
                                    int mapY,
                                    BkApplication app) {
    // Habitat, map, reservation and region values are always stored. Message fields are stored
    // only for type 2, and world fields only for types that isAutoLoginType accepts. Example: type
    // 12 gets neither message nor world extras.
    Bundle bundle = new Bundle(6);
    bundle.putInt("type", type);
    bundle.putInt("habitatID", habitatId);
    bundle.putInt("mapX", mapX);
    bundle.putInt("mapY", mapY);
    bundle.putInt("reservationID", reservationId);
    bundle.putInt("regionID", regionId);
    if (type == 2) {
      bundle.putString("messageTitle", messageTitle);
      bundle.putString("message", message);
    }
    if (isAutoLoginType(type)) {
      putWorldExtras(bundle, worldName, habitatName, app, worldId);
    }
    // Wrapping keeps all values under one "bundle" extra, so a receiver can test for them with
    // hasExtra("bundle").
    Bundle bundleWrapper = new Bundle(1);
    bundleWrapper.putBundle("bundle", bundle);
    return bundleWrapper;
  }

  private static void putWorldExtras(Bundle bundle, String worldName, String habitatName, BkApplication app, int worldId) {
    Session session = app.session;
    WorldList worlds = app.worlds;
    // worldId is always written. The world and habitat names are written only when there is no
    // active session or a different world is selected by name. With an active session and no
    // selected world, the names are left out.
    bundle.putInt("worldId", worldId);
    if (!session.isActive() || worlds.getSelectedWorld() != null && !worlds.getSelectedWorld().name.equals(worldName)) {
      bundle.putString("world", worldName);
      bundle.putString("habitatName", habitatName);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // An already active session skips the login screen; createGameIntent passes on only the
    // game-link data of the current intent.
    if (getBkApplication() != null && getBkApplication().session.isActive()) {
      Intent intent = createGameIntent();
      startActivity(intent);
      finish();
    } else if (getBkApplication() == null) {
      finish();
    } else {
      app = getBkApplication();
      // Each visit to the login screen starts with a new session object from SessionFactory.
      app.session = SessionFactory.create(getApplicationContext());

      // Resources must be ready before the preference and drawable lookups below.
      if (!ResourceManager.getInstance().isInitialized()) {
        ResourceManager.getInstance().init(getBkApplication(), null);
      }

      AppPreferences prefs = ResourceManager.getInstance().getDefaultPreferences();
      // Both flags default to true, so firstOpen is true on a fresh install. Clearing
      // FIRST_OPEN_APPLICATION right after makes it false on later launches.
      firstOpen = prefs.getBoolean("FIRST_OPEN_APPLICATION", true) && prefs.getBoolean("FIRST_START", true);
      prefs.edit().putBoolean("FIRST_OPEN_APPLICATION", false).apply();

      // Must run before the auto-login check below, because it turns a game deep link into the
      // "bundle" extra that the check looks for.
      handleDeepLink();

      setContentView(R.layout.activity_login);

      //Facebook callback manager
      callbackManager = CallbackManager.Factory.create();

      // Views are looked up only after setContentView. loadBackground needs the logo and
      // background views that bindViews assigns.
      bindViews();
      loadBackground();
      restoreAccount();

      EventBus.getDefault().register(this);

      app.getTracker().trackScreen("Main menu");

      // GAMES_SHOWN is set by openGame once a game has been entered. Here it skips silent Google
      // sign-in, and in handleAutoLogin it chooses between the id-only path and full world
      // matching.
      boolean gamesShown = prefs.getBoolean("GAMES_SHOWN", false);
      //Handle auto login
      if (getIntent() != null && getIntent().hasExtra("bundle")) {
        handleAutoLogin(gamesShown);
      } else if (!gamesShown && GoogleSignInHelper.canSignInSilently(app)) {
        //Silently sign in with Google first
        GoogleSilentSignIn helper = getGoogleHelper();
        if (helper != null) {
          // The deep-link step is passed as the callback, so it runs only after silent sign-in
          // reports back.
          helper.signInSilently(this::registerDeeplinkListener2);
        } else {
          registerDeeplinkListener2();
        }
      } else {
        registerDeeplinkListener2();
      }
    }

    // Checked after every branch above, including the ones that already called finish.
    if (getIntent().getBooleanExtra("restartAfterCrash", false)) {
      new BkDialog.Builder().setTitle(R.string.application_has_been_restarted).setCancelable(true).setNeutralButton(R.string.ok).build(this).show();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only a new intent that carries "bundle" replaces the current one and triggers auto login;
    // otherwise the new intent is ignored.
    if (getIntent() != null) {
      if (intent != null && intent.hasExtra("bundle")) {
        setIntent(intent);
        handleAutoLogin(false);
      }
    }
  }

  /**
   * Add a bundle to the intent if there is a valid deep link.
   *
   * @return the updated intent (or null if no deep link came with the intent).
   */
  private Intent handleDeepLink() {
    Intent intent = getIntent();
    Uri url = intent.getData();
    // Only a game link gets a "bundle" extra holding its world id and invitation id, which the
    // auto-login path in onCreate then picks up.
    if (DeepLinks.isGameLink(this, url)) {
      intent.setData(url);
      Bundle bundle = new Bundle(1);
      bundle.putInt("worldId", DeepLinks.getWorldId(this, url));
      bundle.putInt("invitationId", DeepLinks.getIntParameter(this, "invitationId", url));
      intent.putExtra("bundle", bundle);
      return intent;
    }
    return null;
  }

  /**
   * Targets GameActivity and copies the data URI only when it is a game link, so other URIs are
   * not forwarded.
   */
  private Intent createGameIntent() {
    Intent intent = new Intent(this, GameActivity.class);
    Uri url = getIntent().getData();
    if (DeepLinks.isGameLink(this, url)) {
      intent.setData(url);
    }
    return intent;
  }

  private void handleAutoLogin(boolean gamesShown) {
    // worldId falls back to 0 when missing and invitationId to -1. Without GAMES_SHOWN the world
    // is chosen by id through loadWorldById. Otherwise the full list is loaded and
    // selectWorldFromResponse matches by id or by name.
    Bundle receivedBundle = getIntent().getBundleExtra("bundle");
    if (receivedBundle != null) {
      int worldId = receivedBundle.getInt("worldId");
      int invitationId = receivedBundle.getInt("invitationId", -1);
      if (!gamesShown) {
        loadWorldById(worldId, invitationId);
      } else {
        loadWorldsForLogin(response -> selectWorldFromResponse(worldId, receivedBundle, invitationId, response), (title, message) -> showErrorDialog(title, message));
      }
    }
  }

  private void selectWorldFromResponse(int worldId, Bundle receivedBundle, int invitationId, BkServerWorldsResponse response) {
    // Looks up by id first, then by the world name that putWorldExtras may have stored; when
    // neither matches, nothing further happens.
    BkServerWorld world = app.worlds.findById(worldId);
    if (world == null) {
      world = app.worlds.findByName(receivedBundle.getString("world", ""));
    }
    if (world != null) {
      app.worlds.selectWorld(world.id);
      refreshWorldView();
      // Direct play joins the world on the server when no player exists yet and the world is not
      // in joinedWorldIds. All other cases go through enterWorld without the tutorial.
      if (response.featureDirectPlay && !app.worlds.isPlayerCreated() && !isWorldJoined(world)) {
        joinWorldById(world.id, invitationId);
      } else {
        enterWorld(false, invitationId);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AutoLoginRequestEvent autoLoginRequest) {
    // Reloads the world list with no success callback, so only the stored worlds and the world
    // view are refreshed.
    loadWorldsForLogin(null, (title, message) -> showErrorDialog(title, message));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(WorldsRefreshEvent event) {
    // Reposts as AutoLoginRequestEvent so both events share the reload above.
    EventBus.getDefault().post(new AutoLoginRequestEvent());
  }

  private void showUnknownError(Throwable e) {
    ErrorHandler.create(this, errorDisplay).handle(e);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(UpdateRequestEvent updateRequest) {
    // Success is ignored; only failures are reported, through ErrorHandler.
    GameDataLoader.handleUpdateRequest(app.session, getNetwork(), updateRequest, LoginActivity::doNothing, this::showUnknownError);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(AutoLoginSettingEvent event) {
    handleAutoLoginRequest(event.enabled);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(VacationModeEvent event) {
    requestVacationMode(event.worldId, event.enabled);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(LogoutEvent event) {
    // Removes the event if it was posted sticky, so later sticky subscribers do not receive it
    // again.
    EventBus.getDefault().removeStickyEvent(event);

    BkServerWorld world = app.worlds.getSelectedWorld();
    if (world != null) {
      // Remembers the world that was just left before the session is dropped.
      app.worlds.setLastWorld(world.id);

      if (event.worldRemoved) {
        // A removed world's id is dropped from the joined list and the new encoded list is
        // persisted, so isWorldJoined no longer reports it.
        joinedWorldIds = ArrayHelper.remove(joinedWorldIds, world.id);
        if (app.accountStore != null) {
          //Update account
          app.accountStore.setJoinedWorldIds(WorldIdCodec.encode(joinedWorldIds));
        }
      }
    }

    //Reset the game's instance
    app.session.clear();
    app.session = SessionFactory.create(getApplicationContext());
    // Clears the intent's data URI so openGame and createGameIntent do not reuse a deep link from
    // before the logout.
    getIntent().setData(null);

    //Reload the worlds
    loadWorldsForLogin(null, (title, message) -> showErrorDialog(title, message));
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(AccountSyncRequestEvent event) {
    // Sticky subscription: the event stays pending until a player exists, and it is removed just
    // before the sync request is made.
    if (app.worlds.isPlayerCreated()) {
      EventBus.getDefault().removeStickyEvent(event);
      requestUpdate();
    }
  }

  private void requestUpdate() {
    NetworkAction request = NetworkApi.syncAccount(app.accountStore);
    NetworkClient disposables = getNetwork().getClient();
    if (disposables != null) {
      // Fire-and-forget: both result callbacks are null.
      disposables.execute(RequestResponse.class, request, null, null);
    }
  }

  private void restoreAccount() {
    // Prefers the external account and falls back to the local one. The chosen account becomes
    // current and is stored again.
    if (app.accountStore != null) {
      //Try to get an external account
      Account gamesAccount = app.accountStore.getExternalAccount();
      if (gamesAccount == null) {
        //Fallback to local account
        gamesAccount = app.accountStore.getLocalAccount();
      }
      app.accountStore.setCurrentAccount(gamesAccount);
      app.accountStore.storeAccount(gamesAccount);
    }
  }

  /**
   * Either callback may be null. The view switches to loading first. Joined ids are decoded before
   * the request so onWorldsLoaded can pass them to response.getWorlds. Responses go to
   * onWorldsLoaded, transport errors to handleLoginError.
   */
  private void loadWorldsForLogin(final ResultCallback<BkServerWorldsResponse> onSuccessCallback, final FormattedText<String, String> onErrorCallback) {
    //Show spinner etc.
    showLoading();

    joinedWorldIds = WorldIdCodec.decode(app.accountStore != null ? app.accountStore.getJoinedWorldIds() : null);

    final NetworkAction request = NetworkApi.getWorlds(app.accountStore);
    // Uses createClient(false) here, while the other requests in this activity use getClient.
    final NetworkClient disposables = getNetwork().createClient(false);
    if (disposables != null) {
      disposables.execute(BkServerWorldsResponse.class, request, response -> onWorldsLoaded(onErrorCallback, onSuccessCallback, response), this::handleLoginError);
    }
  }

  private void onWorldsLoaded(FormattedText onErrorCallback, ResultCallback onSuccessCallback, BkServerWorldsResponse response) {
    // The server's event theme becomes the background key, and loadBackground then picks the
    // matching drawables.
    ResourceManager.getInstance().getDefaultPreferences().edit().putString("BACKGROUND_ID_KEY", response.eventTheme).apply();
    loadBackground();

    // A client command is passed to handleLoginError as the error, and no world data is applied.
    if (response.clientCommand != null) {
      //Handle retries and errors
      handleLoginError(response.clientCommand);
    } else {
      final BkServerWorld[] allWorlds = response.getWorlds(joinedWorldIds);
      app.worlds.setWorlds(allWorlds, response.allAvailableWorlds);

      updateEmailAccount(response);
      refreshWorldView();

      // Integer.MIN_VALUE marks a missing bitmap, so notifications are registered only for a real
      // value and an existing store.
      if (response.notificationEnabledBitmap != Integer.MIN_VALUE) {
        if (app.getNotificationStore() != null)
          app.getNotificationStore().register(new NotificationRegistration(response.deviceToken, response.notificationEnabledBitmap));
      }
      SupportTool analytics = app.getSupportTool();
      if (app.isSupportEnabled() && analytics != null) {
        analytics.onWorldsLoaded(response.allAvailableWorlds, this);
      }

      final String notificationMessage;
      if (response.messageDictionary != null) {
        notificationMessage = BkServerWorldsResponse.MessageDictionary.getLocalizedMessage(ResourceManager.getInstance().getLocale(), response.messageDictionary);
      } else {
        notificationMessage = null;
      }
      // A localized server message goes to the error callback with its link, and the success
      // callback is then skipped. Without a message or without an error callback, the success
      // callback runs instead.
      if (notificationMessage != null && onErrorCallback != null) {
        onErrorCallback.accept(notificationMessage, response.messageDictionary.link);
      } else if (onSuccessCallback != null) {
        onSuccessCallback.onResult(response);
      }
    }
  }

  private void updateEmailAccount(BkServerWorldsResponse response) {
    BkDeviceDate activeUntil = null;
    Account account = null;

    if (app.accountStore != null) {
      account = app.accountStore.getCurrentAccount();
    }
    // Only type 1 accounts are treated as EmailAccount. Their expiration becomes the guest
    // expiration for guest logins and null otherwise, and the account is then stored.
    if (account != null && account.getType() == 1) {
      if (response.isGuestLogin) {
        activeUntil = response.guestLoginExpiration;
      }
      ((EmailAccount) account).setExpirationDate(activeUntil);
      app.accountStore.storeAccount(account);
    }
  }

  private void handleLoginError(final Throwable error) {
    // retry shows the connection error. It runs when Google sign-in is not required or when the
    // user cancels it.
    final VoidCallback retry = () -> showConnectionError(error);

    Account account = null;
    if (app.accountStore != null) {
      account = app.accountStore.getCurrentAccount();
    }
    // After a successful Google sign-in the world list is loaded again with no success callback,
    // and errors are shown as a dialog.
    if (account != null && GoogleSignInHelper.isSignInRequired(account.getType(), error)) {
      showGoogleLogin(new GoogleLoginHandler.Listener() {
        private void showError(String title, String message) {
          showErrorDialog(title, message);
        }

        @Override
        public void onSignedIn(GoogleAccount account) {
          //Signed in
          loadWorldsForLogin(null, this::showError);
        }

        @Override
        public void onCancelled() {
          retry.call();
        }
      });
    } else {
      retry.call();
    }
  }

  private void showConnectionError(Throwable error) {
    showConnectionFailed();
    ErrorHandler.create(this, errorDisplay).handle(error);
  }

  private void showGoogleLogin(GoogleLoginHandler.Listener callback) {
    getGoogleClient().signIn(callback, null);
  }

  /**
   * Removing the row's click listener blocks world selection while there is no list. The error
   * icon is loaded once and cached.
   */
  private void showConnectionFailed() {
    worldContainer.setOnClickListener(null);
    worldTitle.setText(R.string.connection_failed);
    worldSubtitle.setVisibility(View.GONE);

    if (errorIcon == null) {
      errorIcon = ContextCompat.getDrawable(this, R.drawable.ic_error_black_24dp);
    }

    worldFlag.setVisibility(View.VISIBLE);
    worldFlag.setImageDrawable(errorIcon);

    enterButton.setEnabled(false);
  }

  /**
   * Same row changes as showConnectionFailed but with the sync icon. The title is also disabled
   * until refreshWorldView enables it again.
   */
  private void showLoading() {
    worldContainer.setOnClickListener(null);
    worldTitle.setText(R.string.loading);
    worldSubtitle.setVisibility(View.GONE);

    if (syncIcon == null) {
      syncIcon = ContextCompat.getDrawable(this, R.drawable.ic_sync_black_24dp);
    }

    worldFlag.setVisibility(View.VISIBLE);
    worldFlag.setImageDrawable(syncIcon);

    worldTitle.setEnabled(false);
    enterButton.setEnabled(false);
  }

  /**
   * Clearing countdownRunning first stops any running countdown loop on its next tick and lets
   * startCountdown begin a new one. With no selected world the view keeps its previous state.
   */
  public void refreshWorldView() {
    countdownRunning.set(false);

    BkServerWorld world = app.worlds.getSelectedWorld();
    if (world != null) {
      worldContainer.setOnClickListener(this::openWorldSelection);
      worldTitle.setText(world.name);

      // The vacation cases are checked in this order. Only the first two run a live countdown; the
      // third shows fixed text, and the last hides the subtitle.
      if (world.isVacationScheduled()) {
        //World has upcoming vacation mode
        vacationDate = world.vacationStartDate;
        vacationMessageId = R.string.vacation_mode_starts_in_x1_s;
        startCountdown();
      } else if (world.hasMinimumVacationTimeLeft()) {
        //World is on vacation
        vacationDate = world.vacationEarliestEndDate;
        vacationMessageId = R.string.minimum_vacation_time_left_x1_s;
        startCountdown();
      } else if (world.isVacationActive()) {
        vacationDate = null;
        vacationMessageId = R.string.vacation_mode_active;
        updateSubtitle();
      } else {
        vacationDate = null;
        vacationMessageId = 0;
        updateSubtitle();
      }

      worldFlag.setVisibility(View.VISIBLE);
      // The flag drawable depends on both the world's country and its required capabilities.
      ImageHelper.loadFlag(app, worldFlag, WorldFlags.getFlagDrawable(world.country, world.requiredCapabilities));

      worldTitle.setEnabled(true);
      enterButton.setEnabled(true);
    }
  }

  private void openWorldSelection(View v) {
    // Request code 0 is handled in onActivityResult, which selects the returned world id.
    startActivityForResult(ModalActivity.IntentBuilder.from(this).create(WorldSelectionController.class), 0);
  }

  private void updateSubtitle() {
    String subtitle = null;
    // Example: a message id with a vacationDate gives the message filled with the remaining time,
    // and an id without a date gives the plain message. Id 0 leaves the subtitle null, which hides
    // it.
    if (vacationMessageId != 0) {
      if (vacationDate != null) {
        subtitle = getString(vacationMessageId, vacationDate.formatRemaining());
      } else {
        subtitle = getString(vacationMessageId);
      }
    }
    boolean hide = TextUtils.isEmpty(subtitle);
    worldSubtitle.setText(hide ? "" : subtitle);
    worldSubtitle.setVisibility(hide ? View.GONE : View.VISIBLE);
  }

  private void startCountdown() {
    // At most one loop runs at a time. The first tick comes 50 ms after the call and later ticks
    // come every second on the thread that created the Handler. A tick stops when countdownRunning
    // is false or the activity is finishing. Once vacationDate is null or no longer after now, it
    // calls refreshWorldView instead of scheduling another tick.
    if (!countdownRunning.get()) {
      countdownRunning.set(true);
      final BkDeviceDate now = BkDeviceDate.now();
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (countdownRunning.get() && !isFinishing()) {
            //Update subtitle on UI thread
            runOnUiThread(this::showRemaining);

            //Get current time
            now.setTime(BkDeviceDate.now().getTime());

            //Has the date passed
            if (vacationDate == null || !vacationDate.after(now)) {
              //Refresh world
              runOnUiThread(this::onCountdownFinished);
            } else {
              //Run countdown every second
              handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            }
          }
        }

        private void showRemaining() {
          updateSubtitle();
        }

        private void onCountdownFinished() {
          refreshWorldView();
        }
      }, 50);
    }
  }

  private void showVerifyDialog() {
    // Asks only when the account has no joined worlds. A yes opens the account screen with request
    // code 1.
    if (app.worlds.joinedWorlds.isEmpty()) {
      // There is no world yet
      new BkDialog.Builder().setCancelable(false).setTitle(R.string.verify).setMessage(getString(R.string.are_you_already_registered_for_lords_knights)).setNegativeButton(R.string.no, LoginActivity::ignoreDialog)
              .setPositiveButton(R.string.yes, this::openRegistration).build(this).show();
    }
  }

  private void openRegistration(DialogInterface dialog, int which) {
    startActivityForResult(ModalActivity.IntentBuilder.from(this).create(AccountController.class), 1);
  }

  /**
   * Empty method to do nothing
   */
  private static void ignoreDialog(DialogInterface dialog, int which) {
  }

  /**
   * Types 20, 2 and 12 carry no world extras; every other type does.
   */
  private static boolean isAutoLoginType(int type) {
    return type != 20 && type != 2 && type != 12;
  }

  private void showErrorDialog(String message, final String copyText) {
    // With a non-empty copyText the dialog offers yes and no, and yes opens that text through
    // LinkOpener. Otherwise only an OK button is shown. The first parameter becomes the message
    // under the generic error title.
    boolean withClipboard = copyText != null && copyText.length() > 0;
    BkDialog.Builder builder = new BkDialog.Builder().setCancelable(true).setTitle(R.string.error).setMessage(message);
    if (withClipboard) {
      builder.setDismissButton(R.string.no).setPositiveButton(R.string.yes, (di, dialogId) -> copyErrorText(copyText, di, dialogId));
    } else {
      builder.setNeutralButton(R.string.ok);
    }
    builder.build(this).show();
  }

  private void copyErrorText(String copyText, DialogInterface dialog, int which) {
    // Opens copyText through LinkOpener.
    LinkOpener.open(this, copyText);
  }

  private void bindViews() {
    worldContainer = ViewFinder.find(this, R.id.world_container);
    worldFlag = ViewFinder.find(this, R.id.world_flag);
    worldTitle = ViewFinder.find(this, R.id.world_title);
    worldSubtitle = ViewFinder.find(this, R.id.world_subtitle);
    startBackground = ViewFinder.find(this, R.id.start_bg);
    logo = ViewFinder.find(this, R.id.logo);

    View settingsButton = ViewFinder.find(this, R.id.login_settings);
    settingsButton.setOnClickListener(this::openSettings);

    enterButton = ViewFinder.find(this, R.id.enter_btn);
    enterButton.setOnClickListener(this::onEnterClicked);

    LinearLayout enterContainer = ViewFinder.find(this, R.id.enter_container);
    enterContainer.setOnClickListener(this::onEnterContainerClicked);

    // The support button stays hidden unless support is enabled.
    BkApplication application = (BkApplication) getApplicationContext();
    if (application.isSupportEnabled()) {
      ImageButton supportButton = ViewFinder.find(this, R.id.xy_button);
      supportButton.setVisibility(View.VISIBLE);
      supportButton.setOnClickListener(v -> showSupportSettings(application, v));
    }

    TextView version = ViewFinder.find(this, R.id.version);
    // A failed package lookup is only logged, and the version view keeps its layout text.
    try {
      version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      timber.log.Timber.tag("LoginActivity").e(e);
    }
  }

  private void openSettings(View v) {
    startActivityForResult(ModalActivity.IntentBuilder.from(this).create(AccountController.class), 1);
  }

  private void onEnterClicked(View v) {
    enterWorld(false, -1);
  }

  private void onEnterContainerClicked(View v) {
    enterWorld(false, -1);
  }

  private void showSupportSettings(BkApplication application, View v) {
    Intent intent = new Intent();
    intent.putExtra("package", application.getPackageName());
    // Launches an explicit component and passes this app's package name. A RESULT_OK on request
    // code 2 reapplies the support settings and reloads the worlds.
    intent.setComponent(new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
    startActivityForResult(intent, 2);
  }

  private void loadBackground() {
    ResourceManager localizer = ResourceManager.getInstance();
    // Example: with key "x" the lookups are start_bg_x and start_logo_x. A result of 0 falls back
    // to the default drawables.
    String id = localizer.getDefaultPreferences().getString("BACKGROUND_ID_KEY", (String) null);
    int backgroundDrawable = localizer.getDrawableId("start_bg_" + id);
    int logoDrawable = localizer.getDrawableId("start_logo_" + id);
    if (logoDrawable == 0) {
      logoDrawable = R.drawable.start_logo;
    }
    // The logo's tag holds the drawable id in use, so the image is replaced only when the id
    // changes.
    if (logo.getTag() == null || !logo.getTag().equals(logoDrawable)) {
      logo.setTag(logoDrawable);
      ImageHelper.setImage(logo, logoDrawable, true);
    }
    Picasso.get().load(backgroundDrawable == 0 ? R.drawable.start_bg : backgroundDrawable).centerCrop().fit().into(startBackground);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // resultHandler gets the first chance at a result. Codes 0 and 2 are handled here only when it
    // exists and returns false. The Facebook CallbackManager receives every result.
    if (resultHandler != null && !resultHandler.handleResult(requestCode, resultCode, data)) {
      if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
        int worldId = WorldSelectionController.getSelectedWorldId(data);
        app.worlds.selectWorld(worldId);
        refreshWorldView();
      } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
        app.getSupportTool().applySettings(app);
        loadWorldsForLogin(null, null);
      }
    }

    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    // Releases the Tune listener, the result handler and both Google helpers before leaving
    // EventBus.
    ITune tune = Tune.getInstance();
    if (tune != null) {
      tune.unregisterDeeplinkListener();
    }

    if (resultHandler != null) {
      resultHandler.release();
    }

    if (googleClient != null) {
      googleClient.release();
      googleClient = null;
    }

    if (googleHelper != null) {
      googleHelper.release();
    }
    // Stops the game-data loading chain started by openGameUrl.
    DisposableUtils.dispose(disposables);
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Checks run in order: a selected world exists, every required capability is supported, the
   * world has no ban, a player exists or the world is joined, and vacation is not active. The
   * first failing check shows its dialog or prompt and stops. Example: required {"a","b"} with
   * supported {"a"} shows the outdated dialog.
   */
  private void enterWorld(boolean shouldTutorial, int invitationId) {
    WorldList worlds = app.worlds;
    BkServerWorld world = worlds.getSelectedWorld();
    if (world == null) {
      showWorldUnavailable();
    } else {
      String[] capabilities = ClientInfo.Capabilities.getSupported();
      for (String required : world.requiredCapabilities) {
        if (!ArrayHelper.containsString(capabilities, required)) {
          showOutdatedVersion(world.name);
          return;
        }
      }
      if (world.banned != null) {
        showBannedDialog();
      } else if (!worlds.isPlayerCreated() && !isWorldJoined(world)) {
        askNickname(null, null);
      } else if (world.isVacationActive()) {
        //Ask if the user wants to exit vacation mode
        showVacationDialog(world);
      } else {
        //Already joined, enter game
        startTutorial = shouldTutorial;
        loginToWorld(world, invitationId);
      }
    }
  }

  @SuppressLint("InflateParams")
  private void askNickname(String firstRandomNickname, final String nickname) {
    Function<CharSequence, CharSequence> validator = s -> validateNickname(nickname, firstRandomNickname, s);

    String hint = null;
    if (firstRandomNickname != null) {
      hint = getString(R.string.the_name_xs_is_already_taken_a_possible_name_is_xs, nickname, firstRandomNickname);
    }

    final InputField nicknameTextField = new InputField().setLabel(getString(R.string.nickname)).setHint(hint).setValidator(validator).setText(nickname);

    // The selected world's name is appended on a new line when a world is selected.
    final String worldName = app.worlds.getSelectedWorld() == null ? "" : "\n" + app.worlds.getSelectedWorld().name;

    new InputDialogBuilder().setTitle(getString(R.string.create_player_on_world) + worldName).setPositiveButton(R.string.ok, this::createPlayerFromNames).setNegativeButton(R.string.cancel)
            .setFields(new InputField[]{nicknameTextField}).build(this).show();
  }

  /**
   * Returns null for text of 3 to 31 characters unless it equals the rejected nickname, which gets
   * the name-taken message. Example: "ab" fails the length check, while "abc" passes when nickname
   * is null or different.
   */
  private CharSequence validateNickname(String nickname, String firstRandomNickname, CharSequence text) {
    CharSequence errorText = "";
    if (!TextUtils.isEmpty(text) && text.length() >= 3 && text.length() <= 31) {
      errorText = null;

      if (text.equals(nickname)) {
        errorText = getString(R.string.the_name_xs_is_already_taken_a_possible_name_is_xs, nickname, firstRandomNickname);
      }
    }
    return errorText;
  }

  private void createPlayerFromNames(String[] strings) {
    createPlayer(strings[0]);
  }

  private void showVacationDialog(final BkServerWorld world) {
    // TimeUnit.convert truncates, so 50 hours gives 2 days plus 50 % 24 = 2 hours.
    long days = TimeUnit.DAYS.convert(world.remainingVacationHours, TimeUnit.HOURS);
    String message = ResourceManager.getInstance().getString(R.string.do_you_like_to_enter_the_game_and_quit_vacation_mode_there_are_x1_d_days_and_x2_d_hours_vacation_left, new Object[]{days, world.remainingVacationHours % 24});
    new BkDialog.Builder().setTitleText(getString(R.string.cancel_vacation)).setMessage(message).setPositiveButton(R.string.ok, (di, id) -> confirmVacationExit(world, di, id)).setDismissButton(R.string.no).build(this).show();
  }

  private void confirmVacationExit(BkServerWorld world, DialogInterface dialog, int which) {
    startTutorial = false;
    loginToWorld(world, -1);
  }

  /**
   * This is the second step of creating a player: the first one is askNickname
   */
  private void createPlayer(String nickname) {
    boolean isValidNick;
    // An empty name gets an error dialog whose OK reopens the nickname prompt. A request is sent
    // only when an account store and a selected world exist.
    if (TextUtils.isEmpty(nickname)) {
      isValidNick = false;
    } else {
      isValidNick = true;

    }
    if (!isValidNick) {
      new BkDialog.Builder().setTitleText(getString(R.string.error)).setMessage(getString(R.string.the_name_you_entered_is_not_allowed)).setPositiveButton(R.string.ok, this::onNicknameRetry).build(this)
              .show();
    } else if (app.accountStore != null && app.worlds.getSelectedWorld() != null) {
      NetworkAction request = NetworkApi.createPlayer(app.accountStore, app.worlds.getSelectedWorld(), nickname, -1);
      NetworkClient disposables = getNetwork().getClient();
      if (disposables != null) {
        disposables.send(request, response -> handlePossibleNickname(nickname, response));
      }
    }
  }

  private void onNicknameRetry(DialogInterface di, int which) {
    askNickname(null, null);
  }

  private void handlePossibleNickname(String nickname, BkServerResponse response) {
    // A suggested nickname means the name was rejected, so the prompt reopens with both names.
    // Without a suggestion the player is treated as created.
    if (response.possibleNickname != null) {
      askNickname(response.possibleNickname, nickname);
    } else {
      onFirstStartDone();
    }
  }

  /**
   * Type 0 accounts are linked to Google here. Marking the player as created makes enterWorld skip
   * the nickname prompt, and true requests the tutorial.
   */
  private void onFirstStartDone() {
    Account account = null;
    if (app.accountStore != null) {
      account = app.accountStore.getCurrentAccount();
    }
    if (account != null && account.getType() == 0) {
      app.accountStore.linkGoogle(getGoogleClient());
    }

    app.worlds.setPlayerCreated();
    enterWorld(true, -1);
  }

  private void showOutdatedVersion(String worldName) {
    new BkDialog.Builder().setTitle(R.string.outdated_version).setMessage(getString(R.string.it_is_not_possible_to_join_the_world_x1_s_please_download_the_latest_app_version, worldName)).setNeutralButton(R.string.ok)
            .setNegativeButton(R.string.download_link, this::openStoreLink).setCancelable(true).build(this).show();
  }

  /**
   * Opens the app's store page through LinkOpener.
   */
  private void openStoreLink(DialogInterface di, int which) {
    String url = "https://play.google.com/store/apps/details?id=com.dorrefen.lkclient";
    LinkOpener.open(this, url);
  }

  private void addWorldToJoined(BkServerWorld selectedWorld) {
    // The new id is put first and the encoded list is persisted, so later isWorldJoined checks
    // find it.
    joinedWorldIds = ArrayHelper.concat(new int[]{selectedWorld.id}, joinedWorldIds);
    app.worlds.addJoinedWorld(selectedWorld);

    if (app.accountStore != null) {
      app.accountStore.setJoinedWorldIds(WorldIdCodec.encode(joinedWorldIds));
    }
  }

  private boolean isWorldJoined(BkServerWorld world) {
    return !ArrayHelper.isEmpty(joinedWorldIds) && ArrayHelper.containsInt(joinedWorldIds, world.id);
  }

  private void loginToWorld(BkServerWorld world, int invitationId) {
    // The world is added to the joined list locally before the login request is built.
    if (!isWorldJoined(world)) {
      addWorldToJoined(world);
    }
    NetworkAction request = app.accountStore != null ? NetworkApi.loginToWorld(app.accountStore, world, invitationId) : null;
    NetworkClient disposables = getNetwork().getClient();
    if (disposables != null && request != null) {
      // Only type 2 accounts get an error handler, and it may start Google sign-in; for other
      // accounts the error callback is null. Success continues in openRegion.
      disposables.execute(RequestResponse.class, request, response -> openRegion(world, response), app.accountStore == null || app.accountStore.getCurrentAccount().getType() != 2 ? null : e2 -> openGameOnError(world, invitationId, e2));
    }
  }

  private void openRegion(BkServerWorld world, RequestResponse response) {
    openGameUrl(world.regionDataURL);
  }

  /**
   * retry shows the login error. After a successful Google sign-in, the same world and invitation
   * are tried again.
   */
  private void openGameOnError(final BkServerWorld world, final int invitationId, final Throwable error) {
    final VoidCallback retry = () -> showLoginError(error);

    if (GoogleSignInHelper.isSignInRequired(app.accountStore.getCurrentAccount().getType(), error)) {
      //Show google login
      showGoogleLogin(new GoogleLoginHandler.Listener() {
        @Override
        public void onSignedIn(GoogleAccount account) {
          //login again
          loginToWorld(world, invitationId);
        }

        @Override
        public void onCancelled() {
          //call retry
          retry.call();
        }
      });
    } else {
      retry.call();
    }
  }

  private void showLoginError(Throwable error) {
    ErrorHandler.create(this, errorDisplay).handle(error);
  }

  private void openGameUrl(final String url) {
    // Game data loads first and region data after it, on the background scheduler. The result is
    // observed on the UI scheduler and continues with loadGameData, while errors are only logged.
    // The subscription is kept in disposables for onDestroy.
    disposables.add(GameDataLoader.load(app).andThen(observer -> bindCallback(url, observer)).subscribeOn(getSchedulers().background()).observeOn(getSchedulers().ui()).subscribe(this::loadGameData, ErrorLogger::log));
  }

  private void bindCallback(String url, io.reactivex.CompletableObserver observer) {
    // Without a region URL this step completes at once.
    if (url != null) {
      app.session.getRegionLoader().load(url, getNetwork().getClient(), observer::onComplete);
    } else {
      observer.onComplete();
    }
  }

  private void loadGameData() {
    NetworkAction request = NetworkApi.loadSession();
    NetworkClient disposables = getNetwork().getClient();
    if (disposables != null) {
      // The session response is not inspected; the coordinator runs with a new LoginContext and
      // calls openGame when it is done.
      disposables.send(request, response -> runLoginCoordinator(disposables, response));
    }
  }

  private void runLoginCoordinator(NetworkClient disposables, BkServerResponse response) {
    loginCoordinator.run(disposables, new LoginContext(app), this::openGame);
  }

  @Override
  public void onBackPressed() {
    handleBackPressed();
  }

  private void openGame() {
    // GAMES_SHOWN changes the start path of later launches in onCreate. The tutorial flag is keyed
    // by the session key, so it applies only to that session.
    AppPreferences.Editor editor = ResourceManager.getInstance().getDefaultPreferences().edit();
    editor.putBoolean("GAMES_SHOWN", true);
    if (startTutorial) {
      editor.putBoolean(app.session.getKey() + "PREF_KEY_SHOULD_START_TUTORIAL", true);
    }
    editor.apply();

    app.session.setStarted(true);

    // Deep-link data and the auto-login bundle are passed on to GameActivity, and this activity
    // then finishes.
    Intent intent = new Intent(this, GameActivity.class).putExtra("action", 3);
    Uri data = getIntent().getData();
    if (data != null) {
      intent.setData(data);
    }
    if (getIntent().getBundleExtra("bundle") != null) {
      intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
    }

    app.getSessionTimer().start();
    startActivity(intent);
    finish();
  }

  private void handleAutoLoginRequest(boolean autoLogin) {
    final NetworkClient disposables = getNetwork().getClient();
    if (disposables != null) {
      // After the setting is saved, the selected world is logged into again without the tutorial.
      disposables.send(NetworkApi.setAutoLogin(autoLogin), response -> retryEnterWorld(response));
    }
  }

  private void retryEnterWorld(BkServerResponse response) {
    startTutorial = false;
    BkServerWorld selectedWorld = app.worlds.getSelectedWorld();
    if (selectedWorld != null) {
      loginToWorld(selectedWorld, -1);
    }
  }

  private void requestVacationMode(final int worldId, boolean vacationEnabled) {
    NetworkClient disposables = getNetwork().getClient();
    if (disposables != null) {
      NetworkAction request = NetworkApi.setVacation(worldId, vacationEnabled);
      // Enabling waits for the response and then logs into the currently selected world. Disabling
      // is sent with no callbacks.
      if (vacationEnabled) {
        disposables.send(request, this::enterSelectedWorld);
      } else {
        disposables.execute(RequestResponse.class, request, null, null);
      }
    }
  }

  private void enterSelectedWorld(BkServerResponse response) {
    startTutorial = false;
    BkServerWorld selectedWorld = app.worlds.getSelectedWorld();
    if (selectedWorld != null) {
      loginToWorld(selectedWorld, -1);
    }
  }

  private void showWorldUnavailable() {
    new BkDialog.Builder().setCancelable(false).setMessage(getString(R.string.error_message_world_not_available)).setNeutralButton(R.string.ok).build(this).show();
  }

  private void showBannedDialog() {
    BkServerWorld world = app.worlds.getSelectedWorld();
    if (world != null) {
      new BkDialog.Builder().setCancelable(false).setTitleText(world.getBannedTitle()).setMessage(world.getBannedMessage()).setPositiveButton(R.string.ok, (di, which) -> enterBannedWorld(world, di, which)).build(this).show();
    }
  }

  private void enterBannedWorld(BkServerWorld banInfo, DialogInterface di, int which) {
    // A warnLevel below 2 lets the player go on into the world; otherwise closing the dialog ends
    // the attempt.
    if (banInfo.banned.warnLevel < 2) {
      startTutorial = false;
      loginToWorld(banInfo, -1);
    }
  }

  private void registerDeeplinkListener2() {
    // Only the first launch waits for a Tune deferred deep link; other launches load worlds
    // directly.
    if (firstOpen) {
      // Register a deeplink listener to lazy deep link from Tune
      Tune.getInstance().registerDeeplinkListener(new TuneDeeplinkListener() {

        @Override
        public void didReceiveDeeplink(final String deeplinkUrl) {
          // An empty URL gives -1 for both ids, so loadWorldById falls back to the selected world.
          // The result is moved to the UI thread.
          final Uri uri = !TextUtils.isEmpty(deeplinkUrl) ? Uri.parse(deeplinkUrl) : null;
          final int worldId = uri != null && getBkApplication() != null ? DeepLinks.getWorldId(getBkApplication(), uri) : -1;
          final int invitationId = uri != null && getBkApplication() != null ? DeepLinks.getIntParameter(getBkApplication(), "invitationId", uri) : -1;
          getActivity().runOnUiThread(() -> openWorld(worldId, invitationId));
        }

        private void openWorld(final int worldId, final int invitationId) {
          loadWorldById(worldId, invitationId);
        }

        @Override
        public void didFailDeeplink(final String error) {
          // A failed lookup is logged, and the normal world load runs instead.
          timber.log.Timber.tag("LoginActivity").e(error);
          getActivity().runOnUiThread(this::loadWorlds);
        }

        private void loadWorlds() {
          loadWorldsForLoginFallback();
        }
      });
    } else {
      loadWorldsForLoginFallback();
    }
  }

  private void loadWorldsForLoginFallback() {
    // Passes showErrorDialog directly as the error callback. On success the selected world is
    // handled with no invitation.
    loadWorldsForLogin(this::onWorldsResponse, this::showErrorDialog);
  }

  private void onWorldsResponse(BkServerWorldsResponse response) {
    BkServerWorld selectedWorld = app.worlds.getSelectedWorld();
    if (selectedWorld != null) {
      handleWorldResponse(response, selectedWorld, -1);
    }
  }

  private void handleWorldResponse(BkServerWorldsResponse response, final BkServerWorld selectedWorld, final int invitationId) {
    AppPreferences prefs = ResourceManager.getInstance().getDefaultPreferences();

    // userAlreadyPlays is true only when there are no joined worlds and FIRST_START is still true;
    // otherwise this method does nothing.
    boolean userAlreadyPlays = app.worlds.joinedWorlds.isEmpty() && prefs.getBoolean("FIRST_START", true);

    // With direct play available the world is joined at once. Without it, FIRST_START is cleared
    // first so the question appears only once; No then prompts for a nickname and Yes leads to
    // showVerifyDialog.
    if (userAlreadyPlays && canPlayDirect(response)) {
      joinWorldById(selectedWorld.id, invitationId);
    } else if (userAlreadyPlays) {
      prefs.edit().putBoolean("FIRST_START", false).apply();
      new BkDialog.Builder().setCancelable(false).setTitle(R.string.verify).setMessage(getString(R.string.are_you_already_playing_lords_knights_on_another_device)).setNegativeButton(R.string.no, this::onVerifyNo)
              .setPositiveButton(R.string.yes, this::onVerifyYes).build(this).show();
    }
  }

  private void onVerifyNo(DialogInterface dialog, int which) {
    askNickname(null, null);
  }

  private void onVerifyYes(DialogInterface dialog, int which) {
    showVerifyDialog();
  }

  private void loadWorldById(final int worldId, final int invitationId) {
    loadWorldsForLogin(response -> selectWorldWithId(worldId, invitationId, response), (title, message) -> showErrorDialog(title, message));
  }

  private void selectWorldWithId(int worldIdWithoutHabitat, int invitationId, BkServerWorldsResponse response) {
    BkServerWorld selectedWorld;
    // -1, or an id missing from the list, falls back to the already selected world; with no world
    // selected, nothing happens.
    if (worldIdWithoutHabitat != -1) {
      selectedWorld = app.worlds.findById(worldIdWithoutHabitat);
      if (selectedWorld == null) {
        selectedWorld = app.worlds.getSelectedWorld();
      }
    } else {
      selectedWorld = app.worlds.getSelectedWorld();
    }
    if (selectedWorld != null) {
      app.worlds.selectWorld(selectedWorld.id);
      refreshWorldView();
      handleWorldResponse(response, selectedWorld, invitationId);
    }
  }

  private boolean canPlayDirect(BkServerWorldsResponse response) {
    // Direct play needs the server feature, a full world list and no joined worlds.
    return response.featureDirectPlay && response.allAvailableWorlds != null && app.worlds.joinedWorlds.isEmpty();
  }

  private void joinWorldById(int worldId, int invitationId) {
    NetworkRequest.Credentials credentials = app.accountStore != null ? app.accountStore.getCredentials() : null;
    NetworkClient disposables = getNetwork().getClient();
    // The join request is sent only when both credentials and a client exist.
    if (disposables != null && credentials != null) {
      disposables.send(NetworkApi.joinWorld(credentials, worldId, invitationId), this::onJoinResponse);
    }
  }

  private void onJoinResponse(BkServerResponse response) {
    //auto login done
    ResourceManager.getInstance().getDefaultPreferences().edit().putBoolean("FIRST_START", false).apply();
    onFirstStartDone();
  }

  /**
   * handles the back button behavior
   */
  private void handleBackPressed() {
    // Example: a press at 10000 ms shows the hint and stores 10000. A second press at 11500 ms
    // falls within 2000 ms and finishes the activity, while one at 12500 ms shows the hint again.
    if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
      Snackbar.make(worldContainer, getString(R.string.tap_again_to_exit_the_app), Snackbar.LENGTH_LONG).show();
      lastBackPressTime = SystemClock.elapsedRealtime();
    } else {
      finish();
    }
  }

  /**
   * Created on first use and kept until onDestroy releases it and clears the field.
   */
  private GoogleLoginHandler getGoogleClient() {
    if (googleClient == null) {
      googleClient = GoogleSignInHelper.createLoginHandler(this);
    }
    return googleClient;
  }

  /**
   * Created on first use; onDestroy releases it.
   */
  private GoogleSilentSignIn getGoogleHelper() {
    if (googleHelper == null) {
      googleHelper = GoogleSignInHelper.createSilentSignIn(this);
    }
    return googleHelper;
  }

  /**
   * Empty method to do nothing.
   */
  private static void doNothing() {
  }
}
