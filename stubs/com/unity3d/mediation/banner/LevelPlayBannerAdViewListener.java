package com.unity3d.mediation.banner;

/** Stand-in for the Unity LevelPlay mediation SDK (ad services are not rebuilt here): banner ad events. No banner is ever shown here, so none are sent. */
public interface LevelPlayBannerAdViewListener {
}
