/*
 * Base activity for the app's screens. It reports each lifecycle step to the application's tracker
 * set and stays registered on the application event bus between onCreate and onDestroy. A
 * connectivity receiver is registered only while the activity is resumed. A server request manager
 * is created on demand and destroyed in onDestroy. Trackers, the event bus and the scheduler come
 * from the application only when it is a GameSession. Otherwise those steps are skipped, and
 * getScheduler throws.
 */
package com.dorrefen.bk.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import analytics.ConnectivityReceiver;
import app.analytics.TrackerSet;
import app.errors.SchedulerProvider;
import app.net.parse.RxNetHandlerFactory;
import app.support.GameSession;
import app.ui.util.DialogQueue;

import com.dorrefen.bk.net.ServerRequestManager;

import coordinator.ViewCoordinator;
import coordinator.ViewCoordinatorImpl;

import container.ActivityContainer;

import host.ActivityHost;

import navigation.ScreenProvider;

import activity.BaseActivity;

public abstract class BkBaseActivity extends BaseActivity implements ActivityContainer, ScreenProvider {

    // The activities DialogQueue.
    protected DialogQueue presenters;
    private ViewCoordinator viewCoordinator;
    private RxNetHandlerFactory requestHelper;
    private ConnectivityReceiver connectivityReceiver;
    private SchedulerProvider scheduler;

    public GameSession getGameApplication() {
        Context application = getApplicationContext();
        // Returns null when the application is not a GameSession; every hook here checks for that
        // before using it.
        return application instanceof GameSession ? (GameSession) application : null;
    }

    public final RxNetHandlerFactory getRequestHelper() {
        // Built on first use, so a screen that never sends requests never creates one; onDestroy
        // destroys it only if it exists.
        if (requestHelper == null) {
            requestHelper = new ServerRequestManager(this);
        }
        return requestHelper;
    }

    public SchedulerProvider getScheduler() {
        // The scheduler is set only in onCreate and only for a GameSession application, so a call
        // before that, or without one, fails at once.
        if (scheduler == null)
            throw new IllegalStateException("SchedulerProvider is not available");

        return this.scheduler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Trackers are notified after super on the way up (create, start, resume) and before super
        // on the way down (pause, stop, destroy).
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onCreate(this);

        GameSession app = getGameApplication();
        if (app != null) {
            try {
                // Pairs with unregister in onDestroy. EventBus throws EventBusException for a
                // class with no @Subscribe methods, which is caught below.
                app.getEventBus().register(this);
            } catch (org.greenrobot.eventbus.EventBusException noSubscriberMethods) {
                // A screen without @Subscribe methods (the sign-in browser screens) has nothing to receive.
            }
            this.scheduler = app.getSchedulerProvider();
        }
        // These helpers are built after super.onCreate. The receiver must exist before onResume
        // registers it.
        this.presenters = new DialogQueue(this);
        this.viewCoordinator = new ViewCoordinatorImpl(this);
        connectivityReceiver = new ConnectivityReceiver();
    }

    @Override protected void onDestroy() {
        if (this.requestHelper != null) {
            this.requestHelper.destroy();
        }
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onDestroy(this);
        GameSession app = getGameApplication();
        if (app != null) {
            app.getEventBus().unregister(this);
        }
        // After destruction getViewCoordinator returns null.
        viewCoordinator = null;
        super.onDestroy();
    }

    @Override protected void onPause() {
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onPause(this);
        // Pairs with the registration in onResume, so connectivity broadcasts reach this screen
        // only while it is in the foreground.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onResume(this);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
        ContextCompat.registerReceiver(this, connectivityReceiver, ConnectivityReceiver.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override protected void onStart() {
        super.onStart();
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onStart(this);
    }

    @Override protected void onStop() {
        TrackerSet l = getLifecycleListener();
        if (l != null)
            l.onStop(this);
        super.onStop();
    }

    private TrackerSet getLifecycleListener() {
        // Resolves the application on each call; yields null whenever the context is not a
        // GameSession.
        return getGameApplication() != null ? getGameApplication().getTrackerSet() : null;
    }

    public DialogQueue getPresenters() {
        return presenters;
    }

    public ViewCoordinator getViewCoordinator() {
        return this.viewCoordinator;
    }

    /**
     * Both overrides return this activity itself, typed for the container and screen-provider
     * roles.
     */
    @Override
    public BkBaseActivity getMainController() {
        return this;
    }

    @Override
    public ActivityHost getSession() {
        return this;
    }

    public final Activity asActivity() {
        return this;
    }
}
