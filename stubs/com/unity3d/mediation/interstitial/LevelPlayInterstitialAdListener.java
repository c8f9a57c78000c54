package com.unity3d.mediation.interstitial;

/** Stand-in for the Unity LevelPlay mediation SDK (ad services are not rebuilt here): interstitial ad events. No interstitial is ever shown here, so none are sent. */
public interface LevelPlayInterstitialAdListener {
}
