/*
 * Runs the start screen that appears before the game. onCreate takes one of three paths: with an
 * already connected session it forwards straight to GameActivity, with no game application it just
 * finishes, and otherwise it resets the game state, installs a NullSession, builds the views and
 * hands login to a LoginHelper and a WorldsDelegate that hold references to each other. While the
 * screen is open, EventBus handlers on the main thread pass world reloads, habitat creation, joins
 * and navigation on to those two helpers. launchGame then passes the current intent's link and
 * world "bundle" on to GameActivity. The static createAutoLoginIntent builds GameActivity intents
 * whose parameters sit in a nested "bundle" extra. onDestroy releases the helpers, launchers, bus
 * registration and back callback.
 */
package com.dorrefen.bk.ui.start;

import tracking.AnalyticsEvent;
import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.NullSession;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.util.game.DeepLinkUtils;
import com.dorrefen.bk.view.ImageLoader;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import account.AccountFragment;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;

import org.greenrobot.eventbus.EventBus;

import androidx.activity.result.contract.ActivityResultContracts;

import app.errors.ThrowableConsumer;

import org.greenrobot.eventbus.Subscribe;

import events.AdIdChangedEvent;
import app.events.AutoLoginEvent;
import events.CreateHabitatEvent;
import events.JoinWorldEvent;
import events.NavigationEvent;
import events.PurchaseCompletedEvent;
import events.RefreshEvent;
import events.ReloadWorldsEvent;

import app.callback2.Action;

import app.helpshift.HelpshiftSupport;

import intents.IntentUtils;

import app.layout.StartBinding;

import app.log.Logger;

import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment;

import org.greenrobot.eventbus.ThreadMode;

import app.ui.util.ViewUtils;

public abstract class StartActivity extends BkBaseActivity {
    private ImageView logoView;
    private LoginHelper loginHelper;
    private WorldsDelegate worldsDelegate;

    private StartBinding binding;

    /**
     * Assigned only on the full-setup path of onCreate; the event handlers and launcher callbacks
     * that read it become active after that assignment.
     */
    private GameSession app;
    /**
     * The launchers are registered in field initialisers, which run while the activity is being
     * constructed; the Activity Result API requires registration before the activity is started.
     */
    private final ActivityResultLauncher settingsLauncher = createSettingsResultLauncher();
    final ActivityResultLauncher resultLauncher = createWorldResultLauncher();
    final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), StartActivity::onPermissionResult);
    /**
     * Kept so that onResume can show a dialog that was built while the window had no focus; it is
     * cleared when the user accepts.
     */
    AlertDialogFactory termsDialog = null;
    /**
     * Starts at zero, so the first back press shows the hint unless the device booted less than
     * two seconds earlier.
     */
    private long lastBackPressTime;
    private final OnBackPressedCallback backCallback = createBackCallback();

    /**
     * The result of the notification permission request is ignored; the prompt is shown and
     * nothing follows from the answer.
     */
    private static void onPermissionResult(Boolean isGranted) {}

    private void openInfoScreen(View view) {
        // A null loginHelper, as on the paths where onCreate finishes early, counts as no login in
        // progress.
        final boolean isLoginInProgress = loginHelper != null && loginHelper.isLoginInProgress();
        final Bundle arguments = AccountFragment.createArguments(isLoginInProgress);
        startActivity(
                ModalActivity.IntentBuilder.from(this).withArguments(arguments).build(AccountFragment.class));
    }

    private void onLogoutClicked(View view) {
        // Before the helpers exist, or after onDestroy clears them, a click does nothing.
        if (loginHelper != null) {
            loginHelper.checkWorldAccess(false);
        }
    }

    private void openSupportSettings(GameSession gameSession, View view) {
        // Targets an explicit activity in a separate support package and passes this app's package
        // name as "package"; when it returns, the settings launcher restores the remote config and
        // reloads the worlds.
        Intent intent = new Intent();
        intent.putExtra("package", gameSession.getPackageName());
        intent.setComponent(new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
        settingsLauncher.launch(intent);
    }

    private void refreshAccount() {
        // Saves the current account and sets it again; does nothing when there is no account
        // manager or no account.
        AccountManager accountManager = app.accountManager;
        if (accountManager != null) {
            final Account account = accountManager.getAccount();
            if (account != null) {
                app.accountManager.saveAccount(account);
                app.accountManager.setAccount(account);
            }
        }
    }

    /**
     * Initialize UI elements.
     */
    private void initViews() {
        // Kept in a field so that updateBackground can compare the logo's tag and skip reloading
        // the same image.
        logoView = (ImageView) ViewUtils.findChildView(getBinding().getRoot(), MenuIds.LOGO);
        getBinding().infoButton.setOnClickListener(this::openInfoScreen);
        // Play, logout, change world and account all lead to the same world access check.
        View.OnClickListener logoutListener = this::onLogoutClicked;
        getBinding().playButton.setOnClickListener(logoutListener);
        getBinding().logoutButton.setOnClickListener(logoutListener);
        getBinding().changeWorldButton.setOnClickListener(logoutListener);
        getBinding().accountButton.setOnClickListener(logoutListener);

        final GameSession gameSession = (GameSession) getApplicationContext();
        // The support button is made visible and wired only when the support app is installed;
        // otherwise it keeps its layout visibility.
        if (gameSession.isSupportAppInstalled()) {
            final View supportView = getBinding().supportButton;
            supportView.setVisibility(View.VISIBLE);
            supportView.setOnClickListener(v -> openSupportSettings(gameSession, v));
        }
        TextView revisionTextView = (TextView) ViewUtils.findActivityView(this, MenuIds.VERSION_TEXT);
        // If looking up this app's own package fails, the error is only logged and the version
        // text is left as it was.
        try {
            final PackageManager packageManager = getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            revisionTextView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.tag("LoginActivity").error(e);
        }
    }

    private StartBinding getBinding() {
        // Throws until onCreate inflates the binding, so initViews and updateBackground must run
        // after that step.
        if (binding == null)
            throw new IllegalStateException("binding is empty");
        return binding;
    }

    // A second back press within two seconds closes the activity.
    private void handleBackPress() {
        // Example: last press at 10,000 ms and this one at 11,500 ms gives 1,500, which is not
        // over 2000, so the activity finishes; at 12,500 ms the gap is 2,500, so the hint shows
        // again and the timestamp moves.
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
            Snackbar.make(getBinding().rootLayout, getString(
                    StringIds.PRESS_BACK_TO_EXIT), Snackbar.LENGTH_LONG).show();
            lastBackPressTime = SystemClock.elapsedRealtime();
        } else {
            finish();
        }
    }

    private void resendAccountRequest() {
        AccountManager accountManager = app.accountManager;
        if (accountManager != null) {
            // The ad-id action is built from the account manager and sent only when a request
            // handler exists; both callbacks are null, so the response is ignored.
            final NetworkAction action = NetworkApi.addGoogleAdId(accountManager);
            final ServerRequestHandler requestHandler = getRequestHelper().getRequestHandler();
            if (requestHandler != null) {
                requestHandler.requestWithClass(RequestResponse.class, action, null, null);
            }
        }
    }

    /**
     * Extract world info from intent data, move info to the intent.
     */
    private void extractWorldFromIntent() {
        final Intent intent = getIntent();
        final Uri data = intent.getData();

        // Only a supported link is converted: its server id goes into a one-entry Bundle under
        // "worldId", stored as the "bundle" extra that launchGame and onNewIntent read. Any
        // earlier "bundle" extra is replaced.
        if (DeepLinkUtils.isSupportedUri(this, data)) {
            intent.setData(data);
            Bundle bundle = new Bundle(1);
            bundle.putInt("worldId", DeepLinkUtils.getServerId(this, data));
            intent.putExtra("bundle", bundle);
        }
    }

    private static void putWorldExtras(Bundle anchor, String worldName, String habitatName,
                                       GameSession app, int worldId) {
        Session session = app.session;
        final Worlds worlds = app.worlds;

        // worldId is always written; the world and habitat names are added only when no session is
        // connected or the selected world has a different name. Example: connected with selected
        // world "A" and worldName "A" gives only worldId; with "B" the names are added too.
        anchor.putInt("worldId", worldId);
        if (!session.isConnected() ||
                (worlds.getSelectedWorld() != null && !worlds.getSelectedWorld().name.equals(worldName))) {
            anchor.putString("world", worldName);
            anchor.putString("habitatName", habitatName);
        }
    }

    private static boolean isHabitatType(int autologinId) {
        // Returns false for types 30, 2 and 12, so those autologin intents carry no world extras.
        return autologinId != 30 && autologinId != 2 && autologinId != 12;
    }

    public static Intent createAutoLoginIntent(int autologinId, String messageTitle,
                                               String messageText, String worldName, int worldId,
                                               String habitatName, int habitatId, int regionId,
                                               int reservationId, int mapX, int mapY, int heroId,
                                               int buildingOrder, GameSession gameSession) {
        // Uses the "autologin" action and GameActivity as component, with the game session as
        // context.
        Intent result = new Intent("autologin", null, gameSession, GameActivity.class);
        result.putExtras(buildAutoLoginBundle(autologinId, messageTitle, messageText, worldName,
                worldId, habitatName, habitatId, regionId, reservationId, mapX, mapY, heroId,
                buildingOrder, gameSession));
        return result;
    }

    private static Bundle buildAutoLoginBundle(int autologinId, String messageTitle,
                                               String messageText, String worldName, int worldId,
                                               String habitatName, int habitatId, int regionId,
                                               int reservationId, int mapX, int mapY, int heroId,
                                               int buildingOrder, GameSession gameSession) {
        // The capacity is only an initial size; the Bundle grows to hold the eight ints and the
        // optional strings.
        final Bundle intentParams = new Bundle(6);
        intentParams.putInt("type", autologinId);
        intentParams.putInt("habitatID", habitatId);
        intentParams.putInt("mapX", mapX);
        intentParams.putInt("mapY", mapY);
        intentParams.putInt("reservationID", reservationId);
        intentParams.putInt("regionID", regionId);
        intentParams.putInt("heroId", heroId);
        intentParams.putInt("buildingOrder", buildingOrder);
        // Only autologin type 2 carries the message title and text.
        if (autologinId == 2) {
            intentParams.putString("messageTitle", messageTitle);
            intentParams.putString("message", messageText);
        }

        if (isHabitatType(autologinId)) {
            putWorldExtras(intentParams, worldName, habitatName, gameSession, worldId);
        }

        final Bundle extras = new Bundle(1);
        extras.putBundle("bundle", intentParams);
        return extras;
    }

    private Intent createGameIntent() {
        // Used when a session is already connected; only a supported link is copied, otherwise the
        // game opens with no data.
        final Intent intent = new Intent(this, GameActivity.class);
        final Uri data = getIntent().getData();
        if (DeepLinkUtils.isSupportedUri(this, data)) {
            intent.setData(data);
        }
        return intent;
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; on older versions
        // nothing is asked. This runs on every onCreate path, including the ones that finish at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void onTermsConfirmed(Action onAccepted, DialogInterface dialogInterface, int which) {
        // Cleared first so that onResume will not show the dialog again. Acceptance is saved and
        // the callback run only while loginHelper still exists.
        termsDialog = null;
        if (loginHelper != null) {
            loginHelper.saveTermsAcceptance();
            onAccepted.call();
        }
    }

    void launchGame() {
        // The session is marked as launching and the intent carries action 3. Unlike
        // createGameIntent, any data Uri is copied without checking whether it is a supported
        // link.
        app.session.setLaunching(true);
        Intent intent = new Intent(this, GameActivity.class).putExtra("action", 3);
        Uri data = getIntent().getData();
        if (data != null) {
            intent.setData(data);
        }
        if (getIntent().getBundleExtra("bundle") != null) {
            intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
        }
        // The startup trace starts before GameActivity is launched, and finish removes this screen
        // so that back from the game does not return here.
        app.getStartupTrace().start();
        IntentUtils.startActivity(this, intent);
        finish();
    }

    /**
     * Update background image.
     */
    void updateBackground() {
        final GameSession application = getGameApplication();

        final String backgroundId;
        final ResourceManager resourceManager = ResourceManager.getInstance();

        // The id comes from the application when it has one, otherwise from the default
        // preferences; if neither has one, the lookups use the text "null" and fall back to the
        // defaults below.
        if (application != null && application.getBackgroundId() != null) {
            backgroundId = application.getBackgroundId();
        } else {
            backgroundId = resourceManager
                    .getDefaultPreferences()
                    .getString("BACKGROUND_ID_KEY", null);
        }
        // Black shows behind the image until Picasso has loaded it.
        getBinding().background.setBackgroundColor(Color.BLACK);
        // Drawables are found by name, e.g. id "x" gives "start_bg_x" and "start_logo_x"; a zero
        // result means no such drawable and selects the default.
        int backgroundImageRes = resourceManager.getDrawableId("start_bg_" + backgroundId);

        int backgroundLogoRes = resourceManager.getDrawableId("start_logo_" + backgroundId);
        if (backgroundLogoRes == 0) {
            backgroundLogoRes = DrawableIds.DEFAULT_LOGO;
        }

        Object logoTag = logoView != null ? logoView.getTag() : null;
        // The tag holds the boxed resource id, so a repeated call with the same logo skips
        // ImageLoader.
        if (logoTag == null || !logoTag.equals(backgroundLogoRes)) {
            if (logoView != null) {
                logoView.setTag(backgroundLogoRes);
                ImageLoader.loadWhenMeasured(logoView, backgroundLogoRes);
            }
        }

        if (backgroundImageRes == 0) {
            backgroundImageRes = DrawableIds.DEFAULT_BACKGROUND;
        }
        // fit() makes Picasso wait until the view is measured and then scale the image to its
        // size.
        Picasso.get()
               .load(backgroundImageRes)
               .fit()
               .centerCrop()
               .into(getBinding().background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the branching so that the callback exists on every path; onDestroy
        // removes it.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        if (getGameApplication() != null && getGameApplication().session.isConnected()) {
            IntentUtils.startActivity(this, createGameIntent());
            finish();
        } else if (getGameApplication() == null) {
            finish();
        } else {
            // Clears the global game state and gives the application a NullSession, so the screen
            // starts disconnected until login succeeds.
            GameSession2.getInstance().resetGameState();
            app = getGameApplication();
            app.reset();
            app.session = NullSession.of(getApplicationContext());
            // The resource manager is initialised only once and later starts reuse it.
            if (!ResourceManager.getInstance().isAttached()) {
                ResourceManager.getInstance().initFrom(getGameApplication());
            }

            // Must come before handleLaunch so that a world id from a link is already in the
            // "bundle" extra the helper reads.
            extractWorldFromIntent();

            binding = StartBinding.inflate(getLayoutInflater());
            setContentView(getBinding().getRoot());

            initViews();
            updateBackground();
            refreshAccount();

            // Registration follows view setup, because the handlers touch the binding through the
            // helpers.
            EventBus.getDefault().register(this);
            app.getTrackerSet().trackEvent(this, new AnalyticsEvent("Main menu"));
            // The delegate and the helper reference each other; setLoginHelper completes the link
            // before handleLaunch can call the delegate.
            worldsDelegate = new WorldsDelegate(this, getBinding());
            loginHelper = new LoginHelper(this, worldsDelegate);
            worldsDelegate.setLoginHelper(loginHelper);
            loginHelper.handleLaunch(getIntent());
        }

        requestNotificationPermission();

        if (getIntent().getBooleanExtra("restartAfterCrash", false)) {
            // show crash dialog
            new AlertDialogFactory.Builder().setTitleResId(StringIds.CRASH_TITLE).setCancelable(true).setMessageResId(
                    StringIds.CRASH_MESSAGE).create(this).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The helpers are released and then set to null, so later events and clicks are stopped by
        // the null checks.
        if (loginHelper != null) {
            loginHelper.release();
        }
        if (worldsDelegate != null) {
            worldsDelegate.stop();
        }
        loginHelper = null;
        worldsDelegate = null;

        // All three launchers were registered in field initialisers, so each one is unregistered
        // here on every path.
        settingsLauncher.unregister();
        resultLauncher.unregister();
        permissionLauncher.unregister();

        EventBus.getDefault().unregister(this);
        {
            backCallback.setEnabled(false);
            backCallback.remove();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ReloadWorldsEvent event) {
        if (worldsDelegate != null) {
            // A null argument is passed to loadWorlds; nothing runs if the delegate is gone.
            worldsDelegate.loadWorlds(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is checked for a world bundle or a supported link; a link is turned
        // into a world bundle before the login helper handles it.
        if (intent != null && loginHelper != null) {
            // The intent is sanitised before it is read and used only if it carries "bundle" or a
            // supported link; setIntent makes it the intent that launchGame later reads.
            final Intent weakIntent = IntentUtils.sanitize(intent);
            if (weakIntent.hasExtra("bundle") || DeepLinkUtils.isSupportedUri(this, weakIntent.getData())) {
                setIntent(weakIntent);
                extractWorldFromIntent();
                loginHelper.handleWorldIntent(weakIntent, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows again on every resume while the terms have not been accepted, because the dialog
        // cannot be cancelled.
        if (termsDialog != null) {
            termsDialog.show();
        }
    }

    public void showTermsDialog(Action onAccepted) {
        termsDialog = new AlertDialogFactory.Builder().setCancelable(false).setLayoutResId(LayoutIds.TERMS_LAYOUT).setTitleResId(
                StringIds.TERMS_TITLE).setMessageText(new TermsAndConditionsString(this).createText()).setPositiveButton(
                StringIds.ACCEPT,
                (dialogInterface, which) -> onTermsConfirmed(onAccepted, dialogInterface,
                        which)).create(this);
        // Without window focus the dialog is only built, and onResume shows it later.
        if (hasWindowFocus()) {
            termsDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RefreshEvent event) {
        // Turns a refresh into a worlds reload, so both events reach the same reload handler and
        // any other subscriber.
        EventBus.getDefault().post(new ReloadWorldsEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull PurchaseCompletedEvent event) {
        // The purchase is sent with the current session and request helper; success is ignored and
        // a failure goes to showError.
        com.dorrefen.bk.model.GameSession.sendRequest(app.session, getRequestHelper(), event,
                StartActivity::doNothing, t -> showError((Throwable) t));
    }

    private static void doNothing() { }

    private void onWorldResult(int resultCode, Intent data) {
        // Only an OK result selects the returned world id and refreshes the world info shown.
        if (resultCode == RESULT_OK && worldsDelegate != null) {
            final int worldId = WorldSelectionFragment.getWorldId(data);
            app.worlds.selectWorld(worldId);
            worldsDelegate.updateWorldInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull CreateHabitatEvent createHabitatEvent) {
        if (loginHelper != null) {
            // Asks the helper for a new habitat in the world carried by the event.
            loginHelper.createNewHabitat(createHabitatEvent.world);
        }
    }

    /** The lost castles' dialog: taking the alliance's help starts again with a new castle (declining goes on to the game-over dialog). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull AutoLoginEvent autoLoginEvent) {
        // Acts only on an enabled event; true is passed to createNewHabitat.
        if (loginHelper != null && autoLoginEvent.enabled) {
            loginHelper.createNewHabitat(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull JoinWorldEvent joinWorldEvent) {
        if (loginHelper != null) {
            // Forwards the event's world and request to the helper's join flow.
            loginHelper.joinWorld(joinWorldEvent.world, joinWorldEvent.request);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull NavigationEvent navigationEvent) {
        // The sticky event is removed first, so a later registration does not get it again. The
        // session is then disconnected and replaced, and the intent's data is cleared so that
        // launchGame does not reuse an old link.
        EventBus.getDefault().removeStickyEvent(navigationEvent);
        app.session.disconnect();
        app.session = NullSession.of(getApplicationContext());
        getIntent().setData(null);
        if (worldsDelegate != null) {
            worldsDelegate.chooseWorld(navigationEvent.world);
        }
        HelpshiftSupport.logout();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull AdIdChangedEvent evt) {
        // While no world is selected the event stays sticky and is handled again at a later
        // registration; once a world is selected it is consumed and the ad-id request is sent.
        if (app.worlds.getSelectedWorld() != null) {
            EventBus.getDefault().removeStickyEvent(evt);
            resendAccountRequest();
        }
    }

    private void showError(Throwable t) {
        // Passes the error to the activity's listener, built from the base class's presenters.
        ThrowableConsumer.forActivityWithListener(this, presenters).handle(t);
    }

    private OnBackPressedCallback createBackCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
    }

    private ActivityResultLauncher createWorldResultLauncher() {
        // Gets the selected world id from WorldSelectionFragment's result and passes it to
        // onWorldResult.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onWorldResult(result.getResultCode(), result.getData()));
    }

    private ActivityResultLauncher createSettingsResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Skipped when there is no remote config or the delegate has been released; otherwise
            // the config is restored and the worlds are reloaded.
            if (app.getRemoteConfig() != null && worldsDelegate != null) {
                app.getRemoteConfig().restoreState(app);
                worldsDelegate.loadWorlds(null);
            }
        });
    }
}
