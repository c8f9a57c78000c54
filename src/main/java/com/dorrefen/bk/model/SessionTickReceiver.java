/*
 * Drives per-tick timer callbacks and delayed server requests. The public methods never touch the
 * live state: they only append an action to a pending list under its lock. On each onTick,
 * dispatchPendingTicks swaps the pending timer actions out, applies them to a copy of activeTicks
 * and posts SessionTickReceiver$1 to the activity's UI thread. processRequests then applies
 * pending request actions to scheduledRequests and sends the earliest request once it is due.
 * Nothing runs once the ActiveWorld has been collected.
 */
package com.dorrefen.bk.model;

import android.app.Activity;
import android.util.Pair;

import com.dorrefen.bk.dispatch.CommandDispatcher;
import com.dorrefen.bk.ext.TickObserver;
import com.dorrefen.bk.ext.TimerTickListener;
import time.DurationFormatter;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.NetworkException;
import app.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SessionTickReceiver implements TickObserver {

    public static final String TAG = SessionTickReceiver.class.getName();

    private final SessionRequester sessionRequester;
    //Register
    private List<Pair<SessionTickReceiver$GeneralAction, TimedTickEntry>> pendingTimerActions;
    //Executing
    private List<TimedTickEntry> activeTicks;
    /**
     * Held weakly; once it has been collected, onTick skips both timers and requests, and pending
     * actions stay unapplied.
     */
    private final WeakReference<ActiveWorld> uiObserver;

    private final Lock timerLock;

    ///Requests
    private final TreeMap<Long, Map<String, String>> scheduledRequests;
    /**
     * Guards only the pending request list; scheduledRequests itself is read and changed without
     * it.
     */
    private final Lock requestLock;
    private List<Pair<SessionTickReceiver$GeneralAction, TickRequest>> pendingRequestActions;
    /**
     * Held weakly; without a live activity the tick runnable is not posted, so listeners get no
     * callbacks that tick.
     */
    private final WeakReference<Activity> activity;

    public SessionTickReceiver(final ActiveWorld uiCallback, final SessionRequester sessionRequester, Activity activity) {
        this.sessionRequester = sessionRequester;
        this.pendingTimerActions = new ArrayList<>();
        this.pendingRequestActions = new ArrayList<>();
        this.uiObserver = new WeakReference<>(uiCallback);
        this.scheduledRequests = new TreeMap<>();
        this.timerLock = new ReentrantLock();
        this.requestLock = new ReentrantLock();
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Only queues the change, which takes effect on the next onTick. time is an absolute timestamp
     * compared with DurationFormatter.currentTimeMillis; a REMOVE ignores it and matches on the
     * listener alone.
     */
    public void updateTimerTick(final SessionTickReceiver$TimerTickListenerAction timerTickListenerAction, final TimerTickListener listener, final long time) {
        TimedTickEntry entry = new TimedTickEntry(listener, time);
        Pair<SessionTickReceiver$GeneralAction, TimedTickEntry> timedTickEntry = new Pair<>(toGeneralAction(timerTickListenerAction), entry);
        enqueueTimerAction(timedTickEntry);
    }

    /**
     * Queued like any other action, so order within a batch matters: ADD a, CLEAR_ALL, ADD b
     * leaves only b active.
     */
    public void clearTimerTicks() {
        final Pair<SessionTickReceiver$GeneralAction, TimedTickEntry> beforeClearTimedTickEntry = new Pair<>(SessionTickReceiver$GeneralAction.CLEAR_ALL, null);
        enqueueTimerAction(beforeClearTimedTickEntry);
    }

    public void clearRequests() {
        final Pair<SessionTickReceiver$GeneralAction, TickRequest> clearPair = new Pair<>(SessionTickReceiver$GeneralAction.CLEAR_ALL, null);
        enqueueRequestAction(clearPair);
    }

    /**
     * Requests are keyed by start time, so adding two at the same time keeps only the parameters
     * of the later one.
     */
    public void addRequest(Long startTime) {
        final TickRequest request = new TickRequest(startTime);
        final Pair<SessionTickReceiver$GeneralAction, TickRequest> creationPair = Pair.create(SessionTickReceiver$GeneralAction.ADD, request);
        enqueueRequestAction(creationPair);
    }

    public void addRequestWithParams(final Long startTime, final Map<String, String> params) {
        final TickRequest request = new TickRequest(startTime, params);
        final Pair<SessionTickReceiver$GeneralAction, TickRequest> creationPair = new Pair<>(SessionTickReceiver$GeneralAction.ADD, request);
        enqueueRequestAction(creationPair);
    }

    @Override
    public void onTick() {
        ActiveWorld localUiObserver = uiObserver.get();
        if (localUiObserver != null) {
            dispatchPendingTicks(localUiObserver);
            processRequests();
        }
    }

    private void dispatchPendingTicks(final ActiveWorld localUiObserver) {
        List<Pair<SessionTickReceiver$GeneralAction, TimedTickEntry>> localPendingActions;
        // When no actions are pending, the runnable receives the current activeTicks list itself.
        List<TimedTickEntry> localActiveTicks = activeTicks;

        if (!pendingTimerActions.isEmpty()) {

            timerLock.lock();
            try {
                // Swapping in a fresh list lets callers keep enqueuing while this batch is applied
                // outside the lock.
                localPendingActions = pendingTimerActions;
                pendingTimerActions = new ArrayList<>();
            } finally {
                timerLock.unlock();
            }

            // Changes go to a copy, so the list handed to earlier runnables is not altered while
            // the batch is applied.
            if (activeTicks != null) {
                localActiveTicks = new ArrayList<>(activeTicks);
            } else {
                localActiveTicks = new ArrayList<>(localPendingActions.size());
            }

            for (Pair<SessionTickReceiver$GeneralAction, TimedTickEntry> pendingTimerAction : localPendingActions) {
                // Reassigned because a CLEAR_ALL returns a new list instead of emptying the old
                // one.
                localActiveTicks = applyTimerAction(localActiveTicks, pendingTimerAction.first, pendingTimerAction.second);
            }

            activeTicks = localActiveTicks;
        }

        Activity localActivity;
        localActivity = activity.get();
        if (localUiObserver != null && localActiveTicks != null && localActivity != null) {
            localActivity.runOnUiThread(new SessionTickReceiver$1(this, localActiveTicks));
        }
    }

    /**
     * ADD appends, creating the list when null and allowing duplicates. REMOVE drops the first
     * entry whose listener is the same object, and CLEAR_ALL returns a fresh empty list. REMOVE
     * and CLEAR_ALL on a null list return null unchanged.
     */
    private List<TimedTickEntry> applyTimerAction(List<TimedTickEntry> activeTicks, final SessionTickReceiver$GeneralAction action, final TimedTickEntry entry) {
        if (action.equals(SessionTickReceiver$GeneralAction.ADD)) {
            // if this is the first entry in the list, create a new list
            if (activeTicks == null) {
                activeTicks = new ArrayList<>();
            }
            //Add the new entry to the list
            Logger.debug(TAG, "ADD event (" + (activeTicks.size() + 1) + ")");
            activeTicks.add(entry);
        }
        // If we have a remove action execute it
        else if (action.equals(SessionTickReceiver$GeneralAction.REMOVE) && activeTicks != null) {
            Logger.debug(TAG, "Attempting to remove: " + entry.listener);
            for (int i = 0; i < activeTicks.size(); i++) {
                if (activeTicks.get(i).listener == entry.listener) {

                    Logger.debug(TAG, "Removed: " + entry.listener + " (" + (activeTicks.size() - 1) + ")");
                    activeTicks.remove(i);
                    break;
                }
            }
        } else if (action.equals(SessionTickReceiver$GeneralAction.CLEAR_ALL) && activeTicks != null) {
            Logger.debug(TAG, "Calling remove all (" + activeTicks.size() + ")");
            activeTicks = new ArrayList<>();
        }
        return activeTicks;
    }

    /**
     * Check if there are pending actions related to requests and process them.
     * Additionally, if the earliest scheduled request is due, execute it.
     */
    private void processRequests() {
        List<Pair<SessionTickReceiver$GeneralAction, TickRequest>> localPendingRequestActions;

        if (!pendingRequestActions.isEmpty()) {
            requestLock.lock();
            try {
                localPendingRequestActions = pendingRequestActions;
                pendingRequestActions = new ArrayList<>();
            } finally {
                requestLock.unlock();
            }

            for (Pair<SessionTickReceiver$GeneralAction, TickRequest> localPendingRequestAction : localPendingRequestActions) {
                applyRequestAction(localPendingRequestAction.first, localPendingRequestAction.second);
            }
        }

        // At most one request is sent per tick: with entries at 100 and 200 and the clock at 300,
        // this tick sends 100 and the next sends 200. The comparison is strict, so an entry timed
        // exactly now waits a tick.
        if (!scheduledRequests.isEmpty()) {
            // The earliest request, once due, is taken out of the schedule and sent a single time.
            if (scheduledRequests.firstKey() < DurationFormatter.currentTimeMillis()) {
                try {
                    sessionRequester.sendRequest(scheduledRequests.pollFirstEntry().getValue());
                } catch (NetworkException | NetworkClientCommand error) {
                    CommandDispatcher.instance.handleError(error);
                }
            }
        }
    }

    /**
     * REMOVE has no effect on requests; only ADD and CLEAR_ALL change the schedule.
     */
    private void applyRequestAction(final SessionTickReceiver$GeneralAction action, final TickRequest tickRequest) {
        if (action.equals(SessionTickReceiver$GeneralAction.ADD)) {
            scheduledRequests.put(tickRequest.time, tickRequest.params);
        } else if (action.equals(SessionTickReceiver$GeneralAction.CLEAR_ALL)) {
            scheduledRequests.clear();
        }
    }

    /**
     * Holding timerLock keeps this add from interleaving with the list swap in
     * dispatchPendingTicks.
     */
    private void enqueueTimerAction(final Pair<SessionTickReceiver$GeneralAction, TimedTickEntry> action) {
        timerLock.lock();
        try {
            pendingTimerActions.add(action);
        } finally {
            timerLock.unlock();
        }
    }

    private void enqueueRequestAction(final Pair<SessionTickReceiver$GeneralAction, TickRequest> action) {
        requestLock.lock();
        try {
            pendingRequestActions.add(action);
        } finally {
            requestLock.unlock();
        }
    }

    /**
     * Any action other than REMOVE becomes ADD; a null argument throws NullPointerException from
     * equals.
     */
    private SessionTickReceiver$GeneralAction toGeneralAction(final SessionTickReceiver$TimerTickListenerAction timerTickListenerAction) {
        SessionTickReceiver$GeneralAction result = SessionTickReceiver$GeneralAction.ADD;
        if (timerTickListenerAction.equals(SessionTickReceiver$TimerTickListenerAction.REMOVE)) {
            result = SessionTickReceiver$GeneralAction.REMOVE;
        }
        return result;
    }

}
