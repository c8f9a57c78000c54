/*
 * Runs RequestExecutor calls inside RxJava observables that stop when a lifecycle observable emits
 * DESTROY. createTask wraps one blocking execute call. buildRequest and buildDefaultRequest first
 * resolve the action's host URL through the HostUrlProvider, then return an outer observable whose
 * subscription starts the inner task, applies the caller's mapping functions and forwards a single
 * result or error to the outer emitter. Every inner subscription is added to one shared
 * CompositeDisposable. The buildDefaultRequest path also turns a RequestResponse that carries a
 * client command into an error.
 */
package com.dorrefen.bk.net;

import io.reactivex.functions.Function;

import com.trello.rxlifecycle3.RxLifecycle;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.engine.net.RequestResponse;

import io.reactivex.exceptions.Exceptions;

import java.io.InputStream;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.disposables.CompositeDisposable;

import app.log.Logger;

class RxNetworkTask {


    /**
     * Handed to NetworkAction.resolveHostUrl when a request observable is built, before any
     * subscription.
     */
    private final NetworkAction.HostUrlProvider cachePolicy;
    /**
     * Collects the inner subscriptions made by startRequest and runNetworkTask.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final RequestExecutor client;

    RxNetworkTask(NetworkAction.HostUrlProvider cachePolicy,
                  RequestExecutor client) {
        this.cachePolicy = cachePolicy;
        this.client = client;
    }

    /**
     * Wraps {@link RequestExecutor#execute(NetworkAction, Map)} into an observable.
     */
    private Observable createTask(final NetworkAction action, final Map<String, String> headers) {
        // The request is deferred: execute runs only when the observable is subscribed, on the
        // subscribing thread.
        return Observable.<InputStream>create(
                emitter -> executeRequest(action, headers, emitter)
        );
    }

    /**
     * On success this emits the stream and then completes. A NetworkException or
     * NetworkClientCommand is emitted as an error instead. After onError the emitter reports
     * itself disposed, so the onComplete in the finally block is skipped. Any other runtime
     * exception leaves the lambda, and Observable.create delivers it as an error.
     */
    private void executeRequest(final NetworkAction action, final Map<String, String> headers, ObservableEmitter<InputStream> emitter) {
        try {
            final InputStream content = client.execute(action, headers);
            if (!emitter.isDisposed()) {
                emitter.onNext(content);
            }
        } catch (NetworkException exception) {
            Logger.tag("RxNetwork").debug("RxNetwork caught NetworkException message: %s", exception.getMessage());
            if (!emitter.isDisposed()) {
                emitter.onError(exception);
            }
        } catch (NetworkClientCommand clientCommand) {
            Logger.tag("RxNetwork").debug("RxNetwork caught NetworkException message: %s", clientCommand.getMessage());
            if (!emitter.isDisposed()) {
                emitter.onError(clientCommand);
            }
        } finally {
            Logger.tag("RxNetwork").debug("RxNetwork.runNetworkTask url: %s :onCompleted", action.getActionUrl());
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        }
    }

    Observable buildRequest(final NetworkAction action, final Observable observable, final Function loadingPopupDialog, final Map<String, String> headers) {
        // The host URL is resolved now, when the observable is built, not when it is subscribed.
        action.resolveHostUrl(cachePolicy);
        return Observable.create(emitter -> startRequest(action, headers, observable, loadingPopupDialog, emitter));
    }

    /**
     * The inner task ends when the lifecycle observable emits DESTROY. An error first reaches the
     * outer emitter through propagateError, which returns null. RxJava rejects a null from
     * onErrorReturn, so the inner chain then fails and emitError finds the outer emitter already
     * terminated. loadingPopupDialog is applied only to successful responses.
     */
    private void startRequest(NetworkAction action, Map<String, String> headers, Observable observable, Function loadingPopupDialog, ObservableEmitter emitter) {
        disposables.add(
                createTask(action, headers)
                        .compose(RxLifecycle.bindUntilEvent(observable, ActivityEvent.DESTROY))
                        .onErrorReturn(error -> propagateError(emitter, (Throwable) error))
                        .map(loadingPopupDialog)
                        .subscribe(response -> emitResult(emitter, response), error -> emitError(emitter, (Throwable) error))
        );
    }

    private static void emitError(ObservableEmitter<InputStream> emitter, Throwable error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
    }

    /**
     * Forwards the single result and then completes, so the outer observable emits at most one
     * item.
     */
    private static void emitResult(ObservableEmitter emitter, Object passThroughResult) {
        if (!emitter.isDisposed()) {
            emitter.onNext(passThroughResult);
            emitter.onComplete();
        }
    }

    /**
     * The null return exists only to satisfy onErrorReturn; the error has already been sent to the
     * outer emitter.
     */
    private static InputStream propagateError(ObservableEmitter<InputStream> emitter, Throwable error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
        return null;
    }

    /**
     * The same as {@link RxNetworkTask#buildTask(NetworkAction, Observable, Function, Function)} but
     * passes the response through unchanged when {@code loadingPopupDialogAfterError} is null.
     *
     * @param action                       network action with updated action and domain types
     * @param lifecycleObservable          observable needed to know when we must cancel the current operation
     *                                     based on the current activity events
     * @param loadingDialogBeforeCommands  callback applied to the response before the client command check
     * @param loadingPopupDialogAfterError callback applied to the response after the client command check
     * @return the last observale which performs all the required operations
     */
    Observable buildDefaultRequest(final NetworkAction action,
                                   final Observable lifecycleObservable,
                                   final Function loadingDialogBeforeCommands,
                                   final Function loadingPopupDialogAfterError) {

        // The function is chosen once per call. Without an after-error function, an identity step
        // keeps the map stage in place and leaves the response unchanged.
        final Function clientCheck;
        if (loadingPopupDialogAfterError == null) {
            clientCheck = response -> passThrough((RequestResponse) response);
        } else {
            clientCheck = loadingPopupDialogAfterError;
        }

        return buildTask(action, lifecycleObservable, loadingDialogBeforeCommands, clientCheck);
    }

    private static RequestResponse passThrough(RequestResponse input) {
        return input;
    }

    private Observable buildTask(final NetworkAction action,
                                 final Observable lifecycleObservable,
                                 final Function loadingDialogBeforeCommands,
                                 final Function loadingPopupDialogAfterError) {

        // As in buildRequest, the host URL is resolved at build time rather than at subscription.
        action.resolveHostUrl(cachePolicy);
        return Observable.<RequestResponse>create(emitter -> runTaskWithCallbacks(lifecycleObservable, action, loadingDialogBeforeCommands, loadingPopupDialogAfterError, emitter));
    }

    private void runTaskWithCallbacks(Observable lifecycleObservable, NetworkAction action, Function loadingDialogBeforeCommands, Function loadingPopupDialogAfterError, ObservableEmitter<RequestResponse> emitter) {
        runNetworkTask(emitter, lifecycleObservable, action, loadingDialogBeforeCommands, loadingPopupDialogAfterError);
    }

    /**
     * This is the same pipeline shape as startRequest, but with no extra headers.
     * loadingDialogBeforeCommands must return a RequestResponse, because the next step casts its
     * result.
     */
    private void runNetworkTask(ObservableEmitter<RequestResponse> emitter, Observable lifecycleObservable, NetworkAction action, Function loadingDialogBeforeCommands, Function loadingPopupDialogAfterError) {
        Logger.tag("RxNetwork").debug("RxNetwork.runNetworkTask url %s ", action.getActionUrl());
        disposables.add(
                createTask(action, null)
                        .compose(RxLifecycle.bindUntilEvent(lifecycleObservable, ActivityEvent.DESTROY)).map(loadingDialogBeforeCommands)
                        .map(response -> {
                            final RequestResponse requestResponse = (RequestResponse) response;
                            // A response that carries a client command becomes an error.
                            // Exceptions.propagate rethrows it unchecked, wrapping it if it is a
                            // checked exception, so loadingPopupDialogAfterError is skipped for
                            // that response.
                            if (requestResponse.clientCommand != null) {
                                final ClientCommand command = requestResponse.clientCommand;
                                Logger.tag("RxNetwork").debug("RxNetwork.runNetworkTask clientCommand != null command.message: %s - command.action: %d", command.serverMessage, command.action);
                                throw Exceptions.propagate(requestResponse.clientCommand);
                            } else {
                                return requestResponse;
                            }
                        })
                        .map(loadingPopupDialogAfterError)
                        .onErrorReturn(error -> propagateErrorOrNull(emitter, (Throwable) error))
                        .subscribe(
                                requestResponse -> emitResponse(emitter, (RequestResponse) requestResponse),
                                error -> emitFailure(emitter, (Throwable) error)
                        )
        );
    }

    private static RequestResponse propagateErrorOrNull(ObservableEmitter<RequestResponse> emitter, Throwable error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
        return null;
    }

    /**
     * Emits one response and then completes the outer observable.
     */
    private static void emitResponse(ObservableEmitter<RequestResponse> emitter, RequestResponse requestResponse) {
        if (!emitter.isDisposed()) {
            emitter.onNext(requestResponse);
            emitter.onComplete();
        }
    }

    private static void emitFailure(ObservableEmitter<RequestResponse> emitter, Throwable error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
    }


}
