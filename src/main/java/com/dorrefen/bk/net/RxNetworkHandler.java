/*
 * Runs server requests as RxJava chains bound to an activity or fragment lifecycle and delivers
 * results to callbacks on the main thread. Each request first checks connectivity, then runs a
 * request built by RxNetworkTask on an I/O thread with a parser and an optional follow-up
 * function. It ends in onSuccess or onFailure, which also hide the loading dialog.
 * BkServerResponse results are handed to the session and translation results to a
 * ResourceProvider. RxNetworkHandlerBuilder chooses the lifecycle, session and dialog setting, and
 * destroy disposes every running request.
 */
package com.dorrefen.bk.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerResponse;

import app.errors.ThrowableConsumer;
import app.model.collections.GameModel;
import app.net.parse.NetworkApiListener;
import app.net.parse.NetworkApiRegistry;
import app.net.parse.ResponseParserFactory;
import app.support.GameSession;
import app.ui.base.FragmentUtils;
import app.callback2.ResultCallback;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import network.NetworkUtils;
import host.ActivityHost;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.LifecycleTransformer;
import loading.LoadingIndicator;
import app.translation.TranslationsResponse;
import app.translation.ResourceProvider;
import app.log.Logger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import rxutil.DisposableUtils;

import java.net.UnknownHostException;
import java.util.Map;

/**
 * RxJava based network handler.
 * Creates observables for the request. Handles error reporting, loading progress.
 */
public final class RxNetworkHandler implements ServerRequestHandler, NetworkApiListener {
  /**
   * Holds every request subscription so destroy can dispose them together; entries are not removed
   * when a request ends.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();
  private final NetworkAction.HostUrlProvider hostUrlProvider;
  @Nullable
  private final ActivityHost activity;
  private final boolean showLoadingDialog;
  private final Session session;
  @Nullable
  private final Observable fragmentLifecycle;
  @Nullable
  private final Observable activityLifecycle;
  /**
   * Null until setNetworkApi is called; each default request takes the value current when it
   * starts.
   */
  private NetworkApi networkApi;
  @Nullable
  private LoadingIndicator loadingController = null;

  /**
   * Show default loading dialog
   */
  private void showLoadingDialog2() {
    if (loadingController != null) {
      loadingController.showLoading();
    }
  }

  /**
   * Shows the loading dialog.
   * <p>
   * It gets dismissed when the result of the request
   * gets delivered to the specified callbacks.
   * <p>
   */
  private void showLoadingDialogIfNeeded() {
    if (showLoadingDialog && activity != null) {
      // doOnSubscribe runs on the I/O thread set by subscribeOn, so the dialog is posted to the UI
      // thread.
      activity.runOnUiThread(this::showLoadingDialog2);
    }
    Logger.tag("RxNetHandler").debug("showLoadingDialog()" + (showLoadingDialog && activity != null));
  }

  /**
   * Hides the loading dialog.
   */
  private void hideLoadingDialog2() {
    if (loadingController != null) {
      loadingController.hideLoading();
    }
    Logger.tag("RxNetHandler").debug("hideLoadingDialog()" + (loadingController != null));
  }

  private void checkInternetConnection(CompletableEmitter subscriber) throws UnknownHostException {
    // Throwing inside Completable.create sends the error down the chain, so a missing connection
    // reaches onFailure like any other network error. Without an activity, or once disposed, the
    // check is skipped.
    if (!subscriber.isDisposed() && activity != null && !NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
      throw new UnknownHostException("There is no Internet connection");
    }
    subscriber.onComplete();
  }

  private Completable createObservable() {
    return Completable.create(this::checkInternetConnection);
  }

  @SuppressWarnings("unchecked")
  private void subscribeWithLifecycle(@Nullable ResultCallback successCallback, @Nullable ResultCallback failureCallback, Observable flowable) {
    LifecycleTransformer autoDisposer;
    // The activity lifecycle wins when both are set, so a fragment with a host activity has its
    // requests ended at the activity's DESTROY. With neither set the request cannot be bound, and
    // the call throws at once on the caller's thread.
    if (activityLifecycle != null) {
      autoDisposer = RxLifecycle.bindUntilEvent(activityLifecycle, ActivityEvent.DESTROY);
    } else if (fragmentLifecycle != null) {
      autoDisposer = RxLifecycle.bindUntilEvent(fragmentLifecycle, FragmentEvent.DESTROY);
    } else {
      throw new IllegalStateException("Where are you trying to connect to?");
    }

    // Both the connectivity check and the request run on the I/O thread chosen by subscribeOn.
    // Results move to the main thread before the lifecycle binding, which ends the chain at the
    // bound DESTROY event.
    disposables.add(createObservable()
      .andThen(flowable)
      .observeOn(AndroidSchedulers.mainThread())
      .compose(autoDisposer)
      .doOnSubscribe(loadEvent -> onRequestStarted(successCallback, (Disposable) loadEvent))
      .subscribeOn(Schedulers.io())
      .subscribe(
        result -> onSuccess(successCallback, result),
        throwable -> onFailure(failureCallback, (Throwable) throwable)));
  }

  private void onRequestStarted(ResultCallback successCallback, Disposable loadEvent) {
    // The dialog is shown only for requests with a success callback, matching onSuccess, which
    // hides it only in that case.
    if (!loadEvent.isDisposed() && successCallback != null) {
      showLoadingDialogIfNeeded();
    }
  }

  private void onSuccess(ResultCallback successCallback, Object result) {
    if (successCallback != null) {
      hideLoadingDialog2();
      successCallback.onResult(result);
    }
  }

  private void onFailure(ResultCallback failureCallback, Throwable e) {
    // Hidden on every failure; with no failure callback the error goes to the activity's error
    // handler instead.
    hideLoadingDialog2();
    if (failureCallback != null) {
      failureCallback.onResult(e);
    } else {
      reportError(e);
    }
  }

  private BkServerResponse handleResponse(boolean updatePortSession, NetworkAction networkAction, BkServerResponse bkServerResponse) {
    // The session processes the response with the given flag; with no session the response is only
    // logged and passed on unchanged.
    if (session != null) {
      session.processResponse(bkServerResponse, updatePortSession);
    } else {
      Logger.tag("RxNetHandler").warn("Parsing request game response with no Session %s", networkAction.getActionUrl());
    }
    return bkServerResponse;
  }

  private static TranslationsResponse applyLocalization(ResourceProvider resourceProvider, TranslationsResponse localizationResponse) {
    if (localizationResponse != null && localizationResponse.translations != null) {
      // Translations are stored under the current game model version.
      resourceProvider.storeTranslations(localizationResponse.translations, GameModel.getVersion());
    }
    return localizationResponse;
  }

  private static void onLocalizationError(ResultCallback successCallback, Throwable e) {
    // Errors in a translation request reach the success callback as a null result, so that
    // callback must be non-null and must accept null.
    successCallback.onResult(null);
    Logger.tag("RxNetHandler").error(e, "requestLocalization error");
  }

  /**
   * Report error
   */
  private void reportError(Throwable e) {
    // Without an activity, as for a service, errors with no failure callback are dropped.
    if (activity != null) {
      ThrowableConsumer.forActivity(activity.getActivity()).handle(e);
    }
  }

  /**
   * Uses this handler's own hostUrlProvider and networkApi; requestWithHostType supplies its own
   * through executeWithHost instead.
   */
  private void execute(NetworkAction action, Function parserTree, @Nullable Function destructor, @Nullable ResultCallback successCallback, @Nullable ResultCallback failureCallback) {
    subscribeWithLifecycle(successCallback, failureCallback, new RxNetworkTask(hostUrlProvider, networkApi)
      .buildDefaultRequest(action, activityLifecycle, parserTree, destructor));
  }

  private void executeWithHost(NetworkAction.HostUrlProvider hostUrlProvider, AuthNetworkClient networkClient, NetworkAction action, Function parserTree, @Nullable ResultCallback successCallback, @Nullable ResultCallback failureCallback, @Nullable Map additionalHeader) {
    subscribeWithLifecycle(successCallback, failureCallback, new RxNetworkTask(hostUrlProvider, networkClient)
      .buildRequest(action, activityLifecycle, parserTree, additionalHeader));
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void requestWithCallbacks(NetworkAction action,
                                   @Nullable ResultCallback successCallback,
                                   @Nullable ResultCallback failureCallback) {
    // Passes true, so the session always processes the response.
    requestBkResponse(action, successCallback, failureCallback, true);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void requestBkResponse(NetworkAction action, ResultCallback successCallback, ResultCallback failureCallback, boolean updateSession) {
    // The parser reads a BkServerResponse, and handleResponse, given as the follow-up function,
    // hands it to the session and returns it unchanged.
    execute(action, new ResponseParserFactory().createParser(
      BkServerResponse.class, GameSession2.getInstance()),
      response -> handleResponse(updateSession, action, (BkServerResponse) response),
      successCallback,
      failureCallback);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void requestWithSuccess(NetworkAction action, ResultCallback successCallback) {
    requestWithCallbacks(action, successCallback, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void request(NetworkAction action) {
    // With neither callback set, no dialog is shown and any error goes to reportError.
    requestWithSuccess(action, null);
  }

  @Override
  public void requestWithTypedData(ResourceProvider resourceProvider, NetworkAction action, ResultCallback successCallback) {
    execute(action, new ResponseParserFactory().createParser(
      TranslationsResponse.class, GameSession2.getInstance()),
      response -> applyLocalization(resourceProvider, (TranslationsResponse) response),
      successCallback,
      e -> onLocalizationError(successCallback, (Throwable) e));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void requestWithClass(Class myClass, NetworkAction action, ResultCallback successCallback, ResultCallback errorCallback) {
    // Passes no follow-up function, unlike requestBkResponse and requestWithTypedData.
    execute(action, new ResponseParserFactory().createParser(myClass, GameSession2.getInstance()), null, successCallback, errorCallback);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setNetworkApi(NetworkApi networkApi) {
    this.networkApi = networkApi;
  }

  @Override
  public void requestWithHostType(NetworkAction.HostUrlProvider hostUrlProvider, AuthNetworkClient networkClient, NetworkAction action, Function responseParser, @Nullable ResultCallback successCallback, @Nullable ResultCallback failureCallback) {
    // The given provider and client replace this handler's own for this one request, with no extra
    // headers.
    executeWithHost(hostUrlProvider, networkClient, action, responseParser, successCallback, failureCallback, null);
  }

  @Override
  public void destroy() {
    // Hides the dialog before disposing, so it is not left open when pending callbacks are
    // dropped.
    hideLoadingDialog2();
    DisposableUtils.dispose(disposables);
  }

  private RxNetworkHandler(NetworkApiRegistry authManager, NetworkAction.HostUrlProvider hostUrlProvider, @Nullable Observable activityLifecycle, @Nullable Observable fragmentLifecycle, @Nullable ActivityHost activity, Session session, boolean showLoadingDialog) {
    this.hostUrlProvider = hostUrlProvider;
    this.activity = activity;
    this.session = session;
    // Decided once at construction: an absent or finishing activity turns the dialog off for the
    // handler's whole life.
    this.showLoadingDialog = showLoadingDialog && (activity != null && !activity.isFinishing());
    this.fragmentLifecycle = fragmentLifecycle;
    this.activityLifecycle = activityLifecycle;

    if (activity != null) {
      loadingController = new LoadingDialogController(activity.getActivity());
    }

    // Registers this handler as a NetworkApiListener with the registry.
    authManager.register(this);
  }

  public interface NetworkHandlerFactory {
    RxNetworkHandler build();
  }

  public interface NetworkHandlerSetup {
    NetworkHandlerOptions forActivity(ActivityHost activity);

    NetworkHandlerOptions forFragment(FragmentUtils fragment);

    NetworkHandlerOptions withService(android.app.Service service);
  }

  public interface NetworkHandlerOptions extends NetworkHandlerFactory {
    NetworkHandlerFactory withLoadingDialog(boolean loadingDialog);
  }

  public static final class RxNetworkHandlerBuilder implements NetworkHandlerFactory, NetworkHandlerOptions, NetworkHandlerSetup {
    private final NetworkApiRegistry registrar;
    private final NetworkAction.HostUrlProvider hostUrlProvider;
    @Nullable
    private Observable activityLifecycle;
    @Nullable
    Observable fragmentLifecycle;
    @Nullable
    private ActivityHost activity;
    private Session session;
    /**
     * On by default unless withLoadingDialog or withService turns it off.
     */
    private boolean showLoadingDialog = true;

    private RxNetworkHandlerBuilder(NetworkApiRegistry registrar, NetworkAction.HostUrlProvider hostUrlProvider) {
      this.registrar = registrar;
      this.hostUrlProvider = hostUrlProvider;
    }

    /**
     * The game session serves as both registry and host URL provider.
     */
    public static NetworkHandlerSetup create(final GameSession gameSession) {
      return create(gameSession, gameSession);
    }

    public static NetworkHandlerSetup create(NetworkApiRegistry registrar, NetworkAction.HostUrlProvider hostUrlProvider) {
      return new RxNetworkHandlerBuilder(registrar, hostUrlProvider);
    }

    @Override
    public NetworkHandlerOptions forActivity(@NonNull ActivityHost activity) {
      this.activity = activity;
      activityLifecycle = activity.getLifecycleEvents();
      GameSession gameSession = GameSession.from(activity.getApplicationContext());
      this.session = gameSession != null ? gameSession.session : null;
      return this;
    }

    @Override
    public NetworkHandlerOptions forFragment(@NonNull FragmentUtils fragment) {
      // The fragment lifecycle is always recorded. When the fragment has a host activity, that
      // activity's lifecycle is also set and takes priority in subscribeWithLifecycle.
      this.fragmentLifecycle = fragment.lifecycle();
      this.activity = fragment.getFragmentSession();
      if (this.activity != null) {
        activityLifecycle = activity.getLifecycleEvents();
        GameSession gameSession = GameSession.from(activity.getApplicationContext());
        this.session = gameSession != null ? gameSession.session : null;
      }
      return this;
    }

    /**
     * A started service has no screen: no screen's lifecycle ends the requests (they are bound to
     * one that never ends) and no loading dialog is shown; the session is the app object's.
     */
    @Override
    public NetworkHandlerOptions withService(@NonNull android.app.Service service) {
      // With no activity, the connectivity check is skipped and errors lacking a failure callback
      // are not reported.
      activityLifecycle = Observable.never();
      GameSession gameSession = GameSession.from(service);
      this.session = gameSession != null ? gameSession.session : null;
      this.showLoadingDialog = false;
      return this;
    }

    @Override
    public NetworkHandlerFactory withLoadingDialog(boolean showLoadingDialog) {
      this.showLoadingDialog = showLoadingDialog;
      return this;
    }

    @Override
    public RxNetworkHandler build() {
      if (registrar != null && hostUrlProvider != null) {
        return new RxNetworkHandler(
          registrar,
          hostUrlProvider,
          activityLifecycle,
          fragmentLifecycle,
          activity,
          session,
          showLoadingDialog);
      }
      // Returns null without a registry or provider, so callers must check the result.
      return null;
    }
  }
}
