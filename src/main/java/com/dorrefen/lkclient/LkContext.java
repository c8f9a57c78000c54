/*
 * App-wide game session that wires the Google Play store, push tokens, achievements and rewarded
 * video ads together. The constructor builds the token and store managers and a purchase tracker,
 * then posts store setup to a handler so it runs after construction. The advertising info that
 * setup fetches goes to the trackers and the account manager. The activity lifecycle callbacks
 * keep a rewarded video adapter registered only while a game activity exists. Push tokens come
 * from Firebase and reach the push manager through deliverToken.
 */
package com.dorrefen.lkclient;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorrefen.bk.googleplay.GooglePlayStoreManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.push.TokenManager;

import java.util.Map;

import analytics.PurchaseAnalyticsTracker;
import app.achievements.GoogleAchievementProvider;
import app.support.GameSession;
import app.launcher.GameActivity2;
import app.launcher.ResultHandler;
import host.ActivityHost;
import rewarded.IronSourceRewardedAdapter;
import rewarded.VideoAd;
import ui.sections.VideoRequestHelper;

public class LkContext extends GameSession {

    /**
     * With no push manager the token is simply dropped.
     */
    private void deliverToken(final ActivityHost activityHost, String token) {
        if (this.getPushManager() != null) {
            this.getPushManager().registerToken(token, activityHost);
        }
    }

    public LkContext() {
        this.tokenManager = new TokenManager();
        this.storeManager = new GooglePlayStoreManager(this);
        getTrackerSet().addTracker(new PurchaseAnalyticsTracker());
        // The Handler binds to the creating thread's looper, so store initialization runs on a
        // later turn of that loop, after the constructor has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LkContext.this.storeManager.initialize(LkContext.this);
                LkContext.this.storeManager.requestAdvertisingInfo(new ResultHandler() {
                    @Override
                    public void applyValues(Map resultValues) {
                        // The whole result map becomes tracker properties before the ad id and its
                        // limit flag are picked out of it.
                        LkContext.this.getTrackerSet().setProperties(resultValues);
                        //set Google Advertising ID(AID)
                        String id = (String) resultValues.get("AdId");
                        // A missing key yields null for either value, which is passed on
                        // unchanged.
                        Boolean limited = (Boolean) resultValues.get("Limited");
                        LkContext.this.accountManager.saveAdId(id, limited);
                    }
                });
            }

        });
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // Only game activities get an adapter, stored under key 1, which is also the slot number
        // given to the request parameters; put overwrites any earlier entry under that key.
        if (activity instanceof GameActivity) {
            final GameActivity2 gameActivity = (GameActivity2) activity;
            final VideoAd.VideoRequestParams videoRequestParams = VideoRequestHelper.createRequestParams(1, this);
            this.getVideoAds().put(1, new IronSourceRewardedAdapter(gameActivity, videoRequestParams));
        }
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        super.onActivityDestroyed(activity);
        if (activity instanceof GameActivity) {
            final SparseArray<VideoAd> rewardManagerSparseArray = this.getVideoAds();
            // Every stored adapter is destroyed, not only the one under key 1, before the array is
            // emptied.
            for (int i = 0; i < rewardManagerSparseArray.size(); i++) {
                rewardManagerSparseArray.get(rewardManagerSparseArray.keyAt(i)).destroy();
            }
            this.getVideoAds().clear();
        }
    }

    @Override
    public void initAchievements() {
        setAchievementProvider(new GoogleAchievementProvider(this));
    }

    @Override
    public void requestPushToken(final ActivityHost activityHost) {
        // The token arrives asynchronously, and only the success case is handled, so a failed
        // fetch delivers nothing.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> LkContext.this.deliverToken(activityHost, token));
    }

    @Override
    public String getStoreUrl() {
        return "http://play.google.com/store/apps/details?id=com.dorrefen.lkclient";
    }

    /**
     * The same store listing as getStoreUrl, addressed through the market scheme instead of the
     * web.
     */
    @Override
    public String getMarketUrl() {
        return "market://details?id=com.dorrefen.lkclient";
    }
}
