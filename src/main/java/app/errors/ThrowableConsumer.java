/*
 * Turns errors and server commands into user-facing dialogs for one activity. The public handle
 * method passes a throwable to handleThrowable, which either extracts or builds a
 * NetworkClientCommand and hands it to handleCommand, or logs the throwable and shows a plain
 * error. handleCommand matches the command's message text to pick a DialogConfig builder.
 * showCommandDialog renders that config and runs the command's flag-driven side effects. Button
 * listeners call back in through the static dispatch methods, and most handlers end by invoking
 * the caller's optional Callback.
 */
package app.errors;

import android.app.Activity;
import android.content.DialogInterface;

import app.support.DebugFlags;
import app.support.GameSession;
import app.support.Separator;
import app.support.StringIds;
import app.log.Logger;
import app.events.AutoLoginEvent;
import app.events.ChoiceEvent;
import org.greenrobot.eventbus.EventBus;
import events.CreateHabitatEvent;
import events.NavigationEvent;
import events.PurchaseCompletedEvent;
import events.SoundEvent;
import app.ui.util.DialogQueue;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exception.EmptyModelException;
import com.dorrefen.bk.model.server.ServerMessages;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.BkDialog;
import com.dorrefen.regionmap.exception.EmptyCachedMapException;

/** Utilities to help display unexpected exceptions to user */
public final class ThrowableConsumer {
  /**
   * The application context cast to GameSession; it supplies the session, database and account
   * state read by the click handlers.
   */
  private final GameSession app;
  /**
   * Resource singleton captured at construction and used to load the localized message text for
   * the built-in dialogs.
   */
  private final ResourceManager game = ResourceManager.getInstance();
  private final Activity activity;
  /**
   * Queue that command dialogs are enqueued on; it is null when the instance comes from
   * forActivity.
   */
  private final DialogQueue listener;

  private ThrowableConsumer(Activity activity, DialogQueue listener) {
    this.activity = activity;
    this.listener = listener;
    // The cast requires the activity's application to be a GameSession, otherwise construction
    // throws ClassCastException.
    this.app = (GameSession) activity.getApplicationContext();
  }

  // REGION: callbacks
  public interface Callback { void onComplete(); }

  public static ThrowableConsumer forActivity(Activity activity) {
    return new ThrowableConsumer(activity, null);
  }

  public static ThrowableConsumer forActivityWithListener(Activity activity, DialogQueue listener) {
    return new ThrowableConsumer(activity, listener);
  }

  private static void onDismissClick(Callback callback, DialogInterface dialog, int which) {
    // The dialog and button arguments are ignored; the only effect is the optional callback, and
    // the same holds for the cancel, OK and close handlers below.
    if (callback != null) {
      callback.onComplete();
    }
  }

  private static void onCancelClick(Callback callback, DialogInterface dialog, int which) {
    if (callback != null) {
      callback.onComplete();
    }
  }

  private static void onOkClick(Callback callback, DialogInterface dialog, int which) {
    if (callback != null) {
      callback.onComplete();
    }
  }

  private static void onCloseClick(Callback callback, DialogInterface dialog, int which) {
    if (callback != null) {
      callback.onComplete();
    }
  }

  // ENDREGION: callbacks

  // REGION: Clicks

  private void onFinishActivityClick(Callback callback, DialogInterface dialog, int which) {
    // The callback runs before the activity is finished, so it still sees a live activity.
    if (callback != null) {
      callback.onComplete();
    }
    activity.finish();
  }

  private static void onAcknowledgeChoice(Callback callback, DialogInterface dialog, int which) {
    // Posts the navigation event before the callback, so listeners on the bus react before the
    // caller continues.
    EventBus.getDefault().post(new NavigationEvent(true));

    if (callback != null) {
      callback.onComplete();
    }
  }

  private static void onConfirmChoice(boolean isAccepted, Callback callback, DialogInterface dialog, int which) {
    // Forwards the user's yes/no choice on the bus as a habitat-creation event.
    EventBus.getDefault().post(new CreateHabitatEvent(isAccepted));

    if (callback != null) {
      callback.onComplete();
    }
  }

  private void onStartNewCastle(Callback callback, DialogInterface dialog, int which) {
    // Auto-login is turned off only when a session exists, since a player id is needed; the
    // game-over dialog is shown again either way.
    if (app.session.isInitialized()) {
      EventBus.getDefault().post(new AutoLoginEvent(app.session.getPlayer().getId(), false));
    }
    // Builds a fresh game-over config, which posts the game-over sound again, and shows it through
    // the command path.
    showCommandDialog(gameOverDialog(callback, false));
  }

  private void onAcceptDialog(Callback callback, DialogInterface dialog, int which) {
    ((BkDialog) dialog).removeFrom(listener);
    // The dialog must be a BkDialog because it is cast before this step; it is removed from the
    // queue before the accepted choice is posted.
    EventBus.getDefault().post(ChoiceEvent.accepted());

    if (callback != null) {
      callback.onComplete();
    }
  }

  private void onDisableAutoLogin(DialogInterface dialog, int which) {
    // Unlike the other handlers this takes no callback; the lambda in lostBigPercentageDialog
    // calls the callback after it.
    if (app.session.isInitialized()) {
      EventBus.getDefault().post(new AutoLoginEvent(app.session.getPlayer().getId(), false));
    }
  }

  private void onEnableAutoLogin(Callback callback, DialogInterface dialog, int which) {
    // Re-enables auto-login for the current player only when the session is initialized; the
    // callback runs regardless.
    if (app.session.isInitialized()) {
      EventBus.getDefault().post(new AutoLoginEvent(app.session.getPlayer().getId(), true));
    }
    if (callback != null) {
      callback.onComplete();
    }
  }

  private void onResetFacebookConfirmed(Callback callback, DialogInterface dialog, int which) {
    ResourceManager.getInstance().showToast("Reset Facebook");
    // An extra toast appears only when the account type equals 3; the callback runs between the
    // toasts.
    if (app.accountManager.getAccount().getType() == 3) {
      ResourceManager.getInstance().showToast("Reset facebook account");
    }
    if (callback != null) {
      callback.onComplete();
    }
    ResourceManager.getInstance().showToast("Reload worlds!");
  }

  // ENDREGION: Clicks

  // REGION: entry points used by the click listener classes of this package

  public static void dispatchDismissClick(Callback callback, DialogInterface dialog, int which) {
    // The static dispatch methods are how listener classes reach the private handlers; the
    // instance variants take the consumer explicitly because their handlers use its session or
    // activity.
    onDismissClick(callback, dialog, which);
  }

  public static void dispatchStartNewCastle(ThrowableConsumer consumer, Callback callback, DialogInterface dialog, int which) {
    consumer.onStartNewCastle(callback, dialog, which);
  }

  public static void dispatchOkClick(Callback callback, DialogInterface dialog, int which) {
    onOkClick(callback, dialog, which);
  }

  public static void dispatchEnableAutoLogin(ThrowableConsumer consumer, Callback callback, DialogInterface dialog, int which) {
    consumer.onEnableAutoLogin(callback, dialog, which);
  }

  public static void dispatchCloseClick(Callback callback, DialogInterface dialog, int which) {
    onCloseClick(callback, dialog, which);
  }

  public static void dispatchCancelClick(Callback callback, DialogInterface dialog, int which) {
    onCancelClick(callback, dialog, which);
  }

  public static void dispatchAcknowledgeChoice(Callback callback, DialogInterface dialog, int which) {
    onAcknowledgeChoice(callback, dialog, which);
  }

  public static void dispatchErrorMessage(ThrowableConsumer consumer, String message, Callback callback) {
    consumer.showErrorMessage(message, callback);
  }

  public static void dispatchFinishActivityClick(ThrowableConsumer consumer, Callback callback, DialogInterface dialog, int which) {
    consumer.onFinishActivityClick(callback, dialog, which);
  }

  public static void dispatchConfirmChoice(boolean isAccepted, Callback callback, DialogInterface dialog, int which) {
    onConfirmChoice(isAccepted, callback, dialog, which);
  }

  public static void dispatchAcceptDialog(ThrowableConsumer consumer, Callback callback, DialogInterface dialog, int which) {
    consumer.onAcceptDialog(callback, dialog, which);
  }

  public static void dispatchResetFacebookConfirmed(ThrowableConsumer consumer, Callback callback, DialogInterface dialog, int which) {
    consumer.onResetFacebookConfirmed(callback, dialog, which);
  }

  // ENDREGION: entry points

  static private void runPositive(DialogConfig config, Runnable afterClick, DialogInterface dialog, int which) {
    // The config's own listener runs first, then the command effects task, so effects always
    // follow the button's own handling.
    if (config.positiveListener != null) {
      config.positiveListener.onClick(dialog, which);
    }
    afterClick.run();
  }

  static private void runNegative(DialogConfig config, Runnable afterClick, DialogInterface dialog, int which) {
    // Wired to the neutral button in showCommandDialog, so a config's negativeListener fires when
    // the neutral button is clicked.
    if (config.negativeListener != null) {
      config.negativeListener.onClick(dialog, which);
    }
    afterClick.run();
  }

  private String getErrorText(Exception exception, String preferredString) {
    // With the debug flag set, the raw exception message replaces the friendly text.
    if (DebugFlags.showRawErrors) {
      return exception.getMessage();
    }
    return preferredString;
  }

  private void applyCommandEffects(ClientCommand command) {
    // Each flag is checked on its own; for example a command with flags 4 and 8 posts both the
    // navigation event and the purchase event.
    if (command.hasFlag4()) {
      EventBus.getDefault().post(new NavigationEvent(false));
    }

    if (command.hasFlag2()) {
      // Flag 2 asks the session database to release memory.
      app.session.getDatabase().onLowMemory();
    }

    if (command.hasFlag8()) {
      EventBus.getDefault().post(new PurchaseCompletedEvent());
    }
  }

  private void showMessageDialog(int title, String message, boolean isUnexpected, Callback callback) {
    // Generic one-button dialog with an OK button that wraps the callback; it is shown directly
    // rather than through the queue.
    new AlertDialogFactory.Builder()
            .setUnexpected(isUnexpected)
            .setTitleResId(title)
            .setMessageText(message)
            .setPositiveButton(StringIds.OK, new ConfirmDialogClickListener(
                    callback)).setCancelable(true).create(activity).show();
  }

  private void showErrorMessage(String message, Callback callback) {
    // Uses the exception title and marks the dialog unexpected.
    showMessageDialog(StringIds.EXCEPTION_TITLE, message, true, callback);
  }

  private void showThrowableMessage(Throwable e, Callback callback) {
    showMessageDialog(StringIds.ERROR_TITLE, e.getMessage(), true, callback);
  }

  private void showCommandDialog(DialogConfig command) {
    // The config only decides buttons and title; message text, action and flags come from the
    // wrapped command.
    ClientCommand internalCommand = command.command;
    // We log the server message for debugging reasons
    if(internalCommand.serverMessage != null){
      // The log line has the form "message (7)" for action 7, or just "7" when there is no server
      // message.
      Logger.tag("BkThrowableConsumer").log(internalCommand.serverMessage + " ("+internalCommand.action+")");
    } else {
      Logger.tag("BkThrowableConsumer").log(Integer.toString(internalCommand.action));
    }

    // Deferred so that, when a dialog is shown, the command's effects run only after a button
    // click.
    Runnable applyCommandEffectsTask = () -> this.applyCommandEffects(internalCommand);

    // Flag 1 decides whether to show a dialog; without it, the effects run at once and nothing is
    // displayed.
    if (internalCommand.hasFlag1()) {
      // We have a dialog message to display.
      String displayedMessage = internalCommand.isLocalized ? internalCommand.serverMessage :
              ServerMessages.getLocalizedServerMessage(internalCommand.serverMessage, app);

      // In debug mode the action is appended without a space, so message "X" with action 7 is
      // displayed as "X(7)".
      if (app.isDebugMode()) {
        displayedMessage += "(" + internalCommand.action + ")";
      }

      // A title of 0 is the DialogConfig default; commandDialog and all built-in configs set an
      // explicit title, so the fallback covers only configs that leave it unset.
      int titleId = command.titleRes;
      if (titleId == 0) {
        titleId = StringIds.ERROR_TITLE;
      }
      // Command dialogs are marked expected, unlike the unexpected-error dialogs from
      // showMessageDialog.
      AlertDialogFactory.Builder b = new AlertDialogFactory.Builder()
        .setUnexpected(false)
        .setTitleResId(titleId)
          .setMessageText(displayedMessage);

      // A button resource of 0 means that button is omitted; every builder here sets a positive
      // button, and only the lost-castle and game-over configs add a neutral one.
      if (command.positiveButtonRes != 0) {
        b.setPositiveButton(command.positiveButtonRes, (d, id) -> runPositive(command, applyCommandEffectsTask, d, id));
      }
      // The neutral button runs negativeListener through runNegative.
      if (command.neutralButtonRes != 0){
        b.setNeutralButton(command.neutralButtonRes, (d, id) -> runNegative(command, applyCommandEffectsTask, d, id));
      }
      // Unlike showMessageDialog, this enqueues on the listener queue instead of showing
      // immediately.
      b.setCancelable(true)
              .create(activity)
              .enqueue(listener);
    } else {
      applyCommandEffectsTask.run();
    }
  }

  private void handleException(Exception e, final Callback callback) {
    String errorMessage;
    // Network exceptions get a short localized text without logging; every other exception gets
    // its class name and message appended and is logged.
    if (e instanceof NetworkException) {
      NetworkException exception = (NetworkException) e;
      switch (exception.type) {
        case NETWORK:
          String errorMsgTxt = exception.getMessage();
          // The test is a substring match on the message, for example "connect failed: ETIMEDOUT"
          // selects the host-unreachable text; the message must not be null for contains to work.
          final boolean isHostUnreachable = errorMsgTxt.contains("java.io.FileNotFoundException")
                  || errorMsgTxt.contains("EHOSTUNREACH")
                  || errorMsgTxt.contains("ETIMEDOUT");
          final int stringId = isHostUnreachable ? StringIds.HOST_UNREACHABLE_ERROR : StringIds.NETWORK_ERROR;
          errorMessage = getErrorText(e, activity.getString(stringId));
          break;
        default:
          // Every non-NETWORK type falls back to the generic network error text.
          errorMessage = getErrorText(e, activity.getString(StringIds.GENERIC_NETWORK_ERROR));
          break;
      }
    } else {
      errorMessage = ResourceManager.getInstance().getStringFromContext(activity, StringIds.UNEXPECTED_ERROR);
      // The result reads unexpected-error text, separator, simple class name, separator, message,
      // for example "...|IllegalStateException|bad state" if the separator were "|".
      errorMessage += Separator.separator + e.getClass().getSimpleName() + Separator.separator + e.getMessage();

      Logger.tag("BkThrowableConsumer").logThrowable(e);
    }
    // Posted to the UI thread because the dialog is built there; the runnable receives this
    // consumer, the text and the callback.
    activity.runOnUiThread(new KeyedRunnable(this, errorMessage, callback));
  }

  // REGION: config

  private static class DialogConfig {
    /**
     * Zero means unset: showCommandDialog replaces a zero title with the error title, and a zero
     * button id hides that button.
     */
    int titleRes = 0;
    int positiveButtonRes = StringIds.OK;
    int neutralButtonRes = 0;
    /**
     * Positive and negative listeners run before the command effects; either may be null, which
     * runPositive and runNegative skip.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    /**
     * Holds the message, localization flag, action and flags that showCommandDialog displays and
     * applies.
     */
    public ClientCommand command;
  }

  /**
   * Used when the server supplied its own ClientCommand; the command's flags then decide whether a
   * dialog appears at all.
   */
  private DialogConfig commandDialog(ClientCommand command, Callback callback) {
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.ERROR_TITLE;
    config.positiveButtonRes = StringIds.OK;
    config.positiveListener = new DismissDialogClickListener(
            callback);
    config.command = command;
    return config;
  }

  private DialogConfig gameOverDialog(Callback callback, boolean withCreateAllianceOption) {
    // The game-over sound is posted when the config is built, before the dialog is queued.
    EventBus.getDefault().post(new SoundEvent(1, null, "game_over"));
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.GAME_OVER_TITLE;
    config.positiveButtonRes = StringIds.OK;
    config.positiveListener = new BooleanDialogClickListener(
            withCreateAllianceOption, callback);
    config.neutralButtonRes = StringIds.NEW_VERSION;
    config.negativeListener = new CancelDialogClickListener(
            callback);
    // Marked localized so showCommandDialog shows the resource text as-is instead of looking it up
    // as a server message key; the other built-in configs do the same.
    config.command = ClientCommand.Builder.builder()
            .setLocalized(true)
            .setMessage(game.getStringFromContext(activity, StringIds.GAME_OVER_MESSAGE))
            .setActions(1)
            .build();
    return config;
  }

  private DialogConfig lostAllCastlesDialog(Callback callback) {
    // The sound is posted here as well, before the dialog is shown.
    EventBus.getDefault().post(new SoundEvent(1, null, "game_over"));
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.CASTLES_LOST_TITLE;
    config.positiveButtonRes = StringIds.ALLIANCE_HELP;
    config.positiveListener = new DeleteDialogClickListener(this, callback);
    config.neutralButtonRes = StringIds.DECLINE;
    // Declining goes to the retry listener here, whereas lostBigPercentageDialog disables
    // auto-login instead.
    config.negativeListener = new RetryDialogClickListener(this, callback);
    config.command = ClientCommand.Builder.builder()
            .setLocalized(true)
            .setMessage(game.getStringFromContext(activity, StringIds.CASTLES_LOST_MESSAGE))
            .setActions(1)
            .build();
    return config;
  }

  private DialogConfig lostBigPercentageDialog(Callback callback) {
    EventBus.getDefault().post(new SoundEvent(1, null, "game_over"));
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.CASTLES_LOST_TITLE;
    config.positiveButtonRes = StringIds.ALLIANCE_HELP;
    config.positiveListener = new DeleteDialogClickListener(
            this, callback);
    config.neutralButtonRes = StringIds.DECLINE;
    // Declining here disables auto-login and then calls the callback.
    config.negativeListener = (d, id) -> {
      // Disables auto-login first and then calls the optional callback.
      this.onDisableAutoLogin(d, id);
      if (callback != null) {
        callback.onComplete();
      }
    };
    config.command = ClientCommand.Builder.builder()
            .setLocalized(true)
            .setMessage(game.getStringFromContext(activity, StringIds.CASTLES_LOST_MESSAGE))
            .setActions(1)
            .build();
    return config;
  }

  private DialogConfig worldFullDialog(Callback callback) {
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.WORLD_FULL_TITLE;
    config.positiveButtonRes = StringIds.OK;
    // The only button here uses the reset listener with the caller's callback.
    config.positiveListener = new ResetDialogClickListener(
            callback);
    config.command = ClientCommand.Builder.builder()
            .setMessage(game.getStringFromContext(activity, StringIds.WORLD_FULL_MESSAGE))
            .setLocalized(true)
            .setActions(1)
            .build();
    return config;
  }

  private DialogConfig loginLockedDialog(Callback callback) {
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.LOGIN_LOCKED_TITLE;
    config.positiveButtonRes = StringIds.OK;
    // This listener takes the consumer as well as the callback, unlike the dismiss, confirm or
    // reset listeners.
    config.positiveListener = new HostDialogClickListener(
            this, callback);
    config.command = ClientCommand.Builder.builder()
            .setMessage(game.getStringFromContext(activity, StringIds.LOGIN_LOCKED_MESSAGE))
            .setLocalized(true)
            .setActions(1)
            .build();
    return config;
  }

  private DialogConfig serverErrorDialog(NetworkClientCommand command, Callback callback) {
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.SERVER_MESSAGE_TITLE;
    config.positiveButtonRes = StringIds.OK;
    config.positiveListener = new ApplyDialogClickListener(this, callback);
    // Localized here from the message key, so the command is marked localized to avoid a second
    // lookup in showCommandDialog.
    String localized = ServerMessages.getLocalizedServerMessage(command.getMessageKey(), app);
    config.command = ClientCommand.Builder.builder()
            .setMessage(localized)
            .setLocalized(true)
            .setActions(1).build();
    return config;
  }

  private DialogConfig newServerVersionDialog(Callback callback) {
    DialogConfig config = new DialogConfig();
    config.titleRes = StringIds.NEW_VERSION;
    config.positiveButtonRes = StringIds.OK;
    config.positiveListener = new SaveDialogClickListener(
            callback);
    config.command = ClientCommand.Builder.builder()
            .setMessage(game.getStringFromContext(activity, StringIds.NEW_VERSION_MESSAGE))
            .setLocalized(true)
            .setActions(1, 4)
            .build();
    return config;
  }
  // ENDREGION: config


  public void handle(Throwable throwable) {
    // No callback is attached, so dialogs from this entry point complete without notifying anyone.
    handleThrowable(throwable, null);
  }

  public void handleCommand(NetworkClientCommand command, Callback callback) {
    // The raw message text, not the message key, is compared against the fixed English strings
    // below.
    String internalMessage = command.getMessage();

    DialogConfig dialogConfig = null;

    // The checks run in order and the first match wins; the login-locked and world-full strings
    // are reached only when isKnownMessage rejects them.
    if ("You have no castle left. Do you want to start anew?".equals(internalMessage)) {
      dialogConfig = gameOverDialog(callback, false);
    }
    else if ("You lost all your castles. Do you want to get help from your alliance to upgrade the new one?".equals(internalMessage)) {
      dialogConfig = lostAllCastlesDialog(callback);
    }
    else if ("You lost big percentage of your castles. Do you want to get help from your alliance to upgrade the new one?".equals(internalMessage)) {
      dialogConfig = lostBigPercentageDialog(callback);
    }
    else if ("New server version".equals(internalMessage)) {
      dialogConfig = newServerVersionDialog(callback);
    }
    else if (ServerMessages.isKnownMessage(internalMessage)) {
      dialogConfig = serverErrorDialog(command, callback);
    }
    else if ("The login is locked because of several login attempts with a wrong password.".equals(internalMessage)) {
      dialogConfig = loginLockedDialog(callback);
    }
    else if ("regionWorldFullErrorText".equals(internalMessage)) {
      dialogConfig = worldFullDialog(callback);
    }
    else if (command.getClientCommand() != null) {
      dialogConfig = commandDialog(command.getClientCommand(), callback);
    }

    // select and configure
    if (dialogConfig != null) {
      showCommandDialog(dialogConfig);
    }
    else {
      // The fallback localizes the message key and shows a plain expected-error dialog without
      // command effects.
      String localizedMessage = ServerMessages.getLocalizedServerMessage(command.getMessageKey(), app);
      showMessageDialog(StringIds.ERROR_TITLE, localizedMessage, false, callback);
    }
  } // ENDMETHOD: handleCommand(NetworkClientCommand command, Callback callback)

  /** Turns the throwable into a command dialog if it carries a {@link ClientCommand} or
   * {@link NetworkClientCommand}; otherwise logs it and shows it to the user. */
  private void handleThrowable(Throwable unknownThrowable, Callback callback) {
    // A direct NetworkClientCommand takes precedence over one found as the cause, and only one
    // level of cause is inspected.
    NetworkClientCommand command = null;
    if (unknownThrowable  instanceof NetworkClientCommand) {
      command = (NetworkClientCommand) unknownThrowable;
    }
    else if (unknownThrowable.getCause() instanceof NetworkClientCommand) {
      command = (NetworkClientCommand) unknownThrowable.getCause();
    }
    else if (unknownThrowable instanceof ClientCommand) {
      // A bare ClientCommand is wrapped so that handleCommand can handle both kinds the same way.
      command = new NetworkClientCommand((ClientCommand) unknownThrowable);
    }
    else if (unknownThrowable.getCause() instanceof ClientCommand) {
      command = new NetworkClientCommand((ClientCommand) unknownThrowable.getCause());
    }
    else if (unknownThrowable instanceof EmptyCachedMapException) {
      // Treated as a new server version
      command = new NetworkClientCommand("New server version");
    }
    else if (unknownThrowable instanceof EmptyModelException) {
      // Treated as a new server version
      command = new NetworkClientCommand("New server version");
    }
    
    // Every command-bearing or mapped throwable takes the dialog path, and only the rest are
    // logged here.
    if (command != null) {
      handleCommand(command, callback);
    }
    else {
      // This is an unexpected error. Log it.
      Logger.tag("BkThrowableConsumer").logThrowable(unknownThrowable);

      // Non-Exception throwables such as Errors skip the network checks and show their own message
      // under the error title.
      if (unknownThrowable instanceof Exception) {
        // Display the exception to the user.
        handleException((Exception) unknownThrowable, callback);
      }
      else {
        // An unknown throwable, but not an exception.
        // Expose the error message to the user.
        activity.runOnUiThread(() -> showThrowableMessage(unknownThrowable, callback));
      }
    }
  } // ENDMETHOD: handleThrowable()
}
