/*
 * Builds and runs the start screen, from which the player picks a world, signs in with Facebook or
 * Google+, and logs into the game. onCreateView and onViewCreated set up the views. onStart loads
 * the world list through the session's worldsLoader. handleLoginResponse takes the server reply:
 * it stores the token and account ids, fills the WorldHolder, removes pending worlds and then
 * shows a first-start question or tries an automatic login. login picks one of four paths: the
 * world-unavailable dialog, a notice confirmation, the account picker or startLoginTask.
 * startLoginTask loads the active world and opens WorldController, either directly or after push
 * registration. The controller shares mutable state with the GameSession, such as worldHolder,
 * pendingWorldIds and accountManager. It also keeps two bundles: mTempLoginBundle is written by
 * startLoginTask and read by openNextScreen, and mAutoLoginBundle is used once by tryAutoLogin.
 */
package com.dorrefen.bk.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.LoginButton;
import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.Session;
import com.dorrefen.bk.WorldServer;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.WorldHolder;
import com.dorrefen.bk.model.server.World;
import com.dorrefen.bk.net.LoginResponse;
import com.dorrefen.bk.store.notification.NotificationEvent;
import com.dorrefen.bk.store.notification.NotificationListener;
import com.dorrefen.bk.ui.account.data.ScreenNavigator;
import com.dorrefen.bk.ui.account.picker.AccountPickerNavigator;
import com.dorrefen.bk.ui.account.support.SupportNavigator;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListener;
import com.dorrefen.bk.ui.main.menu.CommandMenuController;
import com.dorrefen.bk.ui.main.worlds.WorldListNavigator;
import com.dorrefen.bk.ui.view.cell.IconTextCell;
import com.dorrefen.bk.ui.view.cell.SectionViewFactory;
import com.dorrefen.bk.util.AppUtils;
import com.dorrefen.bk.util.IconUtils;
import com.dorrefen.bk.util.IntSetCodec;
import com.dorrefen.bk.engine.net.NetworkException;
import app.log.Logger;
import com.dorrefen.engine.net.NetworkTask;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the world-loading callback target (reloadWorlds) and as the section listener for the
 * two IconTextCell buttons. It is also passed as the callback to the Facebook and Google accounts.
 */
public class StartScreenController extends Controller implements ILoginWorldsLoader,
        SectionListener, Serializable {

    /**
     * Flag if current worlds are being loaded. Only load worlds if we aren't already loading any.
     */
    private final AtomicBoolean mIsLoadingWorlds = new AtomicBoolean(false);
    /**
     * The view fields are set to null in onDestroy, so every animation callback checks the image
     * views for null before using them.
     */
    View mBackgroundView;
    IconTextCell mBtnSelectWorld;
    IconTextCell mBtnAccount;
    /**
     * Set by startLoginTask and handed to WorldController by openNextScreen. It is kept in a field
     * because openNextScreen may run later, from a notification listener callback.
     */
    Bundle mTempLoginBundle;
    ImageView mViewCircle;
    ImageView mViewHand;
    private ImageView mViewLogo;
    private ImageButton mBtnDorrefenSupport;
    /**
     * Held until tryAutoLogin finds a matching world on a supported app version, then cleared.
     * Until then, each later tryAutoLogin call retries it.
     */
    private Bundle mAutoLoginBundle;
    /**
     * Holds the most recent dialog shown by this controller so onStop can dismiss it.
     * showErrorDialog does not assign it, so error dialogs are not dismissed there.
     */
    private BkDialog mDialog;
    private LoginButton mFacebookButton;
    private Button mGooglePlusButton;

    /**
     * Static entry that lets code outside this class run the private handleLoginResponse for a
     * given controller.
     */
    static void access$2700(StartScreenController controller, LoginResponse loginResponse, GameSession context,
            BkActivity activity) {
        controller.handleLoginResponse(loginResponse, context, activity);
    }

    /**
     * Static entry that lets code outside this class run the private showErrorDialog for a given
     * controller.
     */
    static void access$2800(StartScreenController controller, String dialogErrorMessage, String url) {
        controller.showErrorDialog(dialogErrorMessage, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewRoot) {
        // The inflated layout is not attached here; the caller attaches the returned view.
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.controller_startscreen, viewRoot, false);
        LinearLayout startScreenContainer = (LinearLayout) result.findViewById(R.id.button_layer);
        LinearLayout signInLayout = (LinearLayout) inflater.inflate(R.layout.sign_in_buttons, viewRoot, false);
        // The sign-in layout is added to button_layer before setupWorldButtons adds the two cells,
        // so in this LinearLayout the sign-in buttons come first.
        startScreenContainer.addView(signInLayout);
        // Must run before anything calls updateSignInButtonVisibility, because that method reads
        // the two sign-in button fields assigned here.
        setupSignInButtons(signInLayout);
        setupWorldButtons(result, startScreenContainer);
        setupBackground(result);
        setupVersionText(result);
        return result;
    }

    /**
     * Any tap on the background starts a login with an empty bundle. login still checks that a
     * world is selected.
     */
    private void setupBackground(final ViewGroup result) {
        mBackgroundView = result.findViewById(R.id.background);

        mBackgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login(new Bundle(0));
            }
        });
    }

    /**
     * Builds the label from the version name and build name, for example "2.1 prod". In debug mode
     * it appends '-' and the version code. If the version name contains "RC", it appends the code
     * plus one and a marker character instead. For example, "2.1RC", "prod" and code 57 give
     * "2.1RC prod-58" followed by the marker.
     */
    private void setupVersionText(ViewGroup result) {
        TextView version = (TextView) result.findViewById(R.id.version);
        String versionName = getContext().getVersionName();
        String packageName = getContext().getConfig().getBuildName(getContext());
        StringBuilder label = new StringBuilder(versionName).append(' ').append(packageName);

        if (getContext().isDebugMode()) {
            label.append('-');
            int debugVersion = AppUtils.getVersionCode(getContext());
            if (versionName.contains("RC")) {
                label.append(debugVersion + 1).append('\u25B2');
            } else {
                label.append(debugVersion);
            }
        }
        version.setText(label.toString());
    }

    /**
     * Creates the world-selection and account cells and appends them below the sign-in buttons.
     * Both cells share one LayoutParams object: full width, the login_button_height dimension, and
     * ui_border as top and bottom margin.
     */
    private void setupWorldButtons(final ViewGroup result, LinearLayout startScreenContainer) {

        int insets = getContext().getResources().getDimensionPixelOffset(R.dimen.login_button_padding);
        int uiBorder = getContext().getResources().getDimensionPixelOffset(R.dimen.ui_border);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.login_button_height));
        buttonLayoutParams.setMargins(0, uiBorder, 0, uiBorder);

        // The world cell gets only padding here; its name and icon are filled in by
        // getInputMethodManager once a world is selected.
        mBtnSelectWorld = (IconTextCell) SectionViewFactory.ICON_TEXT.create(getActivity(), result);
        mBtnSelectWorld.setPadding(insets, 0, insets, 0);
        mBtnSelectWorld.setSectionListener(this);
        mBtnSelectWorld.setBackgroundResource(R.drawable.login_button_bg);
        mBtnSelectWorld.setLayoutParams(buttonLayoutParams);
        mBtnSelectWorld.setPrimaryTextColorRes(R.color.text_login_button);
        startScreenContainer.addView(mBtnSelectWorld);

        mBtnAccount = (IconTextCell) SectionViewFactory.ICON_TEXT.create(getActivity(), result);
        mBtnAccount.setSectionListener(this);
        mBtnAccount.setLayoutParams(buttonLayoutParams);
        mBtnAccount.setGravity(14);
        mBtnAccount.setBackgroundResource(R.drawable.login_button_bg);
        mBtnAccount.setPrimaryTextColorRes(R.color.text_login_button);
        mBtnAccount.setPrimaryText(getContext().getString(R.string.login_data));
        // The initial secondary text uses a fixed "Login ID" label. getInputMethodManager later
        // replaces it with the label that belongs to the account type.
        mBtnAccount.setSecondaryText("Login ID" + " <" + getContext().accountManager.getLoginId() + ">");
        startScreenContainer.addView(mBtnAccount);
    }

    /**
     * The Facebook callback is attached only when its button is clicked. The Google listener is
     * attached at once, because onStart calls connect on the same GoogleAccount.
     */
    private void setupSignInButtons(final LinearLayout signInLayout) {
        mFacebookButton = (LoginButton) signInLayout.findViewById(R.id.sign_in_fb);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookAccount facebookAccount = getActivity().getFacebookAccount();
                facebookAccount.setCallback(StartScreenController.this);
                facebookAccount.login();
            }
        });
        final GoogleAccount googleAccount = getActivity().getGoogleAccount();
        googleAccount.setListener(this);
        mGooglePlusButton = (Button) signInLayout.findViewById(R.id.sign_in_google_plus);
        mGooglePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleAccount.signIn();
            }
        });

        // Runs last because it needs both button fields assigned above.
        updateSignInButtonVisibility();
    }

    @Override
    public boolean onSectionEvent(SectionEvent event) {

        // The cast relies on this listener being registered only on the two IconTextCell buttons.
        IconTextCell cell = (IconTextCell) event.getView();
        // Only click events on the two cells are consumed (true). Any other event or view returns
        // false.
        if (cell.isClick(event)) {
            if (cell == mBtnAccount) {
                ScreenNavigator.showAccountData(this, this);
                return true;
            } else if (cell == mBtnSelectWorld) {
                // Without a selected world the dialog is shown instead of the world list.
                if (getContext().worldHolder.getSelectedWorld() == null) {
                    showWorldUnavailableDialog();
                } else {
                    WorldListNavigator.showWorldList(this);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the views used by onStart, startHandAnimation and onDestroy, so it has to run
     * before onStart.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mViewLogo = (ImageView) findViewById(R.id.logo);
        mBtnDorrefenSupport = (ImageButton) findViewById(R.id.xy_button);
        mViewHand = (ImageView) findViewById(R.id.hand);
        mViewCircle = (ImageView) findViewById(R.id.circle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setNotifyType("StartScreenController_WORLDS");
        getContext().getTracker().trackScreen("Main menu");
    }

    /**
     * Starts the logo animation, shows the debug-only support button, then starts loading worlds
     * and connects the Google account.
     */
    @Override
    public void onStart() {
        super.onStart();
        final GameSession context = getContext();
        Animation logoAnimation = AnimationUtils.loadAnimation(context, R.anim.logo);
        mViewLogo.startAnimation(logoAnimation);

        if (context.isDebugMode()) {
            mBtnDorrefenSupport.setVisibility(View.VISIBLE);
            mBtnDorrefenSupport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("package", context.getPackageName());
                    // Opens an external settings activity by explicit component and passes this
                    // app's package name as the "package" extra.
                    intent.setComponent(new ComponentName("com.dorrefen.support", "com.dorrefen.support.SettingsActivity"));
                    getActivity().startActivity(intent);
                }
            });
        }

        loadWorlds();
        getActivity().getGoogleAccount().connect();
    }

    /**
     * Dismisses the stored dialog before the controller stops so it does not stay open over a
     * stopped screen.
     */
    @Override
    public void onStop() {
        mViewLogo.clearAnimation();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Clears drawables and drops view references so the images can be reclaimed.
     */
    @Override
    public void onDestroy() {
        if (mBackgroundView != null) {
            // setBackground exists from API level 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mBackgroundView.setBackground(null);
            } else {
                mBackgroundView.setBackgroundDrawable(null);
            }
            mBackgroundView = null;
        }
        if (mViewCircle != null) {
            mViewCircle.setImageDrawable(null);
            mViewCircle = null;
        }
        if (mViewLogo != null) {
            mViewLogo.setImageDrawable(null);
            mViewLogo = null;
        }
        if (mViewHand != null) {
            mViewHand.setImageDrawable(null);
            mViewHand = null;
        }
        mBtnDorrefenSupport = null;
        mBtnSelectWorld = null;
        mBtnAccount = null;
        mAutoLoginBundle = null;
        mTempLoginBundle = null;
        mDialog = null;
        mFacebookButton = null;
        mGooglePlusButton = null;
        super.onDestroy();
    }

    /**
     * Refreshes the screen on the UI thread, and only while a view exists. It sets the selected
     * world's name and icon, restarts or hides the hand hint, updates the account label and
     * recomputes sign-in button visibility. It is called from onObservedChange.
     */
    public void getInputMethodManager() {
        if (getView() != null) {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    GameSession context = getContext();

                    World world = context.worldHolder.getSelectedWorld();
                    // With no selected world, the cell keeps its previous text and icon.
                    if (world != null) {
                        mBtnSelectWorld.setPrimaryText(world.name);
                        mBtnSelectWorld.setLeftIcon(IconUtils.getIcon(world.icon));
                    }

                    StartScreenController.this.startHandAnimation();

                    // Produces "<label> <loginId>": the string resource comes from the current
                    // account type and the id is wrapped in angle brackets.
                    mBtnAccount.setSecondaryText(context.getString(context.accountManager.getType().getLoginLabelRes())
                            + " <" + context.accountManager.getLoginId() + ">");

                    updateSignInButtonVisibility();
                }
            });
        }

    }

    /**
     * Shows or hides the Facebook and Google+ button based on the account type and whether these logins are available.
     */
    final void updateSignInButtonVisibility() {
        // An account already linked to Facebook or Google+ hides both buttons. Otherwise each
        // button follows its own enabled flag. For example, a different account type with only
        // Facebook enabled shows Facebook and hides Google+.
        if (AccountManager.Type.FACEBOOK.equals(getContext().accountManager.getType()) ||
                AccountManager.Type.GOOGLEPLUS.equals(getContext().accountManager.getType())) {
            mFacebookButton.setVisibility(View.GONE);
            mGooglePlusButton.setVisibility(View.GONE);
        } else {
            if (!getContext().accountManager.isFacebookEnabled()) {
                mFacebookButton.setVisibility(View.GONE);
            } else {
                mFacebookButton.setVisibility(View.VISIBLE);
            }
            if (!getContext().accountManager.isGooglePlusEnabled()) {
                mGooglePlusButton.setVisibility(View.GONE);
            } else {
                mGooglePlusButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loops the hand and circle hint animation while no worlds are known, hides them otherwise.
     */
    final void startHandAnimation() {
        // Fresh Animation objects are loaded on every call, so listeners set by an earlier call
        // are not on these instances.
        final Animation up = AnimationUtils.loadAnimation(getContext(), R.anim.hand_translate);
        final Animation hide = AnimationUtils.loadAnimation(getContext(), R.anim.hand_alpha_off);
        final Animation show = AnimationUtils.loadAnimation(getContext(), R.anim.hand_scale);
        final Animation circle = AnimationUtils.loadAnimation(getContext(), R.anim.login_circle);

        List<World> worlds = getContext().worldHolder.worlds;

        // A null list counts the same as an empty one: in both cases the hint is shown.
        if (worlds == null || worlds.isEmpty()) {
            // The hand runs a chain: up, then show, then hide. The chain restarts only from hide's
            // end listener.
            up.setAnimationListener(new AnimationEndListener(this) {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mViewHand != null) {
                        mViewHand.startAnimation(show);
                    }
                }
            });
            show.setAnimationListener(new AnimationEndListener(this) {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mViewHand != null) {
                        mViewHand.startAnimation(hide);
                    }
                }
            });
            // The world list is read again at the end of each cycle. Once worlds exist, the loop
            // stops after the current cycle instead of restarting.
            hide.setAnimationListener(new AnimationEndListener(this) {

                @Override
                public void onAnimationEnd(Animation animation) {
                    List<World> worlds = getContext().worldHolder.worlds;
                    if (worlds == null || worlds.isEmpty()) {
                        if (mViewHand != null) {
                            mViewHand.startAnimation(up);
                        }
                        // The circle animation has no listener of its own, so it restarts once per
                        // hand cycle.
                        if (mViewCircle != null) {
                            mViewCircle.startAnimation(circle);
                        }
                    }
                }
            });

            mViewHand.startAnimation(up);
            mViewCircle.startAnimation(circle);
            mViewHand.setVisibility(View.VISIBLE);
            mViewCircle.setVisibility(View.VISIBLE);
        } else {
            up.setAnimationListener(null);
            show.setAnimationListener(null);
            circle.setAnimationListener(null);
            hide.setAnimationListener(null);

            // When worlds are known, both hint views are hidden.
            mViewHand.setVisibility(View.GONE);
            mViewCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onObservedChange() {
        // Any observed change refreshes the whole screen through getInputMethodManager.
        getInputMethodManager();
    }

    /**
     * The atomic flag stops a second load from starting while one is running. The flag itself is
     * handed to the loader, and nothing in this class resets it to false.
     */
    private void loadWorlds() {
        if (!mIsLoadingWorlds.get()) {
            mIsLoadingWorlds.set(true);
            final GameSession context = getContext();
            // Pending world ids are decoded from the account manager before loading, so
            // handleLoginResponse can remove those worlds after setWorlds.
            context.pendingWorldIds = IntSetCodec.decode(context.accountManager.getPendingWorldIds());
            BkActivity activity = getActivity();
            // On success the loader gets a closure built with this controller, the session and the
            // activity; the given Runnable shows showWorldLoadFallback.
            context.worldsLoader.load(mIsLoadingWorlds, activity,
                    new StartScreenControllerClosure21(this, context, activity), new Runnable() {

                @Override
                public void run() {
                    StartScreenController.this.showWorldLoadFallback();
                }
            });
        }
    }

    /**
     * The token and the Facebook and Google ids are stored first, so they are saved even when the
     * reply holds no worlds.
     */
    private void handleLoginResponse(LoginResponse loginResponse, GameSession context, BkActivity activity) {
        LoginResponse loginResponse1 = loginResponse;
        context.setToken(loginResponse1.token);
        context.accountManager.updateFacebookId(activity.getFacebookAccount(), loginResponse1.facebookId);
        context.accountManager.updateGoogleId(activity.getGoogleAccount(), loginResponse1.googleId);
        WorldServer worldServer = context.getWorldServer();
        // Only in debug mode with the override switched on does the server's world list get
        // replaced by the locally configured world.
        if (context.isDebugMode() && worldServer.overrideEnabled) {
            overrideWorld(loginResponse1, worldServer, context);
        }

        // A null or empty world list leads to the fallback, and nothing below runs.
        if (loginResponse1.worlds == null || loginResponse1.worlds.size() == 0) {
            StartScreenController.this.showWorldLoadFallback();
        } else {

            context.worldHolder.setWorlds(context, loginResponse1.worldIds, loginResponse1.worlds);
            if (context.pendingWorldIds != null && context.pendingWorldIds.size() > 0) {

                // Runs after setWorlds, so each pending id removes a world the reply has just
                // added.
                for (Integer integer : context.pendingWorldIds) {
                    int worldIdToRemove = integer;
                    context.worldHolder.removeWorld(context, worldIdToRemove);
                }
            }

            // Integer.MIN_VALUE marks a reply with no push notification attached; any other id
            // opens that notification's content.
            if (loginResponse1.notificationId != Integer.MIN_VALUE) {
                // jump to specific content after push notification
                context.getSession().openNotification(new NotificationEvent(loginResponse1.notificationType,
                        loginResponse1.notificationId));
            }

            if (context.isDebugMode()) {
                worldServer.publishWorlds(loginResponse1.worlds, activity);
            }
            // FIRST_START defaults to true and is set to false before the dialog is shown, so the
            // "already playing" question appears at most once per install. It also appears only
            // when no worlds remain.
            if (context.worldHolder.worlds.isEmpty() && getPreferences().getBoolean("FIRST_START", true)) {
                getPreferences().edit().putBoolean("FIRST_START", false).apply();
                mDialog = new DialogBuilder().setCancelable(false)
                        .setTitle(R.string.verify)
                        .setMessage(getLocalizedString(R.string.are_you_already_playing_lords_knights_on_another_device))
                        .setNegativeButton(R.string.no, new StartScreenControllerClosure4(this))
                        .setPositiveButton(R.string.yes, new StartScreenControllerClosure3(this)).create(activity);
                mDialog.show();
            } else {
                tryAutoLogin();
            }
        }
    }

    /**
     * If validate throws, the response is left unchanged and a toast names the server. If it
     * passes, worldIds is emptied and worlds holds only the local world.
     */
    private void overrideWorld(LoginResponse loginResponse, WorldServer worldServer, GameSession context) {
        LoginResponse loginResponse1 = loginResponse;
        World localWorld = worldServer.getWorld();
        try {
            localWorld.validate();
            loginResponse1.worldIds.clear();
            loginResponse1.worlds.clear();
            loginResponse1.worlds.add(localWorld);
        } catch (Exception e) {
            Toast.makeText(context,
                    "Failed override, check support app for world: " + worldServer.name + ": " + worldServer.host,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Stores the data for an automatic login and tries to log in with it.
     */
    public void setAutoLoginBundle(Bundle autoLoginBundle) {
        // If the worlds are not loaded yet, tryAutoLogin keeps the bundle and handleLoginResponse
        // retries it later.
        this.mAutoLoginBundle = autoLoginBundle;
        tryAutoLogin();
    }

    private void tryAutoLogin() {
        if (this.mAutoLoginBundle != null) {
            // getInt returns 0 when "worldId" is missing. If no world has that id, the name stored
            // under "world" is tried next.
            int autoLoginWorldId = mAutoLoginBundle.getInt("worldId");
            GameSession context = getContext();
            World world = context.worldHolder.findWorldById(autoLoginWorldId);
            if (world == null) {
                world = context.worldHolder.findWorldByName(mAutoLoginBundle.getString("world"));
                if (world != null) {
                    // The id is written back so the bundle passed to login carries the resolved
                    // id.
                    mAutoLoginBundle.putInt("worldId", world.id);
                }
            }
            // Both a matching world and a supported version code are required. If either fails,
            // the bundle stays set for the next attempt.
            if (world != null && context.getVersionManager().isSupported(AppUtils.getVersionCode(context))) {
                context.worldHolder.selectWorld((Context) context, world);
                login(this.mAutoLoginBundle);
                this.mAutoLoginBundle = null;
            }
        }
    }

    /**
     * Shows the account picker.
     */
    final void showAccountPicker() {
        // Reached from login when the player has no worlds and the selected world is not pending.
        AccountPickerNavigator.showPicker(getActivity(), this);
    }

    /**
     * Called only from login after the selected world has been checked for null. The dialog cannot
     * be cancelled and has only an OK button, whose closure receives the world and the login
     * bundle.
     */
    private void showWorldConfirmDialog(final Bundle loginBundle) {
        World world = getContext().worldHolder.getSelectedWorld();
        mDialog = new DialogBuilder().setCancelable(false).setTitle(world.getNoticeTitle(getContext()))
                .setMessage(world.getNoticeMessage(getContext()))
                .setPositiveButton(R.string.ok, new StartScreenControllerClosure9(this, world, loginBundle))
                .create(getActivity());
        mDialog.show();
    }

    private void showWorldUnavailableDialog() {
        mDialog = new DialogBuilder().setCancelable(false)
                .setMessage(getLocalizedString(R.string.error_message_world_not_available))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the dialog closes, the parent steps back from this screen.
                        getParent().goBack();
                    }
                }).create(getActivity());
        mDialog.show();
    }

    /**
     * Decision order: no selected world shows the unavailable dialog; a world notice asks for
     * confirmation. After that, a player without worlds logs in only if the selected world is
     * pending, otherwise sees the account picker. For example, a first-time player with a pending
     * world goes straight to startLoginTask.
     */
    public void login(Bundle loginBundle) {
        GameSession context = getContext();
        WorldHolder worldManager = context.worldHolder;
        World world = worldManager.getSelectedWorld();
        if (world == null) {
            showWorldUnavailableDialog();
        } else if (world.notice != null) {
            showWorldConfirmDialog(loginBundle);
        } else if (!worldManager.hasPlayerWorlds()) {
            if (worldManager.isPending(context, world)) {
                startLoginTask(loginBundle);
            } else {
                showAccountPicker();
            }
        } else {
            startLoginTask(loginBundle);
        }
    }

    /**
     * Starts the login pipeline and opens the next screen upon success.
     *
     * @param loginBundle Intent data for opening the next screen.
     */
    final void startLoginTask(final Bundle loginBundle) {
        // Stored for openNextScreen, which may run from a notification callback after this method
        // has returned.
        mTempLoginBundle = loginBundle;
        final GameSession context = getContext();
        runNetworkCall(new NetworkTask() {

            @Override
            public void execute() throws NetworkException {
                ActiveWorld.load(StartScreenController.this.getActivity());
            }

            @Override
            public void onSuccess() {
                // A pending world becomes confirmed once its login succeeds. Its id is removed
                // from pendingWorldIds, the holder confirms it, and the reduced set is encoded
                // back into the account manager.
                if (context.worldHolder.isPending(StartScreenController.this.getContext(), context
                        .worldHolder.getSelectedWorld())) {
                    final World world = context.worldHolder.getSelectedWorld();
                    context.pendingWorldIds.remove(world.id);
                    context.worldHolder.confirmWorld(context.worldHolder.getSelectedWorld());
                    context.accountManager.setPendingWorldIds(
                            IntSetCodec.encode((Collection<Integer>) context.pendingWorldIds));
                }
                // The world list is refreshed only when it is not loaded and credentials exist.
                if (!context.worldsLoader.isLoaded()
                        && context.accountManager.getCredentials() != null) {
                    context.worldsLoader.refresh(StartScreenController.this.getActivity(), null);
                }

                Logger.setUser(context.appState.getUser());
                // The next screen opens here only when no redirect is active and push registration
                // was not started. If registration started, its listener opens the screen; if a
                // redirect is active, nothing opens here.
                if (!context.appState.settings.getRedirect().isActive()
                        && !StartScreenController.this.initializePushNotifications()) {
                    StartScreenController.this.openNextScreen();
                }
            }
        });
    }

    /**
     * Registers for push notifications if the session needs it.
     *
     * @return True, if the registration was started. False otherwise.
     */
    final boolean initializePushNotifications() {
        // Returns true only when push is enabled and the session needs registration for the
        // current version code. Both listener callbacks open the next screen, so a failed
        // registration still continues the login.
        final GameSession context = getContext();
        if (context.getConfig().isPushEnabled()) {
            final Session session = context.getSession();

            if (session.needsRegistration(AppUtils.getVersionCode(getActivity()))) {
                Logger.debug(StartScreenController.class.getName(),
                        "initializePushNotifications updateNotificationSettings");
                // Runs before the listener is set and register is called, following the order the
                // code keeps.
                CommandMenuController.prepare(context);
                session.setNotificationListener(new NotificationListener() {
                    @Override
                    public void onSuccess(NotificationEvent notificationData) {
                        StartScreenController.this.openNextScreen();
                    }

                    @Override
                    public void onFailure() {
                        StartScreenController.this.openNextScreen();
                    }
                });
                session.register();
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the next screen (World controller).
     */
    final void openNextScreen() {
        // The notification listener is cleared before WorldController opens, so a later callback
        // cannot open it a second time.
        runOnUi(new Runnable() {

            @Override
            public void run() {
                getContext().getSession().setNotificationListener((NotificationListener) null);
                getParent().openController(WorldController.class, mTempLoginBundle);
            }
        });
    }

    /**
     * Goes through loadWorlds, so it does nothing while a load is still flagged as running.
     */
    @Override
    public void reloadWorlds() {
        // Load worlds again
        loadWorlds();
    }

    private void showErrorDialog(final String dialogErrorMessage, final String url) {
        final BkActivity activity = getActivity();
        // A non-empty url turns the dialog into a yes/no question whose yes closure receives the
        // activity and the url. A null or empty url gives a plain OK button.
        final boolean showStoreDownload = (url != null && url.length() > 0);
        DialogBuilder dialogBuilder = new DialogBuilder().setCancelable(true).setTitle(R.string.error)
                .setMessage(dialogErrorMessage);
        if (showStoreDownload) {
            dialogBuilder.setCancelButton(R.string.no)
                    .setPositiveButton(R.string.yes, new StartScreenControllerClosure5(this, activity, url));
        } else {
            dialogBuilder.setOkButton(R.string.ok);
        }
        // Shown without being stored in mDialog.
        dialogBuilder.create(activity).show();
    }

    /**
     * Hands a closure to the activity through executeCommandWithFlag, with the flag set to false.
     */
    final void showWorldLoadFallback() {
        BkActivity activity = getActivity();
        activity.executeCommandWithFlag(new StartScreenControllerClosure6(this), false);
    }

    final void showRegistrationPrompt() {
        // Does nothing when any world is known. Both buttons pass the controller to closures; the
        // yes closure receives it twice.
        if (getContext().worldHolder.worlds.isEmpty()) {

            mDialog = new DialogBuilder().setCancelable(false)
                    .setTitle(R.string.verify)
                    .setMessage(getLocalizedString(R.string.are_you_already_registered_for_lords_knights))
                    .setNegativeButton(R.string.no, new StartScreenControllerClosure8(this))
                    .setPositiveButton(R.string.yes, new StartScreenControllerClosure7(this, this))
                    .create(getActivity());
            mDialog.show();
        }
    }

    /**
     * Opens the support screen.
     */
    final void showSupportScreen() {
        // Opens the support screen for the current activity.
        SupportNavigator.showSupport(getActivity());
    }

    @Override
    public String getControllerName() {
        // Returns the class's simple name as a fixed string.
        return "StartScreenController";
    }
}
