/*
 * Base for rewarded video ad adapters. The constructor calls applyRequest and then initSdk, both
 * before the subclass's own field initializers run. getResult takes a snapshot of the reward
 * amount and availability into an AdResult. show forwards the stored request to showAd; that
 * request is EMPTY until setRequest is called.
 */
package rewarded;

import app.launcher.GameActivity2;

public abstract class VideoAd {
	/**
	 * The request given to the constructor goes only to applyRequest and is not stored here.
	 */
	private VideoRequestParams request = VideoRequestParams.EMPTY;
	
	public VideoAd(GameActivity2 activity, VideoRequestParams request) {
		applyRequest(request);
		// A subclass field that is set in these overrides and also has an initializer gets reset
		// when that initializer runs afterwards.
		initSdk(activity);
	}
	
	public abstract int getRewardAmount2();
	
	public AdResult getResult() {
		// Calls both abstract queries on each call, so every AdResult reflects the state at that
		// moment.
		return new AdResult(this, getRewardAmount2(), isAdAvailable());
	}
	
	protected abstract void initSdk(GameActivity2 activity);
	public abstract void destroy();
	public abstract boolean isAdAvailable();
	protected abstract void applyRequest(VideoRequestParams request);
	
	public void setRequest(VideoRequestParams request) {
		this.request = request;
	}
	
	public final void show(GameActivity2 activity) {
		showAd(activity, request);
	}
	
	public abstract void showAd(GameActivity2 activity, VideoRequestParams request);
	
	public static class AdResult {
		private final VideoAd adapter;
		private final int rewardAmount;
		private final boolean available;
		
		AdResult(VideoAd adapter, int rewardAmount, boolean available) {
			this.adapter = adapter;
			this.rewardAmount = rewardAmount;
			this.available = available;
		}

		public VideoAd getAdapter() {
			return adapter;
		}
		
		public int getRewardAmount() {
			return rewardAmount;
		}
		
		public boolean isAvailable() {
			return available;
		}
	}
	
	public static class VideoRequestParams {
		/**
		 * worldId -1, environment "", rewardType, habitatId and loginId null, and playerId -1.
		 */
		static final VideoRequestParams EMPTY = new VideoRequestParams(-1, "");
		public final int worldId;
		final String rewardType;
		public final String environment;
		public final Integer habitatId;
		public final String loginId;
		public final int playerId;
		VideoRequestParams(int worldId, String environment) {
			// The null fields and the -1 playerId mean absent, and the IronSource adapter omits
			// them from the server parameters.
			this(worldId, environment, null, null, null, -1);
		}
		public VideoRequestParams(int worldId, String environment, Integer habitatId, String rewardType, String loginId, int playerId) {
			this.worldId = worldId;
			this.rewardType = rewardType;
			this.environment = environment;
			this.habitatId = habitatId;
			this.loginId = loginId;
			this.playerId = playerId;
		}
		
		private static boolean equalsNullSafe(Object o1, Object o2) {
			// Both null counts as equal. If only o1 is null the result is false, and otherwise
			// o1.equals decides.
			if(o1 == null && o2 == null) {
				return true;
			}
			return o1 != null ? o1.equals(o2) : false;
		}
		
		@Override
		public boolean equals(Object o) {
			if(o == null) {
				return false;
			}
			if(o instanceof VideoRequestParams) {
				VideoRequestParams other = (VideoRequestParams) o;
				// Only worldId, rewardType, environment and habitatId are compared. Two requests
				// that differ only in loginId or playerId are equal.
				return other.worldId == worldId &&  equalsNullSafe(other.rewardType, rewardType) &&
						equalsNullSafe(other.environment, environment) && equalsNullSafe(other.habitatId, habitatId);
			}
			// For any other type this falls to Object.equals, which compares identity and so gives
			// false.
			return super.equals(o);
		}
		
		@Override
		public int hashCode() {
			// Hashes the same four fields as equals, which keeps the two consistent. For EMPTY:
			// 17*31-1=526, then 16306, then 505486, then 15670066 with the hash of "" being 0.
			int result = 17;
	        result = 31 * result + worldId;  
	        result = 31 * result + (habitatId != null ? habitatId.hashCode() : 0);
	        result = 31 * result + (rewardType != null ? rewardType.hashCode() : 0);
	        return 31 * result + (environment != null ? environment.hashCode() : 0);
		}
	}
}
