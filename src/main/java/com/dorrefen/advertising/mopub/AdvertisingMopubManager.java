/*
 * Shows MoPub interstitials at named locations, creating each interstitial lazily on its first
 * show request and tracking its load state per location. create picks phone or tablet ad unit ids
 * from resources and calls rebuild for empty maps; show then initializes the location on the UI
 * thread and hands off to showInterstitial. That method either shows a ready ad or marks the
 * location pending and loads it, and the onInterstitialLoaded callback shows it if the request
 * came within two seconds. A shared lastShownTime suppresses any non-test show for thirty minutes
 * after an ad is shown.
 */
package com.dorrefen.advertising.mopub;

import com.dorrefen.bk.R;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.mopub.mobileads.AmazonInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dorrefen.advertising.core.AdvertisingListener;
import host.ActivityHost;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvertisingMopubManager implements MoPubInterstitial.InterstitialAdListener, AdvertisingListener {

    /**
     * Derived in getPointStatus: NOT_FOUND means no ad unit id for the location, NOT_INITIALIZED
     * means an id but no interstitial object yet, INITIALIZED means the object exists.
     */
    enum InterstitialPointInitializedStatus {
        NOT_FOUND,
        NOT_INITIALIZED,
        INITIALIZED,
    }

    /**
     * INITIALIZING reserves a location while the UI-thread runnable builds its interstitial;
     * LOADING_AND_PENDING_TO_SHOW means show when loading finishes, and markLoading keeps that
     * value on at most one location.
     */
    enum InterstitialStatus {
        INITIALIZING,
        NOT_LOADED,
        LOADING,
        LOADING_AND_PENDING_TO_SHOW,
        LOADED,
    }

    private static final String logTag = AdvertisingMopubManager.class.getName();

    private ActivityHost context;
    /**
     * Location name to ad unit id; empty until create replaces it.
     */
    Map<String, String> adUnitIds = new HashMap<String, String>(0);
    /**
     * Null until rebuild runs with a context; filled lazily by show.
     */
    Map<String, MoPubInterstitial> interstitials;
    private boolean enabled;

    //Extra status information kept to avoid showing interstitials too often
    private long lastShownTime = 0;
    /**
     * Set by markLoading and read by onInterstitialLoaded for its two-second window.
     */
    private long lastLoadTime = 0;
    Map<String, InterstitialStatus> interstitialStatuses;

    // ----------------------------------------------
    // Interface Advertising Listener
    // ----------------------------------------------

    @Override
    public void create(ActivityHost host) {
        this.enabled = true;
        this.context = host;

        //pass amazon advertising property id
        AmazonInterstitial.amazonAppId = host.getString(R.string.amazon_adv_property_id);

        Activity activity = this.context.getActivity();
        Map<String, String> ids = new HashMap<String, String>();
        Resources resources = activity.getResources();
        // The "Test" location exists only in debug builds, so elsewhere show("Test") sees
        // NOT_FOUND and does nothing.
        if(activity.getResources().getBoolean(R.bool.is_tablet)) {
            ids.put("Castle", resources.getString(R.string.mopub_adv_castle_tablet));
            ids.put("Map", resources.getString(R.string.mopub_adv_map_tablet));
            ids.put("Message", resources.getString(R.string.mopub_adv_message_tablet));
            if(this.context.getConfig().isDebug())
                ids.put("Test", resources.getString(R.string.mopub_adv_test_tablet));
        }
        else {
            ids.put("Castle", resources.getString(R.string.mopub_adv_castle_phone));
            ids.put("Map", resources.getString(R.string.mopub_adv_map_phone));
            ids.put("Message", resources.getString(R.string.mopub_adv_message_phone));
            if(this.context.getConfig().isDebug())
                ids.put("Test", resources.getString(R.string.mopub_adv_test_phone));
        }

        this.adUnitIds = ids;
        // Needs the context set above; without it rebuild only logs and the interstitial maps stay
        // null.
        rebuild();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling destroys every created interstitial; enabling starts over with empty maps, and
        // objects are recreated on the next show.
        if(this.enabled != enabled) {
            boolean previous = this.enabled;
            this.enabled = enabled;
            if(previous)
                releaseInterstitials();
            else
                rebuild();
        }
    }

    @Override
    public void show(final String location) {
        if(enabled) {
            InterstitialPointInitializedStatus initializedStatus = getPointStatus(location);
            if(InterstitialPointInitializedStatus.NOT_INITIALIZED.equals(initializedStatus)) {
                // Only the call whose insert succeeded builds the interstitial; the context check
                // covers a destroy, which sets it to null.
                if(tryInitialize(location) && null != context) {
                    final Activity activity = this.context.getActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String id = adUnitIds.get(location);
                            MoPubInterstitial interstitial = new MoPubInterstitial(activity, id);
                            // The status is set before the object is registered so
                            // showInterstitial finds one; on this first call the ad is not ready
                            // and the status is NOT_LOADED, so it marks the location pending and
                            // starts the load.
                            interstitialStatuses.put(location, InterstitialStatus.NOT_LOADED);
                            interstitials.put(location, interstitial);
                            interstitial.setInterstitialAdListener(AdvertisingMopubManager.this);
                            showInterstitial(location);
                        }
                    });
                }
            } else if(InterstitialPointInitializedStatus.INITIALIZED.equals(initializedStatus)) {
                showInterstitial(location);
            }
        }
    }

    /**
     * Attempt to initialize the specified interstitial.
     * @param location The name of the interstitial position.
     * @return Whether this call marked the interstitial as initializing.
     */
    private boolean tryInitialize(final String location) {

        if(!interstitialStatuses.containsKey(location)) {

            // Returns true only when put found no previous value. If some other value had appeared
            // meanwhile, it is put back; an INITIALIZING value is left as is.
            InterstitialStatus previousValue = interstitialStatuses.put(location, InterstitialStatus.INITIALIZING);

            if(previousValue == null)
                return true;
            else if(!InterstitialStatus.INITIALIZING.equals(previousValue))
                interstitialStatuses.put(location, previousValue);
        }

        return false;
    }

    final void showInterstitial(String location) {

        if(interstitials.containsKey(location) && !shouldSuppress(location)) {

            InterstitialStatus status = interstitialStatuses.get(location);
            Log.i(logTag, "Attempting to show interstitial '" + location + "' with status '" + status.name() + "'");

            MoPubInterstitial interstitial = interstitials.get(location);
            // A ready ad is shown at once and the status goes back to NOT_LOADED, so the next
            // request loads a fresh one.
            if(interstitial.isReady()) {
                interstitialStatuses.put(location, InterstitialStatus.NOT_LOADED);
                interstitial.show();
            }
            else if(status == InterstitialStatus.LOADING || status == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
                //We take this to mark that we're trying to show, intending to trigger showing on loaded.
                markLoading(location);
            }
            else {
                //Forcefully load first and show later.
                markLoading(location);
                interstitial.load();
            }
        }
    }

    private InterstitialPointInitializedStatus getPointStatus(String location) {

        if(adUnitIds.containsKey(location)) {
            if(interstitials.containsKey(location))
                return InterstitialPointInitializedStatus.INITIALIZED;
            else return InterstitialPointInitializedStatus.NOT_INITIALIZED;
        }
        else return InterstitialPointInitializedStatus.NOT_FOUND;
    }

    @Override
    public void destroy(ActivityHost host) {
        releaseInterstitials();
        // With the context cleared, show can no longer create interstitials until create runs
        // again.
        this.context = null;
    }

    // ----------------------------------------------
    // Interface MoPubInterstitial.InterstitialAdListener
    // ----------------------------------------------

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        String name = findLocation(interstitial);
        if(name != null)
            Log.i(logTag, "Ad '" + name + "' clicked" );
        else {
            Log.i(logTag, "Unknown Ad clicked (no location found for it)");
            // An interstitial not in the map, such as one left after rebuild replaced the map, is
            // detached and destroyed so it sends no more callbacks; the other callbacks do the
            // same.
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        String name = findLocation(interstitial);
        if(name != null) {
            Log.i(logTag, "Ad '" + name + "' dismissed");
            interstitialStatuses.put(name, InterstitialStatus.NOT_LOADED);
        }
        else {
            Log.i(logTag, "Unknown Ad dismissed (no location found for it)");
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        String name = findLocation(interstitial);
        if(name != null) {
            Log.i(logTag, "Could not load '" + name + "' with error " + errorCode.name());
            interstitialStatuses.put(name, InterstitialStatus.NOT_LOADED);
        }
        else {
            Log.i(logTag, "Could not load an unkown Ad (no location found for it) with error " + errorCode.name());
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        String name = findLocation(interstitial);
        if(name != null) {
            Log.i(logTag, "Loaded '" + name + "'" );

            InterstitialStatus previousStatus = interstitialStatuses.get(name);
            interstitialStatuses.put(name, InterstitialStatus.LOADED);

            // Example: marked pending at time t and loaded at t+1500 ms, it is shown; loaded at
            // t+2500 ms, it stays LOADED for the next request. show repeats the enabled and
            // suppression checks.
            boolean recentlyTappedToShow = System.currentTimeMillis() - lastLoadTime < 2000;
            if(previousStatus == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW && recentlyTappedToShow)
                show(name);
        }
        else {
            Log.i(logTag, "Loaded an unkown Ad (no location found for it)" );
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        String name = findLocation(interstitial);
        if(name != null) {
            lastShownTime = System.currentTimeMillis();
            Log.i(logTag, "Ad '" + name + "' shown");
        }
        else {
            Log.i(logTag, "Unknown Ad shown (no location found for it)");
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    /**
     * Restricting additional timings, in case we want to show a different interstitial in a short period
     * once one load persists. This prevents us to show the past ones when they come as loaded too late.
     */
    private void markLoading(String location) {

        // Older pending locations fall back to plain LOADING, so an ad requested earlier is not
        // shown when its load finishes late.
        for(Map.Entry<String, InterstitialStatus> entry : interstitialStatuses.entrySet()) {
            if(entry.getValue() == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW)
                entry.setValue(InterstitialStatus.LOADING);
        }

        lastLoadTime = System.currentTimeMillis();
        interstitialStatuses.put(location, InterstitialStatus.LOADING_AND_PENDING_TO_SHOW);
    }

    private void rebuild() {
        if(this.context == null)
            Log.e(logTag, "Attempting to rebuild interstitials without an activity");
        else {
            releaseInterstitials();
            // Sized by the number of ad unit ids, though objects are added only as locations are
            // first shown.
            interstitials = new HashMap<String, MoPubInterstitial>(adUnitIds.size());
            interstitialStatuses = new ConcurrentHashMap<String, InterstitialStatus>(adUnitIds.size());
        }
    }

    private void releaseInterstitials() {
        // Statuses are cleared only when at least one interstitial exists.
        if(interstitials != null && !interstitials.isEmpty()) {
            for(MoPubInterstitial interstitial : interstitials.values()) {
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
            }
            interstitials.clear();
            interstitialStatuses.clear();
        }
    }

    private String findLocation(MoPubInterstitial interstitial) {

        // Matches by reference with a linear scan; returns null when the interstitial is no longer
        // in the map.
        for(Map.Entry<String, MoPubInterstitial> entry : interstitials.entrySet()) {
            if(entry.getValue() == interstitial)
                return entry.getKey();
        }

        return null;
    }

    private boolean shouldSuppress(String location) {
        // Suppressed if less than 1800000 ms (30 minutes) have passed since any ad was shown; only
        // the "Test" location in a debug build is exempt. Example: after an ad is shown at minute
        // 0, a request at minute 10 for any location is skipped.
        return !context.getConfig().isDebug() || "Test".compareTo(location) != 0
                        ? System.currentTimeMillis() - lastShownTime < 1800000
                        : false;
    }
}
