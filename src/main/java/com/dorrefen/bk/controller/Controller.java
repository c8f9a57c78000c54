/*
 * Base class for screen controllers shown in the activity. create sets the arguments, activity and
 * parent, then calls onCreate. A state field then tracks a fixed lifecycle: onCreate leads to
 * stopped, onStart to paused and onResume to running, and onPause, onStop and onDestroy lead back.
 * While started, a controller listens for local "ControllerUpdate" broadcasts and calls
 * onObservedChange when any broadcast type is in its notify set. It also holds title and
 * toolbar-button settings that are applied to real buttons, plus helpers for dialogs, gold
 * spending and the keyboard.
 */
package com.dorrefen.bk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.DialogBuilder;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.pay.PaymentOpener;
import com.dorrefen.bk.ui.profile.shop.ShopController;
import com.dorrefen.bk.ui.settings.options.PermissionChecker;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import app.log.Logger;
import com.dorrefen.engine.net.NetworkTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class Controller {
   private static final String logTag = Controller.class.getName();
   /**
    * Dialog whose cancel and dismiss do nothing. confirmSpend passes it to listeners when it skips
    * the real dialog, so a listener that dismisses its dialog has nothing to close.
    */
   private static final DialogInterface noOpDialog = new DialogInterface() {
      @Override
      public void cancel() {
      }

      @Override
      public void dismiss() {
      }
   };
   private BkActivity mActivity;
   private final BroadcastReceiver mBroadcastReceiver;
   private Bundle mArguments;
   private View.OnClickListener mLeftButtonListener;
   /**
    * Image for the left button: 0 until set and -1 after clearing. applyLeftButton reads it only
    * when a listener is set.
    */
   private int mLeftButtonResId;
   private ControllerParent mParent;
   /**
    * Observation types this controller reacts to. The set is copy-on-write, so the broadcast
    * receiver reads a consistent set while types are added or cleared.
    */
   final Set<String> mNotifyTypeSet;
   /**
    * Lifecycle position, starting at DESTROYED. Each lifecycle method logs an error when called
    * from the wrong state but still moves on.
    */
   private Controller.State mState;
   private boolean mShouldShowActiveHabitat;
   private CharSequence mTitle;
   private View mView;
   private View.OnClickListener mRightButtonListener;
   private int mRightButtonResId;
   private boolean mIsRightButtonEnabled;
   private View.OnClickListener mSecondaryRightButtonListener;
   private int mSecondaryRightButtonResId;
   private boolean mIsSecondaryRightButtonEnabled;

   public Controller() {
      this.mBroadcastReceiver = this.createReceiver();
      this.mNotifyTypeSet = new CopyOnWriteArraySet();
      this.mState = Controller.State.DESTROYED;
      this.mShouldShowActiveHabitat = true;
      this.mLeftButtonResId = 0;
      this.mRightButtonResId = 0;
      this.mSecondaryRightButtonResId = 0;
      this.mIsSecondaryRightButtonEnabled = true;
      this.mIsRightButtonEnabled = true;
   }

   /**
    * Builds a controller by reflection through its accessible no-argument constructor and logs any
    * failure before wrapping it in IllegalStateException. Arguments, activity and parent are set
    * before onCreate, so onCreate overrides can read them. The returned controller is STOPPED and
    * has no view yet.
    */
   public static <E extends Controller> E create(Class<E> controllerClass, Bundle arguments, BkActivity activity, ControllerParent parent) {
      Object controller;
      try {
         controller = (Controller)controllerClass.newInstance();
      } catch (Exception e) {
         Logger.error(logTag, "Could not instantiate controller of type " + controllerClass);
         throw new IllegalStateException("Could not instantiate controller of type " + controllerClass, e);
      }

      ((Controller)controller).setArguments(arguments);
      ((Controller)controller).setActivity(activity);
      ((Controller)controller).setParent(parent);
      ((Controller)controller).onCreate();
      return (E) controller;
   }

   public static void sendUpdate(Context context, List<String> types) {
      String[] typeArray = new String[types.size()];
      types.toArray(typeArray);
      sendUpdateTo(context, typeArray);
   }

   /**
    * Broadcasts locally under the "ControllerUpdate" action, with the array in "ObserverList".
    * Null or empty input sends nothing, so an empty list passed to sendUpdate sends nothing
    * either. Only controllers between onStart and onStop are registered to receive it.
    */
   public static void sendUpdateTo(Context context, String... types) {
      if(types != null && types.length > 0) {
         Intent intent = new Intent("ControllerUpdate");
         intent.putExtra("ObserverList", types);
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

   }

   public View getView() {
      return this.mView;
   }

   public void setView(View view) {
      this.mView = view;
   }

   public boolean shouldShowTitle() {
      return false;
   }

   public Bundle getArguments() {
      return this.mArguments;
   }

   public void setArguments(Bundle arguments) {
      this.mArguments = arguments;
   }

   /**
    * Needs the activity to be set and the application to be a GameSession, otherwise the cast
    * fails.
    */
   public GameSession getContext() {
      return (GameSession)this.mActivity.getApplication();
   }

   public BkActivity getActivity() {
      return this.mActivity;
   }

   public void setActivity(BkActivity activity) {
      this.mActivity = activity;
   }

   public ControllerParent getParent() {
      return this.mParent;
   }

   public void setParent(ControllerParent parent) {
      this.mParent = parent;
   }

   public ActiveWorld getModel() {
      return this.getContext().model;
   }

   public String getString(int resId) {
      return this.getContext().getString(resId);
   }

   public String getString(int resId, Object... formatArgs) {
      return this.getContext().getString(resId, formatArgs);
   }

   public void runNetworkCall(NetworkTask task) {
      this.mActivity.executeCommand(task);
   }

   /**
    * Adds one type, except "ObType_NONE", which empties the set instead, so the controller stops
    * matching any broadcast.
    */
   protected void addNotifyType(String type) {
      if("ObType_NONE".equals(type)) {
         this.mNotifyTypeSet.clear();
      } else {
         this.mNotifyTypeSet.add(type);
      }

   }

   /**
    * Replaces the set with the single type, or leaves it empty for "ObType_NONE". For example,
    * after onCreate the set is {ObType_PLAYER}, and setNotifyType("X") leaves {X}.
    */
   protected void setNotifyType(String type) {
      this.mNotifyTypeSet.clear();
      if(!"ObType_NONE".equals(type)) {
         this.mNotifyTypeSet.add(type);
      }

   }

   /**
    * Each controller starts out observing player updates; subclasses that call super.onCreate can
    * add types or replace them.
    */
   public void onCreate() {
      this.addNotifyType("ObType_PLAYER");
      Logger.debug(logTag, this + " #onCreate");
      if(this.mState != Controller.State.DESTROYED) {
         Logger.error(logTag, "#onCreate called but state was " + this.mState);
      }

      this.mState = Controller.State.STOPPED;
   }

   /**
    * The view is stored before onViewCreated, so the hook can use findViewById, which returns null
    * until loadView has run.
    */
   public void loadView(LayoutInflater inflater, ViewGroup container) {
      this.mView = this.onCreateView(inflater, container);
      this.onViewCreated();
   }

   public void onViewCreated() {
   }

   public void onStart() {
      Logger.debug(this.getClass().getName(), "#onStart");
      if(this.mState != Controller.State.STOPPED) {
         Logger.error(this.getClass().getName(), "#onStart called but state was " + this.mState);
      }

      // Registering here and unregistering in onStop tie broadcast delivery to the started states,
      // so updates sent while the controller is stopped never reach it.
      IntentFilter filter = new IntentFilter("ControllerUpdate");
      LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.mBroadcastReceiver, filter);
      this.mState = Controller.State.PAUSED;
   }

   public void onResume() {
      Logger.debug(this.getClass().getName(), "#onResume");
      if(this.mState != Controller.State.PAUSED) {
         Logger.error(this.getClass().getName(), "#onResume called but state was " + this.mState);
      }

      // Logs the screen under its name with "Controller" removed, for example "ShopController"
      // becomes "Shop".
      Logger.logScreen(this.getName().replace("Controller", ""));
      this.mState = Controller.State.RUNNING;
   }

   public void onPause() {
      Logger.debug(this.getClass().getName(), "#onPause");
      if(this.mState != Controller.State.RUNNING) {
         Logger.error(this.getClass().getName(), "#onPause called but state was " + this.mState);
      }

      this.mState = Controller.State.PAUSED;
   }

   public void onStop() {
      Logger.debug(this.getClass().getName(), "#onStop");
      if(this.mState != Controller.State.PAUSED) {
         Logger.error(this.getClass().getName(), "#onStop called but state was " + this.mState);
      }

      this.mState = Controller.State.STOPPED;
      // After this, onObservedChange is not called again until the next onStart.
      LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.mBroadcastReceiver);
   }

   public void onDestroy() {
      Logger.debug(logTag, "#onDestroy");
      if(this.mState != Controller.State.STOPPED) {
         Logger.error(this.getClass().getName(), "#onDestroy called but state was " + this.mState + " expected " + Controller.State.STOPPED);
      }

      this.mState = Controller.State.DESTROYED;
      // Dropping the view makes findViewById return null until loadView runs again.
      this.clearView();
   }

   public View findViewById(int id) {
      return this.mView != null?this.mView.findViewById(id):null;
   }

   /**
    * How a pop is handled is up to the parent; for the activity-level parent it finishes the
    * activity.
    */
   public void pop() {
      this.mParent.popController();
   }

   public <T extends Controller> T openChildController(Class<T> controllerClass, Bundle arguments) {
      return this.mActivity.showModalController(controllerClass, arguments);
   }

   public abstract void onObservedChange();

   public void runOnUi(Runnable runnable) {
      this.mActivity.runOnUiThread(runnable);
   }

   /**
    * Any title, even an empty one, turns off showing the active habitat, and nothing in this class
    * turns it back on.
    */
   public void setTitle(CharSequence title) {
      this.mTitle = title;
      this.mShouldShowActiveHabitat = false;
   }

   public CharSequence getTitle() {
      return this.mTitle;
   }

   public void setTitleRes(int resId) {
      this.setTitle(this.getString(resId));
   }

   public boolean showsActiveHabitat() {
      return this.mShouldShowActiveHabitat;
   }

   public void setLeftButton(int resId, View.OnClickListener listener) {
      this.mLeftButtonListener = listener;
      this.mLeftButtonResId = resId;
   }

   /**
    * Clearing the listener is what hides the button in applyLeftButton; the -1 resource is never
    * applied.
    */
   public void clearLeftButton() {
      this.mLeftButtonResId = -1;
      this.mLeftButtonListener = null;
   }

   /**
    * A null button is ignored. With no listener, the button becomes INVISIBLE (4) and keeps its
    * space. Otherwise it gets the listener and image, becomes VISIBLE (0) and is always enabled,
    * unlike the right buttons, which follow their enabled flags.
    */
   public void applyLeftButton(BkImageButton button) {
      if(button != null) {
         if(this.mLeftButtonListener == null) {
            button.setVisibility(4);
         } else {
            button.setOnClickListener(this.mLeftButtonListener);
            button.setImageResource(this.mLeftButtonResId);
            button.setVisibility(0);
            button.setEnabled(true);
         }
      }

   }

   public void setRightButton(int resId, View.OnClickListener listener) {
      this.mRightButtonListener = listener;
      this.mRightButtonResId = resId;
   }

   public void clearRightButton() {
      this.mRightButtonResId = -1;
      this.mRightButtonListener = null;
   }

   public void setRightButtonEnabled(boolean enabled) {
      this.mIsRightButtonEnabled = enabled;
   }

   /**
    * Works like the left button, but it is enabled according to setRightButtonEnabled, which
    * defaults to true.
    */
   public void applyRightButton(BkImageButton button) {
      if(button != null) {
         if(this.mRightButtonListener == null) {
            button.setVisibility(4);
         } else {
            button.setOnClickListener(this.mRightButtonListener);
            button.setImageResource(this.mRightButtonResId);
            button.setVisibility(0);
            button.setEnabled(this.mIsRightButtonEnabled);
         }
      }

   }

   public void setSecondaryRightButton(int resId, View.OnClickListener listener) {
      this.mSecondaryRightButtonListener = listener;
      this.mSecondaryRightButtonResId = resId;
   }

   public void setSecondaryRightButtonEnabled(boolean enabled) {
      this.mIsSecondaryRightButtonEnabled = enabled;
   }

   /**
    * Unlike the other two buttons, this one becomes GONE (8) when it has no listener, so it gives
    * up its layout space.
    */
   public void applySecondaryRightButton(BkImageButton button) {
      if(button != null) {
         if(this.mSecondaryRightButtonListener == null) {
            button.setVisibility(8);
         } else {
            button.setOnClickListener(this.mSecondaryRightButtonListener);
            button.setImageResource(this.mSecondaryRightButtonResId);
            button.setVisibility(0);
            button.setEnabled(this.mIsSecondaryRightButtonEnabled);
         }
      }

   }

   /**
    * Selection requests go to the parent, which decides how to show the point, alliance, player or
    * habitat.
    */
   public void selectPoint(Point point) {
      this.mParent.selectPoint(point);
   }

   public void selectAlliance(PublicAlliance alliance) {
      this.mParent.selectAlliance(alliance);
   }

   public void selectPlayer(PublicPlayer player) {
      this.mParent.selectPlayer(player);
   }

   public void selectHabitat(PublicHabitat habitat) {
      this.mParent.selectHabitat(habitat);
   }

   public abstract String getName();

   protected SharedPreferences getPreferences() {
      return this.getContext().getPreferences();
   }

   public void clearView() {
      this.mView = null;
   }

   public boolean isRunning() {
      return Controller.State.RUNNING.equals(this.mState);
   }

   /**
    * Handles a gold spend in one of three ways. With too little gold, it opens payment options
    * instead of calling the listener. With permission 8 granted, it calls the listener at once
    * with the do-nothing dialog. Otherwise it shows an OK/cancel dialog. For example, cost 50 with
    * 30 gold opens payment with those two numbers. Nothing happens while there is no model.
    */
   public void confirmSpend(int cost, String title, String message, DialogInterface.OnClickListener listener) {
      GameSession context = this.getContext();
      ActiveWorld model = context.model;
      if(model != null) {
         int gold = model.player.getGold();
         if(gold < cost) {
            this.openPayment(cost, context, gold);
         } else if(PermissionChecker.hasPermission(this.getContext(), 8)) {
            listener.onClick(noOpDialog, 1);
         } else {
            this.showDialog(title, message, listener);
         }
      }

   }

   /**
    * Wraps the task so that OK, or the permission shortcut, dismisses the dialog and then runs the
    * task through the activity.
    */
   public void confirmSpend(int cost, String title, String message, final NetworkTask task) {
      this.confirmSpend(cost, title, message, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Controller.this.runNetworkCall(task);
         }
      });
   }

   /**
    * Cancel has no listener, so the spend goes ahead only on OK.
    */
   private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
      (new DialogBuilder()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel).build(this.getActivity()).show();
   }

   private void openPayment(int cost, GameSession context, int gold) {
      (new PaymentOpener(this)).showPaymentOptions(cost, context, gold);
   }

   public void openProfile() {
      ShopController.show(this);
   }

   public void showAlert(String title, String message) {
      (new DialogBuilder()).setCancelable(false).setTitle(title).setMessage(message).setDismissButton(R.string.ok).build(this.getActivity()).show();
   }

   public void hideKeyboard(IBinder windowToken) {
      this.getInputMethodManager().hideSoftInputFromWindow(windowToken, 0);
   }

   /**
    * Waits 500 ms before asking for focus, and shows the soft keyboard with flag 1 (SHOW_IMPLICIT)
    * only if the field takes focus.
    */
   public void showKeyboardDelayed(final BkEditText text) {
      text.postDelayed(new Runnable() {
         @Override
         public void run() {
            if(text.requestFocus()) {
               Controller.this.getInputMethodManager().showSoftInput(text, 1);
            }

         }
      }, 500L);
   }

   private InputMethodManager getInputMethodManager() {
      return (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
   }

   /**
    * Ignores broadcasts without "ObserverList" and calls onObservedChange once if any listed type
    * is in the notify set. For example, ["ObType_PLAYER", "X"] against {ObType_PLAYER} gives one
    * call. This is called from the constructor, before subclass fields are initialized.
    */
   protected BroadcastReceiver createReceiver() {
      return new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // read the observer list extra
            String[] dataOfInterest =
                    intent.getStringArrayExtra("ObserverList");
            // check if there is something for us
            if (dataOfInterest == null) {
               return;
            }
            boolean isOfInterest = false;
            for (String data : dataOfInterest) {
               if (mNotifyTypeSet.contains(data)) {
                  isOfInterest = true;
                  break;
               }
               
            }
            // call onObservedChange() if there
            // is something for us
            if (isOfInterest) {
               onObservedChange();
            }
         }
      };
   }

   public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

   /**
    * Lifecycle states, entered in the order DESTROYED, STOPPED, PAUSED, RUNNING and left in
    * reverse.
    */
   enum State {
      DESTROYED,
      STOPPED,
      PAUSED,
      RUNNING
   }
}
