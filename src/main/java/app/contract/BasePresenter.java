package app.contract;

import app.callback2.ActionCallback;
import app.errors.SchedulerProvider;
import app.net.parse.RxNetHandlerFactory;
import app.view.lifecycle.ViewLifecycle;

import io.reactivex.disposables.CompositeDisposable;

import mvp.MvpView;

import rxutil.DisposableUtils;

/**
 * Base of the settings presenters: holds the schedulers, the subscriptions of the current load,
 * the network session handed in through onResult and the attached view. onDestroyView detaches
 * the view and disposes the subscriptions; a subclass that loads again assigns a fresh
 * CompositeDisposable first.
 */
public abstract class BasePresenter implements ViewLifecycle, ActionCallback {

    protected final SchedulerProvider scheduler;
    protected CompositeDisposable subscriptions = new CompositeDisposable();
    /** Null until the host hands in its network session. */
    protected RxNetHandlerFactory networkSession;
    /** Null before attachObserver and after onDestroyView. */
    protected MvpView view;

    protected BasePresenter(SchedulerProvider scheduler) {
        this.scheduler = scheduler;
    }

    public CompositeDisposable getCompositeDisposable() {
        return subscriptions;
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        this.networkSession = factory;
    }

    @Override
    public void attachObserver(MvpView view) {
        this.view = view;
    }

    @Override
    public void onDestroyView() {
        view = null;
        DisposableUtils.dispose(subscriptions);
    }
}
