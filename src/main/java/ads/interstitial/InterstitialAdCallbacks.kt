/*
 * Four static hooks that each take a nullable interstitial listener and the ad info, plus the
 * error for load failures, and ignore all of them; @JvmStatic lets Java callers invoke them
 * directly on the class.
 */
package ads.interstitial

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// Default no-op handlers for the interstitial listener callbacks.
object InterstitialAdCallbacks {

    /**
     * Does nothing with the listener or adInfo, so a null listener is accepted and nothing is
     * forwarded.
     */
    @JvmStatic
    fun onAdLoaded(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdShown(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdLoadFailed(listener: LevelPlayInterstitialAdListener?, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClicked(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {
    }
}
