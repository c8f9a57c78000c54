/*
 * Base class for an offer wall that keeps the current availability, the placement and the time of
 * the last availability check. checkAvailability points two listeners at the activity's context
 * through weak references, returns early while LOADING, calls onAvailable when already AVAILABLE,
 * and otherwise stamps the check time, runs the subclass check hook and posts an OfferWallEvent
 * with code 1. Subclasses report results through availabilityListener, which stores AVAILABLE or
 * NOT_AVAILABLE and posts code 1, and through closedListener, which posts code 2. onOfferAvailable
 * clears the cached state when the placement changes or the last check is over 60 seconds old.
 */
package com.dorrefen.store.sponsorpay;

import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.store.sponsorpay.event.OfferWallEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class OfferWall {
    /**
     * Equality and hashing use only appId, label, key and count, so two placements that differ
     * only in tag or flags compare equal.
     */
    public static class Placement {
        /**
         * Default placement used until one is supplied, and restored by reset.
         */
        static final Placement EMPTY = new Placement(-1, "");
        public final int appId;
        final String label;
        public final String key;
        public final Integer count;
        public final String tag;
        public final int flags;

        public Placement(int appId, String key, Integer count, String label, String tag, int flags) {
            this.appId = appId;
            this.label = label;
            this.key = key;
            this.count = count;
            this.tag = tag;
            this.flags = flags;
        }

        Placement(int appId, String key) {
            // The short form leaves count, label and tag null and sets flags to -1.
            this(appId, key, null, null, null, -1);
        }

        /**
         * Returns true when both are null, false when only a is null, and otherwise delegates to
         * a.equals(b).
         */
        private static <T> boolean equalsNullSafe(T a, T b) {
            if ((a == null) && (b == null)) {
                return true;
            } else if (a != null) {
                return a.equals(b);
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Placement) {
                Placement other = (Placement) o;
                return (other.appId == appId) && equalsNullSafe(other.label, label) && equalsNullSafe(other.key, key) && equalsNullSafe(other.count, count);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Combines the same four fields as equals, so equal placements hash alike; for appId 5
            // with all other fields null: 17*31+5 = 532, then 532*31 = 16492, 16492*31 = 511252,
            // 511252*31 = 15848812.
            int result = 17;
            result = (int) (31 * result + appId);
            result = 31 * result + (count != null ? count.hashCode() : 0);
            result = 31 * result + (label != null ? label.hashCode() : 0);
            result = 31 * result + (key != null ? key.hashCode() : 0);
            return result;
        }
    }

    public enum AdsAvailability {NEEDS_TO_CHECK, LOADING, AVAILABLE, NOT_AVAILABLE, ERROR}

    /**
     * Immutable snapshot returned by getStatus, pairing the availability at that moment with the
     * subclass's isReady result.
     */
    public static class Status {
        private final AdsAvailability availability;
        private final OfferWall offerWall;
        private final boolean ready;

        Status(final AdsAvailability availability, final OfferWall offerWall, final boolean ready) {
            this.availability = availability;
            this.offerWall = offerWall;
            this.ready = ready;
        }

        /**
         * Both conditions are needed: AVAILABLE alone is not enough when the subclass reports it
         * is not ready.
         */
        public boolean isAvailable() {
            return ready && (AdsAvailability.AVAILABLE == availability);
        }

        public AdsAvailability getAvailability() {
            return availability;
        }

        public OfferWall getOfferWall() {
            return offerWall;
        }

    }

    /**
     * Created by field initializers, which run before the constructor body, so both listeners
     * exist when onInit runs.
     */
    final Listener availabilityListener = new AvailabilityListener();
    final Listener closedListener = new ClosedListener();
    private AdsAvailability availability = AdsAvailability.NEEDS_TO_CHECK;
    /**
     * Zero means no check is recorded, which makes shouldReset treat the state as stale.
     */
    private long checkTime = 0;
    private Placement placement = Placement.EMPTY;

    public OfferWall(final BkActivity activity) {
        onInit(activity);
    }

    /**
     * The placement is stored and onPlacementSet runs before onInit; both hooks run from this
     * constructor, before any subclass field initializers.
     */
    public OfferWall(final BkActivity activity, final Placement placement) {
        this.placement = placement;
        onPlacementSet(placement);
        onInit(activity);
    }

    public abstract int getRewardAmount();

    protected abstract void onInit(final BkActivity activity);

    public final void checkAvailability(final BkActivity activity) {
        // The listeners are repointed before the early returns, so later results reach the current
        // activity's context even when no new check starts.
        availabilityListener.setListener(activity.getBkContext());
        closedListener.setListener(activity.getBkContext());
        // A check already in progress is not restarted and no event is posted.
        if (AdsAvailability.LOADING == availability) {
            return;
        }
        // Cached availability is reused without a new check or event.
        if (AdsAvailability.AVAILABLE == availability) {
            onAvailable(activity);
            return;
        }
        // Stamped just before the hook, so the 60-second window in shouldReset counts from the
        // start of this check.
        checkTime = System.currentTimeMillis();
        onAvailabilityCheck(activity, placement);
        if (activity.getBkContext() != null) {
            OfferWallEvent event = new OfferWallEvent(1);
            activity.getBkContext().postEvent(event);
        }
    }

    public void onActivityResult(com.dorrefen.common.BkContext bkContext, final int requestCode, int resultCode, final Intent data) {
    }

    protected void onAvailabilityCheck(final BkActivity activity, final Placement placement) {
    }

    protected void onPlacementSet(final Placement placement) {
    }

    protected void onAvailable(final BkActivity activity) {
    }

    public final void startOffers(final BkActivity activity) {
        startLoading(activity, placement);
    }

    protected abstract void startLoading(final BkActivity activity, final Placement placement);

    public abstract boolean isReady();

    public Status getStatus() {
        return new Status(availability, this, isReady());
    }

    void setAvailability(AdsAvailability availability) {
        this.availability = availability;
    }

    private boolean shouldReset(final Placement placement) {
        // Stale if the placement differs by equals or more than 60000 ms have passed; with
        // checkTime 0 the elapsed time is the whole clock value, so the state is always stale.
        return (!this.placement.equals(placement)) || (System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(60L));
    }

    private void reset() {
        checkTime = 0;
        placement = Placement.EMPTY;
        availability = AdsAvailability.NEEDS_TO_CHECK;
    }

    /**
     * Example: the same placement checked 30 s ago keeps its availability; checked 61 s ago,
     * availability goes back to NEEDS_TO_CHECK and checkTime to 0. The new placement is stored in
     * either case, overwriting the EMPTY set by reset.
     */
    public void onOfferAvailable(final Placement placement) {
        if (shouldReset(placement)) {
            reset();
        }
        this.placement = placement;
    }

    protected abstract class Listener {
        /**
         * Held weakly so a listener does not keep the context alive; it is null until setListener
         * is called, and get may return null once the context is collected.
         */
        WeakReference<com.dorrefen.common.BkContext> callback;

        public abstract void onResult(final boolean availability);

        void setListener(final com.dorrefen.common.BkContext callback) {
            this.callback = new WeakReference<com.dorrefen.common.BkContext>(callback);
        }
    }

    private class AvailabilityListener extends Listener {

        @Override
        public void onResult(boolean availability) {
            // The availability is stored before the event is posted, so a receiver of code 1 that
            // calls getStatus sees the new value.
            OfferWall.this.availability = availability ? AdsAvailability.AVAILABLE : AdsAvailability.NOT_AVAILABLE;
            if (callback != null) {
                com.dorrefen.common.BkContext context = callback.get();
                if (context != null) {
                    context.postEvent(new OfferWallEvent(1));
                }
            }
        }
    }

    private class ClosedListener extends Listener {

        @Override
        public void onResult(boolean ignore) {
            if (callback != null) {
                com.dorrefen.common.BkContext context = callback.get();
                if (context != null) {
                    context.postEvent(new OfferWallEvent(2));
                }
            }
        }
    }

}
