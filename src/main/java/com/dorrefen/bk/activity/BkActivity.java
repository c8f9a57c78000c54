/*
 * Hosts the game's screens: a ControllerManager drives the main screens, and a stack of modal
 * overlay controllers sits above them in the same content view. Lifecycle callbacks are forwarded
 * first to the top modal and then to the manager, while shared state lives in the GameSession
 * application object. A busy flag, set whenever a delayed message is sent to the handler, makes
 * key, touch and back input be dropped while it is set, for example during modal slide animations.
 * Launch intents are recorded in onNewIntent and resolved in onResume, where notification
 * "autologin" bundles and matching app links are routed to a world, tab or controller. Subclasses
 * supply the payment processor and the main activity class.
 */
package com.dorrefen.bk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.social.AccountManager2;
import org.greenrobot.eventbus.EventBus;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.controller.WorldController;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.ext.AppInitializer;
import com.dorrefen.bk.ext.AsyncTaskRunner;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ext.StateHolder;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.server.World;
import com.dorrefen.bk.model.WorldHolder;
import com.dorrefen.bk.pay.PaymentProcessor;
import com.dorrefen.bk.receiver.WorldBroadcaster;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.ui.alliance.profile.AllianceController;
import com.dorrefen.bk.ui.alliance.welvera.BridgeController;
import com.dorrefen.bk.ui.common.controller.ControllerManager;
import com.dorrefen.bk.ui.map.MapController;
import com.dorrefen.bk.ui.menu.command.CommandMenuController;
import com.dorrefen.bk.ui.menu.shortcut.ShortcutMenuController;
import com.dorrefen.bk.ui.messages.list.MessagesController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;
import com.dorrefen.bk.ui.profile.shop.ShopController;
import com.dorrefen.bk.ui.report.ReportController;
import com.dorrefen.bk.util.AppUtils;
import com.dorrefen.bk.util.IntSetCodec;
import app.log.Logger;
import host.ActivityHost;
import com.dorrefen.common.ActivityResultCallback;
import com.dorrefen.engine.net.NetConfig;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkEventListener;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.store.offerwall.Offerwall;
import com.dorrefen.tracking.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class BkActivity extends Activity implements ActivityHost, NetworkEventListener {

    /**
     * Class.toString() yields "class " followed by the fully qualified name, so every log line
     * from here carries that prefix.
     */
    private static final String LOG_TAG = BkActivity.class.toString();

    /**
     * The head of this queue is the dialog on screen and the rest wait their turn. A dialog is
     * enqueued without being shown when another is already queued, and dismissDialog or
     * showNextDialog later shows the new head.
     */
    private final Queue<BkDialog> dialogQueue = new ConcurrentLinkedQueue<>();
    /**
     * Callbacks keyed by request code; onActivityResult removes an entry after its first delivery,
     * so each registration fires at most once.
     */
    private final SparseArray<ActivityResultCallback> activityResultCallbacks = new SparseArray<>();
    /**
     * Created in onCreate; most input and lifecycle methods dereference it without a null check,
     * so they rely on onCreate having run.
     */
    public ControllerManager controllerManager;
    /**
     * This stack contains all application controllers that will be shown and managed as an overlay.
     */
    final Stack<Controller> controllerStack = new Stack<>();

    /**
     * Set to true by sendDelayedMessage; while it is true, onKeyDown, onKeyUp, onKeyLongPress,
     * dispatchTouchEvent and onBackPressed ignore input.
     */
    final AtomicBoolean busy = new AtomicBoolean();

    final StateHolder stateHolder = new StateHolder();
    private boolean paused = false;
    /**
     * Set by onNewIntent when the intent carries data or extras, and read and reset once in
     * onResume to decide whether a rewritten intent is relaunched.
     */
    private boolean hasNewIntent = false;
    /**
     * Starts true so handleStop does nothing before the first onStart; onStart clears it, and the
     * flag keeps onStop and finish from running the stop steps twice.
     */
    private boolean stopped = true;
    /**
     * Guards handleDestroy so that finish followed by onDestroy unregisters listeners only once.
     */
    private boolean destroyed = false;
    private AccountManager2 accountManager;
    private GoogleAccount googleAccount;
    /**
     * Created in onCreate; receives the timeout messages from sendDelayedMessage and the runnables
     * from postDelayed, and is emptied in onDestroy.
     */
    Handler handler;
    /**
     * Created lazily on the first debug-mode onStart and reused afterwards; it stays null when
     * debug mode is off, which onStop checks before unregistering.
     */
    private BroadcastReceiver toastReceiver;

    /**
     * Builds an explicit intent with action "autologin" aimed at activityClass. Its extras hold a
     * single nested bundle under the key "bundle", which resolveLaunchIntent later reads back.
     */
    public static Intent createAutoLoginIntent(final Class<? extends BkActivity> activityClass, final int type, final String messageTitle,
            final String message,
            final String world, final int worldId, final String habitatName, final GameSession context) {
        Intent intent = new Intent("autologin", null, context, activityClass);
        intent.putExtras(createAutoLoginBundle(type, messageTitle, message, world, worldId, habitatName, context));
        return intent;
    }

    /**
     * The inner bundle always holds "type"; title and message are added only for type 2, and world
     * routing data only when needsWorldData allows it. Example: type 1 while no world is loaded
     * gives type, worldId, world, habitatName, the messages tab id and MessagesController. The
     * inner bundle is then wrapped in a one-entry outer bundle.
     */
    private static Bundle createAutoLoginBundle(int type, String messageTitle, String message, String world, int worldId, String habitatName,
            GameSession context) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        if (type == 2) {
            bundle.putString("messageTitle", messageTitle);
            bundle.putString("message", message);
        }
        if (needsWorldData(type)) {
            putNotificationExtras(bundle, type, world, habitatName, context, worldId);
        }
        Bundle b = new Bundle(1);
        b.putParcelable("bundle", bundle);
        return b;
    }

    /**
     * True for every type except 11 and 2; for example, type 0 or 1 gets world data, while type 2
     * gets only its title and message.
     */
    private static boolean needsWorldData(int type) {
        return type != 11 && type != 2;
    }

    /**
     * World fields are written only when no active world is loaded, or when the current world's
     * name differs from the target. Otherwise the bundle keeps just its type, and
     * resolveLaunchIntent then reads worldId as -1 and opens the tab in the running world.
     */
    private static void putNotificationExtras(Bundle bundle, int type, String world, String habitatName, GameSession context, int worldId) {
        ActiveWorld activeWorld = context.activeWorld;
        WorldHolder worldHolder = context.worldHolder;
        if (activeWorld == null || !activeWorld.isLoaded()
                || (worldHolder.getCurrentWorld() != null && !worldHolder.getCurrentWorld().name.equals(world))) {
            bundle.putInt("worldId", worldId);
            bundle.putString("world", world);
            bundle.putString("habitatName", habitatName);

            Logger.debug(LOG_TAG, "GCM Receiver message type:" + type);
            // Types 0, 3, 4, 5, 7, 8, 9 and 10 open the habitat tab, and type 1 opens the messages
            // tab with MessagesController. Any other type gets no tabId, so resolveLaunchIntent
            // reads it as -1.
            switch (type) {
                case 0:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10: {
                    bundle.putInt("tabId", R.id.bar_habitat_button);
                    break;
                }

            /*
             * open the messages tab
             */
                case 1: {
                    bundle.putInt("tabId", R.id.bar_messages_button);
                    bundle.putSerializable("controller", MessagesController.class);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Notifies the manager first, then each modal. Stack extends Vector, so iteration runs from
     * the bottom modal to the top one.
     */
    public void refreshControllers() {
        controllerManager.onObservedChange();
        for (final Controller controller : controllerStack)
            controller.onObservedChange();
    }

    public ViewGroup getContentView() {
        // The first child of android.R.id.content is the view installed by setContentView in
        // onCreate; modal views are added to and removed from this group.
        return (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    public GameSession getBkContext() {
        // Casts the Application object, so the application class must be a GameSession or this
        // throws ClassCastException.
        return (GameSession) getApplication();
    }

    public void switchToActiveWorld() {
        // Requires a current world. Its id is saved as the last world before the start screen is
        // reinstated, if needed, and the world is started.
        final World world = getBkContext().worldHolder.getCurrentWorld();
        getBkContext().settings.setLastWorldId(world.id);
        // return to the start screen unless it is already shown
        if (!(controllerManager.getCurrentController() instanceof StartScreenController))
            controllerManager.resetToStartScreen();

        // startWorld runs on the AsyncTaskRunner's thread; its modal cleanup and WorldController
        // display are posted with runOnUiThread.
        executeCommand(new NetworkTask() {
            @Override
            public void execute(boolean showProgress) {
                startWorld(null);
            }
        });
    }

    public Controller getCurrentController() {
        // Returns the top modal if there is one. Otherwise, when the manager shows a
        // WorldController, it returns that world's current tab controller. It returns null on the
        // start screen, on any other manager screen, or before onCreate has set the manager.
        Controller controller = null;
        if (!controllerStack.isEmpty())
            controller = controllerStack.peek();
        else if (controllerManager != null) {
            Controller lastControllerFromStack = controllerManager.getCurrentController();
            if (lastControllerFromStack instanceof WorldController) {
                WorldController worldController = (WorldController) lastControllerFromStack;
                controller = worldController.getTabManager().getCurrentController();
            }
        }
        return controller;
    }

    public void startWorld(final Bundle bundle) {

        // Clears every modal: popModalControllers leaves at most the topmost one, which
        // dismissModalController then animates out and destroys.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popModalControllers();
                if (!controllerStack.isEmpty())
                    dismissModalController();
            }
        });

        // The chat service is restarted on each world start, before the world screen is shown.
        ChatManager.restart((Context) getBkContext());

        // The bundle given here is passed to WorldController so it can open the tab or controller
        // requested by an autologin intent. Without an active world, the start screen is reset
        // instead, on the calling thread.
        final ActiveWorld activeWorld = getBkContext().activeWorld;
        if (activeWorld != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controllerManager.showController(WorldController.class, bundle);
                }
            });
        } else {
            controllerManager.resetToStartScreen();
        }
    }

    /**
     * Removes all modal controllers below the topmost one.
     */
    public void popModalControllers() {
        // Walks from the second-from-top index down to 0. Removing index i does not shift the
        // lower indices still to visit, so each is visited once. Example: with size 3, indices 1
        // and 0 are destroyed and removed, and the former top ends up alone at index 0 without any
        // lifecycle call.
        if (controllerStack.size() > 1) {
            for (int i = controllerStack.size() - 2; i >= 0; i--) {
                Controller controller = controllerStack.get(i);
                getContentView().removeView(controller.getView());
                controller.onDestroy();
                controllerStack.remove(i);
            }
        }
    }

    public void addCurrentWorld() {
        // Records the current world as checked in three places (the in-memory id set, the world
        // holder and the settings), with the settings copy stored through IntSetCodec.encode, and
        // then starts the world.
        final GameSession bkContext = getBkContext();
        final World world = bkContext.worldHolder.getCurrentWorld();
        bkContext.checkedWorldIds.add(world.id);
        bkContext.worldHolder.addCheckedWorld(bkContext, world.id);
        bkContext.settings.setCheckedWorldIds(IntSetCodec.encode(bkContext.checkedWorldIds));
        startWorld(null);
    }

    public void executeCommand(NetworkTask task) {
        // Shorthand that always asks the task to show progress.
        executeCommandWithFlag(task, true);
    }

    @Override
    public void executeCommandWithFlag(final NetworkTask task, final boolean showProgress) {
        // Runs the task off the calling thread through AsyncTaskRunner; the task itself must post
        // any view work to the UI thread.
        AsyncTaskRunner asyncTask = new AsyncTaskRunner(new Runnable() {
            @Override
            public void run() {
                task.execute(showProgress);
            }
        });
        asyncTask.execute((Void) null);
    }

    public <T extends Controller> T showModalController(Class<T> controllerClass, Bundle bundle) {
        // A null bundle is replaced by a one-entry bundle, and the caller's bundle is changed in
        // place by adding isModal.
        if (bundle == null)
            bundle = new Bundle(1);
        bundle.putBoolean("isModal", true);
        T controller = Controller.create(controllerClass, bundle, this, null);
        controller.loadView(getLayoutInflater(), null);
        // The old top is paused and stopped before the new one is pushed, so only the top modal
        // stays in the resumed state.
        if (!controllerStack.isEmpty()) {
            controllerStack.peek().onPause();
            controllerStack.peek().onStop();
        }
        controllerStack.push(controller);

        controller.onStart();
        controller.onResume();

        View view = controller.getView();
        getContentView().addView(view);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        // Sets busy for the length of the slide-in so that input cannot start another transition
        // mid-animation.
        scheduleTimeout((int) animation.getDuration());
        view.startAnimation(animation);

        return controller;
    }

    public void dismissModalController() {
        // Does nothing on an empty stack. The top controller is captured now but popped only when
        // the slide-out ends, so during the animation it still counts in controllerStack.size();
        // onBackPressed relies on this.
        if (!controllerStack.isEmpty()) {
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
            // The delay equals the slide-out duration, and sending it sets busy so input is
            // dropped while the modal leaves.
            sendDelayedMessage(AppUtils.createMessage(1, (int) animation.getDuration()));
            final Controller controller = controllerStack.peek();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.onPause();
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            controller.onStop();
                            View view = controller.getView();
                            getContentView().removeView(view);
                            // Pops whatever is on top at this moment. The busy flag set above
                            // keeps key and back input from pushing another modal during the
                            // animation.
                            controllerStack.pop();
                            controller.onDestroy();
                            // Resumes the next modal if one remains; otherwise it resumes the
                            // WorldController beneath, but only when the manager currently shows
                            // one.
                            if (!controllerStack.isEmpty())
                                controllerStack.peek().onResume();
                            else if (controllerManager.getCurrentController() instanceof WorldController)
                                controllerManager.getCurrentController().onResume();
                            // Replaces any pending message 2 with a 60 ms one, so busy stays set a
                            // little past the end of the animation.
                            scheduleDefaultTimeout();
                        }
                    });
                    controller.getView().startAnimation(animation);
                }
            });
        }
    }

    public void popController() {
        // The manager is notified before the top modal starts its dismissal.
        controllerManager.onObservedChange();
        dismissModalController();
    }

    public void sendDelayedMessage(Message message) {
        // message.arg1 is the delay in milliseconds. A negative arg1 falls back to 300 ms, while 0
        // is honoured, since 0 >= 0. Example: arg1 = -1 fires after 300 ms, and arg1 = 250 fires
        // after 250 ms.
        int delayTime = 300;
        if (message.arg1 >= 0)
            delayTime = message.arg1;
        // Because pending messages with the same what are dropped, only the latest timeout of each
        // kind fires.
        handler.removeMessages(message.what); // remove old messages
        handler.sendMessageDelayed(message, delayTime);
        busy.set(true);
    }

    public void scheduleTimeout(int timeout) {
        sendDelayedMessage(AppUtils.createMessage(2, timeout));
    }

    public void scheduleDefaultTimeout() {
        sendDelayedMessage(AppUtils.createMessage(2, 60));
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void showDialog(BkDialog dialog) {
        // Dismisses every queued dialog first. It iterates over a copy, so the loop works on a
        // fixed snapshot even if the queue changes during dismissal.
        if (dialog.closesOthers()) {
            for (BkDialog queuedDialog : new ArrayList<BkDialog>(dialogQueue))
                queuedDialog.dismiss();
        }
        // With an empty queue, the dialog is shown and enqueued only while the session is active;
        // if the session is inactive it is neither shown nor kept. With a non-empty queue, it
        // waits behind the current head.
        if (dialogQueue.isEmpty()) {
            if (getBkContext().isActive()) {
                dialog.showDialog();
                dialogQueue.add(dialog);
            }
        } else
            dialogQueue.add(dialog);
    }

    public void dismissDialog(BkDialog dialog) {
        // Removes the dialog wherever it sits in the queue. While the session is inactive, it is
        // only removed, and onStart's showNextDialog shows the head later.
        dialogQueue.remove(dialog);
        if (getBkContext().isActive()) {
            dialog.hideDialog();
            // Shows the new head unless it is already on screen.
            if (!dialogQueue.isEmpty() && !dialogQueue.element().isShowing())
                dialogQueue.element().showDialog();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onCreate also calls this with the launch intent, so the first onResume handles it the
        // same way as a later delivery.
        super.onNewIntent(intent);
        // first save the new Intent
        setIntent(intent);

        // if the new intent is filled with data, then we will process it
        hasNewIntent = intent != null && (intent.getData() != null || intent.getExtras() != null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The matching callback runs once and is removed. The account manager sees every result
        // regardless of whether a callback was registered.
        ActivityResultCallback activityResultCallback = activityResultCallbacks.get(requestCode);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
            activityResultCallbacks.remove(requestCode);
        }
        accountManager.onActivityResult(requestCode, resultCode, data);

    }

    public void registerResultCallback(int requestCode, ActivityResultCallback activityResultCallback) {
        // A second registration for the same request code replaces the first.
        activityResultCallbacks.put(requestCode, activityResultCallback);
    }

    public void startActivityWithCallback(Intent intent, int requestCode, ActivityResultCallback activityResultCallback) {
        activityResultCallbacks.put(requestCode, activityResultCallback);
        // Starts through the manager's activity, so the result arrives in that activity's
        // onActivityResult.
        controllerManager.getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        // When no activity handles the intent, it is retried wrapped in a chooser with no title.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            super.startActivity(Intent.createChooser(intent, null));
        }
    }

    @Override
    public boolean onKeyLongPress(int keyaction, KeyEvent event) {
        // Long presses reach this method only because onKeyDown starts tracking the menu key. The
        // shortcut menu opens only in debug mode on the world screen, and only when it is not
        // already the top modal.
        boolean result;
        if (!busy.get()) {
            if (keyaction == KeyEvent.KEYCODE_MENU && controllerManager.getCurrentController() instanceof WorldController
                    && getBkContext().isDebugEnabled()) {
                // do not open the shortcut menu if it is already on top of the stack
                if (controllerStack.isEmpty() || !(controllerStack.peek() instanceof ShortcutMenuController))
                    controllerManager.getCurrentController().openChildController(ShortcutMenuController.class, null);
                result = true;
            } else
                result = super.onKeyLongPress(keyaction, event);
        } else
            result = false;
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (!busy.get()) {
            // Starting to track the menu key enables onKeyLongPress and the isTracking check in
            // onKeyUp. The press is consumed here, and the action happens on release.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                event.startTracking();
                result = true;
            } else
                result = super.onKeyDown(keyCode, event);
        } else
            result = false;
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (!busy.get()) {
            // A menu release is skipped if a long press cancelled the event. Otherwise it closes
            // the command or shortcut menu when one is the top modal, and opens the command menu
            // in every other case.
            if (event.isTracking() && !event.isCanceled() && keyCode == KeyEvent.KEYCODE_MENU
                    && controllerManager.getCurrentController() instanceof WorldController) {
                if (!controllerStack.isEmpty()
                        && (controllerStack.peek() instanceof CommandMenuController || controllerStack.peek() instanceof ShortcutMenuController))
                    popController();
                else if (controllerStack.isEmpty() || (!controllerStack.isEmpty() && !(controllerStack.peek() instanceof CommandMenuController)))
                    controllerManager.getCurrentController().openChildController(CommandMenuController.class, null);
                result = true;
            } else
                result = super.onKeyUp(keyCode, event);
        } else
            result = false;
        return result;
    }

    public void onEventMainThread(DialogBuilder dialogBuilder) {
        // Builds the posted dialog against this activity and shows it.
        dialogBuilder.create(this).show();
    }

    public void onEventMainThread(final NetworkException networkException) {
        // Shows the exception's localized message in a dialog with a single OK button, posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogBuilder().setMessage(networkException.getLocalizedMessage()).setButton(R.string.ok)
                        .create(BkActivity.this).show();
            }
        });
    }

    public void onEventMainThread(final NetworkClientCommand networkClientCommand) {
        // The command receives this activity and runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                networkClientCommand.execute(BkActivity.this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // als busy seind die events discarden
        boolean result = true;
        if (!busy.get() && (ev.getPointerCount() <= 1 || controllerManager.isMultiTouchEnabled())) {
            // If any pointer id fails to resolve to an index, the event is dropped and reported as
            // consumed.
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (ev.findPointerIndex(ev.getPointerId(i)) < 0)
                    return result;
            }
            try {
                result = super.dispatchTouchEvent(ev);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(LOG_TAG, e.getLocalizedMessage() + " - " + ev.toString()
                        + " - This is the ArrayIndexOutOfBoundsException from Android 2.2 or Android 2.3 devices. This is an Android"
                        + " bug, see https://android-review.googlesource.com/#/c/18916/ to learn more.");
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // With modals open, the top one is dismissed. Because the pop happens only after the
        // animation, size() still counts it, so a size of 1 means the last modal is closing.
        // Example: one modal open, back pressed, size still 1, so onModalsClosed runs. Without
        // modals, the manager handles back.
        if (!busy.get()) {
            if (!controllerStack.isEmpty()) {
                popController();
                if (controllerStack.size() == 1) {
                    controllerManager.onModalsClosed();
                }
            } else {
                controllerManager.handleBack();
            }
        }
    }

    public AnalyticsTracker getAnalyticsTracker() {
        // The base implementation supplies no tracker; onCreate hands this value to the analytics
        // setTracker call.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler and listener registrations come before any UI, the manager
        // view must exist before setContentView, and the launch intent is processed last.
        super.onCreate(savedInstanceState);
        AppInitializer.init(getApplication());

        GameSession bkContext = getBkContext();
        bkContext.appLifecycle.onActivityCreate(bkContext);
        handler = new ActivityHandler(this);
        bkContext.getEventDispatcher().register(this);
        bkContext.getNetworkListeners().add(this);

        accountManager = new AccountManager2(this);
        // The account manager receives its onCreate only when account login is enabled in
        // settings.
        if (bkContext.settings.isAccountLoginEnabled()) {
            accountManager.setLoginWorldsLoader((ILoginWorldsLoader) null);
            accountManager.onCreate(savedInstanceState);
        }

        googleAccount = new GoogleAccount(this);
        controllerManager = Controller.create(ControllerManager.class, new Bundle(0), this, new ControllerFactory() {
            @Override
            public Controller create(Class<? extends Controller> controllerClass, Bundle bundle) {
                return null;
            }
        });

        // Stores the subclass's processor on the session before analytics and the UI are set up.
        setupPayments();

        bkContext.getAnalytics().setTracker(getAnalyticsTracker());
        bkContext.getAnalytics().start();

        controllerManager.loadView(getLayoutInflater(), getContentView());
        controllerManager.showController(StartScreenController.class, new Bundle(0));

        // This view becomes the child returned by getContentView, so modal views are later
        // attached to it.
        setContentView(controllerManager.getView());

        NetConfig.debug = false;

        // Each offerwall is initialised with this activity on every create.
        for (Offerwall offer : bkContext.getOfferwalls())
            offer.init(this);

        // handle intents after all possible setup operations have been done, otherwise this intent has no effect
        onNewIntent(getIntent());

        // Adds the global layout listener used for keyboard detection.
        setupViewListeners();
    }

    private void setupPayments() {
        // The subclass creates the processor, and it is stored on the shared session for other
        // code to use.
        PaymentProcessor paymentProcessor = createPaymentProcessor();
        getBkContext().setPaymentProcessor(paymentProcessor);
    }

    public GoogleAccount getGoogleAccount() {
        return googleAccount;
    }

    public AccountManager2 getAccountManager() {
        return accountManager;
    }

    private void setupViewListeners() {
        addLayoutListener();
    }

    /**
     * Watches layout changes of the content view.
     */
    private void addLayoutListener() {
        // Treats the soft keyboard as shown when the root view is taller than the content by more
        // than a third of the content height. Example: root 1920 and content 1100 give a
        // difference of 820 > 366, so shown; content 1800 gives 120 < 600, so hidden. The check
        // runs on every layout pass, so notifications repeat.
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > rootView.getHeight() / 3) {
                    notifyKeyboardShown();
                } else {
                    notifyKeyboardHidden();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        GameSession context = getBkContext();
        // The session is started and marked active before controllers start, so dialog code and
        // handleStop see an active session.
        context.getSession().start(context);
        context.setActive(true);

        registerToastReceiver(context);

        // Restarts the top modal and the manager, mirroring handleStop.
        if (!controllerStack.isEmpty())
            controllerStack.peek().onStart();
        controllerManager.onStart();
        context.getEventDispatcher().onStart(this);

        listenForStartScreen();
        // Re-shows the head dialog that handleStop hid.
        showNextDialog();

        // Refreshes notifications with a null date, whereas handleStop passes the current time.
        WorldBroadcaster.updateNotifications(context, -1, null);

        // Re-arms handleStop for the next stop.
        stopped = false;

        // EventBus registration is conditional so that a repeated onStart does not register twice;
        // onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Logger.start();
    }

    private void registerToastReceiver(GameSession context) {
        // Only in debug mode: local broadcasts with action "debug-display-toast" show their
        // "message" extra as a short toast. The same receiver is registered on each start and
        // unregistered in onStop.
        if (context.isDebugEnabled()) {
            if (toastReceiver == null) {
                toastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter("debug-display-toast");
            LocalBroadcastManager.getInstance(context).registerReceiver(toastReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        GameSession bkContext = getBkContext();
        bkContext.getAnalytics().resume();
        bkContext.getEventDispatcher().onResume(this);
        // Activates the app-events logger with the app id string resource.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        if (!controllerStack.isEmpty())
            controllerStack.peek().onResume();
        controllerManager.onResume();
        accountManager.onResume();

        // Resolution always runs and can show dialogs or open tabs. Its result may be a new intent
        // built from an app link.
        Intent intent = resolveLaunchIntent();
        // setClass mutates the resolved intent, which may be the saved intent itself.
        intent.setClass(this, getMainActivityClass());
        boolean hadNewIntent = hasNewIntent;
        hasNewIntent = false;
        Intent savedIntent = getIntent();
        // Intent does not override equals, so this compares identity: only a new object from
        // buildLinkIntent, after a fresh onNewIntent, triggers a relaunch. Otherwise an empty
        // intent replaces the saved one so later resumes do not process it again.
        if (hadNewIntent && !intent.equals(savedIntent)) {
            setIntent(intent);
            startActivity(intent);
        } else
            setIntent(new Intent());
    }

    @Override
    protected void onPause() {
        // Pauses the top modal and the manager before the superclass pause.
        if (!controllerStack.isEmpty())
            controllerStack.peek().onPause();
        controllerManager.onPause();
        getBkContext().getAnalytics().pause();
        accountManager.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        // The stop steps run through handleStop, which skips them if finish already ran them.
        googleAccount.onStop();

        handleStop();
        Logger.stop();

        // Only registered in debug mode, so it is unregistered only when it exists.
        if (toastReceiver != null)
            LocalBroadcastManager.getInstance(getBkContext()).unregisterReceiver(toastReceiver);

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages keeps delayed timeouts and posted runnables from
        // running on a destroyed activity.
        handleDestroy();
        accountManager.onDestroy();
        handler.removeCallbacksAndMessages(null);
        getBkContext().getAnalytics().pause();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs the stop and destroy steps ahead of the framework callbacks, whose guard flags then
        // skip them. super.finish has not run yet, so isFinishing() is still false here and
        // handleStop marks the session inactive.
        handleStop();
        handleDestroy();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The account manager writes its state before the superclass saves.
        accountManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void handleStop() {
        // Dialogs are hidden but kept in the queue so onStart can show the head again. The session
        // is marked inactive only when the activity is not finishing, and notifications are
        // updated with the current time.
        if (!stopped) {
            stopped = true;
            hideDialogs();
            if (!controllerStack.isEmpty())
                controllerStack.peek().onStop();
            controllerManager.onStop();
            if (!isFinishing())
                getBkContext().setActive(false);
            getBkContext().getEventDispatcher().onStop(this);

            WorldBroadcaster.updateNotifications(getBkContext(), -1, new Date());
        }
    }

    private void handleDestroy() {
        // Unregisters from the event dispatcher and network listeners, releases the package helper
        // and destroys the manager, at most once.
        if (!destroyed) {
            destroyed = true;
            getBkContext().getEventDispatcher().unregister(this);
            getBkContext().getPackageHelper().release();
            getBkContext().getNetworkListeners().remove(this);
            controllerManager.onDestroy();
        }
    }

    public void hideDialogs() {
        // Only hides each dialog; the queue is unchanged, so showNextDialog can bring the head
        // back.
        for (BkDialog bkDialog : dialogQueue) {
            bkDialog.hideDialog();
        }
    }

    public void showNextDialog() {
        // Only the head is shown; the rest wait until dismissDialog reaches them.
        if (!dialogQueue.isEmpty())
            dialogQueue.element().showDialog();
    }

    public boolean canShowDialogs() {
        // Dialogs may be shown only while the session is active and the activity is not finishing.
        boolean result = getBkContext().isActive() && !isFinishing();
        return result;
    }

    /**
     * Build a Bundle containing worldId (optional), tabId (optional), controller class (optional) and specific key/value pairs.
     * <p/>
     * The world id is taken from the last query parameter, or from a url part "server=<worldId>" for server links.
     *
     * @param uri        the link
     * @param worldName  name of the active world to help resolve world ambiguities
     * @param defaultTab the tab id used when the link does not select one
     */
    protected Bundle buildLinkBundle(Uri uri, String worldName, int defaultTab) {
        // The query is split on '&' into positional parameters. With no query, a one-element array
        // holding null keeps params[params.length - 1] indexable. worldId comes from the last
        // parameter, with -1 as fallback. Example: query "42&7" gives params ["42","7"] and
        // worldId 7.
        String[] params = uri.getQuery() != null ? uri.getQuery().split("&") : new String[1];
        String host = uri.getHost();
        Logger.debug(LOG_TAG, "link received for " + host);
        int worldId = IntSetCodec.parseInt(params[params.length - 1], -1);
        Bundle b = new Bundle(6);
        int tabId;
        Class<?> controller = null;
        // Each host picks the tab and target controller. Missing or malformed parameters leave
        // controller null and the tab at defaultTab, except for server links, which always pick
        // the habitat tab.
        switch (host) {
            case "server": {
                tabId = R.id.bar_habitat_button;
                String[] param;
                // The first parameter's value after '=' overrides the world id. Example:
                // "server=12" gives 12. Without '=', the id from the last parameter stays.
                if (params.length > 0 && params[0] != null && (param = params[0].split("=")).length > 1)
                    worldId = IntSetCodec.parseInt(param[1], -1);
                break;
            }

            case "player": {
                tabId = defaultTab;
                int playerId = -1;
                // Needs exactly two parameters, the player id first. Example: "77&5" gives
                // playerId 77 and worldId 5.
                if (params.length == 2 && (playerId = IntSetCodec.parseInt(params[0], -1)) != -1) {
                    b.putInt("playerId", playerId);
                    controller = PlayerProfileController.class;
                }
                break;
            }

            case "coordinates": {
                tabId = defaultTab;
                String[] coords;
                int x, y;
                // The first parameter must be "x,y". A coordinate that parses to -1 counts as
                // invalid. Example: "10,20&5" gives X 10, Y 20, the map tab and MapController.
                if (params.length == 2 && (coords = params[0].split(",")).length == 2 && (x = IntSetCodec.parseInt(coords[0], -1)) != -1
                        && (y = IntSetCodec.parseInt(coords[1], -1)) != -1) {
                    b.putBoolean("show-coord", true);
                    b.putInt("X", x);
                    b.putInt("Y", y);
                    tabId = R.id.bar_map_button;
                    controller = MapController.class;
                }
                break;
            }

            case "alliance": {
                tabId = defaultTab;
                int allianceId;
                // Needs exactly two parameters, the alliance id first.
                if (params.length == 2 && (allianceId = IntSetCodec.parseInt(params[0], -1)) != -1) {
                    b.putInt("allianceId", allianceId);
                    controller = AllianceController.class;
                }
                break;
            }

            case "bridge": {
                tabId = defaultTab;
                // Needs three parameters: habitat id, date-and-key string and world name. Data is
                // added only when that name equals worldName, which buildLinkIntent fills from the
                // current world's short name. Here worldId comes from parsing that same name
                // parameter.
                if (params.length == 3) {
                    int habitatId = IntSetCodec.parseInt(params[0], -1);
                    String dateAndKey = params[1];
                    String world = params[2];
                    if (world.equals(worldName)) {
                        b.putString("bridgeKey", dateAndKey);
                        b.putInt("habitatId", habitatId);
                        controller = BridgeController.class;
                    }
                }
                break;
            }

            case "shop": {
                tabId = defaultTab;
                // Opens the shop without reading any parameters.
                controller = ShopController.class;
                break;
            }

            case "report": {
                tabId = defaultTab;
                // Both ids must parse before either key is written, so a bad second value leaves
                // neither reportId nor the controller set.
                if (params.length >= 2) {
                    try {
                        int reportId = Integer.parseInt(params[0]);
                        int freeHabitatId = Integer.parseInt(params[1]);
                        b.putInt("reportId", reportId);
                        b.putInt("freeHabitatId", freeHabitatId);
                        controller = ReportController.class;
                    } catch (NumberFormatException e) {
                        Logger.debug(LOG_TAG, "invalid report link parameters");
                    }
                }
                break;
            }

            default: {
                tabId = defaultTab;
                break;
            }
        }
        // All three keys are written even when controller is null. resolveLaunchIntent then finds
        // the key present with a null value and opens the tab without a controller.
        b.putInt("worldId", worldId);
        b.putInt("tabId", tabId);
        b.putSerializable("controller", controller);
        return b;
    }

    protected Intent buildLinkIntent(Uri uri) {
        Intent intent = null;
        // Returns null for links matching no pattern, so resolveLaunchIntent falls back to the
        // original intent.
        if (isForeignLink(uri)) {
            Logger.debug(LOG_TAG, "connected to another word -> auto login");
            GameSession bkContext = getBkContext();
            intent = new Intent("autologin");
            intent.setClass(bkContext, getMainActivityClass());
            Controller controller = controllerManager.getCurrentController();
            // The default tab is the one selected on the world screen, or -1 when the world screen
            // is not shown.
            final int tabId = controller instanceof WorldController ? ((WorldController) controller).getSelectedTabButton().getId() : -1;
            String index = bkContext.worldHolder != null && bkContext.worldHolder.getCurrentWorld() != null
                    ? bkContext.worldHolder.getCurrentWorld().shortName : "";
            Bundle bundle = buildLinkBundle(uri, index, tabId);
            intent.putExtra("bundle", bundle);
        }
        return intent;
    }

    private boolean isForeignLink(Uri uri) {
        String uriString = String.valueOf(uri);
        GameSession context = getBkContext();
        boolean isForeignLink = matchesAny(uriString, context.getLinkPatterns());
        // Shadow link patterns are consulted only when the link_shadow_prefix string resource is
        // non-empty and no regular pattern matched.
        if (!isForeignLink && !"".equals(getResources().getString(R.string.link_shadow_prefix)))
            isForeignLink = matchesAny(uriString, context.getShadowLinkPatterns());
        return isForeignLink;
    }

    protected boolean matchesAny(String uri, Pattern[] patterns) {
        boolean foreignLink = false;
        // Uses find(), so a pattern matching any substring counts. The loop stops at the first
        // match, and an empty array gives false.
        for (Pattern pattern : patterns)
            if (pattern.matcher(uri).find()) {
                foreignLink = true;
                break;
            }
        return foreignLink;
    }

    public abstract PaymentProcessor createPaymentProcessor();

    public abstract Class<? extends BkActivity> getMainActivityClass();

    private void listenForStartScreen() {
        // Registers with the start screen helper only when the start screen is current at onStart;
        // any action reported there registers the package name.
        if (controllerManager.getCurrentController() instanceof StartScreenController) {
            ActionCallback actionCallback = new ActionCallback() {
                @Override
                public void onEvent(int action, Bundle bundle) {
                    registerPackageName(BkActivity.this);
                }
            };
            getBkContext().getStartScreenHelper().register(this, actionCallback);
        }
    }

    public void registerPackageName(BkActivity activity) {
        // Passes this app's package name to the session's package helper.
        activity.getBkContext().getPackageHelper().register(activity.getPackageName());
    }

    /**
     * Resolves the Intent action in order to find out its meaning for the app. An Intent carrying an app link is transformed into one with
     * the "autologin" action; an "autologin" Intent is handed over to the current controller or starts the requested world.
     *
     * @return the original Intent object or a new one with resolving done
     */
    private Intent resolveLaunchIntent() {
        Intent intent = getIntent();
        // Autologin intents carry the nested "bundle" from createAutoLoginBundle or
        // buildLinkBundle. Type 2 only shows its title and message in a cancelable dialog.
        if ("autologin".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("bundle")) {
                Bundle bundle = extras.getParcelable("bundle");
                int type = bundle.getInt("type", -1);
                if (type == 2) {
                    String messageTitle = bundle.getString("messageTitle");
                    String message = bundle.getString("message");
                    new DialogBuilder().setTitle(messageTitle).setMessage(message).setButton(R.string.ok).setCancelable(true).create(this)
                            .show();
                    return intent;
                } else {
                    // When a world id is given and a different world is loaded, the whole bundle
                    // goes to startWorld. Otherwise the start screen handles the autologin, or the
                    // world screen opens the tab when tabId is set. Without a world id, only the
                    // world screen reacts, opening the tab even when tabId is -1.
                    int worldId = bundle.getInt("worldId", -1);
                    final int tabId = bundle.getInt("tabId", -1);
                    Class<?> controller = bundle.containsKey("controller") ? (Class<?>) bundle.getSerializable("controller") : null;
                    Controller c = controllerManager.getCurrentController();
                    if (worldId != -1) {
                        World world = getBkContext().worldHolder.getCurrentWorld();
                        // When the active world is loaded, the world holder must have a current
                        // world here.
                        if (getBkContext().activeWorld != null && getBkContext().activeWorld.isLoaded() && world.id != worldId)
                            startWorld(bundle);
                        else {
                            if (c instanceof StartScreenController)
                                ((StartScreenController) c).handleAutoLogin(bundle);
                            else if (c instanceof WorldController && tabId != -1) {
                                if (controller == null)
                                    ((WorldController) c).openTab(tabId, bundle);
                                else
                                    ((WorldController) c).openTab(tabId, controller, bundle);
                            }
                        }
                    } else if (c instanceof WorldController) {
                        if (controller == null)
                            ((WorldController) c).openTab(tabId, bundle);
                        else
                            ((WorldController) c).openTab(tabId, controller, bundle);
                    }
                }
            }
            return intent;
        } else if (!"sessionupdate".equals(intent.getAction()) && intent.getData() != null) {
            Intent linkIntent = buildLinkIntent(intent.getData());
            if (linkIntent != null)
                return linkIntent;
        }
        return intent;
    }

    final void notifyKeyboardShown() {
        // Checked for null because the layout listener can fire while the manager is absent; only
        // a WorldController is told about the keyboard.
        if (controllerManager != null) {
            Controller controller = controllerManager.getCurrentController();
            if (controller instanceof WorldController) {
                ((WorldController) controller).onKeyboardShown();
            }
        }
    }

    final void notifyKeyboardHidden() {
        if (controllerManager != null) {
            Controller controller = controllerManager.getCurrentController();
            if (controller instanceof WorldController) {
                ((WorldController) controller).onKeyboardHidden();
            }
        }
    }

    @Override
    public GameSession getAppContext() {
        // Same cast as getBkContext, exposed through the ActivityHost interface.
        return (GameSession) getApplication();
    }

    @Override
    public Context getContext() {
        // Delegates to the session's context, not to this activity.
        return getAppContext().getContext();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * Runs the given Runnable through the activity's handler after the given delay.
     */
    @Override
    public void postDelayed(Runnable runnable, long delay) {
        // Sent as message 3 with the runnable in obj. Unlike sendDelayedMessage, it neither sets
        // busy nor removes earlier messages, so several runnables can be pending; onDestroy
        // discards any that have not run.
        Message message = new Message();
        message.what = 3;
        message.obj = runnable;
        handler.sendMessageDelayed(message, delay);
    }

}
