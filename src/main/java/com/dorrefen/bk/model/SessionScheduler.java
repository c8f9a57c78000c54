/*
 * Runs server actions at set times from a once-a-second tick. Any thread can enqueue a timed
 * action or a clear, and these go into a lock-guarded pending list. Each Tick, delivered on the
 * main thread, swaps that list out and applies it in order to a timestamp-sorted map. Then at most
 * one due action fires, posted as a PurchaseCompletedEvent. register must be called before any
 * tick arrives, and unregister stops both the bus subscription and the timer.
 */
package com.dorrefen.bk.model;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ParameterBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.TimerEvents;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import events.PurchaseCompletedEvent;

import org.greenrobot.eventbus.ThreadMode;

public final class SessionScheduler {

    /**
     * Holds the session weakly, so the scheduler does not keep it alive. Once the session has been
     * collected, ticks do nothing.
     */
    private final WeakReference receiverRef;
    private final Lock lock;
    /**
     * Written under the lock by any thread. drainQueue replaces it under the lock, so new actions
     * land in a fresh list while the old one is applied.
     */
    private List pendingActions;
    /**
     * Keyed by timestamp in milliseconds, in ascending order. It is touched only from drainQueue
     * on the main thread. Two actions with the same timestamp keep only the later parameters.
     */
    private final NavigableMap scheduledActions;

    private Disposable timer;

    SessionScheduler(Session session) {
        this.pendingActions = new ArrayList();
        this.receiverRef = new WeakReference(session);
        this.scheduledActions = new TreeMap();
        this.lock = new ReentrantLock();
    }

    private void addToPending(Pair action) {
        this.lock.lock();
        try {
            this.pendingActions.add(action);
            app.log.Logger.tag("SessionTickReceiver").log("Adding EventQueueAction, type: " + action.first);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Type 1 stores the action and type 3 empties the map; other types are ignored. Because the
     * pending order is kept, a clear removes earlier scheduled actions but not those enqueued
     * after it.
     */
    private void applyAction(int type, ScheduledAction action) {
        switch (type) {
            case 1: {
                this.scheduledActions.put(action.timestamp, action.params);
                break;
            }
            case 3: {
                this.scheduledActions.clear();
            }
        }
    }

    /**
     * Drops entries whose key is strictly below the threshold. For example, keys 100, 200 and 500
     * with a threshold of 300 leave only 500.
     */
    static void removeExpired(NavigableMap map, long threshold) {
        while (!map.isEmpty() && (Long) map.firstKey() < threshold) {
            map.pollFirstEntry();
        }
    }

    private void drainQueue() {
        // Checked without the lock. An action added during this check is not lost; it waits for
        // the next tick.
        if (!this.pendingActions.isEmpty()) {
            this.lock.lock();

            List actions;
            try {
                actions = this.pendingActions;
                this.pendingActions = new ArrayList();
            } finally {
                this.lock.unlock();
            }

            Iterator<Pair> iterator = actions.iterator();

            while (iterator.hasNext()) {
                Pair pair = iterator.next();
                this.applyAction((Integer) pair.first, (ScheduledAction) pair.second);
            }
        }

        // Only the earliest action that is due fires on each tick. The entries due within the next
        // 30 seconds are then removed without firing. For example, with entries at now-5s, now+10s
        // and now+60s, the first fires, now+10s is dropped, and now+60s remains.
        long now = time.DurationFormatter.now();
        if (!this.scheduledActions.isEmpty() && (Long) this.scheduledActions.firstKey() < now) {
            NetworkAction.ParameterProvider action = (NetworkAction.ParameterProvider) this.scheduledActions.pollFirstEntry().getValue();
            removeExpired(this.scheduledActions, now + TimeUnit.SECONDS.toMillis(30));
            EventBus.getDefault().post(new PurchaseCompletedEvent(action, true));
        }
    }

    /**
     * Safe to call repeatedly: the bus registration and the timer are each created only if they
     * are missing.
     */
    void register() {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(this)) {
            bus.register(this);
        }
        // The session timer: a tick each second on the main thread while the session is registered.
        if (timer == null) {
            timer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(second -> EventBus.getDefault().post(new TimerEvents.Tick()));
        }
    }

    /**
     * Disposes the timer and sets it to null, so a later register starts a new one.
     */
    void unregister() {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )

    public void onEventMainThread(@NonNull TimerEvents.Tick event) {
        Session session = (Session) this.receiverRef.get();
        if (session == null) {
            return;
        }

        this.drainQueue();
    }

    /**
     * The timestamp is in milliseconds and is compared against DurationFormatter.now(). The bundle
     * is copied when the ScheduledAction is built, so later changes to it have no effect.
     */
    void enqueueScheduled(long timestamp, Bundle params) {
        this.addToPending(Pair.create(1, new ScheduledAction(timestamp, params)));
    }

    void enqueueClear() {
        // Has no ScheduledAction; applyAction does not read the action for type 3.
        this.addToPending(new Pair(3, null));
    }

    private static class ScheduledAction {
        public final long timestamp;
        public final NetworkAction.ParameterProvider params;

        /**
         * Copies each bundle entry through getString, so entries that are not strings are copied
         * as null.
         */
        ScheduledAction(long timestamp, Bundle params) {
            ParameterBuilder newParams = ParameterBuilder.create();

            for (String key : params.keySet()) {
                newParams.putString(key, params.getString(key));
            }

            this.timestamp = timestamp;
            this.params = newParams;
        }
    }
}
