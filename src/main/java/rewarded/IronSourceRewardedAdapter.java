/*
 * Rewarded video adapter over the IronSource SDK. During construction, applyRequest builds a user
 * key from the request, and initSdk then sets that key as the SDK user id. initSdk also starts the
 * SDK with the app key from string resources and registers a listener that forwards availability
 * changes and rewards to the activity's ResultCallback. The listener and isAdAvailable share the
 * adAvailable flag. showAd pushes per-request server parameters to the SDK and then shows a video
 * only when one is available.
 */
package rewarded;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.launcher.GameActivity2;
import app.callback2.ResultCallback;
import events.AdEvent;
import events.RewardEvent;

public class IronSourceRewardedAdapter extends VideoAd {
	/**
	 * Assigned by applyRequest, which runs inside the VideoAd constructor before initSdk reads it.
	 * It has no initializer, because one would run after the super constructor and overwrite the
	 * key.
	 */
	private String requestKey;
	/**
	 * Written by listener callbacks. This initializer runs once the super constructor returns.
	 */
	private boolean adAvailable = false;
	
	public IronSourceRewardedAdapter(GameActivity2 activity, VideoRequestParams request) {
		super(activity, request);
	}
	
	/**
	 * Format is worldId/environment/loginId. For example, 5, "live" and "abc" give "5/live/abc",
	 * and an empty environment gives "5//abc". A null request gives "", and a null loginId is
	 * appended as the text "null".
	 */
	private String buildRequestKey(VideoRequestParams request) {
		StringBuilder key = new StringBuilder();
		if(request != null) {
			key.append(request.worldId);
			key.append('/');
			if(!TextUtils.isEmpty(request.environment)) {
				key.append(request.environment);
			}
			key.append('/');
			key.append(request.loginId);
		}
		return key.toString();
	}
	
	private Map buildServerParameters(VideoRequestParams request) {
		Map params = new HashMap<>(6);
		
		// worldID and countryISO are always sent. countryISO is the default locale's country code
		// and can be empty.
		params.put("worldID", String.valueOf(request.worldId));
		params.put("countryISO", Locale.getDefault().getCountry());
		
		if(request.rewardType != null) {
			params.put("rewardType", request.rewardType);
		}
		if(request.habitatId != null) {
			params.put("habitatID", String.valueOf(request.habitatId));
		}
		if(request.environment != null) {
			params.put("environment", request.environment);
		}
		// A playerId of -1 means none, so the key is left out. For the EMPTY request, only worldID
		// "-1", countryISO and environment "" are sent.
		if(request.playerId != -1) {
			params.put("playerID", String.valueOf(request.playerId));
		}
		if(request.loginId != null) {
			params.put("loginID", request.loginId);
		}
		
		return params;
	}
	
	@Override
	public int getRewardAmount2() {
		// The reward amount comes from the placement named "DefaultRewardedVideo".
		return IronSource.getRewardedVideoPlacementInfo("DefaultRewardedVideo").getRewardAmount();
	}
	
	@Override
	protected void initSdk(GameActivity2 activity) {
		Context context = activity.getActivity();
		// At this point requestKey already holds the value from applyRequest, since the VideoAd
		// constructor calls applyRequest before initSdk.
		IronSource.setUserId(requestKey);
		IronSource.init(context, context.getString(IronSourceResources.appKeyResId));
		ResultCallback cb = activity.getResultCallback();
		// With no callback, no listener is registered. adAvailable then stays false, and
		// availability rests on the SDK query alone.
		if(cb != null) {
			IronSource.setLevelPlayRewardedVideoListener(new RewardedListener(cb));
		}		
	}

	@Override
	public void showAd(GameActivity2 activity, VideoRequestParams request) {
		// The parameters are set on every call, even when no video is shown afterwards.
		IronSource.setRewardedVideoServerParameters(buildServerParameters(request));
		// When nothing is available, the call shows nothing and fires no callback.
		if(isAdAvailable()) {
			IronSource.showRewardedVideo();
		}
	}
	
	@Override
	public void destroy() {
		// Detaches the listener. adAvailable keeps its last value.
		IronSource.removeRewardedVideoListener();
	}

	@Override
	public boolean isAdAvailable() {
		// True if either the SDK reports a video or the listener last saw one become available.
		return IronSource.isRewardedVideoAvailable() || adAvailable;
	}
	
	@Override
	protected void applyRequest(VideoRequestParams request) {
		requestKey = buildRequestKey(request);
	}
	
	private class RewardedListener implements LevelPlayRewardedVideoListener{
		private final ResultCallback callback;

		RewardedListener(ResultCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onAdAvailable(AdInfo adinfo) {
			// A null AdInfo counts as unavailable.
			adAvailable = adinfo != null;
			// Availability gained and lost both send the same AdEvent(2), so a receiver tells them
			// apart only by calling isAdAvailable.
			callback.onResult(new AdEvent(2));
		}

		@Override
		public void onAdClicked(Placement placement, AdInfo adinfo) {
			// Called when the end user clicked on the RewardedVideo ad
		}

		@Override
		public void onAdClosed(AdInfo adinfo) {
			// Called when the ad was closed
		}

		@Override
		public void onAdOpened(AdInfo adinfo) {
			// Called when the ad was opened
		}
		
		@Override
		public void onAdRewarded(Placement placement, AdInfo adinfo) {
			// Each reward callback produces one RewardEvent for the activity's callback.
			callback.onResult(new RewardEvent());
		}

		@Override
		public void onAdShowFailed(IronSourceError error, AdInfo adinfo) {
			// Called when the ad fails to show
		}

		@Override
		public void onAdUnavailable() {
			adAvailable = false;
			callback.onResult(new AdEvent(2));
		}
	}
}
