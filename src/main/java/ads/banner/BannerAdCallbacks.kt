/*
 * Top-level functions named after the LevelPlay banner listener events. Each takes the listener
 * and the ad info, and the load-failure one also takes the error. Their bodies are empty, so
 * calling any of them changes no state.
 */
package ads.banner

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

// These handlers do nothing.

fun onAdLoaded(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdDisplayed(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdLoadFailed(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo,
    error: LevelPlayAdError
) {
}

fun onAdClicked(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdExpanded(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdCollapsed(
    listener: LevelPlayBannerAdViewListener,
    adInfo: LevelPlayAdInfo
) {
}
