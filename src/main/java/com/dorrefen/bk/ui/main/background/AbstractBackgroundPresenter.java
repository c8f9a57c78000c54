/*
 * Base for presenters that run a caller-supplied Action on the background scheduler, deliver its
 * end on the main scheduler and wrap it in the view's loading indicator. A view arrives through
 * attachObserver or setView, and a lifecycle provider through setFragmentLifecycleProvider.
 * executeInBackground throws IllegalStateException until the provider is set, and onDestroyView
 * clears both. Each run is added to the protected disposables composite, which is checked with
 * DisposableUtils.requireNotNull first.
 */
package com.dorrefen.bk.ui.main.background;

import app.callback2.Action;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.errors.SchedulerProvider;

import rxutil.DisposableUtils;

import mvp.MvpView;

public abstract class AbstractBackgroundPresenter<V extends BackgroundView> implements LifecycleAwarePresenter {
    private final SchedulerProvider schedulers;
    /**
     * Null before attaching and after onDestroyView; every loading call checks it, so late
     * callbacks skip the indicator.
     */
    protected V view;
    private LifecycleProvider lifecycleProvider;
    protected CompositeDisposable disposables;

    protected AbstractBackgroundPresenter(SchedulerProvider schedulers) {
        this.schedulers = schedulers;
    }

    /**
     * Runs from doOnSubscribe, so the progress bar is shown as soon as the work is subscribed
     * and hidden when it finishes.
     */
    private void onSuccess(boolean isShowProgressBar, Disposable loadEvent) {
        if (view != null && isShowProgressBar) {
            view.showLoading();
        }
    }

    /**
     * Called from doFinally on both completion and error; finallyAction runs even when no view is
     * attached.
     */
    private void runFinally(boolean showProgressBar, Action finallyAction) {
        if (view != null && showProgressBar) {
            view.hideLoading();
        }
        finallyAction.call();
    }

    private void onFailure(boolean isShowProgressBar, Throwable throwable) {
        if (view != null && isShowProgressBar) {
            view.hideLoading();
        }
    }

    /**
     * On error, this method, onFailure and runFinally each call hideLoading, so the view receives
     * it more than once.
     */
    private void onErrorReceived(boolean isShowProgressBar, Throwable throwable) {
        if (view != null && isShowProgressBar) {
            view.hideLoading();
        }
    }

    private static void consumeVoid(Void empty) {}

    /**
     * Completes only after action returns; if action throws, Observable.create routes the
     * exception to onError instead.
     */
    private static void runAndComplete(Action action, ObservableEmitter<Void> emitter) {
        action.call();
        emitter.onComplete();
    }

    /**
     * The stream emits no items, so consumeVoid is never invoked; showLoading fires when subscribe
     * runs, before the background work starts.
     */
    protected void executeInBackground(Action backgroundAction, Action doInFinally,  boolean isShowProgressBar) {
        if (lifecycleProvider == null) {
            throw new IllegalStateException("You must call setFragmentLifecycleProvider before executing background thread");
        }
        DisposableUtils.requireNotNull(disposables);
        disposables.add(
            Observable.<Void>create((emitter -> runAndComplete(backgroundAction, emitter)))
                .subscribeOn(schedulers.background())
                .observeOn(schedulers.main())
                .doOnSubscribe(loadEvent -> onSuccess(isShowProgressBar, loadEvent))
                .doFinally(() -> runFinally(isShowProgressBar, doInFinally))
                .doOnError(throwable -> onErrorReceived(isShowProgressBar, throwable))
                .subscribe(AbstractBackgroundPresenter::consumeVoid, throwable -> onFailure(isShowProgressBar, throwable))
        );
    }

    protected void executeInBackgroundWithProgress(Action backgroundAction, Action doInFinally) {
        executeInBackground(backgroundAction, doInFinally, true);
    }

    @Override
    public void onDestroyView() {
        // Work already running is not disposed here; it still finishes, but its loading calls are
        // skipped.
        view = null;
        lifecycleProvider = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachObserver(MvpView view) {
        setView((V) view);
    }

    @Override
    public void setFragmentLifecycleProvider(LifecycleProvider lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void setView(V view) {
        this.view = view;
    }

    protected SchedulerProvider getSchedulers() {
        return schedulers;
    }
}
